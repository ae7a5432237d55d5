package dino.datastruct.index;

import dino.datastruct.buffer.DBuffer;

/**
 * There are types of objects that cannot be stored
 * somwhere else than in the index.
 */
public interface DIndexObject {
	
	/**
	 * Append this object type into the given DBuffer object.
	 * It is only used for storing in the file.
	 */
	public abstract void appendToBuffer ( DBuffer buf ); 
	
	/**
	 * Read this object into the given DBuffer object.
	 * It will be only used for reading from the file.
	 */
	public abstract void fromBuffer ( DBuffer buf );
	
	/**
	 * Return a new generated index object of the
	 * implemented class. The simplest way to do this
	 * is to generate a new object of this concrete
	 * subclasses and to return it.
	 * Witch methods of this object is called is not defined
	 * at this point.
	 * @return a new class with this type
	 */
	public DIndexObject generate ();
}
