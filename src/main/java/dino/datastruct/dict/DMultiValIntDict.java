/*
 * Keeps an AVL-balanced binary search tree keyed by int in which each node holds a buffer of every
 * value stored under its key, so a repeated key adds a value instead of a node. Public methods are
 * synchronized on the dictionary and walk the tree from root_. Insertions and removals relink
 * nodes through their parent pointers, then call backtraceAdjustAndRebalance to walk toward the
 * root, refreshing the cached depths and rotating any subtree whose two sides differ in depth by
 * two or more. Ordered navigation (first, last, next, previous) returns fresh entry objects that
 * share the node's live value buffer.
 */
package dino.datastruct.dict;

import dino.datastruct.buffer.DObjectBuffer;

public final class DMultiValIntDict {
    /**
     * Top of the tree, or null while the dictionary is empty; rotations and removals reassign it
     * whenever the node they move has no parent.
     */
    private DMultiValIntDictNode root_;
    /**
     * Number of distinct keys, that is nodes, not stored values: put only raises it when a new
     * node is linked, and a repeated key leaves it unchanged.
     */
    private int count_;
    
    /**
     * Unlinks the tree through clear when the dictionary is collected; the value buffers
     * themselves are left untouched.
     */
    protected void finalize() {
        clear();
    }
    
    /**
     * Plain binary search from the root: returns the node whose key equals key, or null when the
     * search runs off the tree, including on an empty tree.
     */
    private DMultiValIntDictNode findNode(int key) {
        DMultiValIntDictNode just_visiting = root_;
        
        while(just_visiting != null) {
            int cmp = just_visiting.key_;
            
            if(key > cmp) {
                just_visiting = just_visiting.right_;
            } else if(key < cmp) {
                just_visiting = just_visiting.left_;
            } else {
                break;
            }
        }
        
        return just_visiting;
    }
    
    /**
     * Same descent as findNode, but stops on the last real node instead of stepping into a null
     * child, so it returns either the exact match or the node under which key would be inserted.
     * It returns null only when the tree is empty, which next and previous check first.
     */
    private DMultiValIntDictNode findNearest(int key) {
        DMultiValIntDictNode just_visiting = root_;
        
        while(just_visiting != null) {
            int cmp = just_visiting.key_;
            
            if(key > cmp) {
                if(just_visiting.right_ != null) {
                    just_visiting = just_visiting.right_;
                } else {
                    break;
                }
            } else if(key < cmp) {
                if(just_visiting.left_ != null) {
                    just_visiting = just_visiting.left_;
                } else {
                    break;
                }
            } else {
                break;
            }
        }
        
        return just_visiting;
    }
    
    /**
     * Single left rotation: node's right child takes node's place under the same parent, node
     * becomes its left child, and the right child's former left subtree moves across to become
     * node's right subtree. The caller must ensure node.right_ is not null.
     */
    private void rotateLeft(DMultiValIntDictNode node) {
        DMultiValIntDictNode node_right = node.right_;
        DMultiValIntDictNode node_right_left = node_right.left_;
        DMultiValIntDictNode parent = node.parent_;
        
        node_right.parent_ = parent;
        
        if(parent == null) {
            root_ = node_right;
        } else {
            if(node == parent.right_) {
                parent.right_ = node_right;
            } else {
                parent.left_ = node_right;
            }
        }
        
        node.parent_ = node_right;
        
        /* BEGIN Face Lift procedure */
        node_right.left_ = node;
        
        if(node_right_left != null) {
            node_right_left.parent_ = node;
        }
        
        // This subtree holds keys between node and node_right, so it stays in order as node's new
        // right side.
        node.right_ = node_right_left;
        
        /* walk up and recompute depths as the max child depth plus one,
         * stopping once a depth is unchanged */
        while(node != null) {
            byte upd_depth = 1;
            
            if(node.right_ != null) {
                upd_depth = (byte)(node.right_.depth_ + 1);
            }
            if(node.left_ != null && node.left_.depth_ >= upd_depth) {
                upd_depth = (byte)(node.left_.depth_ + 1);
            }
            
            if(upd_depth == node.depth_) {
                break;
            }
            
            node.depth_ = upd_depth;
            node = node.parent_;
        }
    }
    
