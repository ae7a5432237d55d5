package dino.glyph;

import dino.glyph.graphics.DGraphicsHelpers;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;

/**
 *   A DFakeGlyph uses an AWT Component instead of its paint method.
 *   When calling move, resize or reshape the component bounds are
 *   adjusted using a corresponding call.
 */

public class DFakeGlyph extends DGlyph
{
  Component awt_component_;

  protected DFakeGlyph()
  {
  }

  public DFakeGlyph(Component component, int x, int y, int width, int height, int layer)
  {
    super(x, y, width, height, layer);

    awt_component_ = component;
  }

  public DFakeGlyph(Component component)
  {
    awt_component_ = component;
  }

  // hit: inherit default

  public void move(int x, int y, int how)
  {
    super.move(x, y, how);

    // The AWT component lives in the top-level frame, so the glyph's position is converted to frame
    // coordinates first; toFrameCoords adds this glyph's own position.
    Point frame_coords = DGraphicsHelpers.toFrameCoords(0, 0, this);
    awt_component_.move(frame_coords.x, frame_coords.y);
    awt_component_.show();
  }

  public void resize(int width, int height, int how)
  {
    super.resize(width, height, how);

    // The size needs no conversion, only the position does.
    awt_component_.resize(width, height);
    awt_component_.show();
  }

  public void reshape(int x, int y, int width, int height, int how)
  {
    super.reshape(x, y, width, height, how);

    Point frame_coords = DGraphicsHelpers.toFrameCoords(0, 0, this);
    awt_component_.reshape(frame_coords.x, frame_coords.y, bounds_.width, bounds_.height);
    awt_component_.show();
  }

  // validate: inherit default

  public void doPaint(Graphics gc)
  {
    awt_component_.paint(gc);
  }

  // paintDraggedRep: inherit default
  // toFront: inherit default
  // toBack: inherit default
  // toLayer: inherit default

  // handleEvent: inherit default

  // The AWT component has to be registered in some kind of top-level AWT
  // component before it may be used.

  public void addedToContainer(DGlyphContainer container)
  {
    // Walk up the parents for as long as each one is itself a glyph. The first non-glyph ancestor
    // ends the loop.
    DGlyphContainer src = parent_;

    while(true)
    {
      DGlyph glyph;

      try
      {
        glyph = (DGlyph)src;
      }
      catch(ClassCastException e)
      {
        break;
      }

      src = glyph.parent();
    }

    Container tmp = null;

    // That ancestor must be an AWT Container. Otherwise this cast throws ClassCastException.
    tmp = (Container)src;

    // The component is added to the outermost AWT container, so it can be placed using frame
    // coordinates.
    while(tmp.getParent() != null)
      tmp = tmp.getParent();

    // bounds_ must already be set by the time the glyph is added to a container.
    Point frame_coords = DGraphicsHelpers.toFrameCoords(bounds_.x, bounds_.y, this);
    tmp.add(awt_component_);
    awt_component_.reshape(frame_coords.x, frame_coords.y, bounds_.width, bounds_.height); // set bounds
    awt_component_.show();                                                                 // make it visible
  }

  public void removedFromContainer(DGlyphContainer container)
  {
    // This assumes the component is still attached to an AWT parent.
    awt_component_.getParent().remove(awt_component_);
  }
}
