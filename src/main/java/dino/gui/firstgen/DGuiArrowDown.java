/*
 * Draws a downward chevron, three pixels thick, centered in an area whose size the caller passes
 * in. The chevron's box comes from size_, which is set by the constructor or size(int, int), and
 * its four colors come from setColors. The four draw methods compute the same geometry and differ
 * only in which stored color they draw with.
 */
package dino.gui.firstgen;

import dino.glyph.graphics.DGuiVectorObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

public class DGuiArrowDown implements DGuiVectorObject {

  /**
   * Set only through setColors, which stores the values as given; the draw methods use them
   * without any check.
   */
  Color neutral_;
  Color dark_;
  Color medium_;
  Color bright_;

  /**
   * Public, and size() returns this same object, so changing that object reshapes the arrow; the
   * draw methods read it directly and need it non-null.
   */
  public Dimension size_;

  public DGuiArrowDown(int width, int height) {
    size_ = new Dimension(width, height);
  }

  public void setColors(Color neutral, Color dark, Color medium, Color bright) {
    neutral_ = neutral;
    dark_ = dark;
    medium_ = medium;
    bright_ = bright;
  }

  public Dimension size() {
    // A null box is reported as 0x0.
    if (size_ != null) {
      return size_;
    }
    else {
      return new Dimension(0, 0);
    }
  }

  public void size(int width, int height) {
    size_ = new Dimension(width, height);
  }

  public void drawNeutral(Graphics gc, int width, int height) {

    // Centering: a 20x20 area with a 10x6 box gives left 5, right 15, top 7, bottom 13 and middle
    // 10; with an odd spare width such as 21, left stays 5 but right becomes 16; a box larger than
    // the area gives negative offsets, and the chevron spills out.
    int left = (width - size_.width) / 2;
    int right = width - (width - size_.width) / 2;
    int bottom = height - (height - size_.height) / 2;
    int top = (height - size_.height) / 2;
    int middle = width / 2;

    gc.setColor(neutral_);
    // Three line pairs run from the tip at (middle, bottom) to the top corners, and each pair
    // moves the tip up one pixel and the ends in one pixel.
    gc.drawLine(middle, bottom, left, top);
    gc.drawLine(middle, bottom, right, top);
    gc.drawLine(middle, bottom - 1, left + 1, top);
    gc.drawLine(middle, bottom - 1, right - 1, top);
    gc.drawLine(middle, bottom - 2, left + 2, top);
    gc.drawLine(middle, bottom - 2, right - 2, top);
  }


  /**
   * Same geometry as drawNeutral, drawn in dark_.
   */
  public void drawDark(Graphics gc, int width, int height) {

    int left = (width - size_.width) / 2;
    int right = width - (width - size_.width) / 2;
    int bottom = height - (height - size_.height) / 2;
    int top = (height - size_.height) / 2;
    int middle = width / 2;

    gc.setColor(dark_);
    gc.drawLine(middle, bottom, left, top);
    gc.drawLine(middle, bottom, right, top);
    gc.drawLine(middle, bottom - 1, left + 1, top);
    gc.drawLine(middle, bottom - 1, right - 1, top);
    gc.drawLine(middle, bottom - 2, left + 2, top);
    gc.drawLine(middle, bottom - 2, right - 2, top);
  }

  public void drawMedium(Graphics gc, int width, int height) {

    int left = (width - size_.width) / 2;
    int right = width - (width - size_.width) / 2;
    int bottom = height - (height - size_.height) / 2;
    int top = (height - size_.height) / 2;
    int middle = width / 2;

    gc.setColor(medium_);
    gc.drawLine(middle, bottom, left, top);
    gc.drawLine(middle, bottom, right, top);
    gc.drawLine(middle, bottom - 1, left + 1, top);
    gc.drawLine(middle, bottom - 1, right - 1, top);
    gc.drawLine(middle, bottom - 2, left + 2, top);
    gc.drawLine(middle, bottom - 2, right - 2, top);
  }

  public void drawBright(Graphics gc, int width, int height) {

    int left = (width - size_.width) / 2;
    int right = width - (width - size_.width) / 2;
    int bottom = height - (height - size_.height) / 2;
    int top = (height - size_.height) / 2;
    int middle = width / 2;

    gc.setColor(bright_);
    gc.drawLine(middle, bottom, left, top);
    gc.drawLine(middle, bottom, right, top);
    gc.drawLine(middle, bottom - 1, left + 1, top);
    gc.drawLine(middle, bottom - 1, right - 1, top);
    gc.drawLine(middle, bottom - 2, left + 2, top);
    gc.drawLine(middle, bottom - 2, right - 2, top);
  }

}
