package dino.datastruct.dict;

/**
 * <p>
 * A dictionary entry.
 * </p>
 */
public class DSingleValIntDictEntry
{
	public int key_;
	public Object value_;
	
	/**
	 * Entries are snapshots. Changing their fields does not alter the dictionary.
	 */
	DSingleValIntDictEntry (int key, Object value)
	{
		this.key_ = key;
		this.value_ = value;
	}
}
