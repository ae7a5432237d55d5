package dino.datastruct.dict;

import dino.datastruct.buffer.DObjectBuffer;
import dino.util.DSortable;

/**
  This class keeps complete data of an entry of the 
  multi value dictionary class. 

  For changing the data please use the multi value dictionary
  directly.
*/

public class DMultiValDictEntry {
  /**
   * These fields share the dictionary's buffer. Changing values_ here changes the dictionary.
   */
  public DSortable key_;
  public DObjectBuffer values_;

  DMultiValDictEntry(DSortable key, DObjectBuffer values) {
    key_ = key;
    values_ = values;
  }
}
