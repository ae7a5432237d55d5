package dino.datastruct.dict;

/**
 * <p>
 * Implements a dictionary of int as keys and Object as values.
 * The dictionary is maintained as an AVL-balanced binary tree with
 * no duplicate keys.
 * </p>
 * <p>
 * All methods are thread-safe.
 * </p>
 */
public final class DSingleValIntDict
{
	
	/**
	 * Default constructor
	 */
	public DSingleValIntDict ()
	{}
	
	/**
	 * Destructor
	 */
	protected void finalize ()
	{
		this.clear ();
	}
	
	/**
	 * Finds the node matching a key starting the search from the root.
	 */
	private DSingleValIntDictNode findNode (int key)
	{
		// Returns null when the key is absent or the dictionary is empty.
		DSingleValIntDictNode j = root_;
		
		while (j != null) {
			int k2 = j.key_;
			if (key > k2)
				j = j.right_;
			else if (key < k2)
				j = j.left_;
			else
				break;
		}
		
		return j;
	}
	
	/**
	 * Find a node or its nearest matching a key starting the search from
	 * the root.
	 */
	private DSingleValIntDictNode findNearest (int key)
	{
		// Stops at the matching node or at the last node on the search path, so the result is null
		// only when the tree is empty.
		DSingleValIntDictNode j = root_;
		
		while (j != null) {
			int k2 = j.key_;
			if (key > k2)
				if (j.right_ != null)
					j = j.right_;
				else
					break;
			else if (key < k2)
				if (j.left_ != null)
					j = j.left_;
				else
					break;
			else
				break;
		}
		
		return j;
	}
	
	/**
	 * Performs a left rotation (propagation) on a parent/right.
	 */
	private void rotateLeft (DSingleValIntDictNode n)
	{
		DSingleValIntDictNode nr = n.right_;
		DSingleValIntDictNode nrl = nr.left_;
		DSingleValIntDictNode p = n.parent_;
		nr.parent_ = p;
		if (p == null)
			root_ = nr;
		else if (n == p.right_)
			p.right_ = nr;
		else
			p.left_ = nr;
		// The old parent becomes the left child of its right child, and the right child's former
		// left subtree moves under it, which preserves key order.
		n.parent_ = nr;
		nr.left_ = n;
		if (nrl != null)
			nrl.parent_ = n;
		n.right_ = nrl;
		
		// update children and parent depths
		
		for (byte h; n != null; n = n.parent_) {
			h = 1;
			if (n.right_ != null)
				h = (byte)(n.right_.depth_ + 1);
			if (n.left_ != null && n.left_.depth_ >= h)
				h = (byte)(n.left_.depth_ + 1);
			if (h == n.depth_)
				break;
			n.depth_ = h;
		}
	}
	
	/**
	 * Performs a right rotation (propagation) on a left/parent.
	 */
	private void rotateRight (DSingleValIntDictNode n)
	{
		DSingleValIntDictNode nl = n.left_;
		DSingleValIntDictNode nlr = nl.right_;
		DSingleValIntDictNode p = n.parent_;
		nl.parent_ = p;
		if (p == null)
			root_ = nl;
		else if (n == p.right_)
			p.right_ = nl;
		else
			p.left_ = nl;
		n.parent_ = nl;
		nl.right_ = n;
		if (nlr != null)
			nlr.parent_ = n;
		n.left_ = nlr;
		
		// update children and parent depths
		
		for (byte h; n != null; n = n.parent_) {
			h = 1;
			if (n.right_ != null)
				h = (byte)(n.right_.depth_ + 1);
			if (n.left_ != null && n.left_.depth_ >= h)
				h = (byte)(n.left_.depth_ + 1);
			if (h == n.depth_)
				break;
			n.depth_ = h;
		}
	}
	
	/**
	 * Performs a right-left double rotation on parent/right/left.
	 */
	private void dblRotateLeft (DSingleValIntDictNode n)
	{
		DSingleValIntDictNode p = n.parent_;
		DSingleValIntDictNode nr = n.right_;
		DSingleValIntDictNode nrl = nr.left_;
		DSingleValIntDictNode nrll = nrl.left_;
		DSingleValIntDictNode nrlr = nrl.right_;
		nrl.parent_ = p;
		if (p == null)
			root_ = nrl;
		else if (n == p.right_)
			p.right_ = nrl;
		else
			p.left_ = nrl;
		n.parent_ = nrl;
		nrl.left_ = n;
		nrl.right_ = nr;
		if (nrll != null)
			nrll.parent_ = n;
		if (nrlr != null)
			nrlr.parent_ = nr;
		nr.parent_ = nrl;
		n.right_ = nrll;
		nr.left_ = nrlr;
		// The right child's height is recomputed here because the upward loop starting at n never
		// passes through it; n and the nodes above it are handled by that loop.
		nr.depth_ = 1;
		if (nr.left_ != null && nr.left_.depth_ >= nr.depth_)
			nr.depth_ = (byte)(nr.left_.depth_ + 1);
		if (nr.right_ != null && nr.right_.depth_ >= nr.depth_)
			nr.depth_ = (byte)(nr.right_.depth_ + 1);

		// update children and parent depths ...

		for (byte h; n != null; n = n.parent_) {
			h = 1;
			if (n.right_ != null)
				h = (byte)(n.right_.depth_ + 1);
			if (n.left_ != null && n.left_.depth_ >= h)
				h = (byte)(n.left_.depth_ + 1);
			if (h == n.depth_)
				break;
			n.depth_ = h;
		}
	}
	
