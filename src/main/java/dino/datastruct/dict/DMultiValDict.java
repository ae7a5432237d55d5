package dino.datastruct.dict;

import dino.datastruct.buffer.DObjectBuffer;
import dino.util.DSortable;

/**

This class implements a dictionary to allow one key to map
to multiple values.

The multi value dictionary implementation follows the **AVL**
algorithm. 

**/

public final class DMultiValDict {
  /**
   * AVL tree ordered by DSortable.compareTo. Each node holds one key and every value put under
   * that key.
   */
  private DMultiValDictNode root_;

  /**
   * Counts distinct keys (nodes), not values.
   */
  private int count_;

  protected void 
  finalize() {
    clear();
  }

  private DMultiValDictNode 
  findNode(DSortable key) 
  {
    DMultiValDictNode just_visiting = root_;

    while (just_visiting != null) {
      // The search relies on compareTo being consistent with the order the keys were inserted in.
      int cmp = key.compareTo(just_visiting.key_);
      if (cmp > 0)
        just_visiting = just_visiting.right_;
      else if (cmp < 0)
        just_visiting = just_visiting.left_;
      else
        break;
    }

    return just_visiting;
  }

  /**

  Finds the node that is nearest to the specified key.
   
  Return value is null only if the dictionary is empty.

  **/
  private DMultiValDictNode 
  findNearest(DSortable key) {
    DMultiValDictNode just_visiting = root_;

    while (just_visiting != null) {
      int cmp = key.compareTo(just_visiting.key_);

      if (cmp > 0) {
        if (just_visiting.right_ != null)
          just_visiting = just_visiting.right_;
        else
          break;
      }
      else if (cmp < 0) {
        if (just_visiting.left_ != null)
          just_visiting = just_visiting.left_;
        else 
          break;
      }
      else {
        break;
      }
    }

    // Returns the exact match or the last node on the search path, which is the key's in-order
    // neighbour on one side.
    return just_visiting;
  }

  /**
   * Lifts node's right child into node's place. Depths are then recomputed from node upward,
   * stopping at the first depth that does not change.
   */
  private void rotateLeft(DMultiValDictNode node) {
    DMultiValDictNode node_right = node.right_;
    DMultiValDictNode node_right_left = node_right.left_;
    DMultiValDictNode parent = node.parent_;
  
    node_right.parent_ = parent;
    if (parent == null)
      root_ = node_right;
    else if (node == parent.right_)
      parent.right_ = node_right;
    else 
      parent.left_ = node_right;
    node.parent_ = node_right;
    node_right.left_ = node;
    if (node_right_left != null)
      node_right_left.parent_ = node;
    node.right_ = node_right_left;
  
    // update depth

    DMultiValDictNode just_visiting = node;
    while (just_visiting != null) {
      // A node's depth is 1 plus its deeper child's depth. A leaf has depth 1.
      byte upd_depth = 1;
      if (just_visiting.right_ != null)
        upd_depth = (byte) ( just_visiting.right_.depth_ + 1);

      if (just_visiting.left_ != null && just_visiting.left_.depth_ >= upd_depth)
        upd_depth = (byte) (just_visiting.left_.depth_+1);

      if (upd_depth == just_visiting.depth_)
        break;
      just_visiting.depth_ = upd_depth;
      just_visiting = just_visiting.parent_;
    }
  }

  private void rotateRight(DMultiValDictNode node) {
    DMultiValDictNode node_left = node.left_;
    DMultiValDictNode node_left_right = node_left.right_;
    DMultiValDictNode parent = node.parent_;
  
    node_left.parent_ = parent;
    if (parent == null)
      root_ = node_left;
    else if (node == parent.right_)
      parent.right_ = node_left;
    else 
      parent.left_ = node_left;
    node.parent_ = node_left;
    node_left.right_ = node;
    if (node_left_right != null)
      node_left_right.parent_ = node;

    node.left_ = node_left_right;
  
    // update depth

    DMultiValDictNode just_visiting = node;
    while (just_visiting != null) {
      byte upd_depth = 1;
      if (just_visiting.right_ != null)
        upd_depth = (byte) (just_visiting.right_.depth_ + 1);

      if (just_visiting.left_ != null && just_visiting.left_.depth_ >= upd_depth)
        upd_depth = (byte) (just_visiting.left_.depth_+1);

      if (upd_depth == just_visiting.depth_)
        break;
      just_visiting.depth_ = upd_depth;
      just_visiting = just_visiting.parent_;
    }
  }
  
