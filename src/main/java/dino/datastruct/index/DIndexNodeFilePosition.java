package dino.datastruct.index;

import dino.datastruct.buffer.DBuffer;
import dino.io.DRandomAccessFile;

import java.io.IOException;
import java.io.InputStream;

/**
 * The normal entry point for a search from the IndexNode
 * to the FileStorage File.
 * Keeps a reference to the filenumber and the file offset
 * for a given node.
 */
final class DIndexNodeFilePosition {

	/*
	 * Position of storage
	 */
	int			node_id_;
	int 		filenumber_;
	long 		offset_;

	/*
	 * This constant is needed to read or write into a file
	 */
	static final int SIZE		= 13;

	/*
	 * This flag is set if this position is valid
	 */
	static final byte VALID 	= 0x11;

	/*
	 * Read a node's index from a RandomAccessFile.
	 * Throws an IOException if the operation failed.
	 */
	DIndexNodeFilePosition ( DIndexNode node, DRandomAccessFile file ) throws IOException {

		this.node_id_	= node.node_id_;
		// Each record takes SIZE bytes and record n starts at n * SIZE; for example node 3 starts
		// at byte 39. The product is computed in long.
		file.seek((long) node_id_ * SIZE);
		DBuffer buf = new DBuffer(SIZE);
		buf.setLength(SIZE);
		file.read(buf.getData(), 0, SIZE);

		// The layout is one flag byte, a 4-byte int file number and an 8-byte long offset, which
		// makes 13 bytes. The reads must keep this order.
		byte flags = buf.getByte();
		// If the flag is not VALID, file number and offset stay 0, so a zero-filled gap reads back
		// as an unset position.
		if ( flags != VALID ) return;

		this.filenumber_	= buf.getInt();
		this.offset_		= buf.getLong();
	}
	/*
	 * Read a node's index from an InputStream.
	 * Throws an IOException if the operation failed.
	 */
	DIndexNodeFilePosition ( DIndexNode node, InputStream stream ) throws IOException {

		this.node_id_	= node.node_id_;

		// ensure to skip enough data bytes
		for (long skipped=0;;) {

			// skip may return fewer bytes than asked, even 0. When it stops short, one byte is
			// read to tell end of stream apart from a slow source.
			skipped += stream.skip( ((long) node_id_ * SIZE) - skipped );
			if ( skipped == ((long) node_id_ * SIZE) ) break;
			else if ( stream.read() < 0 ) throw new IOException("unexpected end of file");
			else skipped++;
		}

		// Read the complete record
		DBuffer buf = new DBuffer(SIZE);
		buf.setLength(SIZE);
		// read may return only part of the record, so this loops until all SIZE bytes are in. A
		// return of -1 before that fails with an IOException.
		for (int read=0, tmp_read=0; read != SIZE; read+=tmp_read) {

			if ( (tmp_read = stream.read(buf.getData(),read,SIZE-read)) < 0 )
				throw new IOException("unexpected end of file");
		}

		byte flags = buf.getByte();
		if ( flags != VALID ) return;

		this.filenumber_	= buf.getInt();
		this.offset_		= buf.getLong();
		stream			= null;
	}

	/*
	 * Write this into a File at the defined offset.
	 */
	void toFile ( DRandomAccessFile file ) throws IOException {

		// if this index is indexed higher as the file is long at the
		// moment, a hole will be created into the file. This will only
		// be filled with zero, because we don't know anything else.

		long cur_filelen	= file.length();
		// This is the same n * SIZE record position used by the readers, computed in long.
		long seek_pos		= (long) this.node_id_ * SIZE;

		// Writing past the current end first fills the gap with zero bytes. Those zeros never
		// equal VALID, so skipped records read back as unset.
		if ( seek_pos > cur_filelen ) {

			// hole in file too big
			if (seek_pos - cur_filelen > Integer.MAX_VALUE) {
				throw new IOException(
					"hole in file too big - cannot fill it properly before seek");
			}
			else {
				// The gap goes into one array, so it must fit in an int. That limit is checked
				// above.
				byte[] dummy_buf = new byte[(int)(seek_pos - cur_filelen)];
				file.seek(cur_filelen);
				file.write(dummy_buf);
			}
		}
		else {

			file.seek(seek_pos);
		}

		DBuffer buf = new DBuffer(SIZE);
		// The append order must match the read order in the constructors: flag, int, then long.
		buf.append( VALID );
		buf.append( filenumber_ );
		buf.append( offset_ );

		file.write( buf.getData(), 0, buf.count() );
	}
}
