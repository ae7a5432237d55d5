/*
 * Wraps a Java Media Framework Player in a glyph that places an AWT panel showing the video over
 * the glyph's area, with control glyphs and a position slider laid out beneath it. The constructor
 * starts realizing the player asynchronously; controllerUpdate then adds the visual component,
 * reads the gain control, and builds the slider and duration label. addedToContainer, which may
 * run before or after realization, adds whichever controls exist and attaches the panel to the
 * nearest non-glyph AWT container. The shared added_to_container_ flag and synchronization ensure
 * the slider and label get added by one of the two. action maps clicks on control glyphs to player
 * calls, and removedFromContainer stops and releases everything.
 */
package dino.app.video;

import dino.event.DComponent;
import dino.event.DEvent;
import dino.glyph.DGlyph;
import dino.glyph.DGlyphContainer;
import dino.glyph.graphics.DGraphicsHelpers;
import dino.gui.DGuiObject;
import dino.gui.DGuiText;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Point;
import javax.media.CachingControl;
import javax.media.CachingControlEvent;
import javax.media.ControllerErrorEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.GainControl;
import javax.media.Manager;
import javax.media.NoPlayerException;
import javax.media.Player;
import javax.media.RealizeCompleteEvent;
import javax.media.Time;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class DVideoPlayer extends DGuiObject implements ControllerListener
{  
    /**
     * Nanoseconds per tenth of a second: media times are divided by it to get the tenths used by
     * the slider and the duration label, and slider positions are multiplied back by it.
     */
    final static long DIVIDER = 100000000L;
   // Java Media stuff
   Player player_;
   Component visualComponent_;
   Component progressBar_;
   Container m_container_;
   GainControl gain_control_;
   float gain_in_db_;
   /**
    * started_ tracks whether playback was last started through this object, not the player's own
    * state.
    */
   boolean realize_complete_,started_;

   // DINO Stuff
   boolean added_to_container_ = false;
   DGuiObject to_begin_,pause_, play_, to_end_, audio_, vol_up_, vol_dn_, video_length_;
   DVideoSlider slider_bar_;

   /**
    * Any failure creating the URL or the player prints a message and returns early with player_
    * left null, which start and stop check for; realize runs asynchronously and reports back
    * through controllerUpdate.
    */
   public DVideoPlayer(String mediaFile, int gui_id, DComponent action_receiver) 
   {
      super(gui_id);
      m_container_ = new Panel();  
      URL mediaURL = null;
      realize_complete_ = false;
      started_ = false;

      m_container_.setLayout( new BorderLayout());
    
      try
      {
          mediaURL = new URL(mediaFile);
          player_ = Manager.createPlayer(mediaURL);
          player_.addControllerListener(this);
          player_.realize();
      }
      catch (MalformedURLException e) 
      { 
          System.out.println("Invalid media file URL!");
          return;
      }
      catch (NoPlayerException e) 
      {         
          System.out.println("Unable to find a player for " + mediaURL);
          return;
      }
      catch (NullPointerException e) 
      {         
	  System.out.println("Could not create player for " + mediaURL);
          return;
      }
      catch (IOException e) 
      {         
	  System.out.println("Could not create player for " + mediaURL);
          return;
      }
      System.out.println("Done constructing player");
   }

   /**
    * Only stores the control glyphs; it must run before addedToContainer for them to be placed,
    * and action matches clicks against them by identity.
    */
   public void initControls(DGuiObject to_begin, DGuiObject pause,
			DGuiObject play, DGuiObject to_end, DGuiObject audio, DGuiObject vol_dn, DGuiObject vol_up)
   {
     to_begin_ = to_begin;
     pause_ = pause;
     play_ = play;
     to_end_ = to_end;
     audio_ = audio;
     vol_dn_ = vol_dn;
     vol_up_ = vol_up;
   }


   public void controllerUpdate( ControllerEvent event ) 
   {
      // Called when a ControllerEvent is posted.
      if (event instanceof RealizeCompleteEvent) 
      {         
	    // Once the player has been realized, get its visual 
	    // component and add it to the container.
	    if ((visualComponent_ = player_.getVisualComponent()) != null)
	    {
		m_container_.add("Center", visualComponent_);
	    }
	  
	    gain_control_ = player_.getGainControl();
	  
	    // A clip without sound has no gain control.
	    if (gain_control_ != null)
	      gain_in_db_ = gain_control_.getDB();
	    
	    paint();

	    slider_bar_ = new DVideoSlider(0, 0, this);
	    // Slider units are tenths of a second: a 12.3 second clip is 123 tenths, so the page size
	    // is 123/20 = 6 and the span runs from 0 to 129, the length plus one page.
	    slider_bar_.pageSize((int)(player_.getDuration().getNanoseconds()/DIVIDER/20));	    
	    slider_bar_.span(0, (int)(player_.getDuration().getNanoseconds()/DIVIDER) + slider_bar_.pageSize());
	    slider_bar_.setSliderAbsolute(0);
	    slider_bar_.start();

	    long duration = player_.getDuration().getNanoseconds();
	    // Builds seconds with one decimal from the tenths count: for 123 tenths the last digit '3'
	    // follows 123/10 = 12, giving 12.3.
	    String media_duration = new String(String.valueOf(duration/DIVIDER));
	    char tmp_chr = media_duration.charAt(media_duration.length()-1);
	    media_duration = "  Dauer des Videos:          " + String.valueOf(duration/100000000/10) + "." +
		tmp_chr + " Sekunden";
	    
	    video_length_ = new DGuiText(media_duration, new java.awt.Font("DIALOG", Font.BOLD, 16), new java.awt.Color( 0.8F, 0.8F, 0.8F), 0, this);
	    // Synchronized with addedToContainer: if that already ran, the slider and label are added
	    // here; otherwise its own null checks will find them set and add them.
	    synchronized(this)
	    {
		if (added_to_container_) 
		{
		    addGlyph(slider_bar_, 0, 271, 321, 20, 6, 0);
		    addGlyph(video_length_, 0, 327, 321, 20, 7, 0);
		}
	    }

	    m_container_.validate();
	    m_container_.repaint();
	    player_.start();
	    player_.stop();
      }
      else if (event instanceof ControllerErrorEvent) 
      {
          // An error has occured while playing back the video.
          System.err.println("*** ControllerErrorEvent *** " + 
                             ((ControllerErrorEvent) event).getMessage());
      }      
      else if (event instanceof CachingControlEvent) 
      {
	  CachingControlEvent e = (CachingControlEvent) event;
          CachingControl control = e.getCachingControl();
	  long cc_progress = e.getContentProgress();
	  long cc_length = control.getContentLength();
	  
          // The progress bar is added when the caching control first offers one, and removed once
          // the downloaded content equals the full length.
          if (progressBar_ == null)
	  {
	      if ((progressBar_ = control.getProgressBarComponent()) != null)
	      {
                 m_container_.add("North", progressBar_); 
                 
                 m_container_.validate();
                 paint();
	      }
          }
	  
	  if (progressBar_ != null && cc_progress == cc_length)
	  {
              m_container_.remove(progressBar_);
	      progressBar_ = null;
	      m_container_.validate();
	      paint();
	  }
      }
   }

    public void start()
    {
      if( player_ != null )
      {
          started_ = true;
          player_.start();
      }
    }

   public void stop()
   {
       started_ = false;

       if( player_ != null )
       {
           player_.stop();
       }
   }

    /**
     * Stops playback and the slider's update thread before deallocate releases the player's
     * resources, then detaches the video panel from the AWT container holding it.
     */
    public void removedFromContainer(DGlyphContainer container)
   {
     if (player_ != null)
     {
       started_ = false;
       player_.stop();
       started_ = false;
       if (slider_bar_ != null)
       {
	 slider_bar_.stop();
       }
       player_.deallocate();
     }
      m_container_.getParent().remove(m_container_);
   }

    public void action(DEvent evt, Object arg)
    {
      try
      {
        // Controls are matched by identity against evt.arg_; any exception, such as a null gain
        // control for a silent clip or a null player, is reported only as not ready.
        if (evt.arg_ == to_begin_)
        {
          player_.setMediaTime(new Time(0L));
        }

        if (evt.arg_ == play_)
        {
          player_.start();
          started_ = true;
        }
        else if (evt.arg_ == pause_)
        {
          player_.stop();
          started_ = false;
        }
        else if (evt.arg_ == to_end_)
        {
          player_.stop();
          started_ = false;
          player_.setMediaTime(player_.getDuration());
        }
        else if (evt.arg_ == vol_dn_)
        {
          // Volume moves in steps of 2 dB, starting from the gain read at realization.
          gain_in_db_ -= 2;
          gain_control_.setDB(gain_in_db_);
        }
        else if (evt.arg_ == vol_up_)
        {
          gain_in_db_ += 2;
          gain_control_.setDB(gain_in_db_);
        }
	else if ( evt.arg_ == slider_bar_ )
        {
	  // Seeking stops a playing player but leaves started_ set; the slider position in tenths is
	  // scaled back to nanoseconds, so position 45 seeks to 4.5 seconds.
	  if (started_)
	  {
	    player_.stop();	
	  }
	  player_.setMediaTime(new Time(slider_bar_.sliderPos()*DIVIDER));
        }
      }
      catch( Exception e )
      {
         System.out.println("Video Player not ready!");
      }
    }

   public void move( int x, int y, int how)
   {
     super.move(x,y,how);

      // Glyph coordinates are converted to frame coordinates because the panel is positioned
      // inside the AWT container, not the glyph tree.
      Point frame_coords = DGraphicsHelpers.toFrameCoords(x,y,parent_);
      m_container_.move( frame_coords.x,frame_coords.y);      
      m_container_.show();
   }

   public void resize( int width, int height, int how)
   {
     super.resize(width,height,how);

      m_container_.resize(width,height);
      m_container_.show();
   }


   public void reshape( int x,int y,int width, int height, int how)
   {
     super.reshape(x,y,width,height,how);

      Point frame_coords = DGraphicsHelpers.toFrameCoords(x,y,parent_);
      m_container_.reshape( frame_coords.x,frame_coords.y,width,height);
      m_container_.show();
   }

   /**
    * Paints the area occupied by this glyph.
    * 
    * @param gc  the graphics context to be used for painting.
    */ 
   public void doPaint(Graphics gc)
   {   
     gc.setColor(Color.black);
     // Fills the glyph black first, so any area the video does not cover shows black, then has the
     // panel paint into the same context.
     gc.fillRect( 0,0,bounds_.width,bounds_.height);

     m_container_.paint(gc);
   }

    /** work done during insertion into graphtree:
        add the controls and attach the media panel to the topmost container
    */
   public synchronized  void addedToContainer(DGlyphContainer container)
   {
     // Buttons sit in a row at y 291 below the video, with the slider at y 271 and the label at y
     // 327; the slider shares level 6 with the buttons, and the label uses level 7.
     int level = 6;
     
     added_to_container_ = true;
     
      if (to_begin_ != null)
      {
          addGlyph(to_begin_,0,291,20,20,level,0);
      }
      
      if (pause_ != null)
      {
          addGlyph(pause_,54,291,10,10,level,0);
      }

      if (play_ != null)
      {
          addGlyph( play_,108,291,10,10,level,0);
      }

      if (to_end_ != null)
      {
          addGlyph( to_end_,162,291,10,10,level,0);
      }

      if (audio_ != null)
      {
          addGlyph( audio_,216,291,30,30,level,0);
      }

      if (vol_dn_ != null)
      {
          addGlyph( vol_dn_,246,291,10,10,level,0);
      }

      if (vol_up_ != null)
      {
          addGlyph( vol_up_,286,291,10,10,level,0);
      }


      if (slider_bar_ != null)
      {
          addGlyph( slider_bar_, 0, 271,321,20,6,0);
      }

      if (video_length_ != null)
      {
          addGlyph( video_length_, 0, 327, 321,20,7,0);
      }

      // find the frame-glyph (on top of the shown graph) and get its Panel
      Container tmp = null;
      DGlyphContainer src = parent_;
      // Walks up parent links while each parent is a DGlyph; the first parent that is not one
      // fails the cast and is taken as the AWT container, and the loop's normal exit is the return
      // inside that handler.
      while ( true )
      {
          try
          {
              // only possible when we got the frame-glyph
              DGlyph glyph = (DGlyph)src;
              src = glyph.parent();
          }
          catch (ClassCastException e)
          {
              // found it
	      // the container that holds the glyphs (applet, frame or window) takes the picture
	      tmp = (Container) src;

	      // dieses Bounds sind KEINE Framebounds vom tatsaechlichen Anzeigerechtecks
	      Point frame_coords = DGraphicsHelpers.toFrameCoords(bounds_.x,bounds_.y,parent_);
	      
	      tmp.add(m_container_);
	      // The panel gets the glyph's full width but 75 pixels less height, leaving room below
	      // for the controls.
	      m_container_.reshape( frame_coords.x, frame_coords.y,bounds_.width, bounds_.height - 75);
              m_container_.invalidate();
              m_container_.validate();
	      m_container_.show();
	      
              // the newly added Panel fills the rectangle of this glyph
              // above the controls.
	      return;
	  }
      }
  }

  /**
   * Returns nanoseconds; DVideoSlider polls this value and divides it by DIVIDER.
   */
  public long getMediaTime() { return player_.getMediaNanoseconds(); }
}