  /** 
  Before calling dblRotateLeft it must be known that root_
  is not null and the depth of children of node is correct.

  All other values are set.
  **/
  private void dblRotateLeft(DMultiValDictNode node) {
    // Right-left case. The right child's left child becomes the subtree root, with node on its
    // left and node_right on its right.
    DMultiValDictNode parent = node.parent_;
    DMultiValDictNode node_right = node.right_;
    DMultiValDictNode node_right_left = node_right.left_;
    DMultiValDictNode node_right_left_left = node_right_left.left_;
    DMultiValDictNode node_right_left_right = node_right_left.right_;

    node_right_left.parent_ = parent;
    if (parent == null)
      root_ = node_right_left;
    else if (node == parent.right_)
      parent.right_ = node_right_left;
    else
      parent.left_ = node_right_left;

    node.parent_ = node_right_left;

    node_right_left.left_ = node;
    node_right_left.right_ = node_right;

    if (node_right_left_left != null)
      node_right_left_left.parent_ = node;
    if (node_right_left_right != null)
      node_right_left_right.parent_ = node_right;

    node_right.parent_ = node_right_left;

    node.right_ = node_right_left_left;
    node_right.left_ = node_right_left_right;

    // node_right's depth is fixed here because the upward loop below starts at node and does not
    // pass through it.
    node_right.depth_ = 1;
    if (node_right.left_ != null && node_right.left_.depth_ >= node_right.depth_)
      node_right.depth_ = (byte) (node_right.left_.depth_ + 1);
    if (node_right.right_ != null && node_right.right_.depth_ >= node_right.depth_)
      node_right.depth_ = (byte) (node_right.right_.depth_ + 1);

    // update depth

    while (node != null) {
      byte upd_depth = 1;
      if (node.right_ != null)
        upd_depth = (byte) (node.right_.depth_ + 1);

      if (node.left_ != null && node.left_.depth_ >= upd_depth)
        upd_depth = (byte) (node.left_.depth_+1);

      if (upd_depth == node.depth_)
        break;
      node.depth_ = upd_depth;
      node = node.parent_;
    }
  }

  private void dblRotateRight(DMultiValDictNode node) {
    DMultiValDictNode parent = node.parent_;
    DMultiValDictNode node_left = node.left_;
    DMultiValDictNode node_left_right = node_left.right_;
    DMultiValDictNode node_left_right_right = node_left_right.right_;
    DMultiValDictNode node_left_right_left = node_left_right.left_;

    node_left_right.parent_ = parent;
    if (parent == null)
      root_ = node_left_right;
    else if (node == parent.right_)
      parent.right_ = node_left_right;
    else
      parent.left_ = node_left_right;

    node.parent_ = node_left_right;

    node_left_right.right_= node;
    node_left_right.left_ = node_left;

    if (node_left_right_right != null)
      node_left_right_right.parent_ = node;
    if (node_left_right_left != null)
      node_left_right_left.parent_ = node_left;

    node_left.parent_ = node_left_right;

    node.left_ = node_left_right_right;
    node_left.right_ = node_left_right_left;

    node_left.depth_ = 1;
    if (node_left.left_ != null && node_left.left_.depth_ >= node_left.depth_)
      node_left.depth_ = (byte) (node_left.left_.depth_ + 1);
    if (node_left.right_ != null && node_left.right_.depth_ >= node_left.depth_)
      node_left.depth_ = (byte) (node_left.right_.depth_ + 1);

    // update depth

    while (node != null) {
      byte upd_depth = 1;
      if (node.right_ != null)
        upd_depth = (byte) (node.right_.depth_ + 1);

      if (node.left_ != null && node.left_.depth_ >= upd_depth)
        upd_depth = (byte) (node.left_.depth_+1);

      if (upd_depth == node.depth_)
        break;
      node.depth_ = upd_depth;
      node = node.parent_;
    }
  }
 