    /**
     * Mirror of rotateLeft: node's left child rises into node's place, node becomes its right
     * child and takes over the old left child's right subtree. node.left_ must not be null.
     */
    private void rotateRight(DMultiValIntDictNode node) {
        DMultiValIntDictNode node_left = node.left_;
        DMultiValIntDictNode node_left_right = node_left.right_;
        DMultiValIntDictNode parent = node.parent_;
        
        node_left.parent_ = parent;
        
        if(parent == null) {
            root_ = node_left;
        } else {
            if(node == parent.right_) {
                parent.right_ = node_left;
            } else {
                parent.left_ = node_left;
            }
        }
        
        node.parent_ = node_left;
        
        /* BEGIN Face Lift procedure */
        node_left.right_ = node;
        
        if(node_left_right != null) {
            node_left_right.parent_ = node;
        }
        
        node.left_ = node_left_right;
        
        /* walk up and recompute depths as the max child depth plus one,
         * stopping once a depth is unchanged */
        while(node != null) {
            byte upd_depth = 1;
            
            if(node.right_ != null) {
                upd_depth = (byte)(node.right_.depth_ + 1);
            }
            if(node.left_ != null && node.left_.depth_ >= upd_depth) {
                upd_depth = (byte)(node.left_.depth_ + 1);
            }
            
            if(upd_depth == node.depth_) {
                break;
            }
            
            node.depth_ = upd_depth;
            node = node.parent_;
        }
    }
    
    /**
     * Right-left double rotation: the right child's left child (here called the grandchild) rises
     * to the top, with node on its left and the old right child on its right. Its left subtree
     * goes to node's right and its right subtree to the old right child's left. Example: node 10
     * with right 30 whose left is 20 gives 20 with children 10 and 30. Needs node.right_ and
     * node.right_.left_ to be non-null.
     */
    private void dblRotateLeft(DMultiValIntDictNode node) {
        DMultiValIntDictNode parent = node.parent_;
        DMultiValIntDictNode node_right = node.right_;
        DMultiValIntDictNode node_right_left = node_right.left_;
        DMultiValIntDictNode node_right_left_left = node_right_left.left_;
        DMultiValIntDictNode node_right_left_right = node_right_left.right_;
        
        node_right_left.parent_ = parent;
        
        if(parent == null) {
            root_ = node_right_left;
        } else {
            if(node == parent.right_) {
                parent.right_ = node_right_left;
            } else {
                parent.left_ = node_right_left;
            }
        }
        
        node.parent_ = node_right_left;
        
        /* BEGIN Face Lift procedure */
        node_right_left.left_ = node;
        node_right_left.right_ = node_right;
        
        if(node_right_left_left != null) {
            node_right_left_left.parent_ = node;
        }
        if(node_right_left_right != null) {
            node_right_left_right.parent_ = node_right;
        }
        
        node_right.parent_ = node_right_left;
        node.right_ = node_right_left_left;
        node_right.left_ = node_right_left_right;
        // The old right child is not on the upward walk below, which starts at node and goes to
        // the new top, so its depth is recomputed here as one more than its deeper child.
        node_right.depth_ = 1;
        
        if(node_right.left_ != null && node_right.left_.depth_
                >= node_right.depth_) {
            node_right.depth_ = (byte)(node_right.left_.depth_ + 1);
        }
        if(node_right.right_ != null && node_right.right_.depth_
                >= node_right.depth_) {
            node_right.depth_ = (byte)(node_right.right_.depth_ + 1);
        }
        
        /* walk up and recompute depths as the max child depth plus one,
         * stopping once a depth is unchanged */
        while(node != null) {
            byte upd_depth = 1;
            
            if(node.right_ != null) {
                upd_depth = (byte)(node.right_.depth_ + 1);
            }
            if(node.left_ != null && node.left_.depth_ >= upd_depth) {
                upd_depth = (byte)(node.left_.depth_ + 1);
            }
            
            if(upd_depth == node.depth_) {
                break;
            }
            
            node.depth_ = upd_depth;
            node = node.parent_;
        }
    }
    
