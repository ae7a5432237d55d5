package dino.datastruct.index;

import dino.datastruct.buffer.DBuffer;

import java.io.IOException;

final class DIndexNode {
	
	/**
	 * number of elements in this node
	 */
	int count_;
	/**
	 * Counts node objects created minus those finalized, across all managers.
	 */
	static int num_nodes_ = 0;	
	/*
	 * Array of elements in the NODE
	 */
	DIndexElement[] children_;
	
	/*
	 * The id of this node
	 */

	int node_id_;
	/*
	 * The id of the parent node (-1 if there is none)
	 */
	int parent_node_id_;

	/**
	 * Flag that indicates to the cache, that this node
	 * has been modified and must be written to disk on flush
	 * or initiation of the swapping operation.
	 */
	public boolean dirty_;
	
	DIndexFileManager file_manager_;

	int cache_lock_;  // must be lock when node ist used. With that all modified
						 // node stay in memory during update
	

	/**
	 * Creates an empty node with the given id.
	 */
	DIndexNode(DIndexFileManager file_manager,int node_id) {
		
		node_id_ = node_id;
		parent_node_id_ = -1;
		num_nodes_ ++;
		file_manager_ = file_manager;
		// One extra slot holds the element after the last key; it carries the rightmost subtree
		// id.
		children_ = new DIndexElement[file_manager_.btree_.max_node_entries_+1];
	}


	// counts the living node objects down again
	protected void finalize() throws Throwable
	{
		num_nodes_--;		
	}

	

	/*
	 * Appends this node to a DBuffer
	 */
	void appendToBuffer (DBuffer buf)
	{
		int count = 0;

		buf.append(count_);
		buf.append(parent_node_id_);	
		// Writes count_ + 1 elements, because the trailing slot holds only the rightmost subtree
		// id.
		while (count <= count_)
		{
			children_[count++].appendToBuffer(buf);
		}
		
		
	}
	
	/*
	 * Loads this node from a DBuffer
	 */
	void fromBuffer(DBuffer buf) throws IOException
	{
		int count = 0;

		count_ = buf.getInt();
		// count_ must leave room for the trailing element, so it must be less than the array
		// length.
		if (count_ < 0 || count_ >= children_.length)
			throw new IOException(
					new StringBuffer("Illegal number of elements in node: ").append(count_).toString());

		parent_node_id_ = buf.getInt();

		while (count <= count_)
		{
			children_[count] = new DIndexElement();			
			children_[count++].fromBuffer(buf, this);
		}
	}


	/**
	 * Searches the position for the key in this node.
	 * If the key exists, its position is put into the returned
	 * position and found_ is set.
	 * If the key does not exist, the returned position holds
	 * the place for the key and the id of the subtree to continue with.
	 */
	DIndexTreePosition findPosition(DIndexKey key) throws IOException
	{		
		
		
		

		int start = 0;
		int pos;
		// The binary search covers keys 0 to count_-1; slot count_ holds no key and is only
		// reached through end+1.
		int end = count_-1;
		int half = (end-start)/2;
		pos = start+half;
		DIndexTreePosition ret = new DIndexTreePosition();
		ret.pos_ =-1;
		ret.node_id_ =-1;

		// An empty node returns position 0 with node_id_ -1, meaning there is no subtree to
		// follow.
		if (count_==0) 
		{
			ret.pos_ = 0;
			return ret;
		}

		while (true) {

			// pos is the position in the node to test
			// start and end is the range in which pos is and half is pos-start

			int cmp = key.compareTo(children_[pos].key_);
			if (cmp == 0) {
				ret.pos_= pos;
				ret.found_ = true;
				return ret;
			}

			if (cmp > 0) {			// ist in oberem teil
				start = pos;
				half = (end-start)/2;
				if (half == 0) {
					break;
				}
				pos = pos + half;
			} else {			// ist in unterem Teil
				end = pos;
				half = (end-start)/2;
				if (half == 0) {
					break;
				}
				pos = pos - half;
			}
		}

		// The loop stops when start and end are adjacent, so both are checked explicitly for an
		// exact match.
		if (key.compareTo(children_[end].key_) == 0)	{
			ret.pos_ = end;
			ret.found_ = true;
			return ret;
		}

		if (key.compareTo(children_[start].key_) == 0) {
			ret.pos_ = start;
			ret.found_ = true;
			return ret;
		}

		ret.pos_ = pos;
			
		
		if (key.compareTo(children_[start].key_)<0) {
				ret.pos_ = start;
				ret.node_id_ = children_[start].left_subtree_id_;	
				
		} else if (key.compareTo(children_[end].key_)>0) {
				ret.pos_ = end + 1;
				// When the key is above the last key, end+1 can be count_, the trailing slot whose
				// left subtree is the rightmost child.
				ret.node_id_ = children_[end+1].left_subtree_id_;	
		} else {
				ret.pos_ = end;
				ret.node_id_ = children_[end].left_subtree_id_;
		}				
							
		return ret;
	}





	

