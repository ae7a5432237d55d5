package dino.datastruct.dict;

import dino.datastruct.buffer.DObjectBuffer;

final class DMultiValLongDictNode
{
	DMultiValLongDictNode	parent_;
	DMultiValLongDictNode	left_;
	DMultiValLongDictNode	right_;
	DObjectBuffer			values_;
	long					key_;
	/**
	 * Height of this subtree, with a leaf counting as 1 and an empty child as 0.
	 */
	byte					depth_;


	/**
	 * A new node starts as a leaf of depth 1 holding one value.
	 */
	DMultiValLongDictNode(long key, Object value)
	{
		key_ = key;
		values_ = new DObjectBuffer();
		values_.append(value);
		depth_ = 1;
		// parent, left and right are per default initialized to null
	}
}
