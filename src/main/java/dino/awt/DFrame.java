package dino.awt;

import dino.event.DComponent;
import dino.event.DEvent;
import dino.glyph.DGlyph;
import dino.glyph.DGlyphContainer;
import dino.glyph.DGlyphContainerHandler;
import dino.util.timer.DAlarm;
import dino.util.timer.DAlarmable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Basic Dino frame class that supports double buffering.<b>Events to user:</b><br>
 * Events in dino are sent to the user via the various event handler functions
 * described below.
 *
 */
public class DFrame extends Frame implements DAlarmable, DGlyphContainer
{
   /**
    * Glyph Container handler object.
    */
   DGlyphContainerHandler glyph_container_handler_ = new DGlyphContainerHandler(this);

   // the backbuffer for doublebuffering
   Image backbuffer_;

   /**
    * Paint coalescing state. The alarm is null when the constructor period is 0 or less, which
    * turns coalescing off. paints_requested_ counts paint() calls since the last real paint; the
    * override flag lets the alarm's own paint through, and the internal flag keeps the merged
    * repaint_area_ instead of widening it to the whole frame.
    */
   DAlarm collect_paint_requests_;
   int paints_requested_;
   boolean collect_paint_override_;
   boolean paint_called_internally_;

   // draw everything to backbuffer before drawing to screen
   boolean doublebuffering_;

   // rectangle for selective outupt
   Rectangle repaint_area_;

   /**
    * Constructs a DFrame with the specified title.  The second argument is the
    * time that the repaint requests are buffered.  A paint request by the user
    * is not performed immediatly but is buffered until the timer expires.  In
    * this way very rapid paint requests triggered by the application are
    * avoided.
    *
    * @param title String DFrame title.
    * @param collect_paint_request_period long A time in milliseconds that paint
    * requests are buffered before int processed.
    */
   public DFrame(String title, long collect_paint_request_period)
   {
      // The Frame constructor must run before the handler flag is changed below.
      super(title);

      // prevent repaints of glyph handler
      glyph_container_handler_.requestRepaintOnChange(false);

      // setupt the paint collecting mechanism.  If the period time is
      // specified as 0 then the effect are disabled.
      if(collect_paint_request_period > 0)
	 collect_paint_requests_ = new DAlarm(collect_paint_request_period,
					      this, true);

      // by default we double buffer output
      doublebuffering_ = true;
   }

   /**
    * Constructs a DFrame with specified title.
    * paint request by the user is not performed immediately but is buffered
    * until the timer expires.
    *
    * @param title String  frame title.
    */
   public DFrame(String title)
   {
      // A 50 ms default means repaint bursts are collapsed to at most about 20 real paints per
      // second.
      this(title, 50L);
   }

   public DFrame()
   {
      this("Dino Frame", 50L);
   }

   //-------------------------------------------------------------------------
   // Output functions (drawing)
   //-------------------------------------------------------------------------

   /**
    * Enables or disables doublbuffering for this DFrame.
    */
   public synchronized void doubleBuffering(boolean set)
   {
      // This is an assignment, not a comparison, so the flag is always stored. When buffering is
      // turned off, the backbuffer is dropped so the next enable reallocates it at the current
      // size.
      if(doublebuffering_ = set) {
	 return;
      }
      else
	 backbuffer_ = null;
   }

