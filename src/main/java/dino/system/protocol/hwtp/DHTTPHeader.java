/*
 * Builds and reads the plain HTTP envelope that carries HWTP traffic. createHeader joins a request
 * line and header lines into one string closed by a blank line. parseHeader reads header lines
 * from the response stream into a dictionary keyed by lower-case names, stopping at the blank
 * line.
 */
package dino.system.protocol.hwtp;

import dino.datastruct.dict.DMultiValDict;
import dino.datastruct.fifo.DFifoEmptyException;
import dino.util.DDebug;
import dino.util.DStringSortable;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

public class DHTTPHeader {
   /**
    * Each argument must already end with its own line break; the method adds only the closing
    * "\r\n" that ends the header.
    */
   public static String createHeader(String requestLine, String keepAlive, String userAgent, String cookie, 
				     String contentLength) {
      return new StringBuffer(String.valueOf(requestLine))
	 .append(keepAlive)
	 .append(userAgent)
	 .append(cookie)
	 .append(contentLength)
	 .append('\r').append('\n')
	 .toString();
   }

   public static DMultiValDict parseHeader(DataInputStream fifo) throws IOException, DFifoEmptyException {
      int posOfEqual;
      int length;
      DMultiValDict header=new DMultiValDict();     

      String keyAndValue=fifo.readLine();
      // The server closed the connection before it answered.
      if(keyAndValue==null) throw new EOFException();

      // the header ends with an empty line (only the line break is left)
      while(keyAndValue.length()>2) {
	
	 // Lines without a colon, or with one before the third character, are skipped; e.g.
	 // "Content-Length: 42" gives key "content-length" and value "42" after trimming.
	 posOfEqual=keyAndValue.indexOf(':');

	 if(posOfEqual>1) {
	    String key=keyAndValue.substring(0, posOfEqual);
	    if(DDebug.DEBUG_ON) DDebug.msg("HTTP Key: "+key, 
					   4294967296L, 
					   1099511627776L);
	    length=keyAndValue.length();
	    if(keyAndValue.endsWith("\r\n")) length-=2;
	    
	    if(DDebug.DEBUG_ON) DDebug.msg("HTTP ValueLength: "+length, 
					   4294967296L, 
					   1099511627776L);
	    String value=keyAndValue.substring(posOfEqual+1, length);
	    value=value.trim();

	    if(DDebug.DEBUG_ON) DDebug.msg("HTTP Value: "+value, 
					   4294967296L, 
					   1099511627776L);
	
	    // lowerCases the keys
	    header.put(new DStringSortable(key.toLowerCase()), value);
	 
	 }
	 keyAndValue=fifo.readLine();
	 if(keyAndValue==null) throw new EOFException();
      }

      return header;
   }
}
