/*
 * Turns a completed HWTP reply packet into results on the high level command.
 * fillUpHighLevelCommand checks the packet for a connection error, parses the HWTP header and
 * reports a server "Error" field. It then reads DescriptionCount descriptions from the body, each
 * filled by parseDescription and appended to the command, with the ContentLength budget shrinking
 * by the bytes each one used. It returns 2 or 8, where 8 marks a connection error, an unparsable
 * header or numbers, or a description that could not be read.
 */
package dino.system.protocol.hwtp.hwtp10;

import dino.datastruct.dict.DMultiValDict;
import dino.datastruct.fifo.DFifoEmptyException;
import dino.net.DDescription;
import dino.system.protocol.DHandlerReturnValueIfc;
import dino.system.protocol.DPacket;
import dino.system.protocol.DTranslateInstance;
import dino.util.DDebug;
import dino.util.DErrorObject;
import dino.util.DStringSortable;

import java.io.IOException;
import java.net.MalformedURLException;

class DDescriptionParser implements DHandlerReturnValueIfc {

   public static int fillUpHighLevelCommand(DTranslateInstance tc) {
      if(DDebug.DEBUG_ON) {
	 DDebug.msg("DDescriptionParser in fillUpHighLevelCommand", 
		    4294967296L, 
		    1099511627776L);
      }
      DPacket lowLevelPacket = tc.returnObject();
      // A connection that could not be made leaves its error in the packet and no data.
      if(lowLevelPacket.error() != null) {
	 tc.highLevelCommand().error(lowLevelPacket.error());
	 return 8;
      }
      // The header stays null if parsing throws, which ends the method with 8 below unless the
      // packet already carries an error.
      DMultiValDict hwtpHeader = null;
      try {
	 hwtpHeader = DHWTPHeader.parseHeader(lowLevelPacket);
	 if(DDebug.DEBUG_ON) {
	    DDebug.msg("HWTP Header was parsed", 
		       4294967296L, 
		       1099511627776L);
	 }
      } catch (IOException e) {
      } catch (DFifoEmptyException e) {
      }
      // A lost connection leaves its error in the packet once the packet is complete.
      if(lowLevelPacket.error() != null) {
	 tc.highLevelCommand().error(lowLevelPacket.error());
	 return 8;
      }
      if(hwtpHeader == null)
	 return 8;
      // Keys are compared as sent, so the server must write "Error" and "ErrorDescription" in this
      // case; the description text becomes an error with code -1.
      if(hwtpHeader.exists(new DStringSortable("Error"))) {
	 String errorString=
	    (String)hwtpHeader.get(new DStringSortable("Error")).first();
	 int errorCode=Integer.parseInt(errorString);
	 String errorDescription=
	    (String)hwtpHeader.get(new DStringSortable("ErrorDescription")).first();
	 DErrorObject msgError=new DErrorObject(-1,errorDescription);
	 tc.highLevelCommand().error(msgError);
	 return 2;
      }
      String hwtpDescriptionCount;
      try {
	 // A missing DescriptionCount counts as zero descriptions.
	 hwtpDescriptionCount = (String)hwtpHeader.get(new DStringSortable("DescriptionCount")).first();
      } catch (NullPointerException e) {
	 hwtpDescriptionCount="0";
      }
      String hwtpContentLength;
      try {
	 hwtpContentLength = (String)hwtpHeader.get(new DStringSortable("ContentLength")).first();
      } catch (NullPointerException e) {
	 // could parse header, but no content length
	 // just drop it
	 return 2;
      }
      int descriptionCount;
      int contentLength;
      try {
	 descriptionCount =Integer.parseInt(hwtpDescriptionCount);
	 contentLength=Integer.parseInt(hwtpContentLength);
      } catch (NumberFormatException e) {
	 return 8;
      }
      
      if(descriptionCount==0) {
	 try {
	    lowLevelPacket.getData(2);	    
	    return 2;
	 } catch (IOException e) {
	    return 8;
	 }
      }
      try {
	 String protocol = 
	    tc.highLevelCommand().description().protocol();
	 String host = 
	    tc.highLevelCommand().description().host();
	 int port = 
	    tc.highLevelCommand().description().port();
	 String file = "";
	 int readBytes;
	 // Each description starts from the command's own protocol, host and port with an empty file,
	 // which parseDescription may then set from Name or GOid; a failure returns 8 but keeps
	 // descriptions already appended.
	 for(int i=0;i<descriptionCount;i++) {
	    DDescription description = new DDescription(protocol,host,port,file);
	    readBytes=parseDescription(lowLevelPacket,description,contentLength);
	    if (readBytes==-1) return 8;
	    contentLength-=readBytes;
	    tc.highLevelCommand().appendRetDescription(description);
	 }
      } catch (MalformedURLException e) {
	 return 8;
      }	 
      return 2;
   }
   
   /**
    * Reads "key=value" lines up to the first empty line, or until maxBytes is used up, storing
    * each as an attribute of destDescription. Returns the bytes consumed, or -1 when there is no
    * budget or reading fails.
    */
   private static int parseDescription(DPacket lowLevelPacket, 
				       DDescription destDescription, 
				       int maxBytes) 
   {
      if(maxBytes <= 0) {
	 return -1;
      }
      int availableBytes=maxBytes;
      try {
	 String keyAndValue = lowLevelPacket.getStringToDelimiter('\n', availableBytes);
	 while(keyAndValue.length()>0 && availableBytes >0) {
	    if(DDebug.DEBUG_ON) {
	       DDebug.msg("DDescriptionParser::parseDescription() keyAndValue: "+keyAndValue, 
			  4294967296L, 
			  1099511627776L);
	    }
	    int posOfEqual=keyAndValue.indexOf('=');
	    // A line without '=', or with it in the first two characters, becomes a key with an empty
	    // value.
	    if(posOfEqual > 1) {
	       String key=keyAndValue.substring(0, posOfEqual);
	       String value=keyAndValue.substring(posOfEqual+1);
	       destDescription.attr(key,value);
	    } else {
	       destDescription.attr(keyAndValue,"");
	    }
	    // reduce available Bytes
	    availableBytes -= keyAndValue.length()+1;
	    if (availableBytes <= 0) {
	       break;
	    }
	    keyAndValue = lowLevelPacket.getStringToDelimiter('\n', availableBytes);
	 }
	 // A Name takes precedence over GOid; e.g. GOid "0xA B" gives file "/0xA_B", which
	 // DFieldsCreater turns back into GOid "0xA B" when the description is sent again.
	 if(destDescription.attr("Name") != null) {
	    String name = (String)destDescription.attr("Name");
	    destDescription.file("/" + name);
	 } else if(destDescription.attr("GOid") != null) {
	    String gOid = (String)destDescription.attr("GOid");
	    
	    // make datafile name like documentname
	    gOid = gOid.replace(' ','_');
	    
	    // make filename: slash + gOid
	    gOid="/" + gOid;
	    destDescription.file(gOid);
	 }
	 // Adds 1 more for the blank line, a lone '\n', that ends a description; e.g. maxBytes 100
	 // with 40 bytes of lines gives 41 bytes read.
	 int readBytes=maxBytes-availableBytes+1;
	 if (readBytes<0) readBytes=maxBytes;
	 return readBytes; 
      } catch (IOException e) {
	 return -1;
      }
   }
}
