/*
 * Draws an upward chevron, three pixels thick, centered in an area whose size the caller passes
 * in. Its box is size_, which comes from the constructor or size(int, int), and setColors provides
 * the four colors. The four draw methods share their geometry and differ only in color.
 */
package dino.gui.firstgen;

import dino.glyph.graphics.DGuiVectorObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

public class DGuiArrowUp implements DGuiVectorObject {

  /**
   * Stored as passed to setColors; nothing checks them before drawing.
   */
  Color neutral_;
  Color dark_;
  Color medium_;
  Color bright_;

  /**
   * Public, and returned unchanged by size(), so a caller editing that object reshapes the arrow;
   * the draw methods read it directly and need it non-null.
   */
  public Dimension size_;

  public DGuiArrowUp(int width, int height) {
    size_ = new Dimension(width, height);
  }

  public void setColors(Color neutral, Color dark, Color medium, Color bright) {
    neutral_ = neutral;
    dark_ = dark;
    medium_ = medium;
    bright_ = bright;
  }

  public Dimension size() {
    // Gives 0x0 when no box is set.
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

    // A 20x20 area with a 10x6 box gives left 5, right 15, top 7, bottom 13 and middle 10, so the
    // tip is at (10, 7) and the ends are on row 13.
    int left = (width - size_.width) / 2;
    int right = width - (width - size_.width) / 2;
    int bottom = height - (height - size_.height) / 2;
    int top = (height - size_.height) / 2;
    int middle = width / 2;

    gc.setColor(neutral_);
    // From the tip down to both bottom corners; each later pair moves the tip down one pixel and
    // the corners in one pixel.
    gc.drawLine(middle, top, left, bottom);
    gc.drawLine(middle, top, right, bottom);
    gc.drawLine(middle, top+1, left+1, bottom);
    gc.drawLine(middle, top+1, right-1, bottom);
    gc.drawLine(middle, top+2, left+2, bottom);
    gc.drawLine(middle, top+2, right-2, bottom);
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
    gc.drawLine(middle, top, left, bottom);
    gc.drawLine(middle, top, right, bottom);
    gc.drawLine(middle, top+1, left+1, bottom);
    gc.drawLine(middle, top+1, right-1, bottom);
    gc.drawLine(middle, top+2, left+2, bottom);
    gc.drawLine(middle, top+2, right-2, bottom);
  }

  public void drawMedium(Graphics gc, int width, int height) {

    int left = (width - size_.width) / 2;
    int right = width - (width - size_.width) / 2;
    int bottom = height - (height - size_.height) / 2;
    int top = (height - size_.height) / 2;
    int middle = width / 2;

    gc.setColor(medium_);
    gc.drawLine(middle, top, left, bottom);
    gc.drawLine(middle, top, right, bottom);
    gc.drawLine(middle, top+1, left+1, bottom);
    gc.drawLine(middle, top+1, right-1, bottom);
    gc.drawLine(middle, top+2, left+2, bottom);
    gc.drawLine(middle, top+2, right-2, bottom);
  }

  public void drawBright(Graphics gc, int width, int height) {

    int left = (width - size_.width) / 2;
    int right = width - (width - size_.width) / 2;
    int bottom = height - (height - size_.height) / 2;
    int top = (height - size_.height) / 2;
    int middle = width / 2;

    gc.setColor(bright_);
    gc.drawLine(middle, top, left, bottom);
    gc.drawLine(middle, top, right, bottom);
    gc.drawLine(middle, top+1, left+1, bottom);
    gc.drawLine(middle, top+1, right-1, bottom);
    gc.drawLine(middle, top+2, left+2, bottom);
    gc.drawLine(middle, top+2, right-2, bottom);
  }

}
