package dino.datastruct.index;

/**
 * A position inside the index tree: the node, the
 * position within that node and whether the key was found.
 */
class DIndexTreePosition {

	/**
	 * Marker value for a position or node id that is not set.
	 */
	static final int UNDEF 	= -1;

	int       node_id_;
	int       pos_;
	boolean   found_;
}
