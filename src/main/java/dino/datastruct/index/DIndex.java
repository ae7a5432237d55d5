package dino.datastruct.index;

import dino.datastruct.buffer.DObjectBuffer;
import dino.util.DDebug;

import java.io.IOException;

/**
 * Represents a B+ Tree.
 * 
 * The number of nodes in the tree is dependent on the fillfactor (how full
 * does the user want his nodes) and the order of the tree (how many numbers
 * fit in a node).
 */
public final class DIndex
{
	public static int num_indices_ = 0;
	
	/**
	 * Format version number; the meaning of 100 is given by DIndexFileManager.
	 */
	public static final int CURRENT_FORMAT = 100;
	/**
	 * order of the btree
	 */
	int min_node_entries_;
	/**
	 * max. number of elements allowed in a node
	 */
	int max_node_entries_;

	int root_id_;

	// Used to create Keys and Objects (templates)
	DIndexKey key_template_;
	DIndexObject value_template_;
	DIndexFileManager file_manager_;

	public DIndex(int order, String filebase, String url_base, int min_pagesize, int format_version, int cache_size, DIndexKey key_template, DIndexObject value_template) throws IOException
	{
		if (DDebug.DEBUG_ON)
			DDebug.msg("DIndex constructor: num indices: " + (++num_indices_),
				1152921504606846976L, 70368744177664L);
		// The node holds between order and 2 * order entries; with order 4, between 4 and 8.
		min_node_entries_ = order;
		max_node_entries_ = 2 * order;
		key_template_ = key_template;
		value_template_ = value_template;
		file_manager_ = new DIndexFileManager(filebase, url_base, min_pagesize, format_version, cache_size, this);
		// initBTree returns the root node id, either from existing files or for a fresh tree.
		root_id_ = file_manager_.initBTree();
	}

	protected void finalize() throws Throwable
	{
		if (DDebug.DEBUG_ON)
			DDebug.msg("DIndex finalizer: num indices: " + (--num_indices_),
				1152921504606846976L, 70368744177664L);
	}

	/**
	 * return number of DIndexNode objects
	 */
	public static int nodes()
	{
		return DIndexNode.num_nodes_;
	}
	
	/**
	 * return number of elements in whole B+ tree
	 */
	public static int elements()
	{
		return DIndexElement.num_elements_;
	}
	
	/**
	 * return number of elements in all caches
	 */
	public static int cacheElements()
	{
		return DIndexNodeCacheObject.num_elements_;
	}

	/**
	 * put a key/value pair into the index
	 * @param key key for adding, must not be null
	 * @param value value for adding, must not be null
	 */
	public void put(DIndexKey key, DIndexObject value) throws IOException
	{
		if (key == null)
			throw new NullPointerException("key is null");
		if (value == null)
			throw new NullPointerException("value is null");
		DIndexNode cur_node = file_manager_.getNode(root_id_);
		DIndexTreePosition pos = cur_node.findPosition(key);
		// Descend from the root until findPosition reports no child node to follow; cur_node is
		// then the node that holds the key or would receive it.
		while (pos.node_id_ != DIndexElement.EMPTY)
		{
			cur_node = file_manager_.getNode(pos.node_id_);
			pos = cur_node.findPosition(key);
		}
		// An existing key keeps one element and gathers its values in a buffer, so a duplicate key
		// adds a value instead of a new element.
		if (pos.found_)
		{
			cur_node.children_[pos.pos_].values_.append(value);
			// The buffer was changed in place, so the node must be marked dirty or the extra value
			// is not written back.
			cur_node.dirty_ = true;
		}
		else
		{
			DIndexElement element = new DIndexElement(key, value);
			// add returns EMPTY unless the insert split the root, in which case it returns the new
			// root id that must replace root_id_.
			int root = cur_node.add(element, pos.pos_);
			if (root != DIndexElement.EMPTY)
			{
				root_id_ = root;
			}
		}
	}

	/**
	 * get all the values that have specified key, returns null if no values
	 * found for key
	 * @param key the key to find (return null for null keys)
	 */
	public DObjectBuffer get(DIndexKey key) throws IOException
	{
		if (key == null)
			return null;
		DIndexNode cur_node = file_manager_.getNode(root_id_);
		DIndexTreePosition pos = cur_node.findPosition(key);
		while (pos.node_id_ != DIndexElement.EMPTY)
		{
			cur_node = file_manager_.getNode(pos.node_id_);
			pos = cur_node.findPosition(key);
		}
		if (pos.found_)
		{
			return cur_node.children_[pos.pos_].values_;
		}
		else
		{
			return null;
		}
	}

