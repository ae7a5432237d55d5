/*
 * Base for the FIFO workers: run calls the subclass's get forever, and an IOException only skips
 * ahead to the next call.
 */
package dino.system.opa;

import dino.lang.DThread;
import dino.util.DDebug;

import java.io.IOException;

abstract class DFifoThread implements Runnable
{

  private DThread thread_;

  public void run()
  {
    while( true )
    {
      if( DDebug.DEBUG_ON )
        DDebug.msg( "Fifo Thread running", 2048L, 64L );

      try
      {
        get();
      } catch( IOException e ) {
      }

    }
  }

  abstract void get() throws IOException;

  void start()
  {
    // Repeated start calls keep a single thread; stop clears it so that a later start creates a
    // new one.
    if( thread_ == null )
    {
      thread_ = new DThread( this, "DFifoThread" );
      thread_.start();
    }
  }

  void stop()
  {
    if( thread_ != null )
    {
      thread_.stop();
      thread_ = null;
    }
  }

}