    /**
     * Left-right double rotation, the mirror of dblRotateLeft: the left child's right child rises
     * to the top with the old left child on its left and node on its right, splitting its own two
     * subtrees between them. Needs node.left_ and node.left_.right_ to be non-null.
     */
    private void dblRotateRight(DMultiValIntDictNode node) {
        DMultiValIntDictNode parent = node.parent_;
        DMultiValIntDictNode node_left = node.left_;
        DMultiValIntDictNode node_left_right = node_left.right_;
        DMultiValIntDictNode node_left_right_right = node_left_right.right_;
        DMultiValIntDictNode node_left_right_left = node_left_right.left_;
        
        node_left_right.parent_ = parent;
        
        if(parent == null) {
            root_ = node_left_right;
        } else {
            if(node == parent.right_) {
                parent.right_ = node_left_right;
            } else {
                parent.left_ = node_left_right;
            }
        }
        
        node.parent_ = node_left_right;
        
        /* BEGIN Face Lift procedure */
        node_left_right.right_ = node;
        node_left_right.left_ = node_left;
        
        if(node_left_right_right != null) {
            node_left_right_right.parent_ = node;
        }
        if(node_left_right_left != null) {
            node_left_right_left.parent_ = node_left;
        }
        
        node_left.parent_ = node_left_right;
        node.left_ = node_left_right_right;
        node_left.right_ = node_left_right_left;
        // The old left child is off the upward walk from node, so its depth is rebuilt here from
        // its new children.
        node_left.depth_ = 1;
        
        if(node_left.left_ != null && node_left.left_.depth_ >= node_left.depth_)
                {
            node_left.depth_ = (byte)(node_left.left_.depth_ + 1);
        }
        if(node_left.right_ != null && node_left.right_.depth_
                >= node_left.depth_) {
            node_left.depth_ = (byte)(node_left.right_.depth_ + 1);
        }
        
        /* walk up and recompute depths as the max child depth plus one,
         * stopping once a depth is unchanged */
        while(node != null) {
            byte upd_depth = 1;
            if(node.right_ != null) {
                upd_depth = (byte)(node.right_.depth_ + 1);
            }
            if(node.left_ != null && node.left_.depth_ >= upd_depth) {
                upd_depth = (byte)(node.left_.depth_ + 1);
            }
            if(upd_depth == node.depth_) {
                break;
            }
            node.depth_ = upd_depth;
            node = node.parent_;
        }
    }
    
    /**
     * Walks from node to the root, recomputing depth as max child depth plus one, and stops at the
     * first balanced node whose depth is unchanged, because nothing above it can change either. A
     * node whose children differ in depth by two or more is rotated before moving on to its
     * parent. A rotation can change the subtree's height without changing its new top's depth, so
     * after one the walk goes on to the root.
     */
    private void backtraceAdjustAndRebalance(DMultiValIntDictNode node) {
        boolean rotated = false;
        while(node != null) {
            byte l_depth = (node.left_ != null ? node.left_.depth_ : 0);
            byte r_depth = (node.right_ != null ? node.right_.depth_ : 0);
            // Depths are bytes, and a missing child counts as depth 0, so a leaf gets depth 1.
            byte depth = (byte)(l_depth + 1);
            byte balance = 0;
            
            if(depth <= r_depth) {
                depth = (byte)(r_depth + 1);
            }
            // Positive means left-heavy. Example: left depth 1 and right depth 3 give balance -2,
            // so the right-heavy branch below rotates this node.
            balance = (byte)(l_depth - r_depth);
            if(depth == node.depth_ && !rotated && balance > -2 && balance < 2) {
                break;
            }
            node.depth_ = depth;
            
            /* check balance and rebalance tree if needed */
            if(balance <= -2) {
                rotated = true;
                byte right_balance = 0;
                // A balance of -2 or less means the right subtree has depth 2 or more, so help is
                // never null here.
                DMultiValIntDictNode help = node.right_;
                
                if(help.left_ != null) {
                    right_balance = help.left_.depth_;
                }
                
                if(help.right_ != null) {
                    right_balance -= help.right_.depth_;
                }
                
                // Right child heavier on its right side, or even, means a single left rotation
                // restores balance. Otherwise (left side deeper) the double rotation is used.
                if(right_balance <= 0) {
                    rotateLeft(node);
                } else {
                    dblRotateLeft(node);
                }
            }
            
            if(balance >= 2) {
                rotated = true;
                byte left_balance = 0;
                DMultiValIntDictNode help = node.left_;
                
                if(help.left_ != null) {
                    left_balance = help.left_.depth_;
                }
                
                if(help.right_ != null) {
                    left_balance -= help.right_.depth_;
                }
                
                // Mirror of the right-heavy case: a single right rotation unless the left child
                // leans right, then the double rotation.
                if(left_balance >= 0) {
                    rotateRight(node);
                } else {
                    dblRotateRight(node);
                }
            }
            
            // After a rotation, node.parent_ is the subtree's new top, so the next pass recomputes
            // that node's depth and balance before going higher.
            node = node.parent_;
        }
    }
    
