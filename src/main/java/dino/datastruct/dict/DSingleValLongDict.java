package dino.datastruct.dict;

/**
 * Single Value Dictionary - implements a binary tree
 * structure for rapid element retrieval where keys
 * are strictly 64-bit longs
 */
public final class DSingleValLongDict
{
  /**
   * Ordered by key: every key in a left subtree is smaller and every key in a right subtree is
   * larger than its node's key, and no key appears twice.
   */
  private DSingleValLongDictNode root_;
  /**
   * Incremented only after a node is linked in and decremented once per removal, so a thrown
   * duplicate-key exception leaves it unchanged.
   */
  private int count_;

  @Override
  protected void finalize() 
  {
    // Nodes are unlinked bottom-up here, so a node reachable from elsewhere does not keep the rest
    // of the tree alive.
    this.clear();
  }

  /**
   * Find a node which has the given key
   */
  private DSingleValLongDictNode findNode(long key)
  {
    DSingleValLongDictNode just_visiting = root_;
    while(just_visiting != null)
    {
      long comp = just_visiting.key_;
      if(key > comp)
      {
        just_visiting = just_visiting.right_;
      }
      else if(key < comp)
      {
        just_visiting = just_visiting.left_;
      }
      else // Found it
      {
        break;
      }
    }
    return just_visiting;
  }

  /**
   * Find a node which has the given key, or if the key isn't in the tree,
   * the closest node on the search path
   */
  private DSingleValLongDictNode findNearest(long key)
  {
    // On a miss this returns the last node on the search path, whose key is the nearest key on one
    // side of the requested one; next and previous rely on that to start their walk.
    DSingleValLongDictNode just_visiting = root_;
    while(just_visiting != null)
    {
      long comp = just_visiting.key_;
      if(key > comp)
      {
        if(just_visiting.right_ != null)
        {
          just_visiting = just_visiting.right_;
        }
        else
        {
          break;
        }
      }
      else if(key < comp)
      {
        if(just_visiting.left_ != null)
        {
          just_visiting = just_visiting.left_;
        }
        else
        {
          break;
        }
      }
      else // Found it
      {
        break;
      }
    }
    return just_visiting;
  }

  /**
   * Single rotation to the left: the right child takes the place of
   * the node, the node becomes its left child and the right child's
   * former left subtree becomes the node's right subtree.
   */
  private void rotateLeft(DSingleValLongDictNode node) 
  {
    /*
     * w = node
     * x = node.parent_
     * a = node.right_
     * c = node.right_.left_
     */
    DSingleValLongDictNode a_node = node.right_;
    // The caller must pass a node whose right child exists; the rotation assumes it.
    DSingleValLongDictNode c_node = a_node.left_;
    DSingleValLongDictNode x_node = node.parent_;
    
    a_node.parent_ = x_node;
    if(x_node == null) // A is root
    {
      root_ = a_node;
    }
    else if(node == x_node.right_) // deal with proper branch
    {
      x_node.right_ = a_node;
    }
    else
    {
      x_node.left_ = a_node;
    }
    
    // After the rotation only the old node and its ancestors can have changed depth; the new
    // subtree root is reached by the walk through node.parent_.
    node.parent_ = a_node;
    a_node.left_ = node;
    if(c_node != null)
    {
      c_node.parent_ = node;
    }
    node.right_ = c_node;
    
    // Walk back and fix depth
    while(node != null)
    {
      // Depth is one plus the deeper child, with a leaf at 1; the loop stops at the first node
      // whose depth is unchanged because nothing above it can change either.
      byte new_depth = 1;
      if(node.right_ != null)
      {
        new_depth = (byte)(node.right_.depth_ + 1);
      }
      if(node.left_ != null && node.left_.depth_ >= new_depth)
      {
        new_depth = (byte)(node.left_.depth_ + 1);
      }
      if(new_depth == node.depth_)
      {
        break;
      }
      node.depth_ = new_depth;
      node = node.parent_;
    }
  }

