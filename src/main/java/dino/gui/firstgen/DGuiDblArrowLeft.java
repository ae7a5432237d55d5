/*
 * Draws a double left arrow as two side-by-side chevrons, centred in the width x height area given
 * to each draw call. The glyph's extent comes from size_. The colour fields stay null until
 * setColors runs. The four draw methods share the same geometry and differ only in the colour they
 * set, so a change to the shape must be repeated in each.
 */
package dino.gui.firstgen;

import dino.glyph.graphics.DGuiVectorObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * DGuiDblArrowLeft Draws a double left arrow
 */
public class DGuiDblArrowLeft implements DGuiVectorObject {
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
  public DGuiDblArrowLeft(int width, int height) {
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
   * For a 20x20 area and a 10x10 box: left=5, right=10 (box right 15 minus 5), top=5, bottom=15
   * and middle=10. middle is half the full height, so the apex centres on the area rather than on
   * the box.
   */
  public void drawNeutral(Graphics gc, int width, int height) {
    int left = (width - size_.width) / 2;
    int right = width - (width - size_.width) / 2 - 5;
    int bottom = height - (height - size_.height) / 2;
    int top = ((height - size_.height) / 2);
    int middle = (height / 2);
    gc.setColor(neutral_);
    // The apex sits at left and the arms run right. The apex steps right by 1 and 2 while the arm
    // ends move in by 1 and 2 vertically, which thickens the chevron to about three pixels.
    gc.drawLine(left, middle, right, top);
    gc.drawLine(left, middle, right, bottom);
    gc.drawLine(left + 1, middle, right, top + 1);
    gc.drawLine(left + 1, middle, right, bottom - 1);
    gc.drawLine(left + 2, middle, right, top + 2);
    gc.drawLine(left + 2, middle, right, bottom - 2);

    // Shifting both x edges by 5 draws the second chevron to the right, with its apex at (10,10)
    // and arm ends at x=15. The -5 on right is what keeps it inside the box.
    left += 5;
    right += 5;
    gc.drawLine(left, middle, right, top);
    gc.drawLine(left, middle, right, bottom);
    gc.drawLine(left + 1, middle, right, top + 1);
    gc.drawLine(left + 1, middle, right, bottom - 1);
    gc.drawLine(left + 2, middle, right, top + 2);
    gc.drawLine(left + 2, middle, right, bottom - 2);
  }

  /**
   * Same shape as drawNeutral, in dark_.
   */
  public void drawDark(Graphics gc, int width, int height) {
    int left = (width - size_.width) / 2;
    int right = width - (width - size_.width) / 2 - 5;
    int bottom = height - (height - size_.height) / 2;
    int top = ((height - size_.height) / 2);
    int middle = (height / 2);
    gc.setColor(dark_);
    gc.drawLine(left, middle, right, top);
    gc.drawLine(left, middle, right, bottom);
    gc.drawLine(left + 1, middle, right, top + 1);
    gc.drawLine(left + 1, middle, right, bottom - 1);
    gc.drawLine(left + 2, middle, right, top + 2);
    gc.drawLine(left + 2, middle, right, bottom - 2);

    left += 5;
    right += 5;
    gc.drawLine(left, middle, right, top);
    gc.drawLine(left, middle, right, bottom);
    gc.drawLine(left + 1, middle, right, top + 1);
    gc.drawLine(left + 1, middle, right, bottom - 1);
    gc.drawLine(left + 2, middle, right, top + 2);
    gc.drawLine(left + 2, middle, right, bottom - 2);
  }

  /**
   * Same shape as drawNeutral, in medium_.
   */
  public void drawMedium(Graphics gc, int width, int height) {
    int left = (width - size_.width) / 2;
    int right = width - (width - size_.width) / 2 - 5;
    int bottom = height - (height - size_.height) / 2;
    int top = ((height - size_.height) / 2);
    int middle = (height / 2);
    gc.setColor(medium_);
    gc.drawLine(left, middle, right, top);
    gc.drawLine(left, middle, right, bottom);
    gc.drawLine(left + 1, middle, right, top + 1);
    gc.drawLine(left + 1, middle, right, bottom - 1);
    gc.drawLine(left + 2, middle, right, top + 2);
    gc.drawLine(left + 2, middle, right, bottom - 2);

    left += 5;
    right += 5;
    gc.drawLine(left, middle, right, top);
    gc.drawLine(left, middle, right, bottom);
    gc.drawLine(left + 1, middle, right, top + 1);
    gc.drawLine(left + 1, middle, right, bottom - 1);
    gc.drawLine(left + 2, middle, right, top + 2);
    gc.drawLine(left + 2, middle, right, bottom - 2);
  }

  /**
   * Same shape as drawNeutral, in bright_.
   */
  public void drawBright(Graphics gc, int width, int height) {
    int left = (width - size_.width) / 2;
    int right = width - (width - size_.width) / 2 - 5;
    int bottom = height - (height - size_.height) / 2;
    int top = ((height - size_.height) / 2);
    int middle = (height / 2);
    gc.setColor(bright_);
    gc.drawLine(left, middle, right, top);
    gc.drawLine(left, middle, right, bottom);
    gc.drawLine(left + 1, middle, right, top + 1);
    gc.drawLine(left + 1, middle, right, bottom - 1);
    gc.drawLine(left + 2, middle, right, top + 2);
    gc.drawLine(left + 2, middle, right, bottom - 2);

    left += 5;
    right += 5;
    gc.drawLine(left, middle, right, top);
    gc.drawLine(left, middle, right, bottom);
    gc.drawLine(left + 1, middle, right, top + 1);
    gc.drawLine(left + 1, middle, right, bottom - 1);
    gc.drawLine(left + 2, middle, right, top + 2);
    gc.drawLine(left + 2, middle, right, bottom - 2);
  }
}
