/*
 * Tree node of DMultiValDict: parent and child links, a key, and a buffer of all values stored
 * under that key.
 */
package dino.datastruct.dict;

import dino.datastruct.buffer.DObjectBuffer;
import dino.util.DSortable;

final class DMultiValDictNode {
  DMultiValDictNode parent_;
  DMultiValDictNode left_;
  DMultiValDictNode right_;

  DObjectBuffer values_;
  DSortable key_;

  /**
   * Height of this node's subtree, counting a leaf as 1.
   */
  byte depth_;

  DMultiValDictNode(DSortable key, Object value) {
    key_  = key;
    values_ = new DObjectBuffer();
    values_.append(value);
    depth_ = 1;
  }
}
