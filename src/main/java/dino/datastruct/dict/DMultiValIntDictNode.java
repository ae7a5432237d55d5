package dino.datastruct.dict;

import dino.datastruct.buffer.DObjectBuffer;

/**
 * This class is a dictionary tree node.
 */
final class DMultiValIntDictNode {
	/**
	 * The node parent branch.
	 */
	DMultiValIntDictNode parent_;
	
	/**
	 * The left child branch.
	 */
	DMultiValIntDictNode left_;
	
        DMultiValIntDictNode right_;
        
        /**
         * The values in the node.
         */
        DObjectBuffer values_;
        
	/**
	 * The key of the node element.
	 */
	int key_;
	
	/**
	 * The 'depth' of the dictionary branch.
	 */
	byte depth_;
	
	/**
	 * Class constructor.
	 *
	 * @param key The key of the node element.
	 * @param value The first value stored in the node.
	 */
        DMultiValIntDictNode(int key, Object value) {
	    key_ = key;
            values_ = new DObjectBuffer();
            values_.append(value);
            depth_ = 1;
	}
}
