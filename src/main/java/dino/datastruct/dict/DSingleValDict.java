package dino.datastruct.dict;

import dino.serialize.DSerializable;
import dino.serialize.DSerializeFifo;
import dino.util.DSortable;

/**
 * DSingleValDict implements a dictionary datastructure that maps one
 * entity to one entity. <BR><BR>
 *
 * Implementation Details<BR>
 * <UL>
 *   <LI> Internal data structure used to store data is an AVLTree.
 *   <LI> Each node on the tree contains a key and a content object that the
 *        key is mapped to.
 *   <LI> Keys on the nodes must implement the DSortable interface so the use
 *        know how to sort entities and thus nodes.
 *   <LI> O(log N) behaviour for data access and insertion.
 *   <LI> Content objects are anything that derives from java.lang.Object.
 * </UL>
 *
 * @see dino.util.DSortable
 */
public final class DSingleValDict implements DSerializable {
	/**
	 * Root of the AVL tree, or null when empty. count_ always equals the number of nodes linked
	 * under root_.
	 */
	private DSingleValDictNode root_;
	private int count_;

	protected void finalize() {
		clear();
	}

	/**
	 * Plain binary search. Returns the node whose key compares equal to key, or null if there is
	 * none.
	 */
	private DSingleValDictNode findNode(DSortable key) {
		DSingleValDictNode just_visiting = root_;

		while (just_visiting != null) {
			int cmp = key.compareTo(just_visiting.key_);

			if (cmp > 0) {
				just_visiting = just_visiting.right_;
			} 
			else if (cmp < 0) {
				just_visiting = just_visiting.left_;
			}
			else {
				break;
			}
		}

		return just_visiting;
	}

	/**
	 * Returns the last node on the search path: the equal node if present, otherwise the node
	 * where key would be attached. This is an in-order neighbour of key on one side or the other.
	 * It is null only for an empty tree.
	 */
	private DSingleValDictNode findNearest(DSortable key) {
		DSingleValDictNode just_visiting = root_;

		while (just_visiting != null) {
			int cmp = key.compareTo(just_visiting.key_);

			if (cmp > 0) {
				if (just_visiting.right_ != null) {
					just_visiting = just_visiting.right_;
				} 
				else {
					break;
				}
			} 
			else if (cmp < 0) {
				if (just_visiting.left_ != null) {
					just_visiting = just_visiting.left_;
				}
				else {
					break;
				}
			} 
			else {
				break;
			}
		}

		return just_visiting;
	}

	/**
	 * Precondition: node.right_ is non-null. help takes node's place and node becomes its left
	 * child. third holds keys between node and help, so it moves to node's right. Only node's
	 * depth is recomputed. The backtrace loop moves to node.parent_, which is now help, and fixes
	 * help's depth there.
	 */
	private void rotateLeft(DSingleValDictNode node) {
		DSingleValDictNode help = node.right_;
		DSingleValDictNode third = help.left_;
		DSingleValDictNode parent = node.parent_;

		help.parent_ = parent;

		if (parent == null) {
			root_ = help;
		}
		else if (node == parent.right_) {
			parent.right_ = help;
		}
		else {
			parent.left_ = help;
		}

		node.parent_ = help;

		help.left_ = node;
		if (third != null) {
			third.parent_ = node;
		}
		node.right_ = third;

		// Depth counts nodes: a leaf has depth 1 and an empty subtree counts as 0.
		byte upd_depth = 1;

		if (third != null) {
			upd_depth = (byte) (third.depth_ + 1);
		}

		if ((node.left_ != null) && (node.left_.depth_ >= upd_depth)) {
			upd_depth = (byte) (node.left_.depth_ + 1);
		}

		node.depth_ = upd_depth;
	}

