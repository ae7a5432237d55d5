package dino.app.powerbox;

import dino.datastruct.dict.DDictDuplicateKeyException;
import dino.datastruct.dict.DSingleValDict;
import dino.net.DUrl;
import dino.util.DStringSortable;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Reads a line-based entry file into a dictionary keyed by each entry's id line. Each entry is a
 * type line, a title line, an id line, a book line, then child ids one per line, closed by an
 * empty line.
 */
public class PBXCreateTree {
	static final int		BUF_SIZE = 4096;
	private InputStream		input_stream_;
	public DSingleValDict tree_;

	
	/**
	* constructor with a filename 
	*@param filename - input file
	*@param url_base - base url the file is resolved against, or null for a local file
	*@exception FileNotFoundException if file not found
	*@exception IOException if IO-error
	*/ 		
	public PBXCreateTree(String filename, DUrl url_base) throws FileNotFoundException, IOException {
		if (url_base == null) 
			input_stream_ = new FileInputStream(filename);
   		else
        	input_stream_ = new URL(url_base.url(), filename).openStream();
		
		tree_ = new DSingleValDict();
	}
	
	/**
	* fills the tree_ with elements from the input file 
	*/ 		
	public void parse() {
		int sequence_num = 0;
		byte[] buffer = new byte[BUF_SIZE];
		try {
			int status = 0; // indicates the status of an entry to read
			boolean need_refill = false;
			int start = 0;
			int end = 0;
			int current_pos = 0;
			// A first read of 0 or -1 bytes skips the loop, so an empty input leaves the tree
			// empty without error.
			int bytes_red = input_stream_.read(buffer);
			PBXTreeEntry entry = null;
			byte[] tmp_buf = null;  // one buffer for tmp use
			// try to parse as long as we have data, refill buffer if needed 
			while (bytes_red > 0) {
				// The inner loop runs the state machine over the buffered bytes until one field
				// cannot be finished with the data on hand.
				while (!need_refill) {
					switch (status) {
					case 0: 
						// read the type
						if (current_pos >= bytes_red) {
							need_refill = true;
							break;
						}
						entry = new PBXTreeEntry();
						// Sequence numbers grow per started entry, so they record file order. An
						// entry whose type line is cut by a refill is started again and gets a new
						// number.
						entry.setSequenceKey(sequence_num++);
						byte cur_chr = buffer[current_pos++];
						while ((cur_chr != '\r') && (cur_chr != '\n') && current_pos < bytes_red)
							cur_chr = buffer[current_pos++];
						if ((cur_chr == '\r') || (cur_chr == '\n')) { // end of line reached
							end = current_pos - 1; // because '\r' belongs not to the string
							if (cur_chr == '\r') {
								// A '\r' as the last buffered byte cannot tell whether a '\n'
								// follows, so the line is left for the next refill and reparsed
								// from start.
								if (current_pos >= bytes_red) { // last character, but first newline-character
									need_refill = true;
									break;
								}
								else // ignore the '\n' of "\r\n"
                                	current_pos++;
                            }
							// get string
							tmp_buf = new byte[end - start];
							System.arraycopy(buffer, start, tmp_buf, 0, end - start);
							// The deprecated String(byte[], int) constructor uses the argument as
							// the high byte of each char. With 0 every byte maps to the char of
							// the same value, so text is read as Latin-1 and never as UTF-8.
							String tmp_string = new String(tmp_buf, 0);
							// Type codes: "collection" gives 1, and both "text/html" and
							// "text/plain" give 4. Any other type leaves the default of
							// PBXTreeEntry.
							if (tmp_string.toLowerCase().equals("collection"))
								entry.type_ = 1;
							else if (tmp_string.toLowerCase().equals("text/html"))
								entry.type_ = 4;
							else if (tmp_string.toLowerCase().equals("text/plain"))
								entry.type_ = 4;
							start = current_pos;
							status = 1;
						}
						else // no newline char found in buffer
							need_refill = true;
						break;
					// Each of the states 1 to 4 first checks for an exhausted buffer, because
					// reading buffer[current_pos] with current_pos equal to bytes_red would take a
					// byte not filled by this read.
					case 1: // read the name
						if (current_pos >= bytes_red) {
							need_refill = true;
							break;
						}	
						cur_chr = buffer[current_pos++];
						while ((cur_chr != '\r') && (cur_chr != '\n') && current_pos < bytes_red)
							cur_chr = buffer[current_pos++];
						if ((cur_chr == '\r') || (cur_chr == '\n')) { // end of line reached
							end = current_pos - 1; // because '\r' belongs not to the string
							if (cur_chr == '\r') {
								if (current_pos >= bytes_red) { // last character, but first newline-character
									need_refill = true;
									break;
								}
								else // ignore the '\n' of "\r\n"
                                	current_pos++;
                            }
							// get string
							tmp_buf = new byte[end - start];
							System.arraycopy(buffer, start, tmp_buf, 0, end - start);
							String tmp_string = new String(tmp_buf, 0);
							entry.title_ = tmp_string;
							entry.addTitleWords(tmp_string);
							start = current_pos;
							status = 2;
						}
						else // no newline char found in buffer
							need_refill = true;
						break;
					case 2: // read the id 
						if (current_pos >= bytes_red) {
							need_refill = true;
							break;
						}	
						cur_chr = buffer[current_pos++];
						while ((cur_chr != '\r') && (cur_chr != '\n') && current_pos < bytes_red)
							cur_chr = buffer[current_pos++];
						if ((cur_chr == '\r') || (cur_chr == '\n')) { // end of line reached
							end = current_pos - 1; // because '\r' belongs not to the string
							if (cur_chr == '\r') {
								if (current_pos >= bytes_red) { // last character, but first newline-character
									need_refill = true;
									break;
								}
								else // ignore the '\n' of "\r\n"
                                	current_pos++;
                            }
							// get string
							tmp_buf = new byte[end - start];
							System.arraycopy(buffer,start,tmp_buf,0,end - start);
							String tmp_string = new String(tmp_buf,0);
							entry.action_ = tmp_string;
							start = current_pos;
							status = 3;
						}
						else // no newline char found in buffer
							need_refill = true;
						break;
					case 3: // read the book
						if (current_pos >= bytes_red) {
							need_refill = true;
							break;
						}	
						cur_chr = buffer[current_pos++];
						while ((cur_chr != '\r') && (cur_chr != '\n') && current_pos < bytes_red)
							cur_chr = buffer[current_pos++];
						if ((cur_chr == '\r') || (cur_chr == '\n')) { // end of line reached
							end = current_pos - 1; // because '\r' belongs not to the string
							if (cur_chr == '\r') {
								if (current_pos >= bytes_red) { // last character, but first newline-character
									need_refill = true;
									break;
								}
								else // ignore the '\n' of "\r\n"
                                	current_pos++;
                            }
							// get string
							tmp_buf = new byte[end - start];
							System.arraycopy(buffer,start,tmp_buf,0,end - start);
							String tmp_string = new String(tmp_buf,0);
							entry.book_ = tmp_string;
							start = current_pos;
							status = 4;
						}
						else // no newline char found in buffer
							need_refill = true;
						break;
					case 4: // read the children
						if (current_pos >= bytes_red) {
							need_refill = true;
							break;
						}	
						// Child lines are read until an empty line. A refill in the middle
						// restarts from the first unfinished child line, since start only moves
						// past completed lines.
						while (true) {
							if (current_pos >= bytes_red) {
								need_refill = true;
								break;
							}
							cur_chr = buffer[current_pos++];
							while ((cur_chr != '\r') && (cur_chr != '\n') && current_pos < bytes_red)
								cur_chr = buffer[current_pos++];
							if ((cur_chr == '\r') || (cur_chr == '\n')) { // end of line reached
								end = current_pos - 1; // because '\r' belongs not to the string
								if (cur_chr == '\r') {
									if (current_pos >= bytes_red) { // last character, but first newline-character
										need_refill = true;
										break;
									}
									else // ignore the '\n' of "\r\n"
                                		current_pos++;
								}
								// get string
								tmp_buf = new byte[end - start];
								System.arraycopy(buffer,start,tmp_buf,0, end - start);
								String tmp_string = new String(tmp_buf,0);
								// The empty line is detected with end == start, so a "\r\n" or
								// "\n" blank line ends the block. A block whose last child is at
								// end of file gets its closing line from the '\n' added on refill.
								if (end == start) // empty line, end of block
									break;
								else // detected a child
									entry.addChild(tmp_string);
								
								// beginning of next line
								start = current_pos;
							}
							else { // no newline char found in buffer 
								need_refill = true;
								break;
							}
						}
						if (!need_refill) { // if everything parsed save it 
							start = current_pos;
							status = 0;
							
							// add to the hashtable
							try {
								// Entries are keyed by their id, so the id line must be unique. On
								// a duplicate the first entry stays in the tree and the later one
								// is only reported.
								tree_.put(new DStringSortable(entry.action_),entry);
							}
							catch (DDictDuplicateKeyException e) {
								System.err.println("Warning duplicate key: " + e);
							}
						}
					}
				}
				// refill the buffer
				if (start < bytes_red) { // still some unparsed data in buffer
					tmp_buf = new byte[bytes_red - start];
					System.arraycopy(buffer,start,tmp_buf,0, bytes_red - start);
					start = bytes_red - start;
					System.arraycopy(tmp_buf,0,buffer,0, start);
				}
				else 
					start = 0;
				// A single line longer than the buffer fills it completely, so the buffer is
				// doubled to let the read make progress.
				if (start == buffer.length) {
					tmp_buf = new byte[buffer.length * 2];
					System.arraycopy(buffer,0,tmp_buf,0, start);
					buffer = tmp_buf;
				}
				bytes_red = input_stream_.read(buffer,start,buffer.length-start);
				if (bytes_red == -1) { // if the last line has no newline character
					if (start == 0 && status != 4)
						break;
					else {
						// At end of input a pending partial line or child block gets a synthetic
						// '\n' so it is still parsed. That byte goes just past the kept data, so
						// the buffer has room only when start < buffer.length.
						buffer[start]='\n';
						bytes_red = 1;
					}
				}
				bytes_red += start;
				start = 0;
				current_pos = 0;
				need_refill = false;
			}
		} catch (IOException e) {
			System.out.println("IOException: " + e);
			e.printStackTrace();
		}
	}
}
