/*
 * Builds a glyph that moves in place of a dragged glyph. It copies the dragged glyph's picked
 * point and bounds into new Rectangles, paints through that glyph's paintDraggedRep, and never
 * reports a hit.
 */
package dino.glyph;

import java.awt.Graphics;
import java.awt.Rectangle;

public class DDragAndDropGlyph extends DGlyph
{
  DGlyph visible_fake_;
  public int fake_width_;
  public int fake_height_;

  public DDragAndDropGlyph(DGlyph dragged)
  {
    visible_fake_ = dragged;
    picked_ = dragged.picked_;

    Rectangle bounds =(
     dragged.unmapped_bounds_ != null
     ? dragged.unmapped_bounds_
     : new Rectangle());
    unmapped_bounds_ =(
     new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height));

    // Mapped bounds fall back to the unmapped ones, then to an empty rectangle.
    bounds =(
     dragged.bounds_ != null
     ? dragged.bounds_
     : dragged.unmapped_bounds_ != null
     ? dragged.unmapped_bounds_
     : new Rectangle());
    bounds_ = (new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height));

    fake_width_ = bounds_.width;
    fake_height_ = bounds_.height;
  }

  public void doPaint(Graphics gc)
  {
    visible_fake_.paintDraggedRep(gc);
  }

  public boolean hit(int x, int y)
  {
    // Returning false keeps hit tests from ever choosing this glyph.
    return false;
  }
}