  /**
   * Single rotation to the right: the left child takes the place of
   * the node, the node becomes its right child and the left child's
   * former right subtree becomes the node's left subtree.
   */
  private void rotateRight(DSingleValLongDictNode node) 
  {
    /*
     * w = node
     * x = node.parent_
     * b = node.left_
     * d = node.left_.right_
     */
    DSingleValLongDictNode b_node = node.left_;
    // The caller must pass a node whose left child exists; the rotation assumes it.
    DSingleValLongDictNode d_node = b_node.right_;
    DSingleValLongDictNode x_node = node.parent_;
    
    b_node.parent_ = x_node;
    if(x_node == null) // B is root
    {
      root_ = b_node;
    }
    else if(node == x_node.right_) // deal with proper branch
    {
      x_node.right_ = b_node;
    }
    else
    {
      x_node.left_ = b_node;
    }
    
    node.parent_ = b_node;
    b_node.right_ = node;
    if(d_node != null)
    {
      d_node.parent_ = node;
    }
    node.left_ = d_node;
    
    // Walk back and fix depth
    while(node != null)
    {
      byte new_depth = 1;
      if(node.right_ != null)
      {
        new_depth = (byte)(node.right_.depth_ + 1);
      }
      if(node.left_ != null && node.left_.depth_ >= new_depth)
      {
        new_depth = (byte)(node.left_.depth_ + 1);
      }
      if(new_depth == node.depth_)
      {
        break;
      }
      node.depth_ = new_depth;
      node = node.parent_;
    }
  }

  /**
   * Double rotation to the left: the left child of the right child
   * takes the place of the node, with the node as its left child and
   * the former right child as its right child.
   */
  private void dblRotateLeft(DSingleValLongDictNode node) 
  {
    /*
     * w = node
     * x = node.parent_
     * b = node.right_
     * d = node.right_.left_
     * a = node.right_.left_.left_
     */
    DSingleValLongDictNode x_node = node.parent_;
    DSingleValLongDictNode b_node = node.right_;
    // Requires node.right_.left_ to be non-null; backtraceAdjustAndRebalance only calls this when
    // the right child leans left or is balanced, which with a depth difference of two means that
    // child exists.
    DSingleValLongDictNode d_node = b_node.left_;
    DSingleValLongDictNode a_node = d_node.left_;
    DSingleValLongDictNode a_node_right = d_node.right_;
    
    d_node.parent_ = x_node;
    if(x_node == null) // D is root
    {
      root_ = d_node;
    }
    else if(node == x_node.right_) // deal with proper branch
    {
      x_node.right_ = d_node;
    }
    else
    {
      x_node.left_ = d_node;
    }
    
    node.parent_ = d_node;
    d_node.left_ = node;
    d_node.right_ = b_node;
    if(a_node != null)
    {
      a_node.parent_ = node;
    }
    if(a_node_right != null)
    {
      a_node_right.parent_ = b_node;
    }
    // The former right child's depth must be recomputed before the walk, because the walk starts
    // at node and reaches d_node but never visits b_node.
    b_node.parent_ = d_node;
    node.right_ = a_node;
    b_node.left_ = a_node_right;
    
    // Recompute the depth of the former right child
    b_node.depth_ = 1;
    if(b_node.left_ != null && b_node.left_.depth_ >= b_node.depth_)
    {
      b_node.depth_ = (byte)(b_node.left_.depth_ + 1);
    }
    if(b_node.right_ != null && b_node.right_.depth_ >= b_node.depth_)
    {
      b_node.depth_ = (byte)(b_node.right_.depth_ + 1);
    } 

    // Walk back and fix depth
    while(node != null)
    {
      byte new_depth = 1;
      if(node.right_ != null)
      {
        new_depth = (byte)(node.right_.depth_ + 1);
      }
      if(node.left_ != null && node.left_.depth_ >= new_depth)
      {
        new_depth = (byte)(node.left_.depth_ + 1);
      }
      if(new_depth == node.depth_)
      {
        break;
      }
      node.depth_ = new_depth;
      node = node.parent_;
    }

  }

