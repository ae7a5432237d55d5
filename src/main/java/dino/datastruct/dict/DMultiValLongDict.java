/*
 * Keeps long keys in sorted order in a height-balanced binary search tree, with each key holding a
 * buffer of every value stored under it. Lookups descend from root_ through findNode or
 * findNearest. put and remove relink nodes and then call backtraceAdjustAndRebalance, which walks
 * parent pointers upward, refreshes each stored depth and calls the single or double rotations
 * when the two sides differ by two. The rotations themselves repair depths from the lowered node
 * upward. Public methods are synchronized on the dictionary, and the private helpers are reached
 * only from them.
 */
package dino.datastruct.dict;

import dino.datastruct.buffer.DObjectBuffer;

public final class 	DMultiValLongDict
{
	/**
	 * Top of the tree, or null when empty; rotations and removals that replace the top node
	 * reassign it.
	 */
	private DMultiValLongDictNode	root_;
	/**
	 * Number of distinct keys: put raises it only when a new node is linked in, not when a value
	 * joins an existing key, and each removal lowers it by one.
	 */
	private int						count_;


	/**
	 * Unlinks every node through clear when the dictionary is collected.
	 */
	protected void finalize()
	{
		clear();
	}


	/**
	 * Plain binary search by key; returns the node with an equal key, or null when the path runs
	 * out.
	 */
	private DMultiValLongDictNode findNode(long key)
	{
		DMultiValLongDictNode	just_visiting;
		long					cmp;


		just_visiting = root_;
		while (just_visiting != null)
		{
			cmp = just_visiting.key_;
			if (key > cmp)
				just_visiting = just_visiting.right_;
			else if (key < cmp)
				just_visiting = just_visiting.left_;
			else
				break;
		}

		return just_visiting;
	}


	/**
	 * Descends as findNode does but stops before stepping into a missing child, so it returns the
	 * equal node or the last node on the search path, whose key is the closest larger or closest
	 * smaller key; it returns null only for an empty tree.
	 */
	private DMultiValLongDictNode findNearest(long key)
	{
		DMultiValLongDictNode	just_visiting;
		long					cmp;


		just_visiting = root_;
		while (just_visiting != null)
		{
			cmp = just_visiting.key_;
			if (key > cmp)
			{
				if (just_visiting.right_ != null)
					just_visiting = just_visiting.right_;
				else
					break;
			}
			else if (key < cmp)
			{
				if (just_visiting.left_ != null)
					just_visiting = just_visiting.left_;
				else
					break;
			}
			else
				break;
		}

		return just_visiting;
	}


	/************************************************************************/
	/*                            Single Rotations                          */
	/************************************************************************/

	private void rotateLeft(DMultiValLongDictNode node)
	{
		DMultiValLongDictNode	node_right;
		DMultiValLongDictNode	node_right_left;

		DMultiValLongDictNode	parent;
		byte					depth;


		// Lifts the right child into node's place, with node becoming its left child and the right
		// child's old left subtree moving to node's right; key order holds because that subtree
		// lies between the two keys.
		node_right = node.right_;
		node_right_left = node_right.left_;
		parent = node.parent_;

		node_right.parent_ = parent;
		if (parent == null)
		{
			root_ = node_right;
		}
		else
		{
			if (node == parent.right_)
			{
				parent.right_ = node_right;
			}
			else
			{
				parent.left_ = node_right;
			}
		}

		node.parent_ = node_right;
		node_right.left_ = node;

		if (node_right_left != null)
		{
			node_right_left.parent_ = node;
		}
		node.right_ = node_right_left;

		// Depths are recomputed from node, now the lower of the two, up through the lifted child
		// and its ancestors; the walk stops at the first unchanged depth, since nothing above it
		// can change.
		while (node != null)
		{
			// A node's depth is one more than its deeper child's, a leaf being 1: children of
			// depth 2 and 3 give 4.
			depth = 1;
			if (node.right_ != null)
			{
				depth = (byte) (node.right_.depth_ + 1);
			}
			if ((node.left_ != null) && (node.left_.depth_ >= depth))
			{
				depth = (byte) (node.left_.depth_ + 1);
			}
			if (depth == node.depth_)
			{
				break;
			}
			node.depth_ = depth;
			node = node.parent_;
		}
	}


