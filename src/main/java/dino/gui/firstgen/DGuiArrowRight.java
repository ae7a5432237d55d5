/*
 * Draws a right-pointing chevron, three pixels thick, centered in an area given by the caller. The
 * chevron's box is size_, which is set by the constructor or size(int, int), and its four colors
 * come from setColors. The four draw methods share one geometry and change only the color.
 */
package dino.gui.firstgen;

import dino.glyph.graphics.DGuiVectorObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

public class DGuiArrowRight implements DGuiVectorObject {

  /**
   * Taken as given by setColors and used without a check when drawing.
   */
  Color neutral_;
  Color dark_;
  Color medium_;
  Color bright_;

  /**
   * Public, and size() returns this exact object, so changing it changes the arrow; the draw
   * methods read it directly and need it non-null.
   */
  public Dimension size_;

  public DGuiArrowRight(int width, int height) {
    size_ = new Dimension(width, height);
  }

  public void setColors(Color neutral, Color dark, Color medium, Color bright) {
    neutral_ = neutral;
    dark_ = dark;
    medium_ = medium;
    bright_ = bright;
  }

  public Dimension size() {
    // Falls back to 0x0 when the box is null.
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

    // With a 20x20 area and a 10x6 box: left 5, right 15, top 7, bottom 13, middle 10, so the tip
    // is at (15, 10) and the open ends are on x 5.
    int left = (width - size_.width) / 2;
    int right = width - (width - size_.width) / 2;
    int bottom = height - (height - size_.height) / 2;
    int top = (height - size_.height) / 2;
    int middle = height / 2;

    gc.setColor(neutral_);
    // Line pairs go from the tip to the left corners; each next pair moves the tip one pixel left
    // and the corners one pixel inward, giving three rows of thickness.
    gc.drawLine(right, middle, left, top);
    gc.drawLine(right, middle, left, bottom);
    gc.drawLine(right-1, middle, left, top+1);
    gc.drawLine(right-1, middle, left, bottom-1);
    gc.drawLine(right-2, middle, left, top+2);
    gc.drawLine(right-2, middle, left, bottom-2);
  }

  /**
   * Same geometry as drawNeutral, drawn in dark_.
   */
  public void drawDark(Graphics gc, int width, int height) {

    int left = (width - size_.width) / 2;
    int right = width - (width - size_.width) / 2;
    int bottom = height - (height - size_.height) / 2;
    int top = (height - size_.height) / 2;
    int middle = height / 2;

    gc.setColor(dark_);
    gc.drawLine(right, middle, left, top);
    gc.drawLine(right, middle, left, bottom);
    gc.drawLine(right-1, middle, left, top+1);
    gc.drawLine(right-1, middle, left, bottom-1);
    gc.drawLine(right-2, middle, left, top+2);
    gc.drawLine(right-2, middle, left, bottom-2);
  }

  public void drawMedium(Graphics gc, int width, int height) {

    int left = (width - size_.width) / 2;
    int right = width - (width - size_.width) / 2;
    int bottom = height - (height - size_.height) / 2;
    int top = (height - size_.height) / 2;
    int middle = height / 2;

    gc.setColor(medium_);
    gc.drawLine(right, middle, left, top);
    gc.drawLine(right, middle, left, bottom);
    gc.drawLine(right-1, middle, left, top+1);
    gc.drawLine(right-1, middle, left, bottom-1);
    gc.drawLine(right-2, middle, left, top+2);
    gc.drawLine(right-2, middle, left, bottom-2);
  }

  public void drawBright(Graphics gc, int width, int height) {

    int left = (width - size_.width) / 2;
    int right = width - (width - size_.width) / 2;
    int bottom = height - (height - size_.height) / 2;
    int top = (height - size_.height) / 2;
    int middle = height / 2;

    gc.setColor(bright_);
    gc.drawLine(right, middle, left, top);
    gc.drawLine(right, middle, left, bottom);
    gc.drawLine(right-1, middle, left, top+1);
    gc.drawLine(right-1, middle, left, bottom-1);
    gc.drawLine(right-2, middle, left, top+2);
    gc.drawLine(right-2, middle, left, bottom-2);
  }

}