	private void rotateRight(DSingleValDictNode node) {
		DSingleValDictNode help = node.left_;
		DSingleValDictNode third = help.right_;
		DSingleValDictNode parent = node.parent_;

		help.parent_ = parent;

		if (parent == null) {
			root_ = help;
		}
		else if (node == parent.right_) {
			parent.right_ = help;
		}
		else {
			parent.left_ = help;
		}

		node.parent_ = help;

		help.right_ = node;
		if (third != null) {
			third.parent_ = node;
		}
		node.left_ = third;

		byte upd_depth = 1;

		if (node.right_ != null) {
			upd_depth = (byte) (node.right_.depth_ + 1);
		}

		if ((third != null) && (third.depth_ >= upd_depth)) {
			upd_depth = (byte) (third.depth_ + 1);
		}

		node.depth_ = upd_depth;
	}

	/**
	 * Precondition: node.right_.left_ (third) is non-null. third is lifted to the subtree root,
	 * with node as its left child and help as its right. Its old left subtree (fourth) goes to
	 * node's right and its old right subtree (fifth) to help's left. third's depth is left for the
	 * caller's loop, because node.parent_ is third afterwards.
	 */
	private void dblRotateLeft(DSingleValDictNode node) {
		DSingleValDictNode parent = node.parent_;
		DSingleValDictNode help = node.right_;
		DSingleValDictNode third = help.left_;
		DSingleValDictNode fourth = third.left_;
		DSingleValDictNode fifth = third.right_;

		third.parent_ = parent;

		if (parent == null) {
			root_ = third;
		} 
		else if (node == parent.right_) {
			parent.right_ = third;
		} 
		else {
			parent.left_ = third;
		}

		node.parent_ = third;
		third.left_ = node;
		third.right_ = help;

		if (fourth != null) fourth.parent_ = node;
		if (fifth != null) fifth.parent_ = help;

		help.parent_ = third;
		node.right_ = fourth;
		help.left_ = fifth;

		byte upd_depth = 1;

		if ((help.right_ != null) && (help.right_.depth_ >= upd_depth))
		upd_depth = (byte) (help.right_.depth_ + 1);
		if ((fifth != null) && (fifth.depth_ >= upd_depth))
		upd_depth = (byte) (fifth.depth_ + 1);
		help.depth_ = upd_depth;

		upd_depth = 1;

		if (fourth != null)
		upd_depth = (byte) (fourth.depth_ + 1);
		if ((node.left_ != null) && (node.left_.depth_ >= upd_depth))
		upd_depth = (byte) (node.left_.depth_ + 1);
		node.depth_ = upd_depth;
	}

	/**
	 * Mirror of dblRotateLeft. Precondition: node.left_.right_ is non-null.
	 */
	private void dblRotateRight(DSingleValDictNode node) {
		DSingleValDictNode parent = node.parent_;
		DSingleValDictNode help = node.left_;
		DSingleValDictNode third = help.right_;
		DSingleValDictNode fourth = third.right_;
		DSingleValDictNode fifth = third.left_;

		third.parent_ = parent;

		if (parent == null) {
			root_ = third;
		} 
		else if (node == parent.right_) {
			parent.right_ = third;
		} 
		else {
			parent.left_ = third;
		}

		node.parent_ = third;
		third.right_ = node;
		third.left_ = help;

		if (fourth != null) fourth.parent_ = node;
		if (fifth != null) fifth.parent_ = help;

		help.parent_ = third;
		node.left_ = fourth;
		help.right_ = fifth;

		byte upd_depth = 1;

		if ((help.left_ != null) && (help.left_.depth_ >= upd_depth))
		upd_depth = (byte) (help.left_.depth_ + 1);
		if ((fifth != null) && (fifth.depth_ >= upd_depth))
		upd_depth = (byte) (help.right_.depth_ + 1);
		help.depth_ = upd_depth;

		upd_depth = 1;

		if (node.right_ != null)
		upd_depth = (byte) (node.right_.depth_ + 1);
		if ((fourth != null) && (fourth.depth_ >= upd_depth))
		upd_depth = (byte) (fourth.depth_ + 1);
		node.depth_ = upd_depth;
	}
	/**
	 * Walks from node to the root, recomputing depths and rotating where a subtree is off by two.
	 * It stops at the first balanced node whose depth did not change, since no ancestor can change
	 * then. A rotation can change the subtree's height without changing its new root's depth, so
	 * after one the walk goes on to the root.
	 * For example, a left depth of 0 and a right depth of 2 gives balance -2, which triggers a
	 * left rotation.
	 */
	private void backtraceAdjustAndRebalance(DSingleValDictNode node) {
		boolean rotated = false;
		while (node != null) {
			byte l_depth = (node.left_ != null) ? node.left_.depth_ : 0;
			byte r_depth = (node.right_ != null) ? node.right_.depth_ : 0;
			byte depth = (byte) (l_depth + 1);

			if (depth <= r_depth) depth = (byte) (r_depth + 1);

			byte balance = (byte) (l_depth - r_depth);

			if ((depth == node.depth_) && !rotated && (balance > (byte) -2) && (balance < 2))
				break;

			node.depth_ = depth;

			// balancing
			if (balance <= (byte) -2) {
				// A right child heavier on its right, or even, needs a single rotation. Otherwise
				// its left grandchild is lifted with a double rotation.
				rotated = true;
				byte right_balance = 0;
				DSingleValDictNode help = node.right_;

				if (help.left_ != null)
					right_balance = help.left_.depth_;
				if (help.right_ != null)
					right_balance -= help.right_.depth_;

				if (right_balance <= 0) {
					rotateLeft(node);
				} else {
					dblRotateLeft(node);
				}
			}
			if (balance >= 2) {
				rotated = true;
				byte left_balance = 0;
				DSingleValDictNode help = node.left_;

				if (help.left_ != null)
					left_balance = help.left_.depth_;
				if (help.right_ != null)
					left_balance -= help.right_.depth_;

				if (left_balance >= 0) {
					rotateRight(node);
				} else {
					dblRotateRight(node);
				}
			}

			// After a rotation node.parent_ is the new subtree root, so the next pass recomputes
			// its depth.
			node = node.parent_;
		}
	}

