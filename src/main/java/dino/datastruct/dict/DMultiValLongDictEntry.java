/*
 * Carries one key and its live value buffer out of the dictionary's ordered lookups.
 */
package dino.datastruct.dict;

import dino.datastruct.buffer.DObjectBuffer;

public class 	DMultiValLongDictEntry
{
	public long				key_;
	public DObjectBuffer	values_;


	DMultiValLongDictEntry(long key, DObjectBuffer values)
	{
		key_ = key;
		values_ = values;
	}
}
