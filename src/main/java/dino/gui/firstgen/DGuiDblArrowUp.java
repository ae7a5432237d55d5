/*
 * Draws a double up arrow as two stacked chevrons, centred in the width x height area given to
 * each draw call. The glyph's extent comes from size_. The colour fields stay null until setColors
 * runs. The four draw methods share the same geometry and differ only in the colour they set, so a
 * change to the shape must be repeated in each.
 */
package dino.gui.firstgen;

import dino.glyph.graphics.DGuiVectorObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * DGuiDblArrowUp Draws a double up arrow
 */
public class DGuiDblArrowUp implements DGuiVectorObject {
  /**
   * Colours used by drawNeutral, drawDark, drawMedium and drawBright in that order.
   */
  Color neutral_, dark_, medium_, bright_;
  /**
   * Bounding box of the glyph; size() hands out this same object, not a copy.
   */
  public Dimension size_;

  /**
   * Sizes are not validated: a box larger than the area gives negative offsets, so the arrow
   * spills past the area.
   */
  public DGuiDblArrowUp(int width, int height) {
    size_ = new Dimension(width, height);
  }

  public void setColors(Color neutral, Color dark, Color medium, Color bright) {
    neutral_ = neutral;
    dark_ = dark;
    medium_ = medium;
    bright_ = bright;
  }

  /**
   * Returns a fresh 0x0 Dimension only when size_ is null.
   */
  public Dimension size() {
    if (size_ != null) {
      return size_;
    }
    return new Dimension(0, 0);
  }

  public void size(int width, int height) {
    size_ = new Dimension(width, height);
  }

  /**
   * For a 20x20 area and a 10x10 box: left=5, right=15, bottom=15, top=10 (box top plus 5) and
   * middle=10. middle is half the full width, so with an odd leftover the apex lands one pixel off
   * the box centre.
   */
  public void drawNeutral(Graphics gc, int width, int height) {
    int left = (width - size_.width) / 2;
    int right = width - (width - size_.width) / 2;
    int bottom = height - (height - size_.height) / 2;
    int top = ((height - size_.height) / 2) + 5;
    int middle = (width / 2);
    gc.setColor(neutral_);
    // The apex is at top and the arms run down to bottom. The apex steps down by 1 and 2 while the
    // arm ends move in by 1 and 2, which thickens the chevron to about three pixels.
    gc.drawLine(middle, top, left, bottom);
    gc.drawLine(middle, top, right, bottom);
    gc.drawLine(middle, top + 1, left + 1, bottom);
    gc.drawLine(middle, top + 1, right - 1, bottom);
    gc.drawLine(middle, top + 2, left + 2, bottom);
    gc.drawLine(middle, top + 2, right - 2, bottom);

    // Moving both edges up 5 draws the leading chevron above the first, with its apex at (10,5) on
    // the box top and arm ends at row 10.
    top -= 5;
    bottom -= 5;
    gc.drawLine(middle, top, left, bottom);
    gc.drawLine(middle, top, right, bottom);
    gc.drawLine(middle, top + 1, left + 1, bottom);
    gc.drawLine(middle, top + 1, right - 1, bottom);
    gc.drawLine(middle, top + 2, left + 2, bottom);
    gc.drawLine(middle, top + 2, right - 2, bottom);
  }

  /**
   * Same shape as drawNeutral, in dark_.
   */
  public void drawDark(Graphics gc, int width, int height) {
    int left = (width - size_.width) / 2;
    int right = width - (width - size_.width) / 2;
    int bottom = height - (height - size_.height) / 2;
    int top = ((height - size_.height) / 2) + 5;
    int middle = (width / 2);
    gc.setColor(dark_);
    gc.drawLine(middle, top, left, bottom);
    gc.drawLine(middle, top, right, bottom);
    gc.drawLine(middle, top + 1, left + 1, bottom);
    gc.drawLine(middle, top + 1, right - 1, bottom);
    gc.drawLine(middle, top + 2, left + 2, bottom);
    gc.drawLine(middle, top + 2, right - 2, bottom);

    top -= 5;
    bottom -= 5;
    gc.drawLine(middle, top, left, bottom);
    gc.drawLine(middle, top, right, bottom);
    gc.drawLine(middle, top + 1, left + 1, bottom);
    gc.drawLine(middle, top + 1, right - 1, bottom);
    gc.drawLine(middle, top + 2, left + 2, bottom);
    gc.drawLine(middle, top + 2, right - 2, bottom);
  }

  /**
   * Same shape as drawNeutral, in medium_.
   */
  public void drawMedium(Graphics gc, int width, int height) {
    int left = (width - size_.width) / 2;
    int right = width - (width - size_.width) / 2;
    int bottom = height - (height - size_.height) / 2;
    int top = ((height - size_.height) / 2) + 5;
    int middle = (width / 2);
    gc.setColor(medium_);
    gc.drawLine(middle, top, left, bottom);
    gc.drawLine(middle, top, right, bottom);
    gc.drawLine(middle, top + 1, left + 1, bottom);
    gc.drawLine(middle, top + 1, right - 1, bottom);
    gc.drawLine(middle, top + 2, left + 2, bottom);
    gc.drawLine(middle, top + 2, right - 2, bottom);

    top -= 5;
    bottom -= 5;
    gc.drawLine(middle, top, left, bottom);
    gc.drawLine(middle, top, right, bottom);
    gc.drawLine(middle, top + 1, left + 1, bottom);
    gc.drawLine(middle, top + 1, right - 1, bottom);
    gc.drawLine(middle, top + 2, left + 2, bottom);
    gc.drawLine(middle, top + 2, right - 2, bottom);
  }

  /**
   * Same shape as drawNeutral, in bright_.
   */
  public void drawBright(Graphics gc, int width, int height) {
    int left = (width - size_.width) / 2;
    int right = width - (width - size_.width) / 2;
    int bottom = height - (height - size_.height) / 2;
    int top = ((height - size_.height) / 2) + 5;
    int middle = (width / 2);
    gc.setColor(bright_);
    gc.drawLine(middle, top, left, bottom);
    gc.drawLine(middle, top, right, bottom);
    gc.drawLine(middle, top + 1, left + 1, bottom);
    gc.drawLine(middle, top + 1, right - 1, bottom);
    gc.drawLine(middle, top + 2, left + 2, bottom);
    gc.drawLine(middle, top + 2, right - 2, bottom);

    top -= 5;
    bottom -= 5;
    gc.drawLine(middle, top, left, bottom);
    gc.drawLine(middle, top, right, bottom);
    gc.drawLine(middle, top + 1, left + 1, bottom);
    gc.drawLine(middle, top + 1, right - 1, bottom);
    gc.drawLine(middle, top + 2, left + 2, bottom);
    gc.drawLine(middle, top + 2, right - 2, bottom);
  }
}