	/**
	 * Removes all the entries from the dictionary. The dictionary
	 * is empty once this call has successfully completed.
	 *
	 * @see #count
	 */
	public synchronized void clear() {
		// Unlinks the tree bottom-up without recursion or an explicit stack. Leaves are cut off
		// and the walk climbs back to the parent. When the walk climbs past the root, help is null
		// and the loop ends.
		DSingleValDictNode node = root_;

		while (node != null) {
			if (node.left_ != null)
				node = node.left_;
			else if (node.right_ != null)
				node = node.right_;
			else {
				DSingleValDictNode help = node.parent_;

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
	 * Returns the number of entries in the dictionary.
	 *
	 * @return    The number of elements in the dictionary.
	 *
	 * @see #clear
	 */
	public synchronized int count() 
	{
		return count_;
	}

	/**
	 * Inserts a key-value pair into the dictionary.
	 * Notice that no copy is made. The dictionary shares the references
	 * of the objects and does not govern their garbage 
	 * collection. If there is a key duplication in the
	 * dictionary, then the key-value pair is not inserted into the
	 * dictionary.
	 *
	 * @param key	      The key of the entity that is mapped to the
	 *			entity. Key value must implement the DSortable
	 *			interface so the keys can be sorted by the
	 *			dictionary.
	 * @param value	      The value of the entity. The data object must
	 *			derive from java.lang.Object in order to be
	 *			accepted by the dictionary.
	 * @exception	DDictDuplicateKeyException	    The key was alaready in the dictionary
	 *
	 * @see	#get
	 * @see	#remove
	 */
	public synchronized void put(DSortable key, Object value) throws DDictDuplicateKeyException 
	{
		// The node is built before searching, so on a duplicate key it is dropped and the tree is
		// untouched.
		DSingleValDictNode ins_node = new DSingleValDictNode(key, value);
		DSingleValDictNode just_visiting = root_;


		while (true) {
			if (just_visiting == null) {
				root_ = ins_node;
				count_++;
				break;
			} else {
				int cmp = key.compareTo(just_visiting.key_);

				if (cmp > 0) {
					if (just_visiting.right_ != null) {
						just_visiting = just_visiting.right_;
					} else {
						ins_node.parent_ = just_visiting;
						just_visiting.right_ = ins_node;
						count_++;

						// If the parent already had a left child, its depth stays the same, so no
						// ancestor needs rebalancing.
						if (just_visiting.left_ == null)
							backtraceAdjustAndRebalance(just_visiting);
						break;
					}
				} else if (cmp < 0) {
					if (just_visiting.left_ != null) {
						just_visiting = just_visiting.left_;
					} else {
						ins_node.parent_ = just_visiting;
						just_visiting.left_ = ins_node;
						count_++;

						if (just_visiting.right_ == null)
							backtraceAdjustAndRebalance(just_visiting);
						break;
					}
				} else {
					// Thrown before count_ or any link is changed.
					throw new DDictDuplicateKeyException();
				}
			}
		}

	}

	/**
	 * Replaces the value of the a single value mapping or
	 * inserts a new value into the dictionary.
	 *
	 * @param key	    Key of the entry.
	 * @param value     Value of the entry.
	 *
	 * @see	#put
	 */
	public synchronized void putOrReplace(DSortable key, Object value) {
		DSingleValDictNode ins_node = new DSingleValDictNode(key, value);
		DSingleValDictNode just_visiting = root_;

		while (true) {
			if (just_visiting == null) {
				root_ = ins_node;
				count_++;
				break;
			} else {
				int cmp = key.compareTo(just_visiting.key_);

				if (cmp > 0) {
					if (just_visiting.right_ != null) {
						just_visiting = just_visiting.right_;
					} else {
						ins_node.parent_ = just_visiting;
						just_visiting.right_ = ins_node;
						count_++;

						if (just_visiting.left_ == null)
							backtraceAdjustAndRebalance(just_visiting);
						break;
					}
				} else if (cmp < 0) {
					if (just_visiting.left_ != null) {
						just_visiting = just_visiting.left_;
					} else {
						ins_node.parent_ = just_visiting;
						just_visiting.left_ = ins_node;
						count_++;

						if (just_visiting.right_ == null)
							backtraceAdjustAndRebalance(just_visiting);
						break;
					}
				} else {
					// On an equal key only the value is swapped. The stored key object is kept and
					// count_ does not change.
					just_visiting.value_ = value;
					break;
				}
			}
		}
	}

	/**
	 * Returns the data object that is mapped to the given key. During
	 * the operation, no copy is made.
	 *
	 * @param key Key to search for.
	 * @return The data that is specified in the dictionary with the "key"
	 *                  as the key.
	 *
	 * @see	#put
	 * @see	#remove
	 */
	public synchronized Object get(DSortable key) {
		DSingleValDictNode node = findNode(key);

		// null means either no entry or an entry holding null. Use exists to tell them apart.
		return (node != null) ? node.value_ : null;
	}

	/**
	 * Removes a key/value pair from the dictionary
	 *
	 * @param key		  The key of the key-value pair.
	 * @return The value of the specified entry, or null if the entry
	 *		      does not exist in the dictionary.
	 *
	 * @see #get
	 * @see #put
	 */
	public synchronized Object remove(DSortable key) 
	{
		DSingleValDictNode node = findNode(key);

		if (node == null) {
			return null;
		}

		if ((node.left_ == null) && (node.right_ == null)) {
			return removeLeaf(node);
		}

		if ((node.left_ != null) && (node.right_ == null)) {
			return removeAndReplaceByChild(node, node.left_);
		}

		if ((node.right_ != null) && (node.left_ == null)) {
			return removeAndReplaceByChild(node, node.right_);
		}

		// The left child has no right subtree, so it can take node's place and adopt node's right
		// subtree directly.
		if (node.left_.right_ == null) {
			return removeAndReplaceByChild(node, node.left_);
		}

		// Same shortcut using the right child, which has no left subtree.
		if (node.right_.left_ == null) {
			return removeAndReplaceByChild(node, node.right_);
		}

		// Reached only when both children exist and node.right_.left_ is non-null. So the
		// successor lies strictly below node.right_ and its parent is never node.
		return removeAndReplaceByLogicalSuccessor(node);
	}

	private Object removeLeaf(DSingleValDictNode node) 
	{
		DSingleValDictNode parent = node.parent_;

		if (parent == null) {
			root_ = null;
		} else {
			if (parent.left_ == node) {
				parent.left_ = null;
			} else {
				parent.right_ = null;
			}

			node.parent_ = null;
			// The parent lost a child, so depths are rechecked from there upward.
			backtraceAdjustAndRebalance(parent);
		}

		count_--;

		return node.value_;
	}

	private Object removeAndReplaceByChild(DSingleValDictNode node, DSingleValDictNode child) 
	{
		DSingleValDictNode parent = node.parent_;

		if (parent == null) {
			root_ = child;
		} else {
			if (node == parent.left_) {
				parent.left_ = child;
			} else {
				parent.right_ = child;
			}

			node.parent_ = null;
		}

		child.parent_ = parent;

		// child keeps its own subtree on the side it came from and takes node's subtree on the
		// other side. The callers pick child so that this other side is empty.
		if ((node.left_ != null) && (node.left_ != child)) {
			child.left_ = node.left_;
			child.left_.parent_ = child;
			node.left_ = null;
		}

		if ((node.right_ != null) && (node.right_ != child)) {
			child.right_ = node.right_;
			child.right_.parent_ = child;
			node.right_ = null;
		}

		// child's depth may have changed, so the rebalance starts at child itself, and again at
		// parent, which lost a level even where child's own depth stays.
		backtraceAdjustAndRebalance(child);
		backtraceAdjustAndRebalance(parent);

		count_--;

		return node.value_;
	}

	private Object removeAndReplaceByLogicalSuccessor(DSingleValDictNode node) 
	{
		// The leftmost node of the right subtree is the smallest greater key. It has no left
		// child.
		DSingleValDictNode log_succ = node.right_;

		while (log_succ.left_ != null) {
			log_succ = log_succ.left_;
		}

		DSingleValDictNode log_succ_parent = log_succ.parent_;
		DSingleValDictNode parent = node.parent_;

		if (parent == null) {
			root_ = log_succ;
		} else {
			if (parent.left_ == node) {
				parent.left_ = log_succ;
			} else {
				parent.right_ = log_succ;
			}

			node.parent_ = null;
		}

		log_succ.parent_ = parent;

		// The successor's right subtree fills its old slot as the left child of log_succ_parent.
		if (log_succ.right_ != null) {
			log_succ_parent.left_ = log_succ.right_;
			log_succ.right_.parent_ = log_succ_parent;
		} else {
			log_succ_parent.left_ = null;
		}

		log_succ.left_ = node.left_;
		log_succ.left_.parent_ = log_succ;
		node.left_ = null;
		log_succ.right_ = node.right_;
		log_succ.right_.parent_ = log_succ;
		node.right_ = null;
		// log_succ_parent is the deepest node whose subtree shrank, so the rebalance starts there,
		// and again at log_succ, whose old depth stays if that walk stops below it.
		backtraceAdjustAndRebalance(log_succ_parent);
		backtraceAdjustAndRebalance(log_succ);

		count_--;

		return node.value_;
	}

	/**
	 * Returns the smallest element in the tree.
	 *
	 * @return The entry with the smallest key. If the tree is
	 *			empty then the value returned is null.
	 *
	 * @see	#last
	 * @see	#put
	 * @see	#remove
	 */
	public synchronized DSingleValDictEntry first() {
		if (root_ == null)
			return null;

		DSingleValDictNode node;

		for (node = root_; node.left_ != null; node = node.left_);

		// A new entry is returned on each call. Assigning its fields does not change the
		// dictionary.
		return new DSingleValDictEntry(node.key_, node.value_);
	}

	/**
	 * Returns the largest element in the tree.
	 *
	 * @return The entry with the largest key. If the tree is
	 *			empty then the value returned is null.
	 *
	 * @see	#first
	 * @see	#put
	 * @see	#remove
	 */
	public synchronized DSingleValDictEntry last() {
		if (root_ == null)
			return null;

		DSingleValDictNode node;

		for (node = root_; node.right_ != null; node = node.right_);

		return new DSingleValDictEntry(node.key_, node.value_);
	}

	/**
	 * Returns the next element in the tree, that is the element with the
	 * lowest key that is greater than key.
	 *
	 * @param key	 Starting point.
	 * @return The entry that has the lowest key value in the
	 * dictionary that is greater than key.
	 *                     If there is no such entry the the value is null.
	 *
	 * @see #first
	 * @see	#last
	 * @see	#previous
	 */
	public synchronized DSingleValDictEntry next(DSortable key) 
	{
		if (root_ == null)
			return null;

		DSingleValDictNode found = findNearest(key);

		// The nearest node is already greater than key, so it is the answer.
		if (key.compareTo(found.key_) < 0) {
			return new DSingleValDictEntry(found.key_, found.value_);
		}

		// Otherwise the successor is the leftmost node of the right subtree. Failing that, it is
		// the first ancestor reached from a left child.
		if (found.right_ != null) {
			for (found = found.right_; found.left_ != null; found = found.left_);

			return new DSingleValDictEntry(found.key_, found.value_);
		}

		// Climb while coming from a right child. Ancestors passed this way hold smaller keys.
		while ((found.parent_ != null) && (found.parent_.left_ != found))
			found = found.parent_;

		if (found.parent_ != null) {
			return new DSingleValDictEntry(found.parent_.key_, found.parent_.value_);
		}

		return null;
	}

	/**
	   * Returns the previous element in the tree, that is the element with the
	   * highest key that is smaller than key.
	   *
	   * @param key	    Starting point.
	   * @return The entry that has the highest key value in the
	   * dictionary that is smallert than key.
	   *                     If there is no such entry the the value is null.
	   *
	   * @see #first
	   * @see #last
	   * @see #next
	   */
	public synchronized DSingleValDictEntry previous(DSortable key) {
		if (root_ == null)
			return null;

		DSingleValDictNode found = findNearest(key);

		// Mirror of next: the nearest node is already smaller than key.
		if (key.compareTo(found.key_) > 0) {
			return new DSingleValDictEntry(found.key_, found.value_);
		}

		if (found.left_ != null) {
			for (found = found.left_; found.right_ != null; found = found.right_);

			return new DSingleValDictEntry(found.key_, found.value_);
		}

		while ((found.parent_ != null) && (found.parent_.right_ != found))
			found = found.parent_;

		if (found.parent_ != null) {
			return new DSingleValDictEntry(found.parent_.key_, found.parent_.value_);
		}

		return null;
	}

	/**
	 * Checks to see if the dictionary contains an element with
	 * the specified key value.
	 *
	 * @param key	The key that is to be searched for.
	 * @return true if an enty with the specified key value exists in the
	 *                     dictionary.
	 *
	 * @see	#get
	 */
	public synchronized boolean exists(DSortable key) 
	{
		return findNode(key) != null;
	}

	/** 
	 * Writes the contents of the dictionary into 
	 * a serialization buffer. No elements are removed
	 * from the dictionary.
	 *
	 * @param out The dictionary is writen into this stream
	 */
	public synchronized void writeToFifo(DSerializeFifo out) throws Exception
	{
		// Writes the count, then key/value pairs in ascending key order. Each step costs one O(log
		// N) next lookup.
		DSingleValDictEntry entry = this.first();

		out.writeInt(count());

		while (entry != null)
		{
			out.writeObject(entry.key_);
			out.writeObject(entry.value_);
			entry = this.next(entry.key_);
		}
	}

	/** 
	 * Reads out the contents of a serialization buffer 
	 * and inserts the contents into the dictionary.
	 * A duplicate key aborts the reading with a
	 * DDictDuplicateKeyException.
	 *
	 * @param in This stream is used to read out the entries
	 */
	public synchronized void readFromFifo(DSerializeFifo in) throws Exception
	{
		// Entries are added to the existing contents. A key already present also aborts the read,
		// and pairs read before it stay inserted.
		int count = in.readInt();

		for (int i = 0; i < count; i++)
		{
			// Each stored key must deserialize to a DSortable, or the cast fails.
			DSortable sortable = (DSortable) in.readObject();
			Object value = in.readObject();

			put(sortable, value);
		}
	}

}