	/**
	 * Performs a left-right double rotation on parent/left/right.
	 */
	private void dblRotateRight (DSingleValIntDictNode n)
	{
		DSingleValIntDictNode p = n.parent_;
		DSingleValIntDictNode nl = n.left_;
		DSingleValIntDictNode nlr = nl.right_;
		DSingleValIntDictNode nlrr = nlr.right_;
		DSingleValIntDictNode nlrl = nlr.left_;
		nlr.parent_ = p;
		if (p == null)
			root_ = nlr;
		else if (n == p.right_)
			p.right_ = nlr;
		else
			p.left_ = nlr;
		n.parent_ = nlr;
		nlr.right_ = n;
		nlr.left_ = nl;
		if (nlrr != null)
			nlrr.parent_ = n;
		if (nlrl != null)
			nlrl.parent_ = nl;
		nl.parent_ = nlr;
		n.left_ = nlrr;
		nl.right_ = nlrl;
		// The left child's height is recomputed here because the upward loop starting at n never
		// passes through it; n and the nodes above it are handled by that loop.
		nl.depth_ = 1;
		if (nl.left_ != null && nl.left_.depth_ >= nl.depth_)
			nl.depth_ = (byte)(nl.left_.depth_ + 1);
		if (nl.right_ != null && nl.right_.depth_ >= nl.depth_)
			nl.depth_ = (byte)(nl.right_.depth_ + 1);

		// update children and parent depths ...
		
		for (byte h; n != null; n = n.parent_) {
			h = 1;
			if (n.right_ != null)
				h = (byte)(n.right_.depth_ + 1);
			if (n.left_ != null && n.left_.depth_ >= h)
				h = (byte)(n.left_.depth_ + 1);
			if (h == n.depth_)
				break;
			n.depth_ = h;
		}
	}
	
	/**
	 * Backtrace-adjusts dictionary node depths and rebalances the tree.
	 */
	private void backtraceAdjustAndRebalance (DSingleValIntDictNode n)
	{
		// Heights count nodes, so a leaf is 1 and an empty subtree is 0. The walk stops at the
		// first balanced node whose height is unchanged. A rotation can change the subtree's
		// height without changing its new top's height, so after one the walk goes on to the root.
		boolean rotated = false;
		for (byte ch, cr, hd, bf; n != null; n = n.parent_) {
			ch = n.left_ != null ? n.left_.depth_ : (byte)0;
			cr = n.right_ != null ? n.right_.depth_ : (byte)0;
			if ((byte)(ch + 1) > cr)
				hd = (byte)(ch + 1);
			else
				hd = (byte)(cr + 1);
			// The balance factor is left height minus right height. For example, with a left
			// height of 0 and a right height of 2, bf is -2 and the node is right-heavy.
			bf = (byte)(ch - cr);
			if (hd == n.depth_ && !rotated && bf > -2 && bf < 2)
				break;
			n.depth_ = hd;
			if (bf <= -2) {
				rotated = true;
				byte h = 0;
				DSingleValIntDictNode nr = n.right_;
				if (nr.left_ != null)
					h = nr.left_.depth_;
				if (nr.right_ != null)
					h -= nr.right_.depth_;
				// A single rotation is used when the right child's right side is as tall or
				// taller; a taller inner side needs the double rotation.
				if (h <= 0)
					rotateLeft (n);
				else
					dblRotateLeft (n);
			}
			if (bf >= 2) {
				rotated = true;
				byte h = 0;
				DSingleValIntDictNode nl = n.left_;
				if (nl.left_ != null)
					h = nl.left_.depth_;
				if (nl.right_ != null)
					h -= nl.right_.depth_;
				// A single rotation is used when the left child's left side is as tall or
				// taller; otherwise the double rotation is used.
				if (h >= 0)
					rotateRight (n);
				else
					dblRotateRight (n);
			}
		}
	}
	