   /**
    * The paint method of the Frame class associated with this DFrame window.
    * Application windows override doPaint() instead of this method.
    */
   final public void paint(Graphics gc)
   {
      // indicate that at least one paint has occured
      glyph_container_handler_.requestRepaintOnChange(true);

      // use a back graphics context if we doublebuffer
      Graphics back_gc = null;

      // lock access to privates
      synchronized(this) {

	 // if paint is handled by the paint timer thread the we get the
	 // area to update from there
	 if(collect_paint_requests_ != null && !collect_paint_override_) {
	    // The first request paints now and sets the counter to 1. Later requests only count up
	    // until alarm() flushes them. For example, five quick repaints give one paint now, a
	    // counter of 5, and one more paint from the alarm.
	    try {
	       if (paints_requested_ > 0) {
		  paints_requested_++;
		  return;
	       }
	       // The finally block also runs on the early return, so every call, even a swallowed one,
	       // resets the area to the full frame unless it came from repaintArea or alarm.
	       paints_requested_ = 1;
	    }
	    finally {
	       // if we did not get here from a alarm callback, then we cannot
	       // restrict the area
	       if (!paint_called_internally_)
		  repaint_area_ = new Rectangle(0,0,
						getSize().width, getSize().height);
	    }

	}

	 // Still inside the lock, so the backbuffer cannot be swapped out while it is checked and its
	 // Graphics taken.
	 if (doublebuffering_) {

	    // check if we can reuse the current backbuffer
	    if (backbuffer_ == null || backbuffer_.getWidth(null) !=
		getSize().width ||
		backbuffer_.getHeight(null) != getSize().height) {
	       // The backbuffer is rebuilt only when the frame size changed, e.g. after a resize from
	       // 300x200 to 400x200.
	       try {
		  backbuffer_ = createImage(getSize().width, getSize().height);
	       }
	       // an invalid size makes createImage fail; skip painting then
	       catch(IllegalArgumentException e) { return; }
	    }

	    // createImage returns null before the frame has a peer, so painting is skipped until it is
	    // displayed.
	    if (backbuffer_ == null)
	       return;

	    back_gc = backbuffer_.getGraphics();
	 }
      }

      // call the internal method to do real drawing
      if (doublebuffering_) {

	 // Drawing happens outside the lock so user doPaint code can call repaintArea without blocking
	 // on this frame.
	 reallyPaint(back_gc);

	 // we apply the clip rect afterwards to output
         // first try to use the 1.1 method
	 Rectangle clip = null;
         // The clip comes from back_gc, which reallyPaint narrowed to the repaint area, so only
         // that region is copied to the screen.
         try {
            clip = back_gc.getClipBounds();
         }
         // try 1.0 method
         catch (java.lang.NoSuchMethodError e) {
            // This fallback is only for runtimes that have no getClipBounds.
            clip = back_gc.getClipRect();
         }

	 if (clip != null)
            gc.clipRect(clip.x, clip.y, clip.width, clip.height);
	 // The image is copied at 0,0 because the backbuffer always matches the frame size.
	 gc.drawImage(backbuffer_, 0,0, null);
      }
      else
	 reallyPaint(gc);
   }

   // do the actual output on the graphics context
   final void reallyPaint(Graphics gc)
   {
      // The area is taken and cleared under the lock, so repaint rectangles merged during this
      // paint go into the next one.
      Rectangle painting_area;

      // lock access to privates
      synchronized(this) {
	 // A null area means the full frame is drawn, with no clip.
	 painting_area = repaint_area_;

	 // User updates can be incremental and thus faster
	 repaint_area_ = null;
      }

      // restrict painting area to given rectangle
      if (painting_area != null)
	 gc.clipRect(painting_area.x, painting_area.y, painting_area.width,
		     painting_area.height);
      else // set to painting area to entire client rect
	 painting_area = new Rectangle(0,0, getSize().width, getSize().height);

      // call the user defined paint method
      doPaint(gc);

      // draw glyphs currently in list
      glyph_container_handler_.paintGlyphs(gc, painting_area);
   }

   /**
    * A Dino application overrides this method for drawing directly into the
    * DFrame.
    * @param gc Graphics The current graphics context associated with the
    * applications frame window.
    */
    public void doPaint(Graphics gc) { }
 
   /**
    * Callback function for timer.  The paint timer sends this message when
    * it goes on.
    * @param timer DAlarm Pointer to alarm timer.
    */
   final public void alarm(DAlarm timer) {

      // only repaint if further paint requests were collected
      if (paints_requested_ > 1) {
         // The first check of the counter is not locked, so a request that lands just after it
         // waits for the next alarm tick.
         int num_paints_requested;

         // The override lets this paint pass the coalescing gate, and the internal flag keeps the
         // collected repaint_area_ instead of a full-frame one.
         synchronized(this) {
	    // remember how many paints where requested
	    num_paints_requested = paints_requested_;
	    // These flags must be set before paint() and cleared after it, or the alarm's paint would
	    // only count itself again.
	    collect_paint_override_ = true;
	    paint_called_internally_ = true;
	 }

	 // repaint frame
	 paint(getGraphics());

        // The count taken before painting is subtracted, so requests that arrived during the paint
        // stay above zero and start the next cycle.
        synchronized(this) {
	    // reset the paint request counter
	    paints_requested_ -= num_paints_requested;
	    collect_paint_override_ = false;
	    paint_called_internally_ = false;
	 }
      }

   }