  /** 
   Beware that you must not expect to find all nodes traced
   back to the root by this function. Due to rotations some
   issues arise this way.
  **/
  private void backtraceAdjustAndRebalance(DMultiValDictNode node) {
    // Walks upward, refreshing depth and rotating wherever the subtree heights differ by 2 or
    // more. After a rotation, node.parent_ is the new subtree root.
    boolean rotated = false;
    while (node != null) {
      byte l_depth = 0, r_depth = 0;
      if (node.left_ != null)
        l_depth = node.left_.depth_;
      if (node.right_ != null)
        r_depth = node.right_.depth_;
    
      byte depth = 0;
      depth = ((byte) (l_depth + 1));
      if (depth <= r_depth)
        depth = ((byte) (r_depth + 1));

      byte balance = (byte) (l_depth - r_depth);
      // An unchanged depth at a balanced node means the ancestors above are unaffected, so the
      // walk stops. A rotation can change the subtree's height without changing its new root's
      // depth, so after one the walk goes on to the root.
      if (depth == node.depth_ && !rotated && balance > -2 && balance < 2) {
        // no further propagation necessary
        break;
      } 
      node.depth_ = depth;
    
      // maybe perform rebalancing
    
      if (balance <= -2) {
        rotated = true;
        byte right_balance = 0;
        DMultiValDictNode help = node.right_;
        if (help.left_ != null)
          right_balance = help.left_.depth_;
        if (help.right_ != null)
          right_balance-= help.right_.depth_;
        // Only a left-leaning right child (balance above 0) needs the double rotation.
        if (right_balance <= 0)
          rotateLeft(node);
        else  
          dblRotateLeft(node);
      }
      if (balance >= 2) {
        rotated = true;
        byte left_balance = 0;
        DMultiValDictNode help = node.left_;
        if (help.left_ != null)
          left_balance = help.left_.depth_;
        if (help.right_ != null)
          left_balance-= help.right_.depth_;
        if (left_balance >= 0)
          rotateRight(node);
        else  
          dblRotateRight(node);
      }
    
      node = node.parent_;
    }
  }

  /**
  Clears the dictionary, removing any entries in it.
  **/
  public synchronized void
  clear()
  {
    // Deletes bottom-up without recursion, cutting each leaf off its parent and then climbing. No
    // stack is needed.
    DMultiValDictNode node = root_;
    while (node != null) {
      if (node.left_ != null)
        node = node.left_;
      else if (node.right_ != null)
        node = node.right_;
      else {
        DMultiValDictNode help = node.parent_;
        if (help != null) {
          if (help.left_ == node)
            help.left_ = null;
          else
            help.right_ = null;
          node.parent_ = null;
        }
        node = help;
      }
    }
    root_ = null;
    count_ = 0;
  }

  /** 
  Returns the number of entries in the dictionary.
  **/
  public synchronized int
  count() 
  {
    return count_;
  }