	/**
	 * mark the node that stores key as dirty
	 * @param key key (null keys are ignored)
	 */
	
	public void setDirty(DIndexKey key) throws IOException {
		if (key == null)
			return;
		DIndexNode cur_node = file_manager_.getNode(root_id_);
		DIndexTreePosition pos = cur_node.findPosition(key);
		while (pos.node_id_ != DIndexElement.EMPTY)
		{
			cur_node = file_manager_.getNode(pos.node_id_);
			pos = cur_node.findPosition(key);
		}
		if (pos.found_)
			cur_node.dirty_ = true;
	}

	/**
	 * Get all values stored under keys that compare equal to the given key,
	 * returns null if the key can't be found
	 * @param key key to look up
	 */
	public DObjectBuffer getRange(DIndexKey key) throws IOException
	{
		if (key == null)
			return null;
		DIndexNode cur_node = file_manager_.getNode(root_id_);
		DIndexTreePosition pos = cur_node.findPosition(key);
		while (pos.node_id_ != DIndexElement.EMPTY)
		{
			cur_node = file_manager_.getNode(pos.node_id_);
			pos = cur_node.findPosition(key);
		}
		if (pos.found_)
		{
			// This copies the buffer so that appending the neighbours' values leaves the stored
			// buffer unchanged.
			DObjectBuffer ret = new DObjectBuffer(cur_node.children_[pos.pos_].values_);
			DIndexEntry additional = previous(key);
			// Walk back from the match while neighbours still compare equal, which catches keys
			// whose compareTo is 0 but are stored as separate elements.
			while (additional != null && additional.key_ != null && key.compareTo(additional.key_) == 0)
			{
				if (additional.value_ != null)
				{
					ret.append(additional.value_);
				}
				// previous(DIndexEntry) updates the entry in place, so the loop moves to the next
				// neighbour without reassigning it.
				previous(additional);
			}
			// The forward walk starts again from the key itself, so values collected going
			// backwards are not counted twice.
			additional = next(key);
			while (additional != null && additional.key_ != null && key.compareTo(additional.key_) == 0)
			{
				ret.append(additional.value_);
				next(additional);
			}
			return ret;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Get all values stored under keys that compare equal to the given key,
	 * returns null if the key can't be found
	 * @param key key to look up
	 * @param max_count collecting stops as soon as more than this many values are found
	 */
	public DObjectBuffer getRange(DIndexKey key, int max_count) throws IOException
	{
		if (key == null)
			return null;
		DIndexNode cur_node = file_manager_.getNode(root_id_);
		DIndexTreePosition pos = cur_node.findPosition(key);
		while (pos.node_id_ != DIndexElement.EMPTY)
		{
			cur_node = file_manager_.getNode(pos.node_id_);
			pos = cur_node.findPosition(key);
		}
		if (pos.found_)
		{
			DObjectBuffer ret = new DObjectBuffer(cur_node.children_[pos.pos_].values_);
			// Checks use "> max_count", so the result may hold max_count + 1 values, or more if
			// the matched key alone already has them.
			if (ret.count() > max_count) return ret;
			DIndexEntry additional = previous(key);
			while (additional != null && additional.key_ != null && key.compareTo(additional.key_) == 0)
			{
				if (additional.value_ != null)
				{
					ret.append(additional.value_);
					if (ret.count() > max_count) return ret;
				}
				previous(additional);
			}
			additional = next(key);
			while (additional != null && additional.key_ != null && key.compareTo(additional.key_) == 0)
			{
				ret.append(additional.value_);
				if (ret.count() > max_count) return ret;
				next(additional);
			}
			return ret;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Get the first key/value pair in the B+ tree.
	 */
	public DIndexEntry first() throws IOException
	{
		DIndexNode cur_node = file_manager_.getNode(root_id_);
		int help_id;
		// Keep taking the leftmost child; the node reached has no left subtree at position 0 and
		// holds the smallest key.
		while ((help_id = cur_node.children_[0].left_subtree_id_) != DIndexElement.EMPTY)
		{
			cur_node = file_manager_.getNode(help_id);
		}
		DIndexEntry ret = new DIndexEntry();
		ret.key_ = cur_node.children_[0].key_;
		ret.value_ = cur_node.children_[0].values_;
		ret.node_id_ = cur_node.node_id_;
		ret.pos_in_node_ = 0;
		return ret;
	}

	/**
	 * Get the last key/value pair in the B+ tree.
	 */
	public DIndexEntry last() throws IOException
	{
		DIndexNode cur_node = file_manager_.getNode(root_id_);
		int help_id;
		// children_ has a slot at index count_ that holds only the rightmost subtree link, so the
		// descent follows that slot.
		while ((help_id = cur_node.children_[cur_node.count_].left_subtree_id_) != DIndexElement.EMPTY)
		{
			cur_node = file_manager_.getNode(help_id);
		}
		DIndexEntry ret = new DIndexEntry();
		// The last real element sits at count_ - 1, because slot count_ carries only a subtree
		// link.
		ret.key_ = cur_node.children_[cur_node.count_ - 1].key_;
		ret.value_ = cur_node.children_[cur_node.count_ - 1].values_;
		ret.node_id_ = cur_node.node_id_;
		ret.pos_in_node_ = cur_node.count_ - 1;
		return ret;
	}

	/**
	 * Get the following key/value pair after the given one.
	 * @param key key of pair to find
	 * @return DIndexEntry of found pair (return null if key can't be found)
	 */
	public DIndexEntry next(DIndexKey key) throws IOException
	{
		if (key == null)
			return null;
		DIndexNode cur_node = file_manager_.getNode(root_id_);
		DIndexTreePosition pos = cur_node.findPosition(key);
		while (pos.node_id_ != DIndexElement.EMPTY)
		{
			cur_node = file_manager_.getNode(pos.node_id_);
			pos = cur_node.findPosition(key);
		}
		if (!pos.found_)
		{
			return null;
		}
		else
		{
			DIndexEntry ret = new DIndexEntry();
			ret.node_id_ = cur_node.node_id_;
			ret.pos_in_node_ = pos.pos_;
			// The entry holds only the position of the found key; next fills in key, value and
			// position of the following pair.
			this.next(ret);
			return ret;
		}
	}

	/**
	 * Get the following key/value pair after the given one.
	 * @param pos DIndexEntry filled with pos information about current pair.
	 *            This structure gets filled with new information.
	 */
	public void next(DIndexEntry pos) throws IOException
	{
		DIndexNode cur_node = file_manager_.getNode(pos.node_id_);
		// The key is remembered before moving, since the upward search locates the current element
		// in each parent by this key.
		if (pos.key_ == null) pos.key_ = cur_node.children_[pos.pos_in_node_].key_;
		if (cur_node == null)
		{
			pos.key_ = null;
			pos.value_ = null;
			pos.node_id_ = DIndexElement.EMPTY;
			pos.pos_in_node_ = DIndexElement.EMPTY;
			return;
		}
		// easy case, get next element
		DIndexTreePosition help_pos = new DIndexTreePosition();
		help_pos.pos_ = pos.pos_in_node_;
		// This branch runs when the element is the last in its node and there is no right subtree
		// to descend into.
		if (help_pos.pos_ + 1 >= cur_node.count_ && cur_node.children_[help_pos.pos_ + 1].left_subtree_id_ == DIndexElement.EMPTY)
		{
			// element is last in a node, needs hefty upstream search
			do
			{
				if (cur_node.parent_node_id_ == DIndexElement.EMPTY)
				{
					// at top already
					pos.key_ = null;
					pos.value_ = null;
					pos.node_id_ = DIndexElement.EMPTY;
					pos.pos_in_node_ = DIndexElement.EMPTY;
					return;
				}
				cur_node = file_manager_.getNode(cur_node.parent_node_id_);
				help_pos = cur_node.findPosition(pos.key_);
			}
			while (help_pos.pos_ >= cur_node.count_);
			// again, easy case (this node)
			pos.pos_in_node_ = help_pos.pos_;
			pos.key_ = cur_node.children_[pos.pos_in_node_].key_;
			pos.value_ = cur_node.children_[pos.pos_in_node_].values_;
			pos.node_id_ = cur_node.node_id_;
			return;
		}
		pos.pos_in_node_++;
		// With no subtree in front of the next slot, the successor is that slot in this same node.
		if (cur_node.children_[pos.pos_in_node_].left_subtree_id_ == DIndexElement.EMPTY)
		{
			// pos_in_node_ already set
			pos.key_ = cur_node.children_[pos.pos_in_node_].key_;
			pos.value_ = cur_node.children_[pos.pos_in_node_].values_;
			pos.node_id_ = cur_node.node_id_;
			return;
		}
		// bad case, fell down the stairs and left subtree is not empty
		// search left subtree for smallest element
		cur_node = file_manager_.getNode(cur_node.children_[pos.pos_in_node_].left_subtree_id_);
		int help_id;
		while ((help_id = cur_node.children_[0].left_subtree_id_) != DIndexElement.EMPTY)
		{
			cur_node = file_manager_.getNode(help_id);
		}
		pos.key_ = cur_node.children_[0].key_;
		pos.value_ = cur_node.children_[0].values_;
		pos.node_id_ = cur_node.node_id_;
		pos.pos_in_node_ = 0;
	}

	/**
	 * Get the preceding key/value pair before the given one.
	 * @param key key of pair to find
	 * @return DIndexEntry of found pair (return null if key can't be found)
	 */
	public DIndexEntry previous(DIndexKey key) throws IOException
	{
		if (key == null)
			return null;
		DIndexNode cur_node = file_manager_.getNode(root_id_);
		DIndexTreePosition pos = cur_node.findPosition(key);
		while (pos.node_id_ != DIndexElement.EMPTY)
		{
			cur_node = file_manager_.getNode(pos.node_id_);
			pos = cur_node.findPosition(key);
		}
		if (!pos.found_)
		{
			return null;
		}
		else
		{
			DIndexEntry ret = new DIndexEntry();
			ret.node_id_ = cur_node.node_id_;
			ret.pos_in_node_ = pos.pos_;
			this.previous(ret);
			return ret;
		}
	}

	/**
	 * Get the preceding key/value pair before the given one.
	 * @param pos DIndexEntry filled with pos information about current pair.
	 *            This structure gets filled with new information.
	 */
	public void previous(DIndexEntry pos) throws IOException
	{
		DIndexNode cur_node = file_manager_.getNode(pos.node_id_);
		if (pos.key_ == null) pos.key_ = cur_node.children_[pos.pos_in_node_].key_;
		if (cur_node == null)
		{
			pos.key_ = null;
			pos.value_ = null;
			pos.node_id_ = DIndexElement.EMPTY;
			pos.pos_in_node_ = DIndexElement.EMPTY;
			return;
		}
		// easy case, get previous element
		DIndexTreePosition help_pos = new DIndexTreePosition();
		help_pos.pos_ = pos.pos_in_node_;
		// This branch runs when the element is first in its node and there is no left subtree to
		// descend into.
		if (help_pos.pos_ <= 0 && cur_node.children_[0].left_subtree_id_ == DIndexElement.EMPTY)
		{
			// element is first in a node, needs hefty upstream search
			do
			{
				if (cur_node.parent_node_id_ == DIndexElement.EMPTY)
				{
					// at top already
					pos.key_ = null;
					pos.value_ = null;
					pos.node_id_ = DIndexElement.EMPTY;
					pos.pos_in_node_ = DIndexElement.EMPTY;
					return;
				}
				cur_node = file_manager_.getNode(cur_node.parent_node_id_);
				help_pos = cur_node.findPosition(pos.key_);
			}
			while (help_pos.pos_ <= 0);
			// again, easy case (this node)
			pos.pos_in_node_ = help_pos.pos_ - 1;
			pos.key_ = cur_node.children_[pos.pos_in_node_].key_;
			pos.value_ = cur_node.children_[pos.pos_in_node_].values_;
			pos.node_id_ = cur_node.node_id_;
			return;
		}
		if (cur_node.children_[pos.pos_in_node_].left_subtree_id_ == DIndexElement.EMPTY)
		{
			pos.pos_in_node_ = help_pos.pos_ - 1;
			pos.key_ = cur_node.children_[pos.pos_in_node_].key_;
			pos.value_ = cur_node.children_[pos.pos_in_node_].values_;
			pos.node_id_ = cur_node.node_id_;
			return;
		}
		// bad case, fell down the stairs and left subtree is not empty
		// search left subtree for biggest element
		cur_node = file_manager_.getNode(cur_node.children_[pos.pos_in_node_].left_subtree_id_);
		int help_id;
		while ((help_id = cur_node.children_[cur_node.count_].left_subtree_id_) != DIndexElement.EMPTY)
		{
			cur_node = file_manager_.getNode(help_id);
		}
		pos.key_ = cur_node.children_[cur_node.count_ - 1].key_;
		pos.value_ = cur_node.children_[cur_node.count_ - 1].values_;
		pos.node_id_ = cur_node.node_id_;
		pos.pos_in_node_ = cur_node.count_ - 1;
	}

	public void flush() throws IOException
	{
		// Writes the dirty cached nodes through the file manager; changes made by put and setDirty
		// may stay in memory until this runs.
		file_manager_.flushCache();
	}

}