	private void rotateRight(DMultiValLongDictNode node)
	{
		DMultiValLongDictNode	node_left;
		DMultiValLongDictNode	node_left_right;

		DMultiValLongDictNode	parent;
		byte					depth;


		// Mirror of rotateLeft: the left child is lifted and its old right subtree becomes node's
		// left.
		node_left = node.left_;
		node_left_right = node_left.right_;
		parent = node.parent_;

		node_left.parent_ = parent;
		if (parent == null)
		{
			root_ = node_left;
		}
		else
		{
			if (node == parent.right_)
			{
				parent.right_ = node_left;
			}
			else
			{
				parent.left_ = node_left;
			}
		}

		node.parent_ = node_left;
		node_left.right_ = node;

		if (node_left_right != null)
		{
			node_left_right.parent_ = node;
		}
		node.left_ = node_left_right;

		while (node != null)
		{
			depth = 1;
			if (node.right_ != null)
			{
				depth = (byte) (node.right_.depth_ + 1);
			}
			if ((node.left_ != null) && (node.left_.depth_ >= depth))
			{
				depth = (byte) (node.left_.depth_ + 1);
			}
			if (depth == node.depth_)
			{
				break;
			}
			node.depth_ = depth;
			node = node.parent_;
		}
	}


	/************************************************************************/
	/*                           Double Rotations                           */
	/************************************************************************/

	private void dblRotateLeft(DMultiValLongDictNode node)
	{
		DMultiValLongDictNode	parent;
		DMultiValLongDictNode	node_right;
		DMultiValLongDictNode	node_right_left;
		DMultiValLongDictNode	node_right_left_left;
		DMultiValLongDictNode	node_right_left_right;

		byte					depth;


		// Used when node is right-heavy and its right child is left-heavy: the right child's left
		// child becomes the subtree's top, with node and the right child as its two children.
		parent = node.parent_;
		node_right = node.right_;
		node_right_left = node_right.left_;
		node_right_left_left = node_right_left.left_;
		node_right_left_right = node_right_left.right_;

		/*
		 *      node                           node_right_left
		 *     /    \                              /       \
		 * node_L   node_right      ===>       node       node_right
		 *         /           \               /       \    /   \
		 *  node_right_left   node_R    node_L node_right_left_left  ...
		 *        /       \
		 *  ...            ...
		 */

		// parent modifications
		node_right_left.parent_ = parent;
		if (parent == null)
		{
			root_ = node_right_left;
		}
		else
		{
			if (node == parent.right_)
			{
				parent.right_ = node_right_left;
			}
			else
			{
				parent.left_ = node_right_left;
			}
		}

		// top node modifications
		node.parent_ = node_right_left;
		node_right_left.left_ = node;
		node_right_left.right_ = node_right;

		// left child node modifications
		if (node_right_left_left != null)
		{
			node_right_left_left.parent_ = node;
		}

		// right child node modifications
		if (node_right_left_right != null)
		{
			node_right_left_right.parent_ = node_right;
		}
		node_right.parent_ = node_right_left;

		// new address modifications
		node.right_ = node_right_left_left;
		node_right.left_ = node_right_left_right;

		// depth modifications
		node_right.depth_ = 1;
		// node_right is set here because after the rotation it is node's sibling, so the upward
		// walk that starts at node never visits it; its children are already final at this point.
		if ((node_right.left_ != null) && (node_right.left_.depth_ >= node_right.depth_))
		{
			node_right.depth_ = (byte) (node_right.left_.depth_ + 1);
		}
		if ((node_right.right_ != null) && (node_right.right_.depth_ >= node_right.depth_))
		{
			node_right.depth_ = (byte) (node_right.right_.depth_ + 1);
		}

		// backtrace depth
		while (node != null)
		{
			depth = 1;
			if (node.right_ != null)
			{
				depth = (byte) (node.right_.depth_ + 1);
			}
			if ((node.left_ != null) && (node.left_.depth_ >= depth))
			{
				depth = (byte) (node.left_.depth_ + 1);
			}
			if (depth == node.depth_)
			{
				break;
			}
			node.depth_ = depth;
			node = node.parent_;
		}
	}


