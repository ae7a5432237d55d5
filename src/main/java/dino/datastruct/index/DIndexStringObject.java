package dino.datastruct.index;

import dino.datastruct.buffer.DBuffer;

/**
 * This class is necessary to make it possible to store
 * index objects on a file or any stream.
 */
public final class DIndexStringObject implements DIndexObject {
	
	/**
	 * The values of this index object
	 */
	public String value_;
	
	/**
	 * create a new object to store.
	 */
	public DIndexStringObject ( String value ) {
	
		this.value_ = value;
	}

	/**
	 * Append the values to the DBuffer instance.
	 * It's appended as an DBuffer Object.
	 */
	public void appendToBuffer ( DBuffer buf ) {
	
		// The value is written as a single DBuffer string. fromBuffer must read exactly one string
		// back.
		buf.append( value_ );
	}
	
	/**
	 * Read the values to the DBuffer instance.
	 * It's necessary to read in the same order as appendToBuffer()
	 * appends the data.
	 */
	public void fromBuffer ( DBuffer buf ) {
	
		value_	= buf.getString();
	}
	
	/**
	 * Return a new generated index object of the
	 * implemented class. The simplest way to do this
	 * is to generate a new object of this concrete
	 * subclasses and to return it.
	 * Witch methods of this object is called is not defined
	 * at this point.
	 * @return a new class with this type
	 */
	public DIndexObject generate () {
		
		// Blank instance that fromBuffer fills.
		return new DIndexStringObject("");
	}
}
