package dino.net;

import dino.datastruct.fifo.DByteFifo;
import dino.datastruct.fifo.DFifoEmptyException;
import dino.util.DErrorObject;

import java.io.IOException;

/**
 * This class makes a generic interface to the different kinds
 * of documents provided.  Basically a document contains a stream
 * of bytes, that need to be handled to make the document available
 * for display/use to the user of this installation.
 */

public class DDocument
{
   /**
    * this will contain the data that this document encapsulates
    */
   protected DByteFifo fifo_;

   /**
    * this is are the errors from the reading of this document
    */
   private DErrorObject errorObject_;

   /**
    * we create an empty document with a blocking fifo
    */
   public DDocument()
   {
      // A default document gets an 8192-byte fifo that blocks on both read and write, so a reader
      // waits until a writer supplies data.
      fifo_ = new DByteFifo(8192);
      fifo_.blockingRead(true);
      fifo_.blockingWrite(true);
   }

   /**
    * we create a document from a fifo with the data for this document
    */
   public DDocument(DByteFifo fifo)
   {
      fifo_ = fifo;
   }

   /**
    * return the fifo with the data from this document
    */
   public DByteFifo fifo()
   {
      return fifo_;
   }

   /*
    * Implementation of some basic reading and writing methodes for the fifo
    */

   /**
    * get 1 byte from fifo
    */
   public byte getData() throws IOException, DFifoEmptyException
   {
      return fifo_.get();
   }

   /**
    * get an array of bytes from fifo
    */
   public byte[] getData(int numBytes) throws IOException, DFifoEmptyException
   {
      return fifo_.get(numBytes);
   }

   /**
    * gets an integer from the fifo and returns it. The 4 bytes are read
    * in big-endian order.
    */
   public int getInt() throws IOException, NullPointerException, DFifoEmptyException
   {
      int ret = 0;
      // Exact-read mode is switched on so that get(4) returns all four bytes. It is switched back
      // off afterwards, but is left on if get throws.
      fifo_.readExactly(true);
      byte[] data = new byte[4];
      // read in 4 byte
      data = fifo_.get(4);
      // Masking with 0xff stops sign extension; for example, bytes 00 00 01 FF give 511.
      ret = (char) (data[0] & 0xff);
      ret <<= 8;
      ret = ret | (char) (data[1] & 0xff);
      ret <<= 8;
      ret = ret | (char) (data[2] & 0xff);
      ret <<= 8;
      ret = ret | (char) (data[3] & 0xff);
      fifo_.readExactly(false);
      return ret;
   }

   /**
    * the fifo contains the string with a line delimiter at the end, that is of no
    * use for us, so we have to chop that off
    */
   public String chop(String string)
   {
      // -1, weil am Ende ein new_line ist
      return string.substring(0, string.length() - 1);
   }

   /**
    * get strings from the fifo until the fifo is complete and
    * return them concatenated
    */
   public String getStringToEndOfFifo() throws IOException, DFifoEmptyException
   {
      // The first getString runs even when the fifo is already complete. Further reads stop once
      // complete() reports true.
      StringBuffer sb = new StringBuffer(getString());
      while(!fifo_.complete())
      {
         sb.append(getString());
      }
      return sb.toString();
   }

   /**
    * just get all bytes currently in the fifo as a string.
    */
   public String getString() throws IOException, DFifoEmptyException
   {
      String string;
      byte[] data;
      int count;

      // number of bytes currently in the fifo:
      count = fifo_.count();
      data = new byte[count];
      data = fifo_.get(count);
      // The bytes are decoded with the platform default charset, the same one put(String) uses to
      // encode.
      string = new String(data, 0, count);
      return string;
   }

   public byte[] getBytes() throws IOException, DFifoEmptyException
   {
      byte[] data;
      int count;

      // number of bytes currently in the fifo:
      count = fifo_.count();
      data = new byte[count];
      data = fifo_.get(count);
      return data;
   }

   /**
    * get a byte from the fifo
    */
   public byte getByte() throws IOException, DFifoEmptyException
   {
      return fifo_.get();
   }


   public void put(int dat) throws IOException
   {
      byte[] data = new byte[4];

      // store the int in 4 bytes, big-endian
      data[0] = (byte) (dat>>>24);
      data[1] = (byte) (dat>>>16);
      data[2] = (byte) (dat>>> 8);
      data[3] = (byte) dat;
      fifo_.put(data);
   }

   public void put(String dat) throws IOException
   {
      byte[] data = dat.getBytes();

      // put string to fifo-packet
      fifo_.put(data);
   }

   public void put(byte[] dat) throws IOException
   {
      fifo_.put(dat);
   }

   public void put(byte dat) throws IOException
   {
      fifo_.put(dat);
   }

   /**
    * if this is set, the fifo has all data in it and the end of the document
    * has been reached.
    */
   public void complete(boolean complete)
   {
      fifo_.complete(complete);
   }


   /**
    * this is are the errors from the reading of this document
    */
   public DErrorObject error()
   {
      return errorObject_;
   }


   /**
    * this is are the errors from the reading of this document
    */
   public void error(DErrorObject error)
   {
      errorObject_ = error;
   }

   /**
    * a document has no string form; always returns null
    */
   public String toString()
   {
      return null;
   }

   /**
    * if this is set, the fifo has all data in it and the end of the document
    * has been reached.
    */
   public boolean complete()
   {
      return fifo_.complete();
   }

}