   //-------------------------------------------------------------------------
   // Glyph functions
   //-------------------------------------------------------------------------

   /**
    * Add a <b>D</b>Glyph to the frame.
    * @param glyph DGlyph Pointer to an initialized glyph.
    * @param flags int Flags passed to the glyph container.
    */
   public void addGlyph(DGlyph glyph, int flags)
   {
      // DFrame is a facade: all glyph storage and layout belong to the handler.
      glyph_container_handler_.addToContainer(glyph, flags);
   }

   /**
    * Add a glyph to the DFrame at given layer.  All glyphs added by this
    * method will use an own bounding box.
    *
    * @param glyph DGlyph The glyph to add to DFrame.
    * @param layer int The layer to add the glyph to.
    */
   public void addGlyph(DGlyph glyph, int x, int y, int width, int height,
			int layer, int flags)
   {
      // Coordinates are passed as given. The handler applies offset and scale.
      glyph_container_handler_.addToContainer(glyph, x, y, width, height,
					      layer, flags);
   }

   /**
    * Remove a <b>D</b>Glyph from the frame.
    * @param glyph DGlyph Pointer to an initialized glyph.
    */
   public void removeGlyph(DGlyph glyph)
   {
      glyph_container_handler_.removeFromContainer(glyph);
   }

   /**
    * Scroll all glyphs <b>absolut</b>ly to the corrdinates x,y. Absolut means
    * that glyphs are scrolled to positions (x,y)
    */
   public void scrollGlyphsAbsolute(int x, int y)
   {
      // Absolute means the handler offset is replaced, not added to.
      glyph_container_handler_.offset(x, y);
   }

   /**
    * Scroll all glyphs <b>relative</b> to their current position.
    */
   public void scrollGlyphsRelative(int x, int y)
   {
      // The new offset is the current one plus the delta, e.g. (10,5) plus (3,-2) gives (13,3).
      Point cur_offset = glyph_container_handler_.offset();
      glyph_container_handler_.offset(cur_offset.x + x, cur_offset.y + y);
   }

   /**
    * Scale all glyphs <b>absolut</b>ly to the scaling factor x in X
    * direction and y in Y direction.
    */
   public void scaleGlyphsAbsolute(double x, double y)
   {
      // This replaces both scale factors. Relative scaling is in scaleGlyphsRelative.
      glyph_container_handler_.scale(x, y);
   }

   /**
    * Scale glyphs <b>relative</b> to their current scaling.
    */
   public void scaleGlyphsRelative(double scale_x, double scale_y)
   {
      // Index 0 is the X factor and 1 the Y factor. They are multiplied, so 2.0 then 0.5 gives
      // 1.0.
      double[] act_scale = glyph_container_handler_.scale();
      glyph_container_handler_.scale(act_scale[0] * scale_x, act_scale[1] * scale_y);
   }

   /**
    * Gives out the live handler, not a copy, so changes made through it affect this frame.
    */
   public DGlyphContainerHandler getGlyphContainerHandler()
   {
      return glyph_container_handler_;
   }

