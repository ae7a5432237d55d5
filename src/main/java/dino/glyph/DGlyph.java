/*
 * Provides the base glyph: a rectangle inside a DGlyphContainer with a layer, z-order links, flags
 * and empty event hooks. Every glyph keeps two sets of bounds. unmapped_bounds_ are the
 * coordinates the caller gives; bounds_ are the coordinates after the parent handler's offset and
 * scale are applied. move, resize and reshape update both sets and wrap the change in the
 * handler's before and after calls. Painting, invalidation, z-order, layer and focus requests are
 * sent to the parent, and each of them does nothing while parent_ is null. handleEvent dispatches
 * events to the overridable hooks by numeric id.
 */
package dino.glyph;

import dino.event.DComponent;
import dino.event.DEvent;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public class DGlyph implements DComponent
{
  /**
   * The dragged layer and the highest layer are the same value, so the dragged glyph shares the
   * top layer.
   */
  public static final int DRAGGED_LAYER = 62;
  public static final int HIGHEST_LAYER = 62;
  public static final int GUI_LAYER = 61;

  public static final int DRAGGED_ID = 2147483647;

  public static final int IGNORE_CONTAINER_SCALE = 1;
  public static final int IGNORE_CONTAINER_OFFSET = 2;

  /**
   * setGlyphFlags masks its argument with this, so only bits 1 and 2 survive.
   */
  public static final int VALID_GLYPH_FLAGS =
    IGNORE_CONTAINER_SCALE |
    IGNORE_CONTAINER_OFFSET;

  /**
   * These values choose how move, resize and reshape read their arguments. The IGNORE_STATE forms
   * take the numbers as mapped coordinates and derive the unmapped ones from them.
   */
  public static final int ABSOLUTE_COORDS = 0;
  public static final int RELATIVE_COORDS = 1;
  public static final int ABSOLUTE_COORDS_IGNORE_STATE = 2;
  public static final int RELATIVE_COORDS_IGNORE_STATE = 3;

  public static final int CONTAINER_SCALE = 0;
  public static final int IGNORE_SCALE = 1;

  /**
   * Shared by all glyphs; each new instance takes the next value as its id.
   */
  protected static int id_counter_;

  protected DGlyph()
  {
  }

  protected int id_ = id_counter_++;

  protected DGlyph z_order_below_;
  protected DGlyph z_order_above_;
  protected int z_pos_;
  protected int layer_;
  protected long layer_mask_;
  /**
   * Set only by code outside this class; while it is null, move, resize, reshape, paint,
   * invalidate, toFront, toBack and requestFocus return at once.
   */
  protected DGlyphContainer parent_;

  // This bounds can be concidered equivalent to the ones from java.awt.Component
  //                             (overriden, if neccessary, by the ContainerGlyph to handle offset/scale)
  protected Rectangle unmapped_bounds_; // coordinates relative to parent_
  protected Rectangle bounds_;          // coordinates relative to parent_
  protected int flags_;
  /**
   * Starts at (0,0) so callers never see a null picked point.
   */
  protected Point picked_ = new Point(0, 0);


  protected DGlyph(int x, int y, int width, int height, int layer)
  {
    unmapped_bounds_ = new Rectangle(x, y, width, height);
    // Clamps the layer into 0..HIGHEST_LAYER, so 70 becomes 62 and -3 becomes 0. This keeps the
    // shift on the next line inside a long.
    layer_ = ((layer < 0) ? 0 : ((layer > HIGHEST_LAYER) ? HIGHEST_LAYER : layer));
    // Bit mask with one bit set for the layer, e.g. layer 3 gives 8.
    layer_mask_ = 1L<<layer_;
  }

  public void setGlyphFlags(int flags)
  {
    // Unknown bits are dropped, so passing 7 stores 3.
    flags_ = flags & VALID_GLYPH_FLAGS;
  }

  public int getGlyphFlags()
  {
    return flags_;
  }

  // needed to know the position in the glyph where the event occured

  public synchronized void picked(int x, int y)
  {
    picked_ = new Point(x, y);
  }

  public synchronized Point picked()
  {
    return picked_;
  }

  public boolean hit(int x, int y)
  {
    return true; // default: rectangular
  }

  // simple accessors returning field values
  public DGlyphContainer parent()
  {
    return parent_;
  }

  public int layer()
  {
    return layer_;
  }

  public Rectangle unmappedBounds()
  {
    return unmapped_bounds_;
  }

  public Rectangle bounds()
  {
    return bounds_;
  }

  /**
   * Moves the event position from this glyph's space into the parent's space and re-targets the
   * event. A null bounds_ or parent_ ends the call quietly through the caught exception. With a
   * null parent_ the position and target have already been changed by then.
   */
  protected void forwardToParent(DEvent evt)
  {
    try
    {
      evt.pos_x_ += bounds_.x;
      evt.pos_y_ += bounds_.y;

      evt.target_ = parent_;
      parent_.handleEvent(evt);
    }
    catch(ClassCastException e)
    {
    }
    catch(NullPointerException e)
    {
    }
  }

  /**
   * how defaults to ABSOLUTE_COORDS behaviour for any value not matched below. Mapped x is
   * (unmapped x + offset) × scale, rounded by adding 0.5 before truncation.
   */
  public void move(int x, int y, int how)
  {
    if(parent_ == null)
      return;

    DGlyphContainerHandler handler = parent_.getGlyphContainerHandler();

    // The handler hears about the move before and after the bounds change.
    handler.movingGlyph(this);

    switch(how)
    {
    // Example: unmapped x 10 moved by 5 gives 15; with offset 5 and scale 2 the mapped x becomes
    // (int)(40.5) = 40.
    case RELATIVE_COORDS :
      unmapped_bounds_.x += x;
      unmapped_bounds_.y += y;

      bounds_.x = (int)((unmapped_bounds_.x+handler.offset_.x)*handler.scale_x_+0.5);
      bounds_.y = (int)((unmapped_bounds_.y+handler.offset_.y)*handler.scale_y_+0.5);

      break;

    // This is the reverse mapping: mapped x 41 with scale 2 and offset 5 gives (int)(20.5+0.5) - 5
    // = 16 unmapped.
    case ABSOLUTE_COORDS_IGNORE_STATE :
      bounds_.x = x;
      bounds_.y = y;
      unmapped_bounds_.x = (int)(x/handler.scale_x_+0.5)-handler.offset_.x;
      unmapped_bounds_.y = (int)(y/handler.scale_y_+0.5)-handler.offset_.y;
      break;

    case RELATIVE_COORDS_IGNORE_STATE :
      bounds_.x += x;
      bounds_.y += y;

      unmapped_bounds_.x = (int)(bounds_.x/handler.scale_x_+0.5)-handler.offset_.x;
      unmapped_bounds_.y = (int)(bounds_.y/handler.scale_y_+0.5)-handler.offset_.y;

      break;

    default :
      unmapped_bounds_.x = x;
      unmapped_bounds_.y = y;

      bounds_.x = (int)((x+handler.offset_.x)*handler.scale_x_+0.5);
      bounds_.y = (int)((y+handler.offset_.y)*handler.scale_y_+0.5);

      break;
    }

    handler.glyphMoved(this);
  }

  public void resize(int width, int height, int how)
  {
    if(parent_ == null)
      return;

    DGlyphContainerHandler handler = parent_.getGlyphContainerHandler();

    handler.resizingGlyph(this);

    switch(how)
    {
    // Unlike move, RELATIVE_COORDS here takes width and height as new mapped sizes, not as deltas.
    // The unmapped size is derived by dividing by the scale. Sizes never use the offset.
    case RELATIVE_COORDS :
      bounds_.width = width;
      bounds_.height = height;

      unmapped_bounds_.width = (int)(width/handler.scale_x_+0.5);
      unmapped_bounds_.height = (int)(height/handler.scale_y_+0.5);

      break;

    // Covers ABSOLUTE_COORDS and every other value: the arguments are unmapped sizes, e.g. width
    // 15 at scale 2 gives mapped width 30.
    default :
      unmapped_bounds_.width = width;
      unmapped_bounds_.height = height;

      bounds_.width = (int)(width*handler.scale_x_+0.5);
      bounds_.height = (int)(height*handler.scale_y_+0.5);

      break;
    }

    handler.glyphResized(this);
  }

  public void reshape(int x, int y, int width, int height, int how)
  {
    if(parent_ == null)
      return;

    DGlyphContainerHandler handler = parent_.getGlyphContainerHandler();

    handler.reshapingGlyph(this);

    switch(how)
    {
    // All four values are deltas on the unmapped rectangle; the mapped rectangle is then rebuilt
    // from it.
    case RELATIVE_COORDS :
      unmapped_bounds_.x += x;
      unmapped_bounds_.y += y;
      unmapped_bounds_.width += width;
      unmapped_bounds_.height += height;

      bounds_.x = (int)((unmapped_bounds_.x+handler.offset_.x)*handler.scale_x_+0.5);
      bounds_.y = (int)((unmapped_bounds_.y+handler.offset_.y)*handler.scale_y_+0.5);
      bounds_.width = (int)(unmapped_bounds_.width*handler.scale_x_+0.5);
      bounds_.height = (int)(unmapped_bounds_.height*handler.scale_y_+0.5);

      break;

    case ABSOLUTE_COORDS_IGNORE_STATE :
      bounds_.x = x;
      bounds_.y = y;
      bounds_.width = width;
      bounds_.height = height;

      unmapped_bounds_.x = (int)(x/handler.scale_x_+0.5)-handler.offset_.x;
      unmapped_bounds_.y = (int)(y/handler.scale_y_+0.5)-handler.offset_.y;
      unmapped_bounds_.width = (int)(width/handler.scale_x_+0.5);
      unmapped_bounds_.height = (int)(height/handler.scale_y_+0.5);

      break;

    // All four values are deltas on the mapped rectangle; the unmapped rectangle is then rebuilt
    // by reverse mapping.
    case RELATIVE_COORDS_IGNORE_STATE :
      bounds_.x += x;
      bounds_.y += y;
      bounds_.width += width;
      bounds_.height += height;

      unmapped_bounds_.x = (int)(bounds_.x/handler.scale_x_+0.5)-handler.offset_.x;
      unmapped_bounds_.y = (int)(bounds_.y/handler.scale_y_+0.5)-handler.offset_.y;
      unmapped_bounds_.width = (int)(bounds_.width/handler.scale_x_+0.5);
      unmapped_bounds_.height = (int)(bounds_.height/handler.scale_y_+0.5);

      break;

    default :
      unmapped_bounds_.x = x;
      unmapped_bounds_.y = y;
      unmapped_bounds_.width = width;
      unmapped_bounds_.height = height;

      bounds_.x = (int)((x+handler.offset_.x)*handler.scale_x_+0.5);
      bounds_.y = (int)((y+handler.offset_.y)*handler.scale_y_+0.5);
      bounds_.width = (int)(width*handler.scale_x_+0.5);
      bounds_.height = (int)(height*handler.scale_y_+0.5);

      break;
    }

    handler.glyphReshaped(this);
  }

  final public void paint()
  {
    if(parent_ == null)
      return;

    // Asks the parent to repaint this glyph's full mapped area.
    parent_.repaintArea(bounds_);
  }

  /**
   * rect is in this glyph's own coordinates. It is clipped to the glyph's mapped size and then
   * moved into parent coordinates. Example: bounds (100,50,40,30) and rect (-5,10,20,40) clip to x
   * 0 width 15 and y 10 height 20, giving (100,60,15,20).
   */
  final public void paint(Rectangle rect)
  {
    if(parent_ == null)
      return;

    if(rect == null)
    {
      parent_.repaintArea(bounds_);
    }
    else
    {
      int x = rect.x;
      int y = rect.y;
      int width = rect.width;
      int height = rect.height;

      // An area lying fully outside the glyph causes no repaint at all.
      if(x+width <= 0 || x >= bounds_.width || y+height <= 0 || y >= bounds_.height)
        return;

      if(x < 0)
      {
        width += x;
        x = 0;
      }

      if(x+width > bounds_.width)
        width = bounds_.width-x;

      if(y < 0)
      {
        height += y;
        y = 0;
      }

      if(y+height > bounds_.height)
        height = bounds_.height-y;

      Rectangle area =
        new Rectangle(x+bounds_.x, y+bounds_.y, width, height);

      parent_.repaintArea(area);
    }
  }

  final public void invalidate(Object arg)
  {
    if(parent_ == null)
      return;

    // Passes this glyph and arg to the parent handler's invalidate.
    parent_.getGlyphContainerHandler().invalidate(this, arg);
  }

  /**
   * The default reports no area by returning null.
   */
  public Rectangle validate(Graphics gc, Object arg)
  {
    return null;
  }

  public void doPaint(Graphics gc)
  {
  }

  /**
   * By default the drag image is the normal painting.
   */
  public void paintDraggedRep(Graphics gc)
  {
    doPaint(gc);
  }

  // You should use reshape, move or resize if you want to change
  // the bounds and let all containers know about this.

  public void toFront()
  {
    if(parent_ == null)
      return;

    parent_.getGlyphContainerHandler().toFront(this);
  }

  public void toBack()
  {
    if(parent_ == null)
      return;

    parent_.getGlyphContainerHandler().toBack(this);
  }

  public void toLayer(int layer)
  {
    // Clamps the layer as the constructor does and recomputes the mask before the parent is
    // checked, so the change also holds for a glyph with no parent.
    layer_ = ((layer < 0) ? 0 : ((layer > HIGHEST_LAYER) ? HIGHEST_LAYER : layer));
    layer_mask_ = 1L<<layer_;

    if(parent_ == null)
      return;

    // The handler is given the caller's raw layer argument, not the clamped layer_.
    parent_.getGlyphContainerHandler().layerChanged(this, layer);
  }

  /**
   * Ids in the 200s are keys, 300s mouse, 400s drag and drop, 500s focus and 600 action. Any other
   * id is ignored.
   */
  public void handleEvent(DEvent evt)
  {
    switch(evt.evt_id_)
    {
    case 200 :
      keyDown(evt, evt.key_);
      break;

    case 201 :
      keyUp(evt, evt.key_);
      break;

    case 300 :
      lMouseDown(evt, evt.pos_x_, evt.pos_y_);
      break;

    case 301 :
      mMouseDown(evt, evt.pos_x_, evt.pos_y_);
      break;

    case 302 :
      rMouseDown(evt, evt.pos_x_, evt.pos_y_);
      break;

    case 303 :
      lMouseUp(evt, evt.pos_x_, evt.pos_y_);
      break;

    case 304 :
      mMouseUp(evt, evt.pos_x_, evt.pos_y_);
      break;

    case 305 :
      rMouseUp(evt, evt.pos_x_, evt.pos_y_);
      break;

    case 306 :
      lMouseDrag(evt, evt.pos_x_, evt.pos_y_);
      break;

    case 307 :
      mMouseDrag(evt, evt.pos_x_, evt.pos_y_);
      break;

    case 308 :
      rMouseDrag(evt, evt.pos_x_, evt.pos_y_);
      break;

    case 309 :
      mouseMove(evt, evt.pos_x_, evt.pos_y_);
      break;

    case 310 :
      mouseEnter(evt, evt.pos_x_, evt.pos_y_);
      break;

    case 311 :
      mouseExit(evt, evt.pos_x_, evt.pos_y_);
      break;

    case 312 :
      mouseInterDown(evt, evt.pos_x_, evt.pos_y_);
      break;

    case 313 :
      mouseInterUp(evt, evt.pos_x_, evt.pos_y_);
      break;

    case 400 :
      dragEnter(evt, evt.pos_x_, evt.pos_y_);
      break;

    case 401 :
      dragExit(evt, evt.pos_x_, evt.pos_y_);
      break;

    case 402 :
      dragOver(evt, evt.pos_x_, evt.pos_y_);
      break;

    case 403 :
      draggedObjChanged(evt, evt.arg_);
      break;

    case 404 :
      dragEnd(evt, evt.pos_x_, evt.pos_y_);
      break;

    case 405 :
      dropped(evt, evt.arg_, evt.pos_x_, evt.pos_y_);
      break;

    case 500 :
      gotFocus(evt, evt.arg_);
      break;

    case 501 :
      lostFocus(evt, evt.arg_);
      break;

    case 600 :
      action(evt, evt.arg_);
      break;
    }
  }

  public boolean acceptsFocus(DComponent comp)
  {
    // Glyphs refuse focus by default.
    return false;
  }

  public void requestFocus()
  {
    if(parent_ == null)
      return;

    // Focus requests are handled by the parent container, not by this glyph.
    parent_.requestFocus();
  }

  public void keyDown(DEvent evt, int key) {}
  public void keyUp(DEvent evt, int key) {}

  public void lMouseDown(DEvent evt, int x, int y) {}
  public void mMouseDown(DEvent evt, int x, int y) {}
  public void rMouseDown(DEvent evt, int x, int y) {}

  public void lMouseUp(DEvent evt, int x, int y) {}
  public void mMouseUp(DEvent evt, int x, int y) {}
  public void rMouseUp(DEvent evt, int x, int y) {}

  public void lMouseDrag(DEvent evt, int x, int y) {}
  public void mMouseDrag(DEvent evt, int x, int y) {}
  public void rMouseDrag(DEvent evt, int x, int y) {}

  public void mouseMove(DEvent evt, int x, int y) {}
  public void mouseEnter(DEvent evt, int x, int y) {}
  public void mouseExit(DEvent evt, int x, int y) {}
  public void mouseInterDown(DEvent evt, int x, int y) {}
  public void mouseInterUp(DEvent evt, int x, int y) {}

  public void dragEnter(DEvent evt, int x, int y) {}
  public void dragExit(DEvent evt, int x, int y) {}
  public void dragOver(DEvent evt, int x, int y) {}

  public void draggedObjChanged(DEvent evt, Object arg) {}

  public void dragEnd(DEvent evt, int x, int y) {}
  public void dropped(DEvent evt, Object arg, int x, int y) {}

  public void gotFocus(DEvent evt, Object arg) {}
  public void lostFocus(DEvent evt, Object arg) {}

  public void action(DEvent evt, Object arg) {}

  /**
   * Called by container code; subclasses override these hooks to attach or detach their own
   * resources.
   */
  public void addedToContainer(DGlyphContainer container) {}
  public void removedFromContainer(DGlyphContainer container) {}

  public String toString()
  {
    return ("["+getClass().getName()+", id_: "+id_+
            ", parent_: "+parent_+", unmapped_bounds_: "+unmapped_bounds_+", bounds_: "+bounds_+
            ", picked_: "+picked_+", z_pos_: "+z_pos_+"]");
  }
}
