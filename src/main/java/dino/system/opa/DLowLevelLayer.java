package dino.system.opa;

import dino.system.protocol.DLowLevelHandlerIfc;
import dino.system.protocol.DProtocolHandshakeState;
import dino.util.DDebug;
import dino.util.DErrorObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

 /**
  * Owns one TCP connection to host_:port_: opens the socket, runs the handler's handshake over it
  * and keeps the state bits in status_.
  */
 class DLowLevelLayer{

   private int port_;

   private String host_;

   int status_;

   private Socket  socket_;

   DataInputStream in_stream_;

   DataOutputStream out_stream_;

   private DLowLevelHandlerIfc low_level_handler_;

   private static final int TCP_PACKET_SIZE = 0x0800;

   private static final int MAXATTEMPTS_OF_CREATE_CONNECTION = 4;

   private DConnectionControlLayer connection_conrtol_layer_;

   /**
    *  set State constants for this class
    */
   static final int CONNECTED        = 0x0001;
   static final int SEND_PENDING     = 0x0002;
   static final int RECEIVE_PENDING  = 0x0004;
   static final int SEND_THREAD_SLEEP= 0x0008;
   static final int COMPLETE         = 0x0010;

   private DLowLevelLayer() {}

   DLowLevelLayer(DConnectionControlLayer conn_conrtl_layer,
                         DLowLevelHandlerIfc low_level_handler,
                         String host, int port){

     connection_conrtol_layer_ = conn_conrtl_layer;
     low_level_handler_       = low_level_handler;

     host_ = host;
     port_ = port;

     if(DDebug.DEBUG_ON)
       DDebug.msg("ConnectionControlLayer created",
             2048L, 1099511627776L );

   }

     /**
      * Returns null on success, or error 2051 once MAXATTEMPTS_OF_CREATE_CONNECTION attempts have
      * all failed. The handshake's own error is never returned; only the attempt count decides.
      */
     DErrorObject connect(){

      // trying to connect a few times to the host
      DErrorObject error = null;
      // The counter rises before each test, so with a limit of 4 there are exactly 4 attempts,
      // with no pause between them.
      for(int tried_to_connect = 0 ; ; ){
         tried_to_connect++;

         // returns an error if failed and null in case of success
        if( (error = createSocket()) == null )
             break;
        else{
         if (tried_to_connect >= MAXATTEMPTS_OF_CREATE_CONNECTION )
          return new DErrorObject(2051);
        }
      }

      // Handshake was  successful
      status_ = CONNECTED | SEND_PENDING | RECEIVE_PENDING ;
      return null;
     }

     /**
      * True once the connection was closed, for example after a reply that ends it.
      */
     boolean closed(){
      return socket_ == null || socket_.isClosed();
     }

     /**
      * Closing is best effort and close failures are ignored. If in_stream_.close() throws,
      * out_stream_ is not closed, but both references are still cleared.
      */
     private void disconnect(){

      // closing socket
      if( socket_ != null ){
        try{ socket_.close(); } catch(java.io.IOException e){}
         socket_ = null;
      }
      // closing streams
      try{
       // The streams are closed without a null check, so this throws NullPointerException if no
       // socket was ever opened.
       in_stream_.close();
       out_stream_.close();
      }catch(java.io.IOException e){}
      in_stream_  = null;
      out_stream_ = null;

      status_ = 0;
     }

     /**
      * A failed open returns 2051 without closing anything. A handshake failure has already
      * disconnected inside handshake().
      */
     private DErrorObject createSocket(){

      // try to create socket, input- and output-stream
      try{
       // The socket constructor blocks until the TCP connect succeeds or fails.
       socket_       = new Socket(host_, port_);
       in_stream_    = new DataInputStream(socket_.getInputStream());
       out_stream_   = new DataOutputStream(socket_.getOutputStream());
      }catch(IOException e){
        return new DErrorObject(2051);
      }

      // sending and eveluating handshake messages
      DErrorObject error = handshake();
      if (error != null ) return error;

      // connection established
      return null;
     }

     /**
     * Runs the handshake steps of the low level handler until it has nothing
     * more to send or receive; disconnects on error.
     */
     private DErrorObject handshake(){

      DProtocolHandshakeState handshakeState = low_level_handler_.handshake();
      DErrorObject error = null;

      // The loop ends once the handler's state has neither bytes to send nor a buffer to fill.
      // Each state object must therefore eventually return two nulls, or the loop never ends.
      while( handshakeState.sendingArray() != null ||
             handshakeState.receivingArray() != null ){

            // Send comes before read within a step, so each request is flushed before its reply is
            // awaited.
            error = handshakeSend(handshakeState.sendingArray());
            if(  error != null ) break;

            error = handshakeRead(handshakeState.receivingArray());
            if ( error != null ) break;

            // The handler's own verdict is checked only after that step's bytes have been
            // exchanged.
            error = handshakeState.handshakeError();
            if(  error != null ) break;

            handshakeState = low_level_handler_.handshake();
      }
      // On any error the connection is torn down here, so the next attempt in connect() opens a
      // new socket.
      if ( error != null ) { disconnect(); return error; }

      return null;
     }

     /**
     *
     * WRITE PROTOCOL MESSAGE
     */
    private DErrorObject handshakeSend(byte[] bytes){

      DErrorObject error;
      // A null array means nothing to send in this step, which counts as success.
      if( bytes != null ){

        // write data to Stream
        try{
          out_stream_.write(bytes);
          out_stream_.flush();
        }catch(IOException e){
          error = new DErrorObject(2052);
          return error;
        }
      }
      return null;
    }
    /**
     *
     * READ PROTOCOL MESSAGE
     */
    private DErrorObject handshakeRead(byte[] bytes){

      DErrorObject error;
      // readFully blocks until the whole array is filled. A peer that closes early raises
      // EOFException, which becomes error 2052.
      if( bytes != null ){

        // read data from Stream
        try{
          in_stream_.readFully(bytes);
        }catch(IOException e){
          error = new DErrorObject(2052);
          return error;
        }
      }
      return null;
    }

}
