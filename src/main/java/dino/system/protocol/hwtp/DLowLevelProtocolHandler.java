/*
 * Moves HWTP requests and replies over a single HTTP/1.0 connection. fillUpOutData wraps the HWTP
 * string taken from the outgoing packet in a POST request with keep-alive, user agent, cookie and
 * content-length lines. fillUpInData parses the HTTP reply header, tracks keep-alive and the
 * server's cookie, then copies exactly content-length body bytes into the receive packet. The
 * cookie is state shared between the two: the session key property or the last set-cookie reply
 * decides what the next request sends.
 */
package dino.system.protocol.hwtp;

import dino.datastruct.buffer.DObjectBuffer;
import dino.datastruct.dict.DMultiValDict;
import dino.datastruct.fifo.DByteFifo;
import dino.datastruct.fifo.DFifoEmptyException;
import dino.system.protocol.DPacket;
import dino.system.protocol.DProtocolHandshakeState;
import dino.system.protocol.DSynchronousLowLevelHandler;
import dino.util.DDebug;
import dino.util.DErrorObject;
import dino.util.DProperties;
import dino.util.DStringSortable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DLowLevelProtocolHandler extends DSynchronousLowLevelHandler {
   
   private final String METHOD="POST";
   private String serverURL_="/cgi-bin/HWTP";
   private final String VERSION="HTTP/1.0\n";
   private final String KEEP_ALIVE="Connection: Keep-Alive\n";
   private final String USER_AGENT="user-agent: Dino/1.0\n";

   /**
    * Sent as is until a session key property or a set-cookie reply replaces it with a "cookie:"
    * line.
    */
   private String cookie_="set-cookie:\n"; 

   public static final String SESSIONKEY="dino.system.protocol.sessionkey";

   private boolean gotCookie_=false;

   /**
    * Built once when the object is made, so it reads "POST /cgi-bin/HWTP HTTP/1.0\n" and does not
    * follow later changes to serverURL_.
    */
   private String requestLine_=new StringBuffer(METHOD).append(' ').append(serverURL_).append(' ').append(VERSION).toString();

   private static final int FIFO_SIZE=8192;
   private static final int HWTP_DEFAULT_PORT=80;

   private DProtocolHandshakeState state_;
   /**
    * Set once a reply carries "Connection: Keep-Alive"; nothing here resets it, so later replies
    * are not checked again.
    */
   private boolean keepAlive_=false;

   /**
    * Static, so the session key lookup reads one properties object shared by every handler
    * instance.
    */
   private static DProperties properties_ = new DProperties();

   public DLowLevelProtocolHandler() {
      state_ = new DProtocolHandshakeState();
   }

   public DProtocolHandshakeState handshake() {
      return state_;
   }

   public DErrorObject handshakeError() {
      return null;
   }
   
   public DByteFifo createReceiveFifo() {
      DByteFifo fifo=new DByteFifo(FIFO_SIZE);
      fifo.blockingRead(true);
      fifo.blockingWrite(true);
      return fifo;
   }
   
   public DByteFifo createSendFifo() {
      DByteFifo fifo=new DByteFifo(FIFO_SIZE);
      fifo.blockingRead(true);
      fifo.blockingWrite(true);
      return fifo;
   }

   public DPacket receivePacket(DPacket send_packet) {
      DPacket receivePacket;

      receivePacket=new DPacket();
      receivePacket.newData(FIFO_SIZE);
      return receivePacket;
   }

   public void fillUpOutData(DPacket sendPacket, DataOutputStream fifo) {
      // get data
      Object object=sendPacket.nextObject();
      
      // write data package into fifo
      try {
	 // HWTP package
	 String hwtpRequest=(String)object;

	 // make header 
	 // and write in fifo

	 String contentLength=new StringBuffer("content-length:").append(hwtpRequest.length()).append('\n').toString();

	 String globalCookie = properties_.getProperty(SESSIONKEY);
	 // a session key starting with "%%" is not used as cookie
	 if (globalCookie!=null && !globalCookie.startsWith("%%")) 
	    cookie_ = new StringBuffer("cookie:").append(globalCookie).append('\n').toString();

	 
	 String httpHeader=DHTTPHeader.createHeader(requestLine_, KEEP_ALIVE, USER_AGENT, cookie_, contentLength);

	 String request=new StringBuffer(httpHeader).append(hwtpRequest).toString();

	 byte[] array=new byte[request.length()];
	 // This getBytes form copies only the low eight bits of each char, one byte per char.
	 request.getBytes(0, request.length(), array, 0);
	 
	 fifo.write(array);
      } catch (IOException ex) {
      }
      
   }

   public void fillUpInData(DataInputStream receiveFifo, DPacket receivePacket) { 
      
      if(DDebug.DEBUG_ON) 
	 DDebug.msg("in fillUpInData of LLH", 
		    4294967296L, 
		    1099511627776L);
      
      // the parsed http-Header is the first object of the packet
      DMultiValDict httpHeader=null;
      try {
	 httpHeader=DHTTPHeader.parseHeader(receiveFifo);
	   receivePacket.newObjects(1);
	   receivePacket.addObject(httpHeader);

	   // A missing Connection header makes connectionBuf null, and the NullPointerException is
	   // swallowed, leaving keepAlive_ unchanged.
	   if(keepAlive_==false) {
	      try {
		 DObjectBuffer connectionBuf=(DObjectBuffer)httpHeader.get(new DStringSortable("connection"));
		 String connection=(String)connectionBuf.current(0);
		 if(connection.equalsIgnoreCase("Keep-Alive")) keepAlive_=true;
	      } catch (NullPointerException exc) {
	      }
	   }
	   
	   try {
	      DObjectBuffer cookieBuf=(DObjectBuffer)httpHeader.get(new DStringSortable("set-cookie"));
	      String cookieString=(String)cookieBuf.current(0);
	      
	      if (cookieString!=null) {
		 // Only the name=value part before the first ';' is kept; e.g. "SID=abc; path=/" becomes
		 // "cookie:SID=abc\n" for the next request.
		 int seperator=cookieString.indexOf(';');
		 if (seperator>0) cookieString=cookieString.substring(0, seperator);
		 cookie_=new StringBuffer("cookie:").append(cookieString).append('\n').toString();
		 if(DDebug.DEBUG_ON) 
		    DDebug.msg("found the Cookie", 
			       4294967296L, 
			       1099511627776L);
		 gotCookie_=true;
	      }
	   } catch (NullPointerException exc) {
	   }
   
	   // Without a content-length header the packet is left incomplete, and a value that is not a
	   // number ends in the NumberFormatException branch below.
	   try{
	      DObjectBuffer httpContentLengthBuf=(DObjectBuffer)httpHeader.get(new DStringSortable("content-length"));
	      String httpContentLength=(String)httpContentLengthBuf.current(0);

	      if(DDebug.DEBUG_ON) 
		 DDebug.msg("found HTTP content Length: "+httpContentLength, 
			    4294967296L, 
			    1099511627776L);
	      long contentLength=Long.parseLong(httpContentLength);
	      byte[] array=new byte[FIFO_SIZE];
	   
	      
	      // put every byte through
	      // work in more than one packet
	      int read;
	      // Reads may return fewer bytes than asked, so both loops subtract the real count; e.g.
	      // content-length 10000 reads up to 8192 here and leaves at least 1808 for the second
	      // loop.
	      while(contentLength>=FIFO_SIZE) {
		 read=receiveFifo.read(array, 0, FIFO_SIZE);
		 if(read<0) throw new IOException("connection closed before end of content");
		 try {
		    receivePacket.put(array, 0, read);
		 } catch (Exception ex) {
		    System.err.println("IOEXC: " + ex);
		 }
		 contentLength-=read;
	      }
	   
	      while(contentLength>0) {
		 // contentLength is below FIFO_SIZE here, so the cast to int cannot overflow.
		 read=receiveFifo.read(array, 0, (int)contentLength);
		 if(read<0) throw new IOException("connection closed before end of content");
		 receivePacket.put(array, 0, read);
		 contentLength-=read;
	      }
	 
	      receivePacket.complete(true);
	   } catch (NullPointerException exc) {
	      // drop packet silently
	   }
	   
	} catch (IOException ex) {
	     // Marks the packet complete with error 2052 and status 1, so no further content is
	     // expected from it.
	     receivePacket.error(new DErrorObject(2052));
	     receivePacket.complete(true);
	     receivePacket.status(1);
	     // The connection is gone: closing our end makes the next request open a new one.
	     try {
		receiveFifo.close();
	     } catch (IOException exc) {
	     }
	   }
	catch (DFifoEmptyException ex) {
	     receivePacket.complete(true);
	     receivePacket.status(1);
	   }
	catch (NumberFormatException ex)  {
	     receivePacket.complete(true);
	     receivePacket.status(1);
	}
   }


   public boolean isConnectionOriented() {
      return true;
   }

   public int maxParalellConnections() {
      return 1;
   }
   
   public int defaultPort() {
      return HWTP_DEFAULT_PORT;
   }
}