	private void dblRotateRight(DMultiValLongDictNode node)
	{
		DMultiValLongDictNode	parent;
		DMultiValLongDictNode	node_left;
		DMultiValLongDictNode	node_left_right;
		DMultiValLongDictNode	node_left_right_right;
		DMultiValLongDictNode	node_left_right_left;

		byte					depth;


		// Mirror of dblRotateLeft, for a left-heavy node whose left child is right-heavy.
		parent = node.parent_;
		node_left = node.left_;
		node_left_right = node_left.right_;
		node_left_right_right = node_left_right.right_;
		node_left_right_left = node_left_right.left_;

		/*
		 *             node                        node_left_right
		 *            /    \                        /           \
		 *     node_left   node_R    ===>     node_left          node
		 *      /      \                      /       \         /     \
		 *  node_L  node_left_right       node_L     ...      ...    node_R
		 *            /       \
		 *          ...       ...
		 */

		// parent modifications
		node_left_right.parent_ = parent;
		if (parent == null)
		{
			root_ = node_left_right;
		}
		else
		{
			if (node == parent.right_)
			{
				parent.right_ = node_left_right;
			}
			else
			{
				parent.left_ = node_left_right;
			}
		}

		// top node modifications
		node.parent_ = node_left_right;
		node_left_right.right_ = node;
		node_left_right.left_ = node_left;

		// right child node modifications
		if (node_left_right_right != null)
		{
			node_left_right_right.parent_ = node;
		}

		// left child node modifications
		if (node_left_right_left != null)
		{
			node_left_right_left.parent_ = node_left;
		}
		node_left.parent_ = node_left_right;

		// new address modifications
		node.left_ = node_left_right_right;
		node_left.right_ = node_left_right_left;

		// depth modifications
		node_left.depth_ = 1;
		// node_left ends up as node's sibling, so its depth is set here rather than by the walk.
		if ((node_left.left_ != null) && (node_left.left_.depth_ >= node_left.depth_))
		{
			node_left.depth_ = (byte) (node_left.left_.depth_ + 1);
		}
		if ((node_left.right_ != null) && (node_left.right_.depth_ >= node_left.depth_))
		{
			node_left.depth_ = (byte) (node_left.right_.depth_ + 1);
		}

		// backtrace depth
		while (node != null)
		{
			depth = 1;
			if (node.right_ != null)
			{
				depth = (byte) (node.right_.depth_ + 1);
			}
			if ((node.left_ != null) && (node.left_.depth_ >= depth))
			{
				depth = (byte) (node.left_.depth_ + 1);
			}
			if (depth == node.depth_)
			{
				break;
			}
			node.depth_ = depth;
			node = node.parent_;
		}
	}


