package dino.serialize;

import dino.datastruct.fifo.DByteFifo;
import dino.datastruct.fifo.DFifoEmptyException;
import dino.util.DDebug;

import java.io.IOException;

/**
 * A serialization fifo.
 *
 */
public class DSerializeFifo extends DByteFifo {
  /**
   * Default capacity in bytes used by the no-argument constructor.
   */
  static final int MINSIZE = 2048;
  /**
   * Marker written in place of a class name when writeObject gets null; readObject then finds no
   * class of that name and returns null.
   */
  static final String NULL="null";
  /**
   * Creates a serialization fifo with a size of 2048 bytes.
   * The default implementation uses blocking IO.
   */
  public DSerializeFifo() {
    this(MINSIZE);
  }
  /**
   * Creates a serialization fifo with the specified size.
   * @param size the size of the fifo
   */
  public DSerializeFifo(int size) {
    super(size);
    // Blocking mode is turned on for both directions, so the readX methods wait for missing bytes
    // instead of reading a partial value.
    blockingRead(true);
    blockingWrite(true);
  }

  /**
   * Writes a byte array to the fifo.
   * <p>
   * The array is written without its length, so the reader has to know
   * the length. Null or empty arrays are not written.
   * @param dat the byte array to be written
   * @exception IOException if an error occured
   * @see #readByteArray
   * @see dino.datastruct.fifo.DByteFifo#put(byte[])
   */
  public synchronized void writeByteArray( byte[] dat ) throws IOException {
    // Nothing is written for null or empty arrays, so the reader must not try to read a length of
    // zero bytes for them either.
    if ( dat == null || dat.length < 1 ) return;
    put( dat );
  }
  /**
   * Writes a single byte to the fifo.
   *
   * @param dat the byte to be written
   * @exception IOException if an error occured
   * @see #readByte
   * @see dino.datastruct.fifo.DByteFifo#put(byte)
   * @see #put(byte[])
   */
  public synchronized void writeByte ( byte dat ) throws IOException {
    put( dat );
  }
  /**
   * Writes a string to the fifo.
   * <p>
   * To guarantee, that the resulting string has the same length as the
   * original one, the string is stored with it's length.
   * @param dat the string to be written
   * @exception IOException if an error occured
   * @see #readLine
   * @see #writeByteArray
   * @see dino.datastruct.fifo.DByteFifo#put(byte[])
   * @see #put(byte[])
   */
  public synchronized void writeBytes  ( String dat ) throws IOException {
    // A null string is written as the length -1, so readLine gives null back for it.
    if( dat == null ) {
      writeInt(-1);
      return;
    }
    if ( DDebug.DEBUG_ON ) DDebug.msg ( "writeing String", 1152921504606846976L, 274877906944L );
    int len = dat.length();
    // The length is written as a four-byte big-endian int ahead of the bytes; readLine reads it
    // back first to know how many bytes to take.
    writeInt(len);
    if ( DDebug.DEBUG_ON ) DDebug.msg ( "wrote length of String:"+len, 1152921504606846976L, 274877906944L );
    byte[] data = new byte[len];
    // one byte per char (low 8 bits)
    dat.getBytes ( 0, len, data, 0 );
    // Only the low 8 bits of each char are kept, so characters above 0xFF do not come back
    // unchanged.
    put(data);
  }
  /**
   * Writes a short value to the fifo.
   * <p>
   * @param dat the short to be written
   * @exception IOException if an error occured
   * @see #readShort
   */
  public synchronized void writeShort   ( short dat ) throws IOException {
    // Shorts and chars are stored high byte first; 0x1234 is written as 0x12 then 0x34.
    put( (byte)(dat >>> 8) );
    put( (byte)(dat) );
  }
  /**
   * Writes a char to the fifo.
   * <p>
   * @param dat the char to be written
   * @exception IOException if an error occured
   * @see #readChar
   */
  public synchronized void writeChar( char dat ) throws IOException {
    put( (byte)(dat >>> 8) );
    put( (byte)(dat) );
  }
  /**
   * Writes a int value to the fifo.
   * <p>
   * @param dat the int to be written
   * @exception IOException if an error occured
   * @see #readInt
   */
  public synchronized void writeInt( int dat ) throws IOException {
    // Big-endian order; 0x01020304 is written as 0x01, 0x02, 0x03, 0x04, and readInt rebuilds it
    // in the same order.
    put( (byte)(dat >>> 24) );
    put( (byte)(dat >>> 16) );
    put( (byte)(dat >>>  8) );
    put( (byte)(dat) );
  }
  /**
   * Writes a long value to the fifo.
   * <p>
   * @param dat the long to be written
   * @exception IOException if an error occured
   * @see #readLong
   */
  public synchronized void writeLong  ( long dat ) throws IOException {
    put( (byte)(dat >>> 56) );
    put( (byte)(dat >>> 48) );
    put( (byte)(dat >>> 40) );
    put( (byte)(dat >>> 32) );
    put( (byte)(dat >>> 24) );
    put( (byte)(dat >>> 16) );
    put( (byte)(dat >>>  8) );
    put( (byte)(dat) );
  }
  /**
   * Writes a float value to the fifo.
   * <p>
   * @param value the float to be written
   * @exception IOException if an error occured
   * @see #readFloat
   */
  public synchronized void writeFloat( float value ) throws IOException {
    // convert value to int
    int dat = Float.floatToIntBits( value );
    // The raw IEEE bit pattern is stored, so NaN payloads and negative zero survive the round
    // trip.
    put( (byte)(dat >>> 24) );
    put( (byte)(dat >>> 16) );
    put( (byte)(dat >>>  8) );
    put( (byte)(dat) );
  }
  /**
   * Writes a double value to the fifo.
   * <p>
   * @param value the double to be written
   * @exception IOException if an error occured
   * @see #readDouble
   */
  public synchronized void writeDouble( double value ) throws IOException {
    // convert value to long
    long dat = Double.doubleToLongBits( value );
    put( (byte)(dat >>> 56) );
    put( (byte)(dat >>> 48) );
    put( (byte)(dat >>> 40) );
    put( (byte)(dat >>> 32) );
    put( (byte)(dat >>> 24) );
    put( (byte)(dat >>> 16) );
    put( (byte)(dat >>>  8) );
    put( (byte)(dat) );
  }
  /**
   * Serializes an object to the fifo.
   *
   * The object has to implement the DSerializable interface, otherwise
   * the object will <B>NOT</B> be de-/serialized.
   *
   * @param obj The object which has to be de-/serializeable and shall be de-/serialized
   * @exception Exception if an error occured
   * @see #writeBytes
   */
  public synchronized void writeObject ( Object obj ) throws Exception {
    // Null is encoded as the NULL marker string so the reader still finds a class name in the
    // expected place.
    if ( obj == null ) {
      if ( DDebug.DEBUG_ON ) DDebug.msg ( "Do not write a null object", 2147483648L, 274877906944L );
      writeBytes ( NULL );
      return;
    }
    if ( DDebug.DEBUG_ON ) DDebug.msg ( "fifo Writing Object:"+obj.getClass().getName(), 2147483648L, 274877906944L );
    // The class name comes first; readObject uses it to create the instance before calling
    // readFromFifo.
    writeBytes ( obj.getClass().getName() );

    // For an object that is not DSerializable, only the class name is written and the cast error
    // is swallowed; readObject then returns null for it.
    try {
      if ( DDebug.DEBUG_ON ) DDebug.msg ( "calling writeBytes ", 2147483648L, 274877906944L );
      ((DSerializable)obj).writeToFifo ( this );
    } catch ( ClassCastException e ) {
      if ( DDebug.DEBUG_ON ) DDebug.msg ( "write: ClassCastException, DSerializable not supported", 2147483648L, 274877906944L );
    }
  }