	/**
	 * Removes all entries from this dictionary.
	 */
	public synchronized void clear ()
	{
		// Descends to a leaf, detaches it from its parent, then resumes from that parent, so no
		// recursion or extra storage is needed.
		for (DSingleValIntDictNode n=root_, p=null; n != null; n=p) {
			if (n.left_ != null) {
				p = n.left_;
				continue;
			}
			if (n.right_ != null) {
				p = n.right_;
				continue;
			}
			p = n.parent_;
			if (p != null) {
				if (p.left_ == n) p.left_ = null;
				else p.right_ = null;
				n.parent_ = null;
			}
		}
		root_ = null;
		count_ = 0;
	}
	
	/**
	 * Returns the number of entries in this dictionary.
	 */
	public synchronized int count ()
	{
		return this.count_;
	}
	
	/**
	 * Returns true if the specified key exists in the dictionary.
	 */
	public synchronized boolean exists (int key)
	{
		DSingleValIntDictNode n = findNode (key);
		return n != null;
	}
	
	/**
	 * Adds an entry to this dictionary. Duplicate keys are not permitted.
	 */
	public synchronized void put (int key, Object value)
		throws DDictDuplicateKeyException
	{
		// The node is allocated before the duplicate check, so a duplicate key costs one discarded
		// allocation.
		DSingleValIntDictNode inode = new DSingleValIntDictNode (key, value);
		DSingleValIntDictNode next = root_;
		
		while (true) {
			if (next == null) {
				root_ = inode;
				this.count_ ++;
				return;
			}
			int k2 = next.key_;
			if (key > k2) {
				if (next.right_ != null) {
					next = next.right_;
					continue;
				}
				inode.parent_ = next;
				next.right_ = inode;
				this.count_ ++;
				// If the parent already had a left child, its height is unchanged by this insert
				// and no ancestor needs adjusting.
				if (next.left_ == null)
					backtraceAdjustAndRebalance (next);
				return;
			}
			if (key < k2) {
				if (next.left_ != null) {
					next = next.left_;
					continue;
				} 
				inode.parent_ = next;
				next.left_ = inode;
				this.count_ ++;
				// If the parent already had a right child, its height is unchanged by this insert
				// and no ancestor needs adjusting.
				if (next.right_ == null)
					backtraceAdjustAndRebalance (next);
				return;
			}
			
			throw new DDictDuplicateKeyException ();
		}
	}
	
	/**
	 * Returns the object matching the given key or null if
	 * no such object exists in this dictionary.
	 */
	public synchronized Object get (int key)
	{
		DSingleValIntDictNode n = this.findNode (key);
		return n != null ? n.value_ : null;
	}
	
	/**
	 * Removes the object matching the given key from this dictionary
	 * and returns it. If no such object exists in this dictionary,
	 * no operation is performed and null is returned.
	 */
	public synchronized Object remove (int key)
	{
		DSingleValIntDictNode rem_node = this.findNode (key);
		
		if (rem_node == null)
			return null;
		else if (rem_node.left_ == null && rem_node.right_ == null)
			return removeLeaf (rem_node);
		else if (rem_node.left_ != null && rem_node.right_ == null)
			return removeAndReplaceByChild (rem_node, rem_node.left_);
		else if (rem_node.right_ != null && rem_node.left_ == null)
			return removeAndReplaceByChild (rem_node, rem_node.right_);
		else if (rem_node.left_.right_ == null)
			return removeAndReplaceByChild (rem_node, rem_node.left_);
		else if (rem_node.right_.left_ == null)
			return removeAndReplaceByChild (rem_node, rem_node.right_);
		else
			return removeAndReplaceByLogicalSuccessor (rem_node);
	}
	
	/**
	 * Removes a leaf node from the dictionary and returns its object.
	 */
	private Object removeLeaf (DSingleValIntDictNode node)
	{
		DSingleValIntDictNode p = node.parent_;
		if (p == null) {
			root_ = null;
		} else {
			if (p.left_ == node)
				p.left_ = null;
			else
				p.right_ = null;
			node.parent_ = null;
			backtraceAdjustAndRebalance (p);
		}
		this.count_ --;
		return node.value_;
	}
	
	/**
	 * Removes a specified node having a child only from the dictionary,
	 * replacing it with its child, then returns the node's object.
	 */
	private Object removeAndReplaceByChild (
		DSingleValIntDictNode node,
		DSingleValIntDictNode child)
	{
		// first, remove the node
		
		DSingleValIntDictNode p = node.parent_;
		
		if (p == null) {
			root_ = child;
		} else {
			if (node == p.left_)
				p.left_ = child;
			else
				p.right_ = child;
			node.parent_ = null;
		}
		child.parent_ = p;
		
		// now, copy its children
		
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
		
		// Rebalancing starts at the replacing child, whose height may have grown after adopting
		// the removed node's other subtree, and again at the parent, which lost a level even
		// where the child's own height stays.
		backtraceAdjustAndRebalance (child);
		backtraceAdjustAndRebalance (p);
		this.count_ --;
		return node.value_;
	}
	
