package dino.datastruct.dict;

/**
 * Key/value pair returned from the dictionary
 */
public class DSingleValLongDictEntry
{
  /**
   * This is a copy taken at lookup time; changing these fields does not affect the dictionary.
   */
  public long key_;
  public Object value_;

  /**
   * Single value dictionary entry
   */
  DSingleValLongDictEntry(long key, Object value)
  {
    key_ = key;
    value_ = value;
  }
}