	/**
	 * Adds the IndexElement element in this Node at position pos and handles
	 * splitting if necessary. Returns the id of the new root node if one
	 * was created, otherwise -1.
	 */
	int add(DIndexElement element, int pos) throws IOException
	{
		DIndexElement pop_el;		
		int help,help2,help3;

		DIndexNode push_node = null;
		DIndexNode parent_node;
		dirty_ = true;
		// The lock keeps this node in the cache while children and parents are loaded, which could
		// otherwise evict it.
		cache_lock_++;
		
		try {
		
			if (count_ < file_manager_.btree_.max_node_entries_)	{	// element fits into this node
	
	
				if (count_ != 0)
				{
					
					// Shifts count_+1 elements, including the trailing slot, one place right, from
					// pos up to count_.
					help = count_+1;
					while (help-- > pos)
					{
						children_[help+1] = children_[help];
	
					}					
				} else
					children_[1] = new DIndexElement(); // new, because not initialised
				
				children_[pos] = element;
	
				// A child moved in with the element must point back to this node as its parent.
				if ((element.left_subtree_id_ != -1)) {
					DIndexNode subtree = file_manager_.getNode(element.left_subtree_id_);
					subtree.parent_node_id_ = node_id_;
					subtree.dirty_ = true;
				}
				count_++;
	
				return -1;
			}
	
			
			// split the node
			if (pos < file_manager_.btree_.min_node_entries_)	{
	
				pop_el = children_[file_manager_.btree_.min_node_entries_-1];
	
			} else {
	
				pop_el = children_[file_manager_.btree_.min_node_entries_];
			}
	
			push_node = file_manager_.createNewNode();
			push_node.cache_lock_++;
			push_node.parent_node_id_ = parent_node_id_;
			push_node.count_ = file_manager_.btree_.min_node_entries_;
			push_node.dirty_ = true;
			count_ = file_manager_.btree_.min_node_entries_;
			help = file_manager_.btree_.max_node_entries_;
	
			// Fills push_node from its top slot down with the upper max-min+1 elements, inserting
			// the new element where it belongs.
			help3 = push_node.count_;
	
			while (help3 >= 0) {
	
				DIndexElement moved_el = children_[help];
				children_[help] = null;
	
				
				push_node.children_[help3--] = moved_el;
				
				// new parent:
				if (moved_el.left_subtree_id_ != -1) {
					DIndexNode tmp_node = file_manager_.getNode(moved_el.left_subtree_id_);
					tmp_node.parent_node_id_ = push_node.node_id_;
					tmp_node.dirty_ = true;
				}
				if (help == pos) {
					// When no slot is left at the insert position, the new element itself becomes
					// the median that is pushed up.
					if (help3 < 0) {	// es passt nicht
						pop_el = element;
						break;
					}
					else {
						push_node.children_[help3--] = element;
	
						if (element.left_subtree_id_ != -1) {
							// new parent:
							DIndexNode tmp_node = file_manager_.getNode(element.left_subtree_id_);
							tmp_node.parent_node_id_ = push_node.node_id_;
							tmp_node.dirty_ = true;
						}
					}
				}
				help--;
			}
	
	
			// The left node gets a fresh trailing slot carrying the median's former left subtree
			// as its rightmost child.
			children_[file_manager_.btree_.min_node_entries_] = new DIndexElement();
			children_[file_manager_.btree_.min_node_entries_].left_subtree_id_ = pop_el.left_subtree_id_;
	
			if (pop_el.left_subtree_id_!=-1) {
				// new parent:
				DIndexNode tmp_node = file_manager_.getNode(pop_el.left_subtree_id_);
				tmp_node.parent_node_id_ = node_id_;
				tmp_node.dirty_ = true;
			}
	
			
			// The median now points to this node (the lower half) as its left subtree in the
			// parent.
			pop_el.left_subtree_id_ = node_id_;
	
			if (pos < file_manager_.btree_.min_node_entries_)	{	// element belongs into this node
	
				help3 = file_manager_.btree_.min_node_entries_-1;
				help2 = file_manager_.btree_.min_node_entries_-1;
	
				while (help2-- > pos)
				{
					children_[help3--] = children_[help2];
				}
				
				children_[pos] = element;
			}
	
			// push the middle element up into the parent
			if (parent_node_id_ == -1) {
				// new root node is needed
				DIndexNode root = file_manager_.createNewNode();
				// The new root holds the median, with this node on the left and push_node as the
				// rightmost child.
				parent_node_id_ = root.node_id_;
				push_node.parent_node_id_ = root.node_id_;
	
				root.dirty_ = true;
	
				root.count_ = 1;
	
				root.children_[0] = pop_el;
				root.children_[1] = new DIndexElement();
				root.children_[1].left_subtree_id_ = push_node.node_id_;
	
				// The new root id is returned so that the caller can update the tree's root.
				return root.node_id_;
			}
	
			/**
			 * The slot in the parent that pointed to this node now
			 * points to push_node; pop_el (pointing to this node) is added before it.
			 */
			parent_node = file_manager_.getNode(parent_node_id_);
			DIndexTreePosition parent_pos = parent_node.findPosition(pop_el.key_);
	
			// The parent slot that led here now leads to push_node; pop_el, pointing to this node,
			// is then inserted before it.
			parent_node.children_[parent_pos.pos_].left_subtree_id_ = push_node.node_id_;
			int value = parent_node.add(pop_el,parent_pos.pos_);
	
			return value;
		}
		finally
		{			
			// Locks are released even if an IOException occurs, so the nodes can be evicted again.
			cache_lock_--;
			if (push_node != null)
			{
				push_node.cache_lock_--;
			}
		}

	}
}