  /**
   * Double rotation to the right: the right child of the left child
   * takes the place of the node, with the node as its right child and
   * the former left child as its left child.
   */
  private void dblRotateRight(DSingleValLongDictNode node) 
  {
    /*
     * w = node
     * x = node.parent_
     * b = node.left_
     * c = node.left_.right_
     * e = node.left_.right_.right_
     */
    DSingleValLongDictNode x_node = node.parent_;
    DSingleValLongDictNode b_node = node.left_;
    // Requires node.left_.right_ to be non-null, mirroring dblRotateLeft.
    DSingleValLongDictNode c_node = b_node.right_;
    DSingleValLongDictNode e_node = c_node.right_;
    DSingleValLongDictNode a_node_right = c_node.left_;
    
    c_node.parent_ = x_node;
    if(x_node == null) // C is root
    {
      root_ = c_node;
    }
    else if(node == x_node.right_) // deal with proper branch
    {
      x_node.right_ = c_node;
    }
    else
    {
      x_node.left_ = c_node;
    }
    
    node.parent_ = c_node;
    c_node.right_ = node;
    c_node.left_ = b_node;
    if(e_node != null)
    {
      e_node.parent_ = node;
    }
    if(a_node_right != null)
    {
      a_node_right.parent_ = b_node;
    }
    b_node.parent_ = c_node;
    node.left_ = e_node;
    b_node.right_ = a_node_right;
    
    // Recompute the depth of the former left child
    b_node.depth_ = 1;
    if(b_node.left_ != null && b_node.left_.depth_ >= b_node.depth_)
    {
      b_node.depth_ = (byte)(b_node.left_.depth_ + 1);
    }
    if(b_node.right_ != null && b_node.right_.depth_ >= b_node.depth_)
    {
      b_node.depth_ = (byte)(b_node.right_.depth_ + 1);
    } 

    // Walk back and fix depth
    while(node != null)
    {
      byte new_depth = 1;
      if(node.right_ != null)
      {
        new_depth = (byte)(node.right_.depth_ + 1);
      }
      if(node.left_ != null && node.left_.depth_ >= new_depth)
      {
        new_depth = (byte)(node.left_.depth_ + 1);
      }
      if(new_depth == node.depth_)
      {
        break;
      }
      node.depth_ = new_depth;
      node = node.parent_;
    }

  }

  /**
   * Walk back, fix depth and rebalance if need be
   */
  private void backtraceAdjustAndRebalance(DSingleValLongDictNode this_node)
  {
    boolean rotated = false;
    while(this_node != null)
    {
      byte l_depth, r_depth;
      l_depth = (this_node.left_ != null?this_node.left_.depth_:(byte)0);
      r_depth = (this_node.right_ != null?this_node.right_.depth_:(byte)0);
      
      byte new_depth = (byte)(l_depth + 1);
      if(new_depth <= r_depth)
      {
        new_depth = (byte)(r_depth + 1);
      }
      byte bal_key = (byte)(l_depth - r_depth);
      // An unchanged depth at a balanced node means no ancestor's depth or balance can have
      // changed, so the walk stops early. A rotation can change the subtree's height without
      // changing its new top's depth, so after one the walk goes on to the root.
      if(new_depth == this_node.depth_ && !rotated && bal_key > -2 && bal_key < 2)
      {
        return;
      }
      else
      {
        this_node.depth_ = new_depth;
      }

      // Need rebalancing?
      if(bal_key <= -2) // right descendant is too deep
      {
        rotated = true;
        byte bal_key2 = 0;
        DSingleValLongDictNode right_node = this_node.right_;
        if(right_node.left_ != null)
        {
          bal_key2 = right_node.left_.depth_;
        }
        if(right_node.right_ != null)
        {
          bal_key2 -= right_node.right_.depth_;
        }
        // A right-leaning or even right child needs one rotation; a left lean takes the double
        // rotation.
        if(bal_key2 <= 0) // Right is heavier on right, or even
        {
          rotateLeft(this_node);
        }
        else // Right is heavier on left
        {
          dblRotateLeft(this_node);
        }
      }
      if(bal_key >= 2) // left descendant is too deep
      {
        rotated = true;
        byte bal_key2 = 0;
        DSingleValLongDictNode left_node = this_node.left_;
        if(left_node.left_ != null)
        {
          bal_key2 = left_node.left_.depth_;
        }
        if(left_node.right_ != null)
        {
          bal_key2 -= left_node.right_.depth_;
        }
        if(bal_key2 >= 0) // left is heavier on left, or even
        {
          rotateRight(this_node);
        }
        else // left is heavier on right
        {
          dblRotateRight(this_node);
        }
      }
      // After a rotation this_node has moved down, so its parent is the new subtree root, which
      // the next pass rechecks.
      this_node = this_node.parent_;
    }
  }

