package dino.datastruct.index;

import dino.datastruct.buffer.DBuffer;

/**
 * This class represents an object, that can be sorted
 * in a DIndex class by using a String object as search key.
 * The key is stored in lower case and matches every key
 * that starts with it.
 */
public final class DIndexPrefixStringKey implements DIndexKey {
	
	String key_;
	
	/**
	 * Create a new string comparator
	 */
	public DIndexPrefixStringKey ( String key ) {
		
		// The key is stored lower-cased. Input to the constructor must not be null.
		this.key_ = key.toLowerCase();
	}
	
	/**
	 * Compares this object with the specified object for order.
	 * Returns a negative integer, zero, or a positive integer as this object 
	 * is less than, equal to, or greater than the specified object.
	 */
	public int compareTo ( DIndexKey cmp ) {
		
		if (cmp == null) return 1;
		
		if ( cmp instanceof DIndexPrefixStringKey ) {
		
			// Returns 0 when the other key starts with this one, so every key beginning with this
			// prefix compares equal. As a result the ordering is not symmetric.
			if (((DIndexPrefixStringKey)cmp).key_.startsWith(key_)) return 0;
			return key_.compareTo(((DIndexPrefixStringKey)cmp).key_);
		}
		else {
		
			// Any other key type is cast to DIndexStringKey, so a third key type throws
			// ClassCastException. The other key is not lower-cased, so upper-case keys only match
			// when their prefix is already lower case.
			if (((DIndexStringKey)cmp).key_.startsWith(key_)) return 0;
			return key_.compareTo(((DIndexStringKey)cmp).key_);
		}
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
		
		// fromBuffer sets key_ straight from the buffer and skips lower-casing.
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
		
		// This is a blank instance meant to be filled by fromBuffer.
		return new DIndexPrefixStringKey("");
	}
	
	/**
	 * Converts this object to a string
	 */
	public String toString () {
		
		return key_;
	}
}