	/**
	 * Removes a node from the dictionary having two children, replacing
	 * it with its logical successor, then returns the node's object.
	 */
	private Object removeAndReplaceByLogicalSuccessor (DSingleValIntDictNode n)
	{
		// locate logical successor
		
		DSingleValIntDictNode logsucc = n.right_;
		// Because this path is reached only when right_.left_ is non-null, the successor always
		// lies at least two levels below n.
		while (logsucc.left_ != null)
			logsucc = logsucc.left_;
		
		DSingleValIntDictNode logsucc_parent = logsucc.parent_;
		
		// remove target node using logical successor
		// 1. alter logical successor's parent reference
		
		DSingleValIntDictNode p = n.parent_;
		
		if (p == null) {
			root_ = logsucc;
		} else {
			if (p.left_ == n)
				p.left_ = logsucc;
			else
				p.right_ = logsucc;
			n.parent_ = null;
		}
		logsucc.parent_ = p;
		
		// 2. change logical successor's right subtree start node's
		// left refence to its parent's
		
		if (logsucc.right_ != null) {
			// The successor is always its parent's left child here, so its right subtree takes
			// that left slot.
			logsucc_parent.left_ = logsucc.right_;
			logsucc.right_.parent_ = logsucc_parent;
		} else {
			logsucc_parent.left_ = null;
		}
		
		// 3. move target node's children to be logical successor's
		
		logsucc.left_ = n.left_;
		logsucc.left_.parent_ = logsucc;
		n.left_ = null;
		
		logsucc.right_ = n.right_;
		logsucc.right_.parent_ = logsucc;
		n.right_ = null;
		
		// Heights change first where the successor was detached, so rebalancing starts at the
		// successor's former parent, and again at the successor, whose old height stays if that
		// walk stops below it.
		backtraceAdjustAndRebalance (logsucc_parent);
		backtraceAdjustAndRebalance (logsucc);
		this.count_ --;
		return n.value_;
	}
	
	/**
	 * Returns the first K-V pair in the dictionary.
	 */
	public synchronized DSingleValIntDictEntry first ()
	{
		if (root_ == null)
			return null;
		DSingleValIntDictNode n;
		for (n = root_; n.left_ != null; n = n.left_)
			;
		return new DSingleValIntDictEntry (n.key_, n.value_);
	}
	
	/**
	 * Returns the last K-V pair in the dictionary.
	 */
	public synchronized DSingleValIntDictEntry last ()
	{
		if (root_ == null)
			return null;
		DSingleValIntDictNode n;
		for (n = root_; n.right_ != null; n = n.right_)
			;
		return new DSingleValIntDictEntry (n.key_, n.value_);
	}
	
	/**
	 * Returns the K-V pair in the dictionary immediately
	 * following the specified key.
	 */
	public synchronized DSingleValIntDictEntry next (int key)
	{
		if (root_ == null)
			return null;
		DSingleValIntDictNode n = findNearest (key);
		// A nearest node with a larger key is the successor of an absent key.
		if (key < n.key_) {
			return new DSingleValIntDictEntry (n.key_, n.value_);
		} else if (n.right_ != null) {
			for (n = n.right_; n.left_ != null; n = n.left_)
				;
			return new DSingleValIntDictEntry (n.key_, n.value_);
		}
		// Climbs while coming from a right child; the first ancestor reached from its left side
		// holds the next key. If there is none, the key is at or beyond the largest key, and null
		// is returned.
		while (n.parent_ != null && n.parent_.left_ != n)
			n = n.parent_;
		if (n.parent_ != null)
			return new DSingleValIntDictEntry (n.parent_.key_, n.parent_.value_);
		return null;
	}
	
	/**
	 * Returns the K-V pair in the dictionary immediately
	 * preceding the specified key.
	 */
	public synchronized DSingleValIntDictEntry previous (int key)
	{
		if (root_ == null)
			return null;
		DSingleValIntDictNode n = findNearest (key);
		// A nearest node with a smaller key is the predecessor of an absent key.
		if (key > n.key_) {
			return new DSingleValIntDictEntry (n.key_, n.value_);
		} else if (n.left_ != null) {
			for (n = n.left_; n.right_ != null; n = n.right_)
				;
			return new DSingleValIntDictEntry (n.key_, n.value_);
		}
		while (n.parent_ != null && n.parent_.right_ != n)
			n = n.parent_;
		if (n.parent_ != null)
			return new DSingleValIntDictEntry (n.parent_.key_, n.parent_.value_);
		return null;
	}
	
	private DSingleValIntDictNode root_;
	private int count_;
	
}

// end of class DSingleValIntDict
