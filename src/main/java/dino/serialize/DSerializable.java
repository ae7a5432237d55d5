package dino.serialize;

/**
 * The interface that objects have to implement if they want to be de-/serialized and then written to a DSerializeFifo or read from it.
 * <p>
 * If you want your objects to be written to a serialize stream or
 * to be recreated from a such a stream, the class have to implement this
 * interface besides the public default constructor taking no arguments.<br>
 * Your classes' writeToFifo method should save all values of the instance variables
 * by using the right writeX() methods of the given DSerializeFifo-object (like writeFloat, writeInt, writeObject...),
 * and your readFromFifo should use the corrsponding readX() methods to restore
 * the conditions of the object in the right order YOU have used in your
 * writeToFifo method to save it.
 *
 */
public interface DSerializable {
    /**
     * This is how your class writes it's content to a DSerializeFifo.
     */
    public void writeToFifo(DSerializeFifo fifo) throws Exception;
    /**
     * This is how your class reads it's previously stored content from a DSerializeFifo.
     */
    public void readFromFifo(DSerializeFifo fifo) throws Exception;
}