  /**
   * Reads an object from the fifo.
   * <p>
   * @return The de-serialized object or NULL if an error occured
   * @see #readLine
   */
  public synchronized Object readObject () throws Exception {
    Object obj=null;
    if ( DDebug.DEBUG_ON ) DDebug.msg ( "fifo getting Object", 2147483648L, 274877906944L );
    // The name is read before any lookup, so its bytes are consumed even when the class cannot be
    // created.
    String class_name = readLine();
    try {
      // The class is loaded without running its static initializers, and only through this class's
      // loader.
      Class cls = Class.forName(class_name, false, DSerializeFifo.class.getClassLoader());
      // Only DSerializable classes are created; any other name gives null.
      if ( !DSerializable.class.isAssignableFrom(cls) ) {
        if ( DDebug.DEBUG_ON ) DDebug.msg ( "read: DSerializable not supported by "+class_name, 2147483648L, 274877906944L );
        return null;
      }
      // Needs a public no-argument constructor, as DSerializable requires.
      obj = cls.newInstance();
    } catch (ClassNotFoundException e) {
      // For these three failures only the class name has been consumed; any fields written after
      // it stay in the fifo.
      return null;
    } catch (IllegalAccessException e) {
      return null;
    } catch (InstantiationException e) {
      return null;
    }
    try {
      if ( DDebug.DEBUG_ON ) DDebug.msg ( "calling createfromFifo", 2147483648L, 274877906944L );
      ((DSerializable)obj).readFromFifo ( this );
    } catch ( ClassCastException e ) {
      DDebug.msg ( "create ClassCastException, DSerializable not supported", 2147483648L, 274877906944L );
    }
    return obj;
  }
  /**
   * Reads a byte from the fifo.
   * <p>
   * @exception IOException if an error occured
   * @exception DFifoEmptyException if there is no byte to read from the fifo
   * @see #writeByte
   */
  public synchronized byte readByte () throws IOException, DFifoEmptyException {
    return get();
  }
  /**
   * Reads a byte array from the fifo.
   * <p>
   * To ensure that the read array is equal to the original one, the
   * length of the original one has to be passed to this method.
   * @param len The length of the byte array to read
   * @exception IOException if an error occured
   * @exception DFifoEmptyException if there is no byte to read from the fifo
   * @see #writeByteArray
   */
  public synchronized byte[] readByteArray ( int len ) throws IOException, DFifoEmptyException {
    return get( len );
  }
  /**
   * Reads a string from the fifo.
   * <p>
   * To ensure that the read string is equal to the original one, the
   * original length of the string gets stored automatically
   * @exception IOException if an error occured
   * @exception DFifoEmptyException if there is no byte to read from the fifo
   * @see #writeBytes
   */
  public synchronized String readLine () throws IOException, DFifoEmptyException {
    // A negative length stands for null, the length 0 for "".
    int len = readInt();
    if ( len < 0 ) return null;
    return len == 0 ? "" : new String ( get ( len ), 0 );
  }
  /**
   * Reads a char from the fifo.
   * <p>
   * @exception IOException if an error occured
   * @exception DFifoEmptyException if there is no char to read from the fifo
   * @see #writeChar
   */
  public synchronized char readChar () throws IOException, DFifoEmptyException {
    char ret = 0;
    // Masking with 0xFF removes sign extension from the byte; 0x80 adds 128, not -128.
    ret |= (char) (get() & 0xFF) ;
    ret <<= 8;
    ret |= (char) (get() & 0xFF) ;
    return ret;
  }
  /**
   * Reads a short value from the fifo.
   * <p>
   * @exception IOException if an error occured
   * @exception DFifoEmptyException if there is no valid short to read from the fifo
   * @see #writeShort
   */
  public synchronized short readShort () throws IOException, DFifoEmptyException {
    short ret = 0;
    // The final narrowing back to short keeps the sign, so 0xFF 0xFE reads as -2.
    ret |= (char) (get() & 0xFF) ;
    ret <<= 8;
    ret |= (char) (get() & 0xFF) ;
    return ret;
  }
  /**
   * Reads a int value from the fifo.
   * <p>
   * @exception IOException if an error occured
   * @exception DFifoEmptyException if there is no valid int to read from the fifo
   * @see #writeInt
   */
  public synchronized int readInt () throws IOException, DFifoEmptyException {
    int ret = 0;
    ret |= (char) (get() & 0xFF) ;
    ret <<= 8;
    ret |= (char) (get() & 0xFF) ;
    ret <<= 8;
    ret |= (char) (get() & 0xFF) ;
    ret <<= 8;
    ret |= (char) (get() & 0xFF) ;
    return ret;
  }
  /**
   * Reads a long value from the fifo.
   * <p>
   * @exception IOException if an error occured
   * @exception DFifoEmptyException if there is no valid long to read from the fifo
   * @see #writeLong
   */
  public synchronized long readLong () throws IOException, DFifoEmptyException {
    long ret = 0;
    // Each byte is masked before shifting, so the eight bytes from writeLong give back the same
    // 64-bit value.
    ret |= (char) (get() & 0xFF) ;
    ret <<= 8;
    ret |= (char) (get() & 0xFF) ;
    ret <<= 8;
    ret |= (char) (get() & 0xFF) ;
    ret <<= 8;
    ret |= (char) (get() & 0xFF) ;
    ret <<= 8;
    ret |= (char) (get() & 0xFF) ;
    ret <<= 8;
    ret |= (char) (get() & 0xFF) ;
    ret <<= 8;
    ret |= (char) (get() & 0xFF) ;
    ret <<= 8;
    ret |= (char) (get() & 0xFF) ;
    return ret;
  }
  /**
   * Reads a float value from the fifo.
   * <p>
   * @exception IOException if an error occured
   * @exception DFifoEmptyException if there is no valid float to read from the fifo
   * @see #writeFloat
   */
  public synchronized float readFloat () throws IOException, DFifoEmptyException {
    // Mirrors writeFloat: the four bytes are joined into the int bit pattern and then converted.
    int ret = 0;
    ret |= (char) (get() & 0xFF) ;
    ret <<= 8;
    ret |= (char) (get() & 0xFF) ;
    ret <<= 8;
    ret |= (char) (get() & 0xFF) ;
    ret <<= 8;
    ret |= (char) (get() & 0xFF) ;
    return Float.intBitsToFloat ( ret );
  }
  /**
   * Reads a double value from the fifo.
   * <p>
   * @exception IOException if an error occured
   * @exception DFifoEmptyException if there is no valid double to read from the fifo
   * @see #writeDouble
   */
  public synchronized double readDouble () throws IOException, DFifoEmptyException {
    // Mirrors writeDouble: the eight bytes are joined into the long bit pattern and then
    // converted.
    long ret = 0;
    ret |= (char) (get() & 0xFF) ;
    ret <<= 8;
    ret |= (char) (get() & 0xFF) ;
    ret <<= 8;
    ret |= (char) (get() & 0xFF) ;
    ret <<= 8;
    ret |= (char) (get() & 0xFF) ;
    ret <<= 8;
    ret |= (char) (get() & 0xFF) ;
    ret <<= 8;
    ret |= (char) (get() & 0xFF) ;
    ret <<= 8;
    ret |= (char) (get() & 0xFF) ;
    ret <<= 8;
    ret |= (char) (get() & 0xFF) ;
    return Double.longBitsToDouble ( ret );
  }
}
