package dino.system.protocol.http;

import dino.datastruct.buffer.DObjectBuffer;
import dino.datastruct.dict.DMultiValDict;
import dino.datastruct.fifo.DByteFifo;
import dino.datastruct.fifo.DFifoEmptyException;
import dino.system.protocol.DPacket;
import dino.system.protocol.DProtocolHandshakeState;
import dino.system.protocol.DSynchronousLowLevelHandler;
import dino.system.protocol.hwtp.DHTTPHeader;
import dino.util.DDebug;
import dino.util.DErrorObject;
import dino.util.DStringSortable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class represents the low level protocol handler for HTTP
 */

public class DLowLevelProtocolHandler extends DSynchronousLowLevelHandler {
  private final String METHOD = "GET";
  private final String VERSION = "HTTP/1.0\n";
  private final String KEEP_ALIVE = "Connection: Keep-Alive\n";
  private final String USER_AGENT = "user-agent: Dino/1.0\n";
  /**
   * Sent as the last header line of each request; replaced once the server sets a cookie.
   */
  private String cookie_ = "set-cookie:\n";

  public static final String SESSIONKEY = "dino.system.protocol.sessionkey";
    private boolean gotCookie_ = false;

  /**
   * the size of the data buffer
   */

  private static final int FIFO_SIZE = 8192;

  /**
   * the default port 
   */

  private static final int HTTP_DEFAULT_PORT = 80;

  /**
   * stores the state of the handshake
   */

  private DProtocolHandshakeState state_;

  /**
   * stores a http header
   */

  private DHTTPHeader header_;

  /**
   * whether the server keeps the connection alive
   */
  private boolean keepAlive_ = false;

  /** 
   * for sync. with higher instance
   */
    private Object callback_;

  /**
   * creates a new DLowLevelProtocolHandler
   */

  public DLowLevelProtocolHandler() {
    state_ = new DProtocolHandshakeState();
  }

  public DProtocolHandshakeState handshake() {
      return state_;
  }

  public DErrorObject handshakeError() {
    return null;
  }

  /**
   * creates the receive fifo used by this handler
   *
   */

  public DByteFifo createReceiveFifo() {
    DByteFifo fifo = new DByteFifo(FIFO_SIZE);
    // Both ends block, so reader and writer wait for each other instead of failing on an empty or
    // full fifo.
    fifo.blockingRead(true);
    fifo.blockingWrite(true);
    return fifo;
  }
  
  /**
   * creates the send fifo used by this handler
   *
   */
    
  public DByteFifo createSendFifo() {
    DByteFifo fifo = new DByteFifo(FIFO_SIZE);
    fifo.blockingRead(true);
    fifo.blockingWrite(true);
    return fifo;
  }

  /**
   * creates the packet that takes the received data
   * @param send_packet the send packet
   */
    
  public DPacket receivePacket(DPacket send_packet) {
    DPacket receivePacket = new DPacket();
    receivePacket.newData(FIFO_SIZE);
    return receivePacket;
  }

  /**
   * fills up the out fifo of the microprotocol
   * takes the callback object and the request from the packet,
   * and writes the request in the fifo
   *
   * @param sendPacket the send packet
   * @param fifo the fifo where the data will go
   */

  public void fillUpOutData(DPacket sendPacket, DataOutputStream fifo) {
      // The packet must hold the callback object first and the request path second, in the order
      // DHttpCommandGet adds them.
      callback_ = sendPacket.nextObject();
      Object object =  sendPacket.nextObject();
      try {
          String httpRequest = (String) object; 
          String request;
          // Yields e.g. "GET /index.html HTTP/1.0\n...cookie line\r\n"; the final "\r\n" ends the
          // header block.
          request = new StringBuffer(METHOD).append(' ').append(httpRequest).append(' ').append(VERSION).append(KEEP_ALIVE).append(USER_AGENT).append(cookie_).append("\r\n").toString();
          if (DDebug.DEBUG_ON) 
              DDebug.msg(new StringBuffer("HTTP LLH sending Sting: ").append(request).toString(), 1073741824L, 1099511627776L);
          byte[] array = new byte[request.length()];
          // This getBytes form keeps only the low byte of each char, so the request must be plain
          // ASCII.
          request.getBytes(0, request.length(), array,0);
          fifo.write(array);
      } catch (IOException e) {
          if (DDebug.DEBUG_ON)
              DDebug.msg(new StringBuffer("HTTP LLH Exception in fillUpInData: ").append(e).toString(), 2048L, 64L);  
      } 
  }

  /**
   * fills up the in data of the microprotocol
   * takes and reads the data from the fifo,
   * parse it into a HTTPHeader
   * and put it into the packet
   *
   * @param receiveFifo the receive fifo
   * @param receivePacket the packet
   */