    /**
     * Takes the tree apart without recursion or a stack, using the parent pointers: it descends
     * left first, then right, cuts each leaf from its parent, and climbs back to that parent. The
     * root's parent is null, so reaching it ends the loop. Buffers already handed out by get or
     * remove keep their contents.
     */
    public synchronized void clear() {
        DMultiValIntDictNode node = root_;
        
        while(node != null) {
            if(node.left_ != null) {
                node = node.left_;
            } else if(node.right_ != null) {
                node = node.right_;
            } else {
                DMultiValIntDictNode help = node.parent_;
                
                if(help != null) {
                    if(help.left_ == node) {
                        help.left_ = null;
                    } else {
                        help.right_ = null;
                    }
                    
                    node.parent_ = null;
                }
                
                // A detached leaf has no children, so the next pass either descends into its
                // parent's remaining child or detaches the parent itself.
                node = help;
            }
        }
        
        root_ = null;
        count_ = 0;
    }
    
    public synchronized int count() {
        return count_;
    }
    
    /**
     * Walks down as findNode does and links a new node as a leaf where the search falls off. On an
     * equal key it appends value to that node's buffer and creates no node. Only the insertion of
     * a new node changes count_ or can trigger rebalancing.
     */
    public synchronized void put(int key, Object value) {
        // The node is built before the search, so on a repeated key it is simply dropped and only
        // value is kept.
        DMultiValIntDictNode ins_node = new DMultiValIntDictNode(key, value);
        DMultiValIntDictNode just_visiting = root_;
        
        while(true) {
            // Reached only on the first pass, when root_ is null, because deeper passes check the
            // child before stepping into it.
            if(just_visiting == null) {
                root_ = ins_node;
                count_ += 1;
                return;
            } else {
                int cmp = just_visiting.key_;
                
                if(key > cmp) {
                    if(just_visiting.right_ != null) {
                        just_visiting = just_visiting.right_;
                    } else {
                        ins_node.parent_ = just_visiting;
                        just_visiting.right_ = ins_node;
                        count_ += 1;
                        /* the parent's depth only grows if it had no
                         * other child */
                        if(just_visiting.left_ == null) {
                            backtraceAdjustAndRebalance(just_visiting);
                        }
                        return;
                    }
                } else if(key < cmp) {
                    if(just_visiting.left_ != null) {
                        just_visiting = just_visiting.left_;
                    } else {
                        ins_node.parent_ = just_visiting;
                        just_visiting.left_ = ins_node;
                        count_ += 1;
                        /* the parent's depth only grows if it had no
                         * other child */
                        if(just_visiting.right_ == null) {
                            backtraceAdjustAndRebalance(just_visiting);
                        }
                        return;
                    }
                } else {
                    just_visiting.values_.append(value);
                    return;
                }
            }
        }
    }
    
    /**
     * Returns the node's own buffer, not a copy, so values appended to it through the result show
     * up in later lookups. Returns null when the key is absent.
     */
    public synchronized DObjectBuffer get(int key) {
        DMultiValIntDictNode node = findNode(key);
        return (node != null ? node.values_ : null);
    }
    