   /**
    * Repaint area.
    */
   public void repaintArea(Rectangle rect)
   {
      // The frame cannot paint until it is displayed, so the request is dropped when there is no
      // Graphics yet.
      Graphics gc = getGraphics();

      if (gc == null)
	 return;

      // A null rectangle asks for the whole frame.
      if (rect == null)
	 rect = new Rectangle(0,0, getSize().width, getSize().height);

      // Pending areas are merged into their bounding box, so several requests give one paint.
      synchronized(this) {
	 // merge rectangles to one if new rect is larger than current rect
	 if (repaint_area_ == null)
	    repaint_area_ = new Rectangle(rect.x, rect.y, rect.width,
					  rect.height);
	 else {
	    // This is the union of the two rectangles, e.g. (0,0,10,10) and (20,20,5,5) span left 0,
	    // top 0, right 25, bottom 25.
	    int left  = (repaint_area_.x < rect.x) ? repaint_area_.x : rect.x;
	    int top   = (repaint_area_.y < rect.y) ? repaint_area_.y : rect.y;
	    int right = (repaint_area_.x + repaint_area_.width > rect.x +
			 rect.width) ? repaint_area_.x +
			 repaint_area_.width: rect.x + rect.width;
	    int bottom = (repaint_area_.y + repaint_area_.height > rect.y +
			  rect.height) ? repaint_area_.y +
			  repaint_area_.height : rect.y + rect.height;

	    // The +1 makes the merged box one pixel wider and taller than the exact union, 26x26 in
	    // the example above.
	    repaint_area_ = new Rectangle(left, top, right - left + 1, bottom -
					  top + 1);
	 }
      }

      // These flags are set outside the lock, unlike in alarm(), so a concurrent alarm can clear
      // them during this paint.
      paint_called_internally_ = true;
      paint(gc);
      paint_called_internally_ = false;
   }

   /**
    * Specifiy the active layers.  Event handler of glyphs that currently reside
    * on these layers get automatically called.
    * @param layer_mask long Bit mask specifying the active layers.
    */
   public void activeLayers(long layer_mask)
   {
      // Only glyphs on layers whose bit is set in the mask get their event handlers called.
      glyph_container_handler_.activeLayers(layer_mask);
   }

   //--------------------------------------------------------------------------
   // Input handling functions 
   //--------------------------------------------------------------------------

   /**
    * The normal callback vehicle to handle all events sent from
    * the windowing system.
    */
   final public boolean handleEvent(Event evt)
   {
      // Every AWT event is wrapped and sent through DEvent, which calls back into
      // handleEvent(DEvent). Returning true marks it consumed, so AWT never calls the 1.0
      // callbacks.
      DEvent devt = new DEvent(this, evt, null, 0L);
      devt.deliver();
      return true;
   }

   /**
    * Method called by DEvent class to deliver event.
    */
   public void handleEvent(DEvent evt)
   {
      // These ids are DEvent ids. Ids not listed are ignored.
      switch(evt.evt_id_) {
      // window events
      case 100:
      // Ids 100 to 104 all go to windowEvent, which has to tell them apart by evt_id_.
      case 101:
      case 102:
      case 103:
      case 104:
	 // Each id runs one user callback, passing the arg, key or position the DEvent carries for
	 // that event.
	 windowEvent(evt, evt.arg_);
	 break;
      // key events
      case 200:
	 keyDown(evt, evt.key_);
	 break;
      case 201:
	 keyUp(evt, evt.key_);
	 break;
      // mouse events
      case 300:
	 lMouseDown(evt, evt.pos_x_, evt.pos_y_);
	 break;
      case 301:
	 mMouseDown(evt, evt.pos_x_, evt.pos_y_);
	 break;
      case 302:
         rMouseDown(evt, evt.pos_x_, evt.pos_y_);
	 break;
      case 303:
	 lMouseUp(evt, evt.pos_x_, evt.pos_y_);
	 break;
      case 304:
	 mMouseUp(evt, evt.pos_x_, evt.pos_y_);
	 break;
      case 305:
	 rMouseUp(evt, evt.pos_x_, evt.pos_y_);
	 break;
      case 306:
	 lMouseDrag(evt, evt.pos_x_, evt.pos_y_);
	 break;
      case 307:
	 mMouseDrag(evt, evt.pos_x_, evt.pos_y_);
	 break;
      case 308:
	 rMouseDrag(evt, evt.pos_x_, evt.pos_y_);
	 break;
      case 309:
	 mouseMove(evt, evt.pos_x_, evt.pos_y_);
	 break;
      case 310:
	 mouseEnter(evt, evt.pos_x_, evt.pos_y_);	
	 break;
      case 311:
	 mouseExit(evt, evt.pos_x_, evt.pos_y_);
	 break;
      case 312:
         mouseInterDown(evt, evt.pos_x_, evt.pos_y_);
         break;
      case 313:
         mouseInterUp(evt, evt.pos_x_, evt.pos_y_);
         break;
      // drag and drop events
      case 400:
	 dragEnter(evt, evt.pos_x_, evt.pos_y_);
	 break;
      case 401:
	 dragExit(evt, evt.pos_x_, evt.pos_y_);
	 break;
      case 402:
	 dragOver(evt, evt.pos_x_, evt.pos_y_);
	 break;
      case 403:
	 draggedObjChanged(evt, evt.arg_);
	 break;
      case 404:
	 dragEnd(evt, evt.pos_x_, evt.pos_y_);
	 break;
      case 405:
	 dropped(evt, evt.arg_, evt.pos_x_, evt.pos_y_);
	 break;
      // focus events
      case 500:
	 gotFocus(evt, evt.arg_);
	 break;
      case 501:
	 lostFocus(evt, evt.arg_);
	 break;
      // action events
      case 600:
	 action(evt, evt.arg_);
	 break;
      }
   }

