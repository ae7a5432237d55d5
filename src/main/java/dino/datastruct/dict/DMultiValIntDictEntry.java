package dino.datastruct.dict;

import dino.datastruct.buffer.DObjectBuffer;

/**
 * This class contents a dictionary entry with the key of type integer
 * and a dynamic object buffer of the matching values of type object.
 *
 */
public class DMultiValIntDictEntry {
	/**
	 * The dictionary entry key.
	 */
	public int key_;
	
	/**
	 * The list of matching values for the entry key.
	 */
	public DObjectBuffer values_;
	
	/**
	 * Class constructor.
	 *
	 * @param key The entry key.
	 * @param values The matching values for the entry key.
	 */
	DMultiValIntDictEntry(int key, DObjectBuffer values) {
		key_ = key;
		values_ = values;
	}
}