  /**
  Inserts the value into the dictionary for a given key. 
  Inserting the same
  value twice for any specified key is not checked and
  defined within this implementation.
  **/
  public synchronized void
  put(DSortable key, Object value) {
    DMultiValDictNode ins_node = new DMultiValDictNode(key, value);
  
    DMultiValDictNode just_visiting = root_;
    while (true) {
      if (just_visiting == null) {
        root_ = ins_node;
        break;
      } else {
        int cmp = key.compareTo(just_visiting.key_);
    
        if (cmp > 0) {
          if (just_visiting.right_ != null)
            just_visiting = just_visiting.right_;
          else {
            ins_node.parent_ = just_visiting;
            just_visiting.right_ = ins_node;
            // If the parent already had a child, its height is unchanged, so no rebalancing is
            // needed.
            if (just_visiting.left_ == null) 
              backtraceAdjustAndRebalance(just_visiting);
            break;
          }
        } else if (cmp < 0) {
          if (just_visiting.left_ != null)
            just_visiting = just_visiting.left_;
          else {
            ins_node.parent_ = just_visiting;
            just_visiting.left_ = ins_node;
            if (just_visiting.right_ == null)
              backtraceAdjustAndRebalance(just_visiting);
            break;
          }
        } else {
          // An existing key appends the value to its buffer. Neither count_ nor the tree shape
          // changes.
          just_visiting.values_.append(value);
          ins_node = null;
          break;
        }
      }
    }
    if (ins_node != null) count_++;
  }
  
  /**
  Returns the value set that is associated with a given key.
  Otherwise returns null.
  **/
  public synchronized DObjectBuffer
  get(DSortable key) 
  {
    DMultiValDictNode node = findNode(key);
    // The node's own buffer is returned, not a copy. Changes to it change the dictionary.
    return (node != null) ? node.values_ : null;
  }

  public synchronized DObjectBuffer
  remove(DSortable key) 
  {

    DMultiValDictNode node = findNode(key);

    if (node == null)
      return null;
    else if (node.left_ == null && node.right_ == null)
      return removeLeaf(node);
    else if (node.left_ != null && node.right_ == null)
      return removeAndReplaceByChild(node,node.left_); 
    else if (node.right_ != null && node.left_ == null)
      return removeAndReplaceByChild(node,node.right_); 
    else if (node.left_.right_ == null)
      return removeAndReplaceByChild(node,node.left_);
    else if (node.right_.left_ == null)
      return removeAndReplaceByChild(node,node.right_);
    else
      return removeAndReplaceByLogicalSuccessor(node);
  }

  private DObjectBuffer
  removeLeaf(DMultiValDictNode node) {
    DMultiValDictNode parent = node.parent_;
    if (parent == null)
      root_ = null;
    else {
      if (parent.left_ == node)
        parent.left_ = null;
      else
        parent.right_ = null;
      node.parent_ = null;
      backtraceAdjustAndRebalance(parent);
    }
    count_--;
    return node.values_;
  }
    
  private DObjectBuffer
  removeAndReplaceByChild(DMultiValDictNode node, DMultiValDictNode child) {
    DMultiValDictNode parent = node.parent_;
    if (parent == null)
      root_ = child;
    else {
      if (node == parent.left_)
        parent.left_ = child;
      else
        parent.right_ = child;
      node.parent_ = null;
    }
    child.parent_ = parent;
    // Moves over whichever child of node is not the replacement.
    if (node.left_ != null && node.left_ != child) {
      child.left_ = node.left_;
      child.left_.parent_ = child;
      node.left_ = null;
    }
    if (node.right_ != null && node.right_ != child) {
      child.right_ = node.right_;
      child.right_.parent_ = child;
      node.right_ = null;
    }
    // Rebalancing starts at the child because it took over node's place and may now have both
    // subtrees, and again at parent, which lost a level even where child's own depth stays.
    backtraceAdjustAndRebalance(child);
    backtraceAdjustAndRebalance(parent);
    count_--;
    return node.values_;
  }

