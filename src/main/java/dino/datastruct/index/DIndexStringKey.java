package dino.datastruct.index;

import dino.datastruct.buffer.DBuffer;

/**
 * This class represents an object, that can be sorted
 * in a DIndex class by using a String object as search key.
 */
public final class DIndexStringKey implements DIndexKey {
	
	String key_;
	
	/**
	 * Create a new string comparator
	 */
	public DIndexStringKey ( String key ) {
		
		// The key is kept as given, including null, which makes compareTo and appendToBuffer fail
		// later.
		this.key_ = key;
	}
	
	/**
	 * Compares this object with the specified object for order.
	 * Returns a negative integer, zero, or a positive integer as this object 
	 * is less than, equal to, or greater than the specified object.
	 */
	public int compareTo ( DIndexKey cmp ) {
		
		if (cmp == null) return 1;
		
		// The argument must be a DIndexStringKey, otherwise a ClassCastException is thrown. The
		// comparison is case-sensitive and follows String.compareTo order.
		return key_.compareTo(((DIndexStringKey)cmp).key_);
	}
	
	/**
	 * Append the String key to the DBuffer instance.
	 * It's appended as an DBuffer Object (String)
	 */
	public void appendToBuffer ( DBuffer buf ) {
		
		buf.append( key_ );
	}
	
	/**
	 * Read the String key to the DBuffer instance.
	 * It's necessary to read in the same order as appendToBuffer()
	 * appends the data.
	 */
	public void fromBuffer ( DBuffer buf ) {
		
		key_ = buf.getString();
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
	public DIndexKey generate () {
		
		// This is an empty instance meant to be filled by fromBuffer.
		return new DIndexStringKey("");
	}
	
	/**
	 * Converts this object to a string
	 */
	public String toString () {
		
		return key_;
	}
}