   // the normal java callback functions (disabled for user)
   final public boolean action(Event evt, Object arg) { return false; }
   /**
    * These are final and return false so subclasses use the DEvent overloads instead of the raw
    * AWT callbacks.
    */
   final public boolean gotFocus(Event evt, Object arg) { return false; }
   final public boolean keyDown(Event evt, int key) { return false; }
   final public boolean keyUp(Event evt, int key) { return false; }
   final public boolean lostFocus(Event evt, Object arg) { return false; }
   final public boolean mouseDown(Event evt, int x, int y) { return false; }
   final public boolean mouseDrag(Event evt, int x, int y) { return false; }
   final public boolean mouseEnter(Event evt, int x, int y) { return false; }
   final public boolean mouseExit(Event evt, int x, int y) { return false; }
   final public boolean mouseMove(Event evt, int x, int y) { return false; }
   final public boolean mouseUp(Event evt, int x, int y) { return false; }

   /**
    * Callback function for keyboard events.  This function should be
    * implemented by Dino applications.
    * @param evt DEvent Pointer to the DEvent object containing information
    * about the event.
    * @param key int Integer representing the pressed key.
    */
   public void keyDown(DEvent evt, int key) { }

   /**
    * Callback function for keyboard events.  This function should be
    * implemented by Dino applications.
    * @param evt DEvent Pointer to the DEvent object containing information
    * about the event.
    * @param key int Integer representing the released key.
    */
   public void keyUp(DEvent evt, int key) { }

   /**
    * Callback function for left mouse button down events.  This function should
    * be implemented by Dino applications.
    * @param evt DEvent Pointer to the DEvent object containing information
    * about the event.
    * @param x int Mouse position in x corrdinate.
    * @param y int Mouse position in y coordinate.
    */
   public void lMouseDown(DEvent evt, int x, int y)  { }
   /**
    * Middle and right buttons use separate callbacks with the same arguments as the left-button
    * one.
    */
   public void mMouseDown(DEvent evt, int x, int y)  { }
   public void rMouseDown(DEvent evt, int x, int y) { }

   /**
    * Callback function for left mouse button up events.  This function should
    * be implemented by Dino applications.
    * @param evt DEvent Pointer to the DEvent object containing information
    * about the event.
    * @param x int Mouse position in x corrdinate.
    * @param y int Mouse position in y coordinate.
    */
   public void lMouseUp(DEvent evt, int x, int y)  { }
   /**
    * Middle and right button release callbacks, the same as lMouseUp.
    */
   public void mMouseUp(DEvent evt, int x, int y)  { }
   public void rMouseUp(DEvent evt, int x, int y) { }

