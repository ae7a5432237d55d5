/*
 * Runs the send side of DAbstractionLayer on its own thread. add queues translate containers in a
 * FIFO that holds 64 entries, and each looped get takes the oldest one and passes it to
 * DAbstractionLayer.send.
 */
package dino.system.opa;

import dino.datastruct.fifo.DObjectFifo;
import dino.system.protocol.DTranslateInstance;
import dino.util.DDebug;

import java.io.IOException;

class DALSendThread extends DFifoThread 
{

  static final int D_OBJECT_SIZE = 64;

  private DAbstractionLayer abstraction_layer_;

  protected DObjectFifo queue_;

  DALSendThread( DAbstractionLayer abstraction_layer )
  {
    abstraction_layer_ = abstraction_layer;

    queue_ = new DObjectFifo( D_OBJECT_SIZE );
    // With blocking reads and writes, the worker sleeps while the queue is empty and add waits
    // while it is full.
    queue_.blockingRead( true );
    queue_.blockingWrite( true );

  }

  void get() throws IOException
  {
    if( DDebug.DEBUG_ON ) 
      DDebug.msg( "ALSendQueue Thred running", 2048L, 64L );

    DTranslateInstance translate_container = (DTranslateInstance) queue_.get();

    abstraction_layer_.send( translate_container );
  }

  void add( DTranslateInstance container  )
  {
    try {
      queue_.put( container );
    } catch( IOException e ) {
    }
  }

}
