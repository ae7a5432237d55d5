/*
 * A slider whose background thread moves the thumb to the player's current position, in tenths of
 * a second, four times a second until stopped.
 */
package dino.app.video;

import dino.gui.firstgen.DGuiStandardSlider;

public class DVideoSlider extends DGuiStandardSlider implements Runnable
{
    DVideoPlayer player_;
    Thread updater_;

    DVideoSlider(int gui_id, int orientation, DVideoPlayer player)
    {
	super(gui_id,orientation,player);      
	player_ = player;
    }
    
    public void start()
    {
	// start does nothing while a thread exists; stop clears updater_, so a later start spawns a
	// fresh thread.
	if (updater_ == null)
	{
	    updater_ = new Thread(this);
	    updater_.start();
	}
    }
    
    public void stop()
    {
      if ( updater_ != null ) {
	// The loop never ends on its own, so the thread must be interrupted from outside.
	updater_.interrupt();
	updater_ = null;
      }
       
    }
    
    public void run()
    {
      while( !Thread.currentThread().isInterrupted() )
      {
	// An interrupt during sleep ends run at once; one arriving elsewhere is caught by the loop
	// test.
	setSliderAbsolute((int)(player_.getMediaTime()/DVideoPlayer.DIVIDER));
	try
	{
	  Thread.sleep( 250 );
	}
	catch( InterruptedException e )
	{
	  return;
	}       
      }
    }
}
