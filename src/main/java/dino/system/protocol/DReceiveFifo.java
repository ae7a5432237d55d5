/*
 * Wraps a DByteFifo with blocking reads and writes and moves typed values through it. Multi-byte
 * numbers are big-endian: put(int) writes the high byte first, and getInt, getLong and getShort
 * rebuild values in that order. These readers set readExactly around the fetch and clear it
 * afterwards. The string readers turn each byte into one char through the deprecated
 * String(byte[], hibyte, offset, count) constructor with a zero high byte. They return an empty
 * string when the fifo reports empty.
 */
package dino.system.protocol;

import dino.datastruct.fifo.DByteFifo;
import dino.datastruct.fifo.DFifoEmptyException;

import java.io.IOException;

/**
* Simple fifo of bytes.
*/
public class DReceiveFifo
{
  /**
   * Capacity used by the no-argument constructor, which DPacket also calls.
   */
  protected static final int DEFAULT_SIZE = 8192;

  protected DByteFifo fifo_;

  public DReceiveFifo()
  {
    super();
    fifo_=new DByteFifo(DEFAULT_SIZE);
    fifo_.blockingRead(true);
    fifo_.blockingWrite(true);
  }

  public DReceiveFifo(int size)
  {
    super();
    fifo_=new DByteFifo(size);
    fifo_.blockingRead(true);
    fifo_.blockingWrite(true);
  }

  /**
   * Sets no blocking flags, so a fifo passed in keeps its own settings.
   */
  public void setFifo(DByteFifo fifo)
  {
    fifo_=fifo;
  }
  
  public DByteFifo getFifo()
  {
    return fifo_;
  }
  
  public byte getData() throws IOException, DFifoEmptyException
  {
    return fifo_.get();
  }

  /**
   * Returns null instead of throwing when the fifo reports empty.
   */
  public byte [] getData(int numBytes)
  throws IOException
  {
    byte data[] = null;

    try
    {
      data = fifo_.get(numBytes);
    }
    catch(DFifoEmptyException ignore)
    {
    }

    return data;
  }

  public int getInt() throws IOException, DFifoEmptyException
  {

    fifo_.readExactly(true);
    byte [] data =new byte[4];
    data = fifo_.get(4);

    // Some assembly is needed: get high-order bytes first.
    int ret=0;
  
		// For bytes 0x01 0x02 0x03 0x04 the result is 0x01020304. Masking with 0xff stops a
		// negative byte from spreading its sign into the higher bits.
		ret |= (char)(data[0] & 0xff);
    ret <<= 8;
		ret |= (char)(data[1] & 0xff);
    ret <<= 8;
		ret |= (char)(data[2] & 0xff);
    ret <<= 8;
		ret |= (char)(data[3] & 0xff);

    fifo_.readExactly(false);

    return ret;
  }

  public long getLong() throws IOException, DFifoEmptyException
  {

    fifo_.readExactly(true);
    byte [] data =new byte[8];
    data = fifo_.get(8);

    // Some assembly is needed: get high-order bytes first.
    long ret=0;
  
		// Same big-endian assembly over eight bytes. Because ret is a long, each shift keeps all
		// the bits assembled so far.
		ret |= (long)((char)(data[0] & 0xff));
    ret <<= 8;
		ret |= (long)((char)(data[1] & 0xff));
    ret <<= 8;
		ret |= (long)((char)(data[2] & 0xff));
    ret <<= 8;
		ret |= (long)((char)(data[3] & 0xff));
		ret <<= 8;
		ret |= (long)((char)(data[4] & 0xff));
  
		ret <<= 8;
		ret |= (long)((char)(data[5] & 0xff));
    ret <<= 8;
		ret |= (long)((char)(data[6] & 0xff));
    ret <<= 8;
		ret |= (long)((char)(data[7] & 0xff));


    fifo_.readExactly(false);

    return ret;
  }


  public short getShort() throws IOException, DFifoEmptyException
  {

    fifo_.readExactly(true);
    byte [] data =new byte[2];
    data = fifo_.get(2);

    short ret=0;
  
		// The compound operators narrow back to short, so bytes 0xFF 0xFE give -2 rather than
		// 65534.
		ret |= (char)(data[0] & 0xff);
    ret <<= 8;
		ret |= (char)(data[1] & 0xff);

    fifo_.readExactly(false);

    return ret;
  }