   /**
    * Callback function for drag events while one of the mouse buttons
    * is pressed.  This function should be implemented by Dino applications.
    *
    * @param evt DEvent Pointer to the DEvent object containing information
    * about the event.
    * @param x int Mouse position in x corrdinate.
    * @param y int Mouse position in y coordinate.
    */
   public void lMouseDrag(DEvent evt, int x, int y) { }
   /**
    * Drag callbacks for the middle and right buttons.
    */
   public void mMouseDrag(DEvent evt, int x, int y) { }
   public void rMouseDrag(DEvent evt, int x, int y) { }

   /**
    * Callback functions for pointer events.  This function should be
    * implemented by Dino applications.
    *
    * @param evt DEvent Pointer to the DEvent object containing information
    * about the event.
    * @param x int Mouse position in x corrdinate.
    * @param y int Mouse position in y coordinate.
    */
   public void mouseMove(DEvent evt, int x, int y) { }
   /**
    * Enter and exit get the pointer position where the crossing happened.
    */
   public void mouseEnter(DEvent evt, int x, int y) {}
   public void mouseExit(DEvent evt, int x, int y) {}

   /**
    * This events are sent if a mouse is pressed while pressing an other mouse
    * button.
    */
   public void mouseInterDown(DEvent evt, int x, int y) { }
   /**
    * The release matching mouseInterDown.
    */
   public void mouseInterUp(DEvent evt, int x, int y) { }

   /**
    * Callback functions for drag events. Drag events occur if the mouse cursor
    * is moved over a DFrame or DGlyph while an other DFrame or DGlyph is in
    * dragging mode.
    */
   public void dragEnter(DEvent evt, int x, int y) { }
   /**
    * dragEnd and dropped follow these callbacks when a drag over this frame finishes.
    */
   public void dragExit(DEvent evt, int x, int y) { }
   public void dragOver(DEvent evt, int x, int y) { }
   /**
    * This receives the new dragged objects from the event arg.
    */
   public void draggedObjChanged(DEvent evt, Object objects) { }
   /**
    * Called when the drag ends at the given position.
    */
   public void dragEnd(DEvent evt, int x, int y) {}

   /**
    * Callback functions for drop events. Drop events occur when an user is
    * releasing the mouse while an other glyph or frame is dragged around.
    * @param evt DEvent Pointer to the DEvent object containing information
    * about the event.
    * @param drop_data Object The dropped data.
    * @param x int Mouse position in x corrdinate.
    * @param y int Mouse position in y coordinate.
    */
   public void dropped(DEvent evt, Object drop_data, int x, int y)
   {
   }

   /**
    * Callback functions for the DFrame focus events.
    *
    * @param evt  Pointer to the DEvent object containing information about the
    * event.
    */
   public void gotFocus(DEvent evt, Object arg) { }
   /**
    * Receives the event arg as given.
    */
   public void lostFocus(DEvent evt, Object arg) { }

   /**
    * Callback function for native user interface widget action handling.
    */
   public void action(DEvent evt, Object arg) { }

   /**
    * Callback function for handling simple window requests.  This function
    * should be implemented by Dino applications.  By default the frame is
    * disposed on event id 100.
    *
    * @param evt Pointer to the DEvent object containing information about the
    * event.
    * @param arg Argument of the event.
    */
   public void windowEvent(DEvent evt, Object arg)
   {
      // Only id 100 closes the frame. Overriding without calling super keeps the frame open.
      if (evt.evt_id_ == 100)
	 dispose();
   }

   /**
    * Determines which components/frames really should be allowed to get
    * keyboard input focus.  Returning false prevents the component from
    * receiving keyboard input focus.
    * @param comp DComponent Refrence to the potential focus component.
    */
   public boolean acceptsFocus(DComponent comp)
   {
      // By default no component is allowed keyboard focus.
      return false;
   }

   /**
    * Returns true: this frame accepts dragged glyphs.
    *
    */
   public boolean acceptsDraggedGlyph()
   {
      // Overriding this to return false refuses glyph drops on this frame.
      return true;
   }

   //----------------------------------------------------
   // The following methods are overides of java.awt.Frame
   //----------------------------------------------------
   /**
    * To maintain compatibility with the 1.0 and 1.1 versions of the native
    * component peers we must override each of the Component
    * setEnabled/setVisible type functions below.  
    */