  /**
   * Clear tree
   */
  public synchronized void clear()
  {
    DSingleValLongDictNode cursor = root_;
    DSingleValLongDictNode save;
    // This is a depth-first walk that needs no stack: it descends to a leaf, cuts it off, and
    // restarts from the parent, so each node is visited at most a few times.
    while(cursor != null)
    {
      if(cursor.left_ != null)
      {
        cursor = cursor.left_;
        continue;
      }
      else if(cursor.right_ != null)
      {
        cursor = cursor.right_;
        continue;
      }
      // no children - remove node as we walk back up
      save = cursor.parent_;
      if(save != null)
      {
        if(save.left_ == cursor)
        {
          save.left_ = null;
        }
        else
        {
          save.right_ = null;
        }
        cursor.parent_ = null;
      }
      cursor = save;
    }
    root_ = null;
    count_ = 0;
  }
  
  /**
   * How many elements are in the tree?
   */
  public synchronized int count()
  {
    return count_;
  }
  
  /**
   * Add a new node
   */
  public synchronized void put(long key, Object value) throws DDictDuplicateKeyException
  {
    // The node is allocated before the duplicate check, so a duplicate key throws without changing
    // the tree.
    DSingleValLongDictNode ins_node = new DSingleValLongDictNode(key, value);
    
    DSingleValLongDictNode just_visiting;
    
    just_visiting = root_;
    while(just_visiting != null)
    {
      long comp = just_visiting.key_;
      if(key > comp)
      {
        if(just_visiting.right_ != null)
        {
          just_visiting = just_visiting.right_;
        }
        else
        {
          ins_node.parent_ = just_visiting;
          just_visiting.right_ = ins_node;
          count_++;
          break;
        }
      }
      else if(key < comp)
      {
        if(just_visiting.left_ != null)
        {
          just_visiting = just_visiting.left_;
        }
        else
        {
          ins_node.parent_ = just_visiting;
          just_visiting.left_ = ins_node;
          count_++;
          break;
        }
      }
      else // Matching key?
      {
        throw new DDictDuplicateKeyException();
      }
    }
    if(just_visiting != null)
    {
      // The parent's depth only changes if it had no other child
      if(just_visiting.left_ == null || just_visiting.right_ == null)
      {
        backtraceAdjustAndRebalance(just_visiting);
      }
    }
    else
    {
      // Make it the root
      root_ = ins_node;
      count_++;
    }
  }
  
  /**
   * Get a value with a specific key
   */
  public synchronized Object get(long key)
  {
    DSingleValLongDictNode which_node = findNode(key);
    return (which_node != null?which_node.value_:null);
  }
  
  /**
   * Remove a value with a specific key
   */
  public synchronized Object remove(long key)
  {
    DSingleValLongDictNode which_node = findNode(key);
    if(which_node == null)
    {
      return null;
    }

    // No children - easy case
    if(which_node.left_ == null && which_node.right_ == null)
    {
      return removeLeaf(which_node);
    }
    
    // One child - easy case
    if(which_node.left_ != null && which_node.right_ == null)
    {
      return removeAndReplaceByChild(which_node, which_node.left_);
    }
    if(which_node.right_ != null && which_node.left_ == null)
    {
      return removeAndReplaceByChild(which_node, which_node.right_);
    }

    // Two children
    if(which_node.left_.right_ == null) // left child is the logical predecessor
    {
      return removeAndReplaceByChild(which_node, which_node.left_);
    }
    if(which_node.right_.left_ == null) // right child is the logical successor
    {
      return removeAndReplaceByChild(which_node, which_node.right_);
    }
    // must be a more interesting case
    return removeAndReplaceByLogicalSuccessor(which_node);
  }

