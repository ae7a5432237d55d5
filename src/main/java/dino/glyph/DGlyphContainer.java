/*
 * Declares what any holder of glyphs offers: adding and removing glyphs, scrolling and scaling
 * them, exposing its DGlyphContainerHandler, choosing active layers, and accepting repaint areas
 * given in its own coordinates.
 */
package dino.glyph;

import dino.event.DComponent;

import java.awt.Rectangle;

public interface DGlyphContainer extends DComponent
{
  /**
   * Distinct bits, 1 and 2, so both values can be combined in one flags argument.
   */
  public static final int ABSOLUTE_POSITION = 1;
  public static final int ABSOLUTE_SIZE = 2;

  public void addGlyph(DGlyph glyph, int flags);
  public void addGlyph(DGlyph glyph, int x, int y, int width, int height, int layer, int flags);
  public void removeGlyph(DGlyph glyph);

  public void scrollGlyphsAbsolute(int x, int y);
  public void scrollGlyphsRelative(int x, int y);

  public void scaleGlyphsAbsolute(double x, double y);
  public void scaleGlyphsRelative(double scale_x, double scale_y);

  public DGlyphContainerHandler getGlyphContainerHandler();

  public void activeLayers(long layer_mask);
  public void repaintArea(Rectangle rect);

  public boolean acceptsDraggedGlyph(); // should return false if you don't want to receive the dragged glyph
}
