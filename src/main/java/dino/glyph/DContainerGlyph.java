/*
 * Turns a glyph into a container for other glyphs. Each instance owns its own
 * DGlyphContainerHandler, which takes every add, remove, scroll, scale and layer-mask request.
 * Relative scroll and scale read the handler's current value and write back a combined one.
 * Repaint requests from children come in relative to this glyph; they are shifted by this glyph's
 * own position and passed to the parent container. Nothing is repainted while the glyph has no
 * parent.
 */
package dino.glyph;

import java.awt.Point;
import java.awt.Rectangle;

public class DContainerGlyph extends DGlyph implements DGlyphContainer
{
  public DContainerGlyph()
  {
  }

  DGlyphContainerHandler glyph_container_handler_ = new DGlyphContainerHandler(this);

  public DContainerGlyph(int x, int y, int width, int height, int layer)
  {
    super(x, y, width, height, layer);
    // Only this sized constructor sets requestRepaintOnChange(false); the no-argument constructor
    // leaves the handler's setting as created.
    glyph_container_handler_.requestRepaintOnChange(false);
  }

  public void addGlyph(DGlyph glyph, int flags)
  {
    glyph_container_handler_.addToContainer(glyph, flags);
  }

  public void addGlyph(DGlyph glyph, int x, int y, int width, int height, int layer, int flags)
  {
    glyph_container_handler_.addToContainer(glyph, x, y, width, height, layer, flags);
  }

  public void removeGlyph(DGlyph glyph)
  {
    glyph_container_handler_.removeFromContainer(glyph);
  }

  public void scrollGlyphsAbsolute(int x, int y)
  {
    glyph_container_handler_.offset(x, y);
  }

  /**
   * The delta is added to the current offset, so an offset of (10,5) scrolled by (3,-2) becomes
   * (13,3).
   */
  public void scrollGlyphsRelative(int x, int y)
  {
    Point cur_offset = glyph_container_handler_.offset();

    glyph_container_handler_.offset(cur_offset.x+x, cur_offset.y+y);
  }

  public void scaleGlyphsAbsolute(double x, double y)
  {
    glyph_container_handler_.scale(x, y);
  }

  /**
   * Factors multiply rather than add, so a scale of 2.0 changed by 0.5 becomes 1.0 on that axis.
   */
  public void scaleGlyphsRelative(double scale_x, double scale_y)
  {
    double[] act_scale = glyph_container_handler_.scale();

    glyph_container_handler_.scale(act_scale[0]*scale_x, act_scale[1]*scale_y);
  }

  public DGlyphContainerHandler getGlyphContainerHandler()
  {
    return glyph_container_handler_;
  }

  public void repaintArea(Rectangle rect)
  {
    if(parent_ == null)
      return;

    // A null rect means the whole glyph, so the parent gets bounds_; otherwise rect is moved by
    // this glyph's position, e.g. (4,6,10,10) inside bounds at (100,50) becomes (104,56,10,10).
    // With no bounds_ yet the parent receives null.
    Rectangle mapped =
      (rect == null
       ? bounds_
       : (bounds_ == null
          ? null
          : new Rectangle(rect.x+bounds_.x, rect.y+bounds_.y, rect.width, rect.height)));

    parent_.repaintArea(mapped);
  }

  public void activeLayers(long layer_mask)
  {
    glyph_container_handler_.activeLayers(layer_mask);
  }

  public boolean acceptsDraggedGlyph()
  {
    return true;
  }
}