  /**
   * Remove a leaf node and return the value of what was removed 
   */
  private Object removeLeaf(DSingleValLongDictNode remove_node)
  {
    Object return_value = null;
    DSingleValLongDictNode leaf_parent = remove_node.parent_;
    // Remove from tree
    if(leaf_parent == null)
    {
      root_ = null;
    }
    else
    {
      if(leaf_parent.left_ == remove_node)
      {
        leaf_parent.left_ = null;
      }
      else
      {
        leaf_parent.right_ = null;
      }
      remove_node.parent_ = null;
      backtraceAdjustAndRebalance(leaf_parent);
    }
    // remember value
    return_value = remove_node.value_;
    count_--;
    return return_value;
  }

  /** Remove a node and put one of its children in its place
   * @param remove_node node we're removing
   * @param child_node child we need to put in parent place of remove_node
   * @return value of the removed node
   */
  private Object removeAndReplaceByChild(DSingleValLongDictNode remove_node, DSingleValLongDictNode child_node)
  {
    Object return_value = null;
    DSingleValLongDictNode remove_parent = remove_node.parent_;
    // Put child in place of our node in the tree and move the node
    if(remove_parent == null)
    {
      root_ = child_node;
    }
    else
    {
      if(remove_node == remove_parent.left_)
      {
        remove_parent.left_ = child_node;
      }
      else
      {
        remove_parent.right_ = child_node;
      }
      remove_node.parent_ = null;
    }
    // This must happen on both branches so a new root gets a null parent.
    child_node.parent_ = remove_parent;
    // Hand the other child over to the replacing child
    if(remove_node.left_ != null && remove_node.left_ != child_node)
    {
      child_node.left_ = remove_node.left_;
      child_node.left_.parent_ = child_node;
      remove_node.left_ = null;
    }
    if(remove_node.right_ != null && remove_node.right_ != child_node)
    {
      child_node.right_ = remove_node.right_;
      child_node.right_.parent_ = child_node;
      remove_node.right_ = null;
    }
    // The walk starts at the replacing child because its subtree shape may have changed; ancestors
    // are fixed as it climbs, and from the parent, which lost a level even where the child's own
    // depth stays.
    backtraceAdjustAndRebalance(child_node);
    backtraceAdjustAndRebalance(remove_parent);
   
    return_value = remove_node.value_;
    count_--;
    return return_value;
  }
  
  /** Remove a two-child node and put its successor in its place
   * @param remove_node node with two children we're removing
   * @return value of the removed node
   */
  private Object removeAndReplaceByLogicalSuccessor(DSingleValLongDictNode remove_node)
  {
    // Get the logical successor of the current node - least child of right node
    DSingleValLongDictNode logical_succ = remove_node.right_;
    // The successor has no left child by construction; it may have a right child, which moves up
    // to its parent.
    while(logical_succ.left_ != null)
    {
      logical_succ = logical_succ.left_;
    }
    // Because remove() already handled the case where the right child has no left child, the
    // successor is always a left child of replace_parent, which is why only replace_parent.left_
    // is rewritten below.
    DSingleValLongDictNode replace_parent = logical_succ.parent_;

    // Don't worry about updating remove_parent depths, it will be
    // done when it's replaced by it's logical successor 
    
    DSingleValLongDictNode remove_parent = remove_node.parent_;
    // Put logical successor in place of our node in the tree
    if(remove_parent == null)
    {
      root_ = logical_succ;
    }
    else
    {
      if(remove_parent.left_ == remove_node)
      {
        remove_parent.left_ = logical_succ;
      }
      else
      {
        remove_parent.right_ = logical_succ;
      }
      remove_node.parent_ = null;
    }
    logical_succ.parent_ = remove_parent;
    
    // Remove the logical successor from it's place in the tree
    if(logical_succ.right_ != null)
    {
      replace_parent.left_ = logical_succ.right_;
      // Depth will be adjusted below by backtrack adjust
      logical_succ.right_.parent_ = replace_parent;
    }
    else
    {
      replace_parent.left_ = null;
    }
    // Both children are non-null here because only two-child nodes reach this method.
    logical_succ.left_ = remove_node.left_;
    logical_succ.left_.parent_ = logical_succ;
    remove_node.left_ = null;

    logical_succ.right_ = remove_node.right_;
    logical_succ.right_.parent_ = logical_succ;
    remove_node.right_ = null;

    // The rebalance starts at the successor's old parent, the deepest node whose subtree shrank,
    // and again at the successor in the removed node's place, whose old depth stays if that walk
    // stops below it.
    backtraceAdjustAndRebalance(replace_parent);
    backtraceAdjustAndRebalance(logical_succ);
    
    Object return_value = remove_node.value_;
    
    count_--;
    return return_value;
  }
  