    /**
     * Unlinks the node for key and returns its value buffer, or null if the key is absent. The
     * case tests run in order, so each later test may assume the earlier ones failed.
     */
    public synchronized DObjectBuffer remove(int key) {
        DMultiValIntDictNode node = findNode(key);
        
        if(node == null) {
            return null;
        }
        
        // Example with both children present: if the left child has no right child, it can step up
        // and simply adopt node's right subtree, because every key in that subtree is larger than
        // its own.
        if(node.left_ == null && node.right_ == null) {
            /* remove leaf node */
            return removeLeaf(node);
        } else if(node.left_ != null && node.right_ == null) {
            /* remove node with left child only */
            return removeAndReplaceByChild(node, node.left_);
        } else if(node.right_ != null && node.left_ == null) {
            /* remove node with right child only */
            return removeAndReplaceByChild(node, node.right_);
        } else if(node.left_.right_ == null) {
            /* remove node and set left child as parent for right sub-tree */
            return removeAndReplaceByChild(node, node.left_);
        } else if(node.right_.left_ == null) {
            /* remove node and set right child as parent for left sub-tree */
            return removeAndReplaceByChild(node, node.right_);
        } else {
            /* remove node and substitute it by its logical successor node */
            return removeAndReplaceByLogicalSuccessor(node);
        }
    }
    
    /**
     * Handles a node with no children. If it is also the root, the tree becomes empty and nothing
     * needs rebalancing. Otherwise the parent loses a level, so the walk starts there.
     */
    private DObjectBuffer removeLeaf(DMultiValIntDictNode node) {
        DMultiValIntDictNode parent = node.parent_;
        
        if(parent == null) {
            root_ = null;
        } else {
            if(parent.left_ == node) {
                parent.left_ = null;
            } else {
                parent.right_ = null;
            }
            
            node.parent_ = null;
            
            backtraceAdjustAndRebalance(parent);
        }
        
        count_ -= 1;
        return node.values_;
    }
    
    /**
     * Replaces node by one of its direct children. The child's slot on the other side must be
     * empty: with a single child there is nothing to adopt, and with two children remove only
     * calls this when the chosen child lacks its inner child. The adopted subtree can therefore be
     * linked without overwriting anything.
     */
    private DObjectBuffer removeAndReplaceByChild(DMultiValIntDictNode node,
                                                  DMultiValIntDictNode
                                                  child) {
        DMultiValIntDictNode parent = node.parent_;
        
        if(parent == null) {
            root_ = child;
        } else {
            if(node == parent.left_) {
                parent.left_ = child;
            } else {
                parent.right_ = child;
            }
            
            node.parent_ = null;
        }
        
        // Set on both branches, so a child that becomes the root gets a null parent.
        child.parent_ = parent;
        
        // The inequality test skips the side that child itself came from, so child never becomes
        // its own child.
        if(node.left_ != null && node.left_ != child) {
            child.left_ = node.left_;
            child.left_.parent_ = child;
            node.left_ = null;
        }
        
        if(node.right_ != null && node.right_ != child) {
            child.right_ = node.right_;
            child.right_.parent_ = child;
            node.right_ = null;
        }
        
        // Rebalancing starts at child, because its depth changes with the adopted subtree, and
        // again at parent, which lost a level even where child's own depth stays.
        backtraceAdjustAndRebalance(child);
        backtraceAdjustAndRebalance(parent);
        
        count_ -= 1;
        return node.values_;
    }
    
    /**
     * Used by remove only when both children exist and node.right_ has a left child, so the
     * successor, the leftmost node of the right subtree, always lies strictly below node.right_
     * and is always a left child.
     */
    private DObjectBuffer removeAndReplaceByLogicalSuccessor(DMultiValIntDictNode
            node) {
        DMultiValIntDictNode log_succ = node.right_;
        
        /* find leftmost sub-child of the right node */
        while(log_succ.left_ != null) {
            log_succ = log_succ.left_;
        }
        
        // Because the successor sits below node.right_, this parent is never node itself, so the
        // relinking below cannot create a cycle.
        DMultiValIntDictNode log_succ_parent = log_succ.parent_;
        DMultiValIntDictNode parent = node.parent_;
        
        if(parent == null) {
            root_ = log_succ;
        } else {
            if(parent.left_ == node) {
                parent.left_ = log_succ;
            } else {
                parent.right_ = log_succ;
            }
            
            node.parent_ = null;
        }
        
        log_succ.parent_ = parent;
        
        // The successor has no left child, so its right subtree, if any, takes its place as its
        // old parent's left child, which keeps the key order.
        if(log_succ.right_ != null) {
            log_succ_parent.left_ = log_succ.right_;
            log_succ.right_.parent_ = log_succ_parent;
        } else {
            log_succ_parent.left_ = null;
        }
        
        // node had two children, so both of these links are non-null and the successor now holds
        // node's position and both its subtrees.
        log_succ.left_ = node.left_;
        log_succ.left_.parent_ = log_succ;
        node.left_ = null;
        
        log_succ.right_ = node.right_;
        log_succ.right_.parent_ = log_succ;
        node.right_ = null;
        
        // The successor's old parent lost a level, so rebalancing starts there, and again at the
        // moved successor, whose old depth stays wherever that walk stops below it.
        backtraceAdjustAndRebalance(log_succ_parent);
        backtraceAdjustAndRebalance(log_succ);
        
        count_ -= 1;
        return node.values_;
    }
    
