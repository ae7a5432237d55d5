package dino.system.opa;

import dino.datastruct.fifo.DObjectFifo;
import dino.util.DDebug;

import java.io.IOException;

/**
 * Worker that sends queued packets through the connection control layer on its own thread.
 */
class DCCLSendThread extends DFifoThread 
{

  static final int D_OBJECT_SIZE = 64;

  private DConnectionControlLayer connection_control_layer_;

  protected DObjectFifo queue_;

  DCCLSendThread( DConnectionControlLayer connection_control_layer )
  {
    connection_control_layer_ = connection_control_layer;

    queue_ = new DObjectFifo( D_OBJECT_SIZE );
    queue_.blockingRead( true );
    queue_.blockingWrite( true );

  }

  void get() throws IOException
  {
    if( DDebug.DEBUG_ON ) 
      DDebug.msg( "CCLSendThread running", 2048L, 64L );

    DPacketInstance packet = (DPacketInstance) queue_.get();

    // Resets the receive packet status to 0 before sending, so a status of 1 from an earlier
    // failed connect does not carry over.
    packet.receivePacket().status( 0 );

    connection_control_layer_.send( packet );
  }

  /**
   * Blocks while the 64-slot queue is full; an IOException drops the packet silently.
   */
  void add( DPacketInstance packet  )
  {
    try {
      queue_.put( packet );
    } catch( IOException e ) {
    }
  }

}