	private void backtraceAdjustAndRebalance(DMultiValLongDictNode node)
	{
		byte	l_depth;
		byte	r_depth;
		byte	depth;
		byte	balance;
		byte	right_balance;
		byte	left_balance;
		DMultiValLongDictNode	help;
		boolean	rotated = false;


		// Each depth is rebuilt from the children's stored depths, so every node below the
		// starting point must already hold a correct depth.
		while (node != null)
		{
			if (node.left_ != null)
			{
				l_depth = node.left_.depth_;
			}
			else
			{
				l_depth = 0;
			}

			if (node.right_ != null)
			{
				r_depth = node.right_.depth_;
			}
			else
			{
				r_depth = 0;
			}

			depth = (byte) (l_depth + 1);
			if (depth <= r_depth)
			{
				depth = (byte) (r_depth + 1);
			}
			// Left depth minus right depth: left 1 and right 3 give -2, right-heavy, which
			// triggers the left rotations; values from -1 to 1 need no rotation.
			balance = (byte) (l_depth - r_depth);
			// An unchanged depth at a balanced node means no ancestor's depth or balance can change
			// either, so the upward walk ends here. A rotation can change the subtree's height
			// without changing its new top's depth, so after one the walk goes on to the root.
			if (depth == node.depth_ && !rotated && balance > -2 && balance < 2)
			{
				break;
			}
			node.depth_ = depth;

			if (balance <= -2)
			{
				rotated = true;
				right_balance = 0;
				help = node.right_;
				if (help.left_ != null)
					right_balance = help.left_.depth_;
				if (help.right_ != null)
					right_balance -= help.right_.depth_;
				// A right child whose right side is as deep or deeper gets one left rotation; if
				// its left side is deeper, a single rotation would leave the tree just as
				// lopsided, so the double rotation is used.
				if (right_balance <= 0)
					rotateLeft(node);
				else
					dblRotateLeft(node);
			}
			if (balance >= 2)
			{
				rotated = true;
				left_balance = 0;
				help = node.left_;
				if (help.left_ != null)
					left_balance = help.left_.depth_;
				if (help.right_ != null)
					left_balance -= help.right_.depth_;
				// Mirror of the right-heavy case: only a left child that is strictly right-heavy
				// gets the double rotation.
				if (left_balance >= 0)
					rotateRight(node);
				else
					dblRotateRight(node);
			}
			// After a rotation node sits below the subtree's new top, so this step moves to that
			// new top, which the next pass checks before going further up.
			node = node.parent_;
		}
	}


	/************************************************************************/
	/*                           Public Interface                           */
	/************************************************************************/

