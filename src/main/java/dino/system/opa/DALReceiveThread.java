/*
 * Runs the receive side of DAbstractionLayer on its own thread. add puts translate containers into
 * a FIFO that holds 64 entries, and each get takes the oldest one and passes it to
 * DAbstractionLayer.receive. DFifoThread.run calls get in a loop.
 */
package dino.system.opa;

import dino.datastruct.fifo.DObjectFifo;
import dino.system.protocol.DTranslateInstance;
import dino.util.DDebug;

import java.io.IOException;

class DALReceiveThread extends DFifoThread 
{

  static final int D_OBJECT_SIZE = 64;

  private DAbstractionLayer abstraction_layer_;

  protected DObjectFifo queue_;

  DALReceiveThread( DAbstractionLayer abstraction_layer )
  {
    abstraction_layer_ = abstraction_layer;

    queue_ = new DObjectFifo( D_OBJECT_SIZE );
    // Blocking on both ends makes get wait for work and makes add wait while the FIFO is full.
    queue_.blockingRead( true );
    queue_.blockingWrite( true );

  }

  void get() throws IOException
  {
    if( DDebug.DEBUG_ON ) 
      DDebug.msg( "ALReceiveQueue Thred running", 2048L, 64L );

    DTranslateInstance translate_container = (DTranslateInstance) queue_.get();

    abstraction_layer_.receive( translate_container );
  }

  void add( DTranslateInstance container  )
  {
    try {
      queue_.put( container );
    } catch( IOException e ) {
    }
  }

}
