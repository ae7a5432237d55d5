package dino.datastruct.index;

/**
 * DIndexNodeCacheObject holds a cached DIndexNode as an entry in a doubly
 * linked list ordered from youngest_ to oldest_. An entry is made youngest
 * each time its node is requested.
 */
/* Locked nodes stay in the list; the oldest unlocked node is searched
 *  each time, which is costly, if many objects are locked.
 */

class DIndexNodeCacheObject {
	/**
	 * Counts cache objects created minus those finalized, across all managers.
	 */
	static int num_elements_ = 0;
	DIndexNode node_;
	DIndexNodeCacheObject younger_;
	DIndexNodeCacheObject older_;

	DIndexNodeCacheObject(DIndexNode node)
	{
		num_elements_++;
		node_ = node;
	}

	// counts the living cache objects down again
	protected void finalize()
	{
		num_elements_--;
	}
}