  public String getStringToDelimiter(char delimiter) throws IOException
  {
    try
    {
      // The last byte, taken to be the delimiter, is left out of the string.
      byte [] bytes = fifo_.get( (byte)delimiter );
      String  ret   = new String(bytes, 0, 0, bytes.length - 1);
      return ret;
    }
    catch(DFifoEmptyException ignore)
    {
      return "";
    }
  }

  public String getStringToDelimiter(String delimiter) throws IOException
  {
    try
    {
      byte [] bytes = fifo_.get(delimiter);
      String  ret   = new String(bytes, 0, 0, bytes.length - delimiter.length() );
      return ret;
    }
    catch(DFifoEmptyException ignore)
    {
      return "";
    }
  }

  public String getStringToDelimiter(char delimiter, int maxBytes) throws IOException
  {
    try
    {
      byte [] bytes = fifo_.get( (byte)delimiter, maxBytes);
      int length    = bytes.length;

      // With a byte limit the read can stop before any delimiter, so the last byte is dropped only
      // when it matches.
      if(bytes[length-1] == (byte)delimiter) length--;
  
      String  ret = new String(bytes, 0, 0, length);
      return ret;
    }
    catch(DFifoEmptyException ignore)
    {
      return "";
    }
  }

  public String getStringToDelimiter(String delimiter, int maxBytes) throws IOException
  {
    try
    {
      byte [] bytes = fifo_.get(delimiter, maxBytes);
	    int count     = delimiter.length();
	    int compare   = bytes.length;
			int length;
		
			// Compares the tail of bytes with the delimiter from the end, and count reaches -1
			// only if every delimiter char matched. For example, "ab\r\n" with "\r\n" gives length
			// 2, while "abc" cut off by maxBytes keeps all three bytes.
			while ((count--) > 0 && (compare--) > 0)
			{
			  if (bytes[compare] != delimiter.charAt(count))
					break;
			}
		
			if (count < 0)
	      length = bytes.length - delimiter.length();
			else
	      length = bytes.length;
		
      String ret = new String(bytes, 0, 0, length);

      return ret;
    }
    catch(DFifoEmptyException ignore)
    {
      return "";
    }
  }

  public String getString() throws IOException
  {
    // Takes only the bytes buffered at call time. The array made here is replaced by the one
    // getData returns.
    int count = fifo_.count();
    byte data[] = new byte[count];

    data = getData( count);
    return ( (new String( data, 0, 0, count)));
  }

  /**
   * Drops the last character; a string of length 0 or 1 gives "".
   */
  public String chop(String string)
    {
	if (string.length() <= 1 )
	    return  "";
    
	return string.substring(0, string.length()-1);
    }
  
  public char getChar() throws IOException, DFifoEmptyException
  {
    return  (char)getByte();
  }

  public byte [] getBytes() throws IOException
  {
    int count = fifo_.count();
    byte [] data = new byte[count];
		
    data = getData( count);
    return data;
  }

  public byte getByte() throws IOException, DFifoEmptyException
  {
    return getData();
  }

  /**
   * Writes four bytes high-order first, the order getInt reads back.
   */
  public void put(int dat) throws IOException
  { 
    byte data[] = new byte[4];
    data[0] = (byte) (dat >>> 24);
    data[1] = (byte) (dat >>> 16);
    data[2] = (byte) (dat >>> 8);
    data[3] = (byte)  dat;
    
		fifo_.put(data);
  }
	
  public void put(String dat) throws IOException
  { 
    // The deprecated getBytes(int, int, byte[], int) keeps only the low eight bits of each char.
    byte data[] = new byte[dat.length()];

    dat.getBytes(0, dat.length(), data, 0);

		fifo_.put(data);
  }

  public void put(byte [] dat) throws IOException
  {
		fifo_.put(dat);
  }

  public void put(byte dat) throws IOException
  {
		fifo_.put(dat);
  }

  public void put(byte [] dat, int offset, int number_of_bytes) throws IOException
  {
		fifo_.put(dat, offset, number_of_bytes);
  }

  public void complete(boolean complete)
  {
    // The flag lives in the fifo, so it follows whichever fifo setFifo installed.
    fifo_.complete(complete);
  }

  public boolean complete()
  {
    return(fifo_.complete());
  }

  public int count()
  {
    return fifo_.count();
  }

  public byte peek(int pos) throws IOException, DFifoEmptyException
  {
    return fifo_.peek( pos);
  }
	
    public String toString()
    {
	
	return new StringBuffer("FIFO:").append(fifo_.toString()).toString();
	
    }
}
