package dino.datastruct.dict;

/**
 * <p>
 * Implements a node of a dictionary of int keys and Object values.
 * The dictionary is maintained as an AVL-balanced binary tree with
 * no duplicate keys.
 * </p>
 */
final class DSingleValIntDictNode
{
	
	DSingleValIntDictNode (int key, Object value)
	{
		key_ = key;
		value_ = value;
		// A new node is a leaf, so its height counts itself as 1.
		depth_ = 1;
	}

	DSingleValIntDictNode parent_;
	DSingleValIntDictNode left_;
	DSingleValIntDictNode right_;
	Object value_;
	int key_;
	/**
	 * Stored as a byte, so recomputed heights wrap if they ever exceed 127.
	 */
	byte depth_;
}

// end of class DSingleValIntDictNode