   public void setEnabled(boolean b)
   {
      // Each of the overrides below calls the 1.1 method and falls back to the 1.0 name only if
      // the runtime does not have it.
      try {
         super.setEnabled(b);
      }
      catch (java.lang.NoSuchMethodError e) {
         super.enable(b);
      }
   }

   /**
    * Falls back to show(b) when setVisible is missing.
    */
   public void setVisible(boolean b)
   {
      try {
         super.setVisible(b);
      }
      catch (java.lang.NoSuchMethodError e) {
         super.show(b);
      }
   }

   /**
    * The getLocation / location pair.
    */
   public java.awt.Point getLocation()
   {
      try {
         return super.getLocation();
      }
      catch (java.lang.NoSuchMethodError e) {
         return super.location();
      }
   }

   /**
    * The setLocation / move pair.
    */
   public void setLocation(int x, int y)
   {
      try {
         super.setLocation(x, y);
      }
      catch (java.lang.NoSuchMethodError e) {
         super.move(x, y);
      }
   }

   /**
    * paint and reallyPaint use this wrapper for every size query.
    */
   public java.awt.Dimension getSize()
   {
      try {
         return super.getSize();
      }
      catch (java.lang.NoSuchMethodError e) {
         return super.size();
      }
   }

   /**
    * The setSize(int,int) / resize pair.
    */
   public void setSize(int width, int height)
   {
      try {
         super.setSize(width, height);
      }
      catch (java.lang.NoSuchMethodError e) {
         super.resize(width, height);
      }
   }

   /**
    * The setSize(Dimension) / resize pair.
    */
   public void setSize(java.awt.Dimension d)
   {
      try {
         super.setSize(d);
      }
      catch (java.lang.NoSuchMethodError e) {
         super.resize(d);
      }
   }

   /**
    * The getBounds / bounds pair.
    */
   public java.awt.Rectangle getBounds()
   {
      try {
         return super.getBounds();
      }
      catch (java.lang.NoSuchMethodError e) {
         return super.bounds();
      }
   }

   /**
    * The getInsets / insets pair.
    */
   public java.awt.Insets getInsets()
   {
      try {
         return super.getInsets();
      }
      catch (java.lang.NoSuchMethodError e) {
         return super.insets();
      }
   }
   
   /**
    * The setBounds / reshape pair.
    */
   public void setBounds(int x, int y, int width, int height)
   {
      try {
         super.setBounds(x, y, width, height);
      }
      catch (java.lang.NoSuchMethodError e) {
         super.reshape(x, y, width, height);
      }
   }

   /**
    * The getPreferredSize / preferredSize pair.
    */
   public java.awt.Dimension getPreferredSize()
   {
      try {
         return super.getPreferredSize();
      }
      catch (java.lang.NoSuchMethodError e) {
         return super.preferredSize();
      }
   }

   /**
    * The getMinimumSize / minimumSize pair.
    */
   public java.awt.Dimension getMinimumSize()
   {
      try {
         return super.getMinimumSize();
      }
      catch (java.lang.NoSuchMethodError e) {
         return super.minimumSize();
      }
   }

   /**
    * The doLayout / layout pair.
    */
   public void doLayout()
   {
      try {
         super.doLayout();
      }
      catch (java.lang.NoSuchMethodError e) {
         super.layout();
      }
   }

   /**
    * The contains / inside pair.
    */
   public boolean contains(int x, int y)
   {
      try {
         return super.contains(x, y);
      }
      catch (java.lang.NoSuchMethodError e) {
         return super.inside(x, y);
      }
   }

   /**
    * The getComponentAt / locate pair.
    */
   public java.awt.Component getComponentAt(int x, int y)
   {
      try {
         return super.getComponentAt(x, y);
      }
      catch (java.lang.NoSuchMethodError e) {
         return super.locate(x, y);
      }
   }

   /**
    * The transferFocus / nextFocus pair.
    */
   public void transferFocus()
   {
      try {
         super.transferFocus();
      }
      catch (java.lang.NoSuchMethodError e) {
         super.nextFocus();
      }
   }
}
