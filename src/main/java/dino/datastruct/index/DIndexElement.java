/*
 * Holds one tree slot: a key, the values stored under that key and the id of the node to its left,
 * and turns it into bytes and back. appendToBuffer writes a flag byte, the key, a value count with
 * each value, then the subtree id; fromBuffer reads them in the same order, creating keys and
 * values from the owning index's templates.
 */
package dino.datastruct.index;

import dino.datastruct.buffer.DBuffer;
import dino.datastruct.buffer.DObjectBuffer;

/**
 * Represents an element of a B+ Tree
 */
class DIndexElement
{
	static final byte KEY_EXISTS = 0x01;
	static final byte OID_EXISTS = 0x02;
	static final int EMPTY = -1;

	static int num_elements_ = 0;

	DIndexKey key_;
	DObjectBuffer values_;
	int left_subtree_id_;


	DIndexElement()
	{
		DIndexElement.num_elements_++;
		// Starts without a left subtree, as a leaf slot.
		left_subtree_id_ = DIndexElement.EMPTY;
	}


	DIndexElement(DIndexKey key, DIndexObject value)
	{
		DIndexElement.num_elements_++;
		key_ = key;
		values_ = new DObjectBuffer();
		values_.append(value);
		left_subtree_id_ = DIndexElement.EMPTY;
	}


	void addValue(DIndexObject value)
	{
		if (values_ == null)
		{
			values_ = new DObjectBuffer();
		}
		values_.append(value);
	}


	protected void finalize() throws Throwable
	{
		DIndexElement.num_elements_--;
		super.finalize();
	}


	void appendToBuffer(DBuffer buf)
	{
		// Flag bits mark a null key or value list as absent so reading skips it.
		byte flags = 0;
		if (key_ != null)
			flags |= DIndexElement.KEY_EXISTS;
		if (values_ != null)
			flags |= DIndexElement.OID_EXISTS;
		buf.append(flags);

		if ((flags & DIndexElement.KEY_EXISTS) != 0)
		{
			key_.appendToBuffer(buf);
		}
		if ((flags & DIndexElement.OID_EXISTS) != 0)
		{
			int size = values_.count();
			buf.append(size);
			int count = 0;
			Object[] tmp = values_.getAllData();
			while (count < size)
			{
				((DIndexObject)tmp[count++]).appendToBuffer(buf);
			}	
		}
		// Written whatever the flags, so fromBuffer always reads it last.
		buf.append(left_subtree_id_);
	}


	void fromBuffer(DBuffer buf, DIndexNode node)
	{
		byte flags = buf.getByte();
		if ((flags & DIndexElement.KEY_EXISTS) != 0)
		{
			key_ = node.file_manager_.btree_.key_template_.generate();
			key_.fromBuffer(buf);
		}
		if ((flags & DIndexElement.OID_EXISTS) != 0)
		{
			int count = buf.getInt();
			values_ = new DObjectBuffer();
			while (count-- > 0)
			{
				DIndexObject value = node.file_manager_.btree_.value_template_.generate();
				value.fromBuffer(buf);
				values_.append(value);
			}
		}
		left_subtree_id_ = buf.getInt();
	}
}