  public void fillUpInData(DataInputStream receiveFifo, DPacket receivePacket) {
      if (DDebug.DEBUG_ON)
          DDebug.msg("in fillUpInData of LLH",
                    1073741824L, 1099511627776L);
      try {
          DMultiValDict httpHeader = dino.system.protocol.hwtp.DHTTPHeader.parseHeader(receiveFifo);

          receivePacket.newObjects(1);
          receivePacket.addObject(httpHeader);
          // The waiting high level handler is released as soon as the header is in the packet,
          // before the body is read, so it can start on the fifo.
          synchronized(callback_) {
              callback_.notify();
          } 
          //only the first time
          DObjectBuffer connectionBuf, httpContentLengthBuf, cookieBuf;
          String httpContentLength;
          // Once keep-alive has been seen it stays set; a missing header lands in the empty
          // NullPointerException catch.
          if (keepAlive_ == false) {
              try {
                  connectionBuf = httpHeader.get(new DStringSortable("connection"));
                  String connection = (String) connectionBuf.current(0);
                  if (connection.equalsIgnoreCase("Keep-Alive"))
                      keepAlive_ = true;
              } catch (NullPointerException e) { 
              }
          }
          try {
              cookieBuf = httpHeader.get(new DStringSortable("set-cookie"));
              String cookieString = (String) cookieBuf.current(0);
              if (cookieString!=null) {
                  int seperator = cookieString.indexOf((int) ';');
                  // Only the name=value part before the first ';' is sent back; attributes such as
                  // path are dropped.
                  if (seperator>0) 
                      cookieString = cookieString.substring(0,seperator);
                  cookie_ = new StringBuffer("cookie:").append(cookieString).append('\n').toString();
                  if (DDebug.DEBUG_ON)
                      DDebug.msg (new StringBuffer("found the Cookie: ").append(cookie_).toString(),
                                  1073741824L, 1099511627776L);
                  gotCookie_ = true;
              }
          } catch (NullPointerException e){
          }
          try {
              httpContentLengthBuf = httpHeader.get(new DStringSortable("content-length"));
              httpContentLength = (String) httpContentLengthBuf.current(0);
              if (DDebug.DEBUG_ON)
                  DDebug.msg(new StringBuffer("found HTTP content Length: ").append(httpContentLength).toString(),
                             1073741824L, 1099511627776L); 
              long contentLength = Long.parseLong(httpContentLength);
              int read;
              byte [] array = new byte[FIFO_SIZE];

              // Full buffers are read while at least FIFO_SIZE bytes remain; e.g. 20000 bytes read
              // as 8192, 8192, then 3616 in the second loop.
              while (contentLength >= FIFO_SIZE) {
                  read = receiveFifo.read(array,0,FIFO_SIZE);
                  if (read < 0)
                      break;
                  try {
                      receivePacket.put(array,0,read);
                  } catch (Exception ex) {
                      System.err.println(new StringBuffer("IOEXC: ").append(ex).toString());
                  }
                  contentLength -= read;
              }
              while (contentLength > 0 && contentLength < FIFO_SIZE) {
                  // The cast is safe because the loop condition keeps contentLength below
                  // FIFO_SIZE.
                  read = receiveFifo.read(array, 0, (int) contentLength);
                  // A negative read means the stream ended early; the packet is marked complete
                  // with fewer bytes and status 1.
                  if (read < 0)
                      break;
                  receivePacket.put(array, 0, read);
                  contentLength -= read;
              }
              receivePacket.complete(true);
              if (contentLength > 0)
                  receivePacket.status(1);
              // An HTTP/1.0 server closes the connection after the reply: close our end too, so
              // that the next request opens a new one.
              if (!keepAlive_)
                  receiveFifo.close();
              return;
          } catch (NullPointerException e) {
              // Without a content-length header the body is read until the stream ends.
              int read;
              byte [] array = new byte[FIFO_SIZE];
              while ((read = receiveFifo.read(array, 0, FIFO_SIZE)) >= 0)
                  receivePacket.put(array, 0, read);
              receivePacket.complete(true);
              if (!keepAlive_)
                  receiveFifo.close();
          }
      } catch (IOException e) {
          // Read and parse failures mark the packet complete with status 1 so the receiver does
          // not wait for more data.
          receivePacket.complete(true);
          receivePacket.status(1);
      } catch (DFifoEmptyException e) {
          receivePacket.complete(true);
          receivePacket.status(1);
      } catch (NumberFormatException e) {
          receivePacket.complete(true);
          receivePacket.status(1);
      }
      synchronized(callback_) {
          callback_.notify();
      }
  }

  /**
   * this protocol is connection oriented
   */

  public boolean isConnectionOriented() {
    return true;
  }


  /**
   * only one connection handles this protocol
   */

  public int maxParalellConnections() {
    return 1;
  }

  /**
   * the default port 
   */
    
  public int defaultPort() {
    return HTTP_DEFAULT_PORT;
  }

};