	public synchronized void clear()
	{
		DMultiValLongDictNode	node;
		DMultiValLongDictNode	help;


		// Takes the tree apart bottom-up without recursion or a stack: it descends to a node with
		// no children, unlinks it from its parent and resumes at that parent, which may then have
		// become childless too.
		node = root_;
		while (node != null)
		{
			if (node.left_ != null)
			{
				node = node.left_;
			}
			else if (node.right_ != null)
			{
				node = node.right_;
			}
			else
			{
				help = node.parent_;
				if (help != null)
				{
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


	public synchronized int count()
	{
		return count_;
	}


	public synchronized void put(long key, Object value)
	{
		DMultiValLongDictNode	just_visiting;
		DMultiValLongDictNode	ins_node;

		long					cmp;


		// The node is created before the search; when the key already exists it is never linked
		// in, and value goes into the existing buffer instead.
		ins_node = new DMultiValLongDictNode(key, value);
		just_visiting = root_;
		while (true)
		{
			if (just_visiting != null)
			{
				cmp = just_visiting.key_;
				if (key > cmp)
				{
					if (just_visiting.right_ != null)
					{
						just_visiting = just_visiting.right_;
						continue;
					}

					ins_node.parent_ = just_visiting;
					just_visiting.right_ = ins_node;

					count_++;

					// Rebalancing is needed only if the parent had no other child: a parent that
					// already had a left child keeps its depth of at least 2, so no depth above it
					// changes.
					if (just_visiting.left_ == null)
						backtraceAdjustAndRebalance(just_visiting);

				}
				else if (key < cmp)
				{
					if (just_visiting.left_ != null)
					{
						just_visiting = just_visiting.left_;
						continue;
					}

					ins_node.parent_ = just_visiting;
					just_visiting.left_ = ins_node;

					count_++;

					// Mirror case: a parent that already has a right child keeps its depth.
					if (just_visiting.right_ == null)
						backtraceAdjustAndRebalance(just_visiting);

				}
				else
				{
					// An equal key appends value to the end of that key's buffer; count_ stays the
					// same.
					just_visiting.values_.append(value);
				}
			}
			else
			{
				// Empty tree: the new node becomes root_ with its starting depth of 1.
				root_ = ins_node;

				count_++;
			}

			break;
		}
	}


	public synchronized DObjectBuffer get(long key)
	{
		DMultiValLongDictNode	node;


		// Returns the node's own buffer, so values put later under the key show up in it; null
		// means the key is absent.
		node = findNode(key);
		if (node != null)
			return node.values_;
		return null;
	}


	public synchronized DObjectBuffer remove(long key)
	{
		DMultiValLongDictNode	node;


		// A leaf is cut off, a node with one child is replaced by it, and a node with two children
		// is replaced by a child that can take the other subtree directly, falling back to the
		// in-order successor.
		node = findNode(key);
		if (node == null)
			return null;

		if ((node.left_ == null) && (node.right_ == null))
			return removeLeaf(node);

		if ((node.left_ != null) && (node.right_ == null))
			return removeAndReplaceByChild(node, node.left_);

		if ((node.right_ != null) && (node.left_ == null))
			return removeAndReplaceByChild(node, node.right_);

		// A left child with no right child has a free right slot for node's right subtree: with 10
		// on top over 5 and 15 and 5 lacking a right child, 5 takes 10's place and adopts 15.
		if (node.left_.right_ == null)
			return removeAndReplaceByChild(node, node.left_);

		if (node.right_.left_ == null)
			return removeAndReplaceByChild(node, node.right_);

		// Reached only when node.right_.left_ exists, which removeAndReplaceByLogicalSuccessor
		// relies on.
		return removeAndReplaceByLogicalSuccessor(node);
	}


	private DObjectBuffer removeLeaf(DMultiValLongDictNode node)
	{
		DMultiValLongDictNode	parent;


		// Rebalancing starts at the former parent, whose depth may have dropped by one; removing
		// the only node just empties the tree.
		parent = node.parent_;
		if (parent == null)
		{
			root_ = null;
		}
		else
		{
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


	private DObjectBuffer removeAndReplaceByChild(DMultiValLongDictNode node, DMultiValLongDictNode child)
	{
		DMultiValLongDictNode	parent;


		// child must be a child of node, and when node has another subtree child must have the
		// matching slot free, which remove checks before calling.
		parent = node.parent_;
		if (parent == null)
		{
			root_ = child;
		}
		else
		{
			if (node == parent.left_)
				parent.left_ = child;
			else
				parent.right_ = child;

			node.parent_ = null;
		}
		child.parent_ = parent;

		// Moves node's other subtree under child; the test against child keeps child from being
		// made its own child.
		if ((node.left_ != null) && (node.left_ != child))
		{
			child.left_ = node.left_;
			child.left_.parent_ = child;
			node.left_ = null;
		}
		if ((node.right_ != null) && (node.right_ != child))
		{
			child.right_ = node.right_;
			child.right_.parent_ = child;
			node.right_ = null;
		}
		// In the one-child case child's depth is unchanged and its walk stops at once, so the
		// second walk is what updates parent and its ancestors.
		backtraceAdjustAndRebalance(child);
		backtraceAdjustAndRebalance(parent);

		count_--;
		return node.values_;
	}


	private DObjectBuffer removeAndReplaceByLogicalSuccessor(DMultiValLongDictNode node)
	{
		DMultiValLongDictNode	log_succ;
		DMultiValLongDictNode	log_succ_parent;
		DMultiValLongDictNode	parent;


		// The successor is the leftmost node of the right subtree; because remove has ruled out a
		// null node.right_.left_, it is a left child of a node below node.right_ and has no left
		// child.
		log_succ = node.right_;
		while (log_succ.left_ != null)
			log_succ = log_succ.left_;
		log_succ_parent = log_succ.parent_;

		parent = node.parent_;
		if (parent == null)
		{
			root_ = log_succ;
		}
		else
		{
			if (parent.left_ == node)
				parent.left_ = log_succ;
			else
				parent.right_ = log_succ;

			node.parent_ = null;
		}
		log_succ.parent_ = parent;

		// The successor's right subtree, if any, takes the successor's old slot as its parent's
		// left child.
		if (log_succ.right_ != null)
		{
			log_succ_parent.left_ = log_succ.right_;
			log_succ.right_.parent_ = log_succ_parent;
		}
		else
		{
			log_succ_parent.left_ = null;
		}

		// The successor then takes over both of node's subtrees, leaving node with no links.
		log_succ.left_ = node.left_;
		log_succ.left_.parent_ = log_succ;
		node.left_ = null;

		log_succ.right_ = node.right_;
		log_succ.right_.parent_ = log_succ;
		node.right_ = null;

		// Rebalancing starts where the successor was taken out, the deepest point whose depth may
		// have shrunk, and again at the successor, whose old depth stays if that walk stops below.
		backtraceAdjustAndRebalance(log_succ_parent);
		backtraceAdjustAndRebalance(log_succ);

		count_--;
		return node.values_;
	}


	public synchronized DMultiValLongDictEntry first()
	{
		DMultiValLongDictNode	node;


		if (root_ == null)
			return null;

		// The smallest key is at the leftmost node; the entry wraps that node's own buffer.
		node = root_;
		while (node.left_ != null)
			node = node.left_;
		return new DMultiValLongDictEntry(node.key_, node.values_);
	}


	public synchronized DMultiValLongDictEntry last()
	{
		DMultiValLongDictNode	node;


		if (root_ == null)
			return null;

		// Mirror of first: the rightmost node holds the largest key.
		node = root_;
		while (node.right_ != null)
			node = node.right_;
		return new DMultiValLongDictEntry(node.key_, node.values_);
	}


	public synchronized DMultiValLongDictEntry next(long key)
	{
		DMultiValLongDictNode	found;


		if (root_ == null)
			return null;

		// findNearest ends at the key itself or where the search fell off; if that node's key is
		// larger, it is the smallest key above the argument.
		found = findNearest(key);
		// Keys 10, 20 and 30 with 20 on top: next(25) stops at 30, whose left child is missing,
		// and returns 30.
		if (key < found.key_)
			return new DMultiValLongDictEntry(found.key_, found.values_);

		// Otherwise the answer is the leftmost node of the right subtree, or else the first
		// ancestor reached from its left side; next(30) climbs from 30 to 20 by a right link,
		// finds no parent and returns null.
		if (found.right_ != null)
		{
			found = found.right_;
			while (found.left_ != null)
				found = found.left_;
			return new DMultiValLongDictEntry(found.key_, found.values_);
		}

		while ((found.parent_ != null) && (found.parent_.left_ != found))
		{
			found = found.parent_;
		}
		if (found.parent_ != null)
		{
			found = found.parent_;
			return new DMultiValLongDictEntry(found.key_, found.values_);
		}
		return null;
	}


	public synchronized DMultiValLongDictEntry previous(long key)
	{
		DMultiValLongDictNode	found;


		if (root_ == null)
			return null;

		// Mirror of next: a stop node with a smaller key is the largest key below the argument,
		// otherwise the rightmost node of the left subtree or the first ancestor reached from its
		// right side.
		found = findNearest(key);
		if (key > found.key_)
			return new DMultiValLongDictEntry(found.key_, found.values_);

		if (found.left_ != null)
		{
			found = found.left_;
			while (found.right_ != null)
				found = found.right_;
			return new DMultiValLongDictEntry(found.key_, found.values_);
		}

		while ((found.parent_ != null) && (found.parent_.right_ != found))
		{
			found = found.parent_;
		}
		if (found.parent_ != null)
		{
			found = found.parent_;
			return new DMultiValLongDictEntry(found.key_, found.values_);
		}
		return null;
	}


	public synchronized boolean exists(long key)
	{
		// A key counts as present while its node is in the tree, whatever its buffer holds.
		return (findNode(key) != null);
	}
}