  private DObjectBuffer
  removeAndReplaceByLogicalSuccessor(DMultiValDictNode node) {
    // The in-order successor is the leftmost node of the right subtree. remove() only reaches this
    // path when right_.left_ is set, so the successor is never node.right_ itself.
    DMultiValDictNode log_succ = node.right_;
    while (log_succ.left_ != null)
      log_succ = log_succ.left_;

    // now replace node by log_succ

    DMultiValDictNode log_succ_parent = log_succ.parent_;

    DMultiValDictNode parent = node.parent_;
    if (parent == null)
      root_ = log_succ;
    else {
      if (parent.left_ == node)
        parent.left_ = log_succ;
      else
        parent.right_ = log_succ;
      node.parent_ = null;
    }

    log_succ.parent_ = parent;

    if (log_succ.right_ != null) {
      // The successor's right subtree takes its old place as its parent's left child.
      log_succ_parent.left_ = log_succ.right_;
      log_succ.right_.parent_ = log_succ_parent;
    }
    else
      log_succ_parent.left_ = null;
    log_succ.left_ = node.left_;
    log_succ.left_.parent_ = log_succ;
    node.left_ = null;

    log_succ.right_ = node.right_;
    log_succ.right_.parent_ = log_succ;
    node.right_ = null;

    // Heights change from the successor's old parent upward. The successor is walked again, as
    // its old depth stays wherever that walk stops below it.
    backtraceAdjustAndRebalance(log_succ_parent);
    backtraceAdjustAndRebalance(log_succ);
    count_--;

    return node.values_;
  }

  /**
  Returns the first entry (with the lowest key in sorting) in 
  the dictionary, or null if the dictionary is empty.

  **/
  public synchronized DMultiValDictEntry 
  first() {
    if (root_ == null)
      return null;
    
    DMultiValDictNode node = root_;
    while (node.left_ != null)
      node = node.left_;

    return new DMultiValDictEntry(node.key_,node.values_);
  }

  /**
  Returns the last entry (with the highest key in sorting) in 
  the dictionary, or null if the dictionary is empty.

  **/
  public synchronized DMultiValDictEntry 
  last() {
    if (root_ == null)
      return null;
    
    DMultiValDictNode node = root_;
    while (node.right_ != null)
      node = node.right_;

    return new DMultiValDictEntry(node.key_,node.values_);
  }

  /** 
  Returns the entry that follows the specified key as the next entry.
  If there is no entry found the method returns null.
   
  Note that the entry
  is not required to be in the dictionary itself. But the method
  must be able to sort it into the dictionary in order to define
  the next entry.

  **/
  public synchronized DMultiValDictEntry 
  next(DSortable key) {
    if (root_ == null)
      return null;

    DMultiValDictNode found = findNearest(key);
    // The nearest node may already lie after the key. Otherwise take the leftmost node of its
    // right subtree, or the first ancestor reached from a left child.
    if (key.compareTo(found.key_) < 0)
      return new DMultiValDictEntry(found.key_,found.values_);
    else if (found.right_ != null) {
      found = found.right_;
      while (found.left_ != null)
        found = found.left_;
      return new DMultiValDictEntry(found.key_,found.values_);
    }
    else {
      while (found.parent_ != null && found.parent_.left_ != found) 
        found = found.parent_;
         
      if (found.parent_ != null)
        return new DMultiValDictEntry(found.parent_.key_,found.parent_.values_);
      else
        return null;
    } 
  }

  /** 
  Returns the entry that follows the specified key as the previous entry.
  If there is no entry found the method returns null.  
  
  Note that the entry
  is not required to be in the dictionary itself. But the method
  must be able to sort it into the dictionary in order to define
  the previous entry.

  **/
  public synchronized DMultiValDictEntry 
  previous(DSortable key) {
    if (root_ == null)
      return null;

    DMultiValDictNode found = findNearest(key);
    if (key.compareTo(found.key_) > 0)
      return new DMultiValDictEntry(found.key_,found.values_);
    else if (found.left_ != null) {
      found = found.left_;
      while (found.right_ != null) 
        found = found.right_;
      return new DMultiValDictEntry(found.key_,found.values_);
    }
    else {
      while (found.parent_ != null && found.parent_.right_ != found)
        found = found.parent_;

      if (found.parent_ != null)
        return new DMultiValDictEntry(found.parent_.key_,found.parent_.values_);
      else
        return null;
    }
  }

  /**
    Returns true, if a mapping exists for the specified key.
  **/
  public synchronized boolean
  exists(DSortable key) 
  {
    return findNode(key) != null;
  }
}