  /**
   * Find the first element in the tree
   */
  public synchronized DSingleValLongDictEntry first()
  {
    if(root_ == null)
    {
      return null;
    }
    DSingleValLongDictNode left_most = root_;
    while(left_most.left_ != null)
    {
      left_most = left_most.left_;
    }
    return new DSingleValLongDictEntry(left_most.key_, left_most.value_);
  }
  
  /**
   * Find the last element in the tree
   */
  public synchronized DSingleValLongDictEntry last()
  {
    if(root_ == null)
    {
      return null;
    }
    DSingleValLongDictNode right_most = root_;
    while(right_most.right_ != null)
    {
      right_most = right_most.right_;
    }
    return new DSingleValLongDictEntry(right_most.key_, right_most.value_);
  }
  
  /**
   * Find the next larger element from a given key
   */
  public synchronized DSingleValLongDictEntry next(long key)
  {
    if(root_ == null)
    {
      return null;
    }
    DSingleValLongDictNode which_node = findNearest(key);
    // When findNearest stopped at a larger key, that node is already the smallest key greater than
    // the requested one.
    if(key < which_node.key_)
    {
      return new DSingleValLongDictEntry(which_node.key_, which_node.value_);
    }
    if(which_node.right_ != null)
    {
      which_node = which_node.right_;
      while(which_node.left_ != null)
      {
        which_node = which_node.left_;
      }
      return new DSingleValLongDictEntry(which_node.key_, which_node.value_);
    }
    else
    {
      // With no right subtree, the walk climbs until it arrives from a left child; that parent is
      // the successor, and reaching the root means none exists.
      while(which_node.parent_ != null && which_node.parent_.left_ != which_node)
      {
        which_node = which_node.parent_;
      }
      if(which_node.parent_ != null)
      {
        return new DSingleValLongDictEntry(which_node.parent_.key_, which_node.parent_.value_);
      }
      else
      {
        return null;
      }
    }
  }
  
  /**
   * Find the next smaller element from a given key
   */
  public synchronized DSingleValLongDictEntry previous(long key)
  {
    if(root_ == null)
    {
      return null;
    }
    DSingleValLongDictNode which_node = findNearest(key);
    // When findNearest stopped at a smaller key, that node is already the largest key below the
    // requested one.
    if(key > which_node.key_)
    {
      return new DSingleValLongDictEntry(which_node.key_, which_node.value_);
    }
    if(which_node.left_ != null)
    {
      which_node = which_node.left_;
      while(which_node.right_ != null)
      {
        which_node = which_node.right_;
      }
      return new DSingleValLongDictEntry(which_node.key_, which_node.value_);
    }
    else
    {
      while(which_node.parent_ != null && which_node.parent_.right_ != which_node)
      {
        which_node = which_node.parent_;
      }
      if(which_node.parent_ != null)
      {
        return new DSingleValLongDictEntry(which_node.parent_.key_, which_node.parent_.value_);
      }
      else
      {
        return null;
      }
    }
  }
  
  /**
   * Does an exact key exist in the tree already?
   */
  public synchronized boolean exists(long key)
  {
    return (findNode(key) != null);
  }
  
}
