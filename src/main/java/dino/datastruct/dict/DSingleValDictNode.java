/*
 * A tree node, linked to its parent and children, holding a key, its value and its subtree height.
 */
package dino.datastruct.dict;

import dino.util.DSortable;

final class DSingleValDictNode {
  DSingleValDictNode parent_;
  DSingleValDictNode left_;
  DSingleValDictNode right_;
  Object value_;
  DSortable key_;
  
  byte depth_;

  DSingleValDictNode(DSortable key, Object value) {
    key_ = key;
    value_ = value;
    // A new node is a leaf with height 1, while an absent child counts as 0 when balancing.
    depth_ = 1;
  } 
}
