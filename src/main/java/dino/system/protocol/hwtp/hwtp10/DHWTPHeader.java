/*
 * Writes and reads the HWTP header that travels inside the HTTP body. createHeader writes an
 * action line, a ContentLength line and a "\r\n" blank line, then the fields as "key=value" lines.
 * parseHeader reads "key:value" lines from the reply up to the first empty line.
 */
package dino.system.protocol.hwtp.hwtp10;

import dino.datastruct.dict.DMultiValDict;
import dino.datastruct.dict.DMultiValDictEntry;
import dino.datastruct.fifo.DFifoEmptyException;
import dino.system.protocol.DReceiveFifo;
import dino.util.DDebug;
import dino.util.DStringSortable;

import java.io.IOException;

public class DHWTPHeader {
   private static final String ACTION_LINE="action";
   // delimeter Key=Value
   private static final String FIELDS_DELIMETER="=";

   /**
    * e.g. action "Delete" with field GOid "0xA" gives
    * "action:Delete\nContentLength:9\n\r\nGOid=0xA\n", the length counting the 9 chars of the
    * field lines.
    */
   public static String createHeader(String action, DMultiValDict fields) {
      StringBuffer fieldsBuffer=new StringBuffer();

      // Every value of a key gives its own line, so a key with two values is written twice.
      for(DMultiValDictEntry key=fields.first(); key!=null; key=fields.next(key.key_)) {
	 int max=key.values_.count();
	 String k=key.key_.toString();
	 int count=0;
	 Object[] data = key.values_.getAllData();
	 while(count<max) {
	    String value=(String)(data[count++]);
	    fieldsBuffer.append(new StringBuffer(k)
		      .append(FIELDS_DELIMETER)
		      .append(value)
		      .append('\n')
		      .toString());
	 }
      }
      // the field-Buffer will be send also for empty requests
      String fieldString = new String(fieldsBuffer);

      // first line
      String actionString=new StringBuffer(ACTION_LINE).append(':').append(action).append('\n').toString();

      // empty line delimeter
      String header=new StringBuffer(actionString)
	 .append("ContentLength:")
	 .append(fieldString.length())
	 .append('\n').append('\r').append('\n')
	 .append(fieldString)
	 .toString();

      return header;
   }

   public static DMultiValDict parseHeader(DReceiveFifo fifo) throws IOException, DFifoEmptyException {
      DMultiValDict header=new DMultiValDict();

      // get all key-value pairs from this packet
      String keyAndValue=fifo.getStringToDelimiter("\r\n");
      if(DDebug.DEBUG_ON) {
	 DDebug.msg("DHWTPHeader::parseHeader() keyAndValue: "+keyAndValue, 
		    4294967296L, 
		    1099511627776L);
      }

      // Keys are kept as sent, unlike the HTTP header parser, and values are not trimmed; lines
      // with no ':' or with a key shorter than two chars are skipped.
      while(keyAndValue.length()>0) {
	 int posOfEqual=keyAndValue.indexOf(':');
	 if(posOfEqual > 1) {
	    String key=keyAndValue.substring(0, posOfEqual);
	    String value=keyAndValue.substring(posOfEqual+1);
	    header.put(new DStringSortable(key),value);
	 }
	 keyAndValue=fifo.getStringToDelimiter("\r\n");
	 if(DDebug.DEBUG_ON) {
	    DDebug.msg("DHWTPHeader::parseHeader() keyAndValue: "+keyAndValue, 
		       4294967296L, 
		       1099511627776L);
	 }
      }
      return header;
   }
}
