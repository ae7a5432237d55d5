package dino.awt;

import dino.event.DComponent;
import dino.event.DEvent;
import dino.glyph.DGlyph;
import dino.glyph.DGlyphContainer;
import dino.glyph.DGlyphContainerHandler;
import dino.util.timer.DAlarm;
import dino.util.timer.DAlarmable;

import java.awt.Canvas;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

/** DCanvas can contain DGlyphs.
The glyph container handler can be used for scrolling and scaling the DGlyphs.
ActiveLayers() can be used for making layers of the DGlyphs invisible.
AWT events are delivered as DEvents to the handler methods of DCanvas.
Double buffering is enabled by default.

*/
public class DCanvas extends Canvas implements DAlarmable, DGlyphContainer{
  DGlyphContainerHandler glyph_container_handler_ = new DGlyphContainerHandler(this);

  /** Creates DCanvas
      @param collect_paint_request_period when paint requests occur faster then collect_paint_request_period,
      paint requests are bundled to one paint request, having time for other ui tasks. 0 disables this feature.
    */
  public DCanvas(long collect_paint_request_period){
    // Repaint on change stays off until paint() first runs.
    glyph_container_handler_.requestRepaintOnChange(false);
    if(collect_paint_request_period>0){
      // The alarm is created inactive and only runs while paint requests are being collected.
      collect_paint_requests_ = new DAlarm(collect_paint_request_period,
          this, true);
      collect_paint_requests_.active(false);
    }
    doublebuffering_ = true;
  }
  Image backbuffer_;
  DAlarm collect_paint_requests_;
  int paints_requested_;
  boolean collect_paint_override_;
  boolean paint_called_internally_;
  boolean doublebuffering_;
  Rectangle repaint_area_;
  /** Enables or disables doublebuffering. */
  public synchronized void doubleBuffering(boolean set){
    doublebuffering_ = set;
    if(!set)
      backbuffer_ = null;
  }
  public final void paint(Graphics gc){
    // Change notifications from the handler stay off until the first paint, set in the
    // constructor, so glyphs added before the component is shown trigger no repaint.
    glyph_container_handler_.requestRepaintOnChange(true);
    Graphics back_gc=null;
    synchronized(this){
      // While the collect alarm is pending, further paint requests are only counted; the alarm
      // then paints once more if the count exceeds 1. Internal repaints from alarm() set
      // collect_paint_override_ to bypass this counting.
      if( (collect_paint_requests_!=null) && (!collect_paint_override_)){
        try{
          if(paints_requested_>0){
            paints_requested_++;
            return;
          }
          paints_requested_ = 1;
          collect_paint_requests_.active(true);
        }finally{
          // Runs even on the early return, so a paint from AWT always widens the pending area to
          // the whole component; internal calls keep the area that repaintArea() accumulated.
          if(!paint_called_internally_)
            repaint_area_ = new Rectangle(0,0,getSize().width, getSize().height);
        }
      }
      if(doublebuffering_){
        // The back buffer is recreated whenever the component size changes, so it always matches
        // getSize().
        if((backbuffer_==null) ||
           (backbuffer_.getWidth(null)!=getSize().width) ||
           (backbuffer_.getHeight(null)!=getSize().height)){
              // Prepare the back buffer
          try{
            backbuffer_ = createImage(getSize().width,getSize().height);
          }catch(IllegalArgumentException e){
              // Invalid component size, nothing can be painted
            return;
          }
        }
        // createImage can yield null, for example before the component is displayable; then
        // nothing is painted.
        if(backbuffer_==null)
          return;
        back_gc = backbuffer_.getGraphics();
      }
    }
    // doublebuffering_ is read again outside the lock; back_gc is only non-null when the
    // synchronized block took the double-buffering branch.
    if(doublebuffering_){
      reallyPaint(back_gc);
      // Copying only the clipped part of the back buffer limits the screen update to the area
      // reallyPaint() redrew.
      Rectangle clip = back_gc.getClipBounds();
      if( null != clip)
        gc.clipRect(clip.x, clip.y, clip.width, clip.height);
      gc.drawImage(backbuffer_,0,0,null);
    }else{
      reallyPaint(gc);
    }
  }
  final void reallyPaint(Graphics gc){
    // The area changed by glyph validation is merged with the pending repaint area; with neither,
    // the whole component is painted.
    Rectangle rect = glyph_container_handler_.validateGlyphs(gc);
    if(null != rect){
      if(repaint_area_!=null){
        rect = rect.union(repaint_area_);
      }
    }else{
      if(repaint_area_ != null)
        rect = repaint_area_;
      else
        rect = new Rectangle(0,0,getSize().width, getSize().height);
    }
    // Clipping before doPaint() keeps custom drawing inside the area the glyphs repaint, so the
    // two layers stay consistent.
    gc.clipRect(rect.x, rect.y, rect.width, rect.height);
    doPaint(gc);
    glyph_container_handler_.paintGlyphs(gc,rect);
    // Cleared after painting so the next paint starts without a stale area.
    repaint_area_ = null;
  }
  /** Method can draw to gc.*/
  public void doPaint(Graphics gc){
  }
  /**
   * Called when the collect period ends. The extra paint covers requests that were only counted
   * while the alarm was active.
   */
  public void alarm(DAlarm timer){
    // repaint once more if further paint requests were collected
    if(paints_requested_>1){
      // Both flags are set only around this call so that paint() draws immediately and keeps the
      // collected repaint_area_ instead of resetting it to full size.
      collect_paint_override_ = true;
      paint_called_internally_ = true;
      // getGraphics() can return null when the component is not displayable.
      paint(getGraphics());
      collect_paint_override_ = false;
      paint_called_internally_ = false;
    }
    collect_paint_requests_.active(false);
    // Resetting to 0 lets the next paint request start a new collection period.
    paints_requested_=0;
  }
  /** Adds a DGlyph. */
  public void addGlyph(DGlyph glyph, int flags){
    glyph_container_handler_.addToContainer(glyph,flags);
  }
  /** Adds a DGlyph to a given position. */
  public void addGlyph(DGlyph glyph,int x, int y, int width, int height,
                          int layer, int flags){
    glyph_container_handler_.addToContainer(glyph,x,y,width,height,layer,flags);
  }
  /** Removes a DGlyph. */
  public void removeGlyph(DGlyph glyph){
    glyph_container_handler_.removeFromContainer(glyph);
  }
  /** Sets the offset of the content of the container in pixels. */
  public void scrollGlyphsAbsolute(int x, int y){
    glyph_container_handler_.offset(x,y);
  }
  /** Sets the offset of the content of the container relative to the current offset. */
  public void scrollGlyphsRelative(int x, int y){
    Point cur_offset = glyph_container_handler_.offset();
    // Example: offset (10,5) scrolled by (-3,2) becomes (7,7).
    glyph_container_handler_.offset(cur_offset.x+x,cur_offset.y+y);
  }
  /** Sets the scale of the content of the container. */
  public void scaleGlyphsAbsolute(double x, double y){
    glyph_container_handler_.scale(x,y);
  }
  /** Multiplies the current scale by the given values.*/
  public void scaleGlyphsRelative(double scale_x, double scale_y){
    double[] act_scale=glyph_container_handler_.scale();
    // Example: scale (2.0,1.0) multiplied by (0.5,3.0) becomes (1.0,3.0).
    glyph_container_handler_.scale(act_scale[0]*scale_x,act_scale[1]*scale_y);
  }
  /** Returns the DGlyphContainerHandler */
  public DGlyphContainerHandler getGlyphContainerHandler(){
    return glyph_container_handler_;
  }
  /** Repaints an area of this component. A null rect repaints the whole component.*/
  public void repaintArea(Rectangle rect){
    // Without a Graphics the component cannot be drawn yet, so the request is dropped and the area
    // is not recorded.
    Graphics gc = getGraphics();
    if(gc==null)
      return;
    if(null==rect)
      rect = new Rectangle(0,0,getSize().width,getSize().height);
    synchronized(this){
      // Areas from successive calls are unioned until the next paint clears them, so a collected
      // paint covers every requested region.
      if(repaint_area_==null)
        repaint_area_ = new Rectangle(rect.x,rect.y,rect.width,rect.height);
      else
        repaint_area_ = repaint_area_.union(rect);
    }
    // Marks the call as internal so paint() keeps the accumulated repaint_area_ instead of
    // widening it to the whole component.
    paint_called_internally_ = true;
    paint(gc);
    paint_called_internally_ = false;
  }
  /** Chooses which layers are visible, the other layers are invisible.*/
  public void activeLayers(long layer_mask){
    glyph_container_handler_.activeLayers(layer_mask);
  }
  /** Wraps every AWT event into a DEvent and delivers it.*/
  public final boolean handleEvent(Event evt){
    // Returning true marks every AWT event as consumed, so it is not passed on to the parent
    // container.
    new DEvent(this, evt,null,0l).deliver();
    return true;
  }
  /** Dispatches a DEvent to the matching handler method.*/
  public void handleEvent(DEvent evt){
    // Event ids not listed here are ignored.
    switch(evt.evt_id_){
      case 200:keyDown(evt,evt.key_); break;
      case 201:keyUp(evt,evt.key_); break;
      case 300:lMouseDown(evt,evt.pos_x_,evt.pos_y_); break;
      case 301:mMouseDown(evt,evt.pos_x_,evt.pos_y_); break;
      case 302:rMouseDown(evt,evt.pos_x_,evt.pos_y_); break;
      case 303:lMouseUp(evt,evt.pos_x_,evt.pos_y_); break;
      case 304:mMouseUp(evt,evt.pos_x_,evt.pos_y_); break;
      case 305:rMouseUp(evt,evt.pos_x_,evt.pos_y_); break;
      case 306:lMouseDrag(evt,evt.pos_x_,evt.pos_y_); break;
      case 307:mMouseDrag(evt,evt.pos_x_,evt.pos_y_); break;
      case 308:rMouseDrag(evt,evt.pos_x_,evt.pos_y_); break;
      case 309:mouseMove(evt,evt.pos_x_,evt.pos_y_); break;
      case 310:mouseEnter(evt,evt.pos_x_,evt.pos_y_); break;
      case 311:mouseExit(evt,evt.pos_x_,evt.pos_y_); break;
      case 312:mouseInterDown(evt,evt.pos_x_,evt.pos_y_); break;
      case 313:mouseInterUp(evt,evt.pos_x_,evt.pos_y_); break;
      case 400:dragEnter(evt,evt.pos_x_,evt.pos_y_); break;
      case 401:dragExit(evt,evt.pos_x_,evt.pos_y_); break;
      case 402:dragOver(evt,evt.pos_x_,evt.pos_y_); break;
      case 403:draggedObjChanged(evt,evt.arg_); break;
      case 404:dragEnd(evt,evt.pos_x_,evt.pos_y_); break;
      case 405:dropped(evt,evt.arg_,evt.pos_x_,evt.pos_y_); break;
      case 500:gotFocus(evt,evt.arg_); break;
      case 501:lostFocus(evt,evt.arg_); break;
      case 600:action(evt,evt.arg_); break;
    };
  }
  /** Disabled; events are handled through handleEvent(DEvent).*/
  public final boolean action(Event evt, Object arg){
    return false;
  }
  /** Disabled; events are handled through handleEvent(DEvent).*/
  public final boolean gotFocus(Event evt, Object arg){
    return false;
  }
  /** Disabled; events are handled through handleEvent(DEvent).*/
  public final boolean keyDown(Event evt, int key){
    return false;
  }
  /** Disabled; events are handled through handleEvent(DEvent).*/
  public final boolean keyUp(Event evt, int key){
    return false;
  }
  /** Disabled; events are handled through handleEvent(DEvent).*/
  public final boolean lostFocus(Event evt, Object arg){
    return false;
  }
  /** Disabled; events are handled through handleEvent(DEvent).*/
  public final boolean mouseDown(Event evt, int x, int y){
    return false;
  }
  /** Disabled; events are handled through handleEvent(DEvent).*/
  public final boolean mouseDrag(Event evt, int x, int y){
    return false;
  }
  /** Disabled; events are handled through handleEvent(DEvent).*/
  public final boolean mouseEnter(Event evt, int x, int y){
    return false;
  }
  /** Disabled; events are handled through handleEvent(DEvent).*/
  public final boolean mouseExit(Event evt, int x, int y){
    return false;
  }
  /** Disabled; events are handled through handleEvent(DEvent).*/
  public final boolean mouseMove(Event evt, int x, int y){
    return false;
  }
  /** Disabled; events are handled through handleEvent(DEvent).*/
  public final boolean mouseUp(Event evt, int x, int y){
    return false;
  }
  public void keyDown(DEvent evt, int key){
  }
  public void keyUp(DEvent evt,int key){
  }
  public void lMouseDown(DEvent evt,int x, int y){
  }
  public void mMouseDown(DEvent evt,int x, int y){
  }
  public void rMouseDown(DEvent evt,int x, int y){
  }
  public void lMouseUp(DEvent evt,int x, int y){
  }
  public void mMouseUp(DEvent evt,int x, int y){
  }
  public void rMouseUp(DEvent evt,int x, int y){
  }
  public void lMouseDrag(DEvent evt,int x, int y){
  }
  public void mMouseDrag(DEvent evt,int x, int y){
  }
  public void rMouseDrag(DEvent evt,int x, int y){
  }
  public void mouseMove(DEvent evt,int x, int y){
  }
  public void mouseEnter(DEvent evt,int x, int y){
  }
  public void mouseExit(DEvent evt,int x, int y){
  }
  public void mouseInterDown(DEvent evt,int x, int y){
  }
  public void mouseInterUp(DEvent evt,int x, int y){
  }
  public void dragEnter(DEvent evt,int x, int y){
  }
  public void dragExit(DEvent evt,int x, int y){
  }
  public void dragOver(DEvent evt,int x, int y){
  }
  public void draggedObjChanged(DEvent evt,Object arg){
  }
  public void dragEnd(DEvent evt,int x, int y){
  }
  public void dropped(DEvent evt,Object arg,int x, int y){
  }
  public void gotFocus(DEvent evt,Object arg){
  }
  public void lostFocus(DEvent evt,Object arg){
  }
  public void action(DEvent evt,Object arg){
  }

  /** This Method returns always false, so that DComponents, that
   want to have the focus have to have this method overwritten
   return always true. */
  public boolean acceptsFocus(DComponent comp){
    return false;
  }
  /** DGlyphContainer is a dropped area. */
  public boolean acceptsDraggedGlyph(){
    return true;
  }
}
