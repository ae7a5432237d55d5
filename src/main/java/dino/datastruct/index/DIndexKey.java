package dino.datastruct.index;

import dino.datastruct.buffer.DBuffer;

/**
 *  class DIndexKey is base class for index key elements in DIndex
 */
public interface DIndexKey {

	/**
	 * Returns a negative, zero or positive value in the usual comparison manner; findPosition
	 * relies on a consistent ordering.
	 */
	int compareTo(DIndexKey other);

	void appendToBuffer(DBuffer buf);

	void fromBuffer(DBuffer buf);

	DIndexKey generate();
}