    /**
     * Smallest key: follows left links from the root. The entry shares the node's live buffer.
     */
    public synchronized DMultiValIntDictEntry first() {
        if(root_ == null) {
            return null;
        }
        
        DMultiValIntDictNode node = root_;
        
        while(node.left_ != null) {
            node = node.left_;
        }
        
        return new DMultiValIntDictEntry(node.key_, node.values_);
    }
    
    /**
     * Largest key, found by following right links; returns null on an empty tree.
     */
    public synchronized DMultiValIntDictEntry last() {
        if(root_ == null) {
            return null;
        }
        
        DMultiValIntDictNode node = root_;
        
        while(node.right_ != null) {
            node = node.right_;
        }
        
        return new DMultiValIntDictEntry(node.key_, node.values_);
    }
    
    /**
     * Returns the entry with the smallest key strictly greater than key, or null if none exists;
     * key itself need not be stored. Example with root 20 and children 10 and 30: next(25) stops
     * at 30, which is above 25, so it returns 30; next(30) has no right subtree and climbs to the
     * root without ever arriving from a left child, so it returns null.
     */
    public synchronized DMultiValIntDictEntry next(int key) {
        if(root_ == null) {
            return null;
        }
        
        DMultiValIntDictNode found = findNearest(key);
        
        // The search only stops on a node with a larger key after failing to step left from it, so
        // that node is the nearest larger key.
        if(key < found.key_) {
            return new DMultiValIntDictEntry(found.key_, found.values_);
        } else {
            if(found.right_ != null) {
                found = found.right_;
                
                while(found.left_ != null) {
                    found = found.left_;
                }
                
                return new DMultiValIntDictEntry(found.key_, found.values_);
            } else {
                // Climbs while the current node is a right child; the first ancestor reached from
                // its left side is the in-order successor.
                while(found.parent_ != null && found.parent_.left_ != found) {
                    found = found.parent_;
                }
                
                if(found.parent_ != null) {
                    return new DMultiValIntDictEntry(found.parent_.key_,
                                               found.parent_.values_);
                }
            }
        }
        
        return null;
    }
    
    /**
     * Mirror of next: the entry with the largest key strictly less than key, taken either from the
     * stopping node, the rightmost node of its left subtree, or the first ancestor reached from
     * its right side. Returns null if no such key exists.
     */
    public synchronized DMultiValIntDictEntry previous(int key) {
        if(root_ == null) {
            return null;
        }
        
        DMultiValIntDictNode found = findNearest(key);
        
        if(key > found.key_) {
            return new DMultiValIntDictEntry(found.key_, found.values_);
        } else {
            if(found.left_ != null) {
                found = found.left_;
                
                while(found.right_ != null) {
                    found = found.right_;
                }
                
                return new DMultiValIntDictEntry(found.key_, found.values_);
            } else {
                while(found.parent_ != null && found.parent_.right_ != found) {
                    found = found.parent_;
                }
                
                if(found.parent_ != null) {
                    return new DMultiValIntDictEntry(found.parent_.key_,
                                               found.parent_.values_);
                }
            }
        }
        
        return null;
    }
    
    /**
     * True only when a node with this key is linked; every linked node keeps at least the value it
     * was created with.
     */
    public synchronized boolean exists(int key) {
        return (findNode(key) != null);
    }
}
