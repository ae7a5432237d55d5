package dino.datastruct.dict;

import dino.util.DSortable;

/**
 * DSingleValDictEntry is a model object with two public parameters.
 * The objects represent one single entry in the dictionary.
 *
 * @see	 DSingleValDict#next
 * @see	 DSingleValDict#first
 * @see	 DSingleValDict#last
 */
public class DSingleValDictEntry {
  /**
   * Plain snapshot of one key/value pair. It is not linked back to the tree.
   */
  public DSortable key_;
  public Object value_;
  
  DSingleValDictEntry(DSortable key, Object value) {
    key_ = key;
    value_ = value;
  }
}
