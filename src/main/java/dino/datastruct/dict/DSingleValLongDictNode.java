/*
 * Tree node with parent and child links, a long key, its value and a subtree depth.
 */
package dino.datastruct.dict;

/**
 * Dictionary Tree node
 */
final class DSingleValLongDictNode 
{
  DSingleValLongDictNode parent_;
  DSingleValLongDictNode left_;
  DSingleValLongDictNode right_;
  Object value_;
  long key_;
  byte depth_; // for rebalancing

  DSingleValLongDictNode(long key, Object value)
  {
    key_ = key;
    value_ = value;
    // A new leaf has depth 1; absent children count as 0.
    depth_ = 1;
  }
}
