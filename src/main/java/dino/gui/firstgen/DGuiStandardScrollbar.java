package dino.gui.firstgen;

import dino.event.DComponent;
import dino.glyph.DGlyph;
import dino.gui.DGuiScrollbar;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
* Scrollbar with a connected slider, line buttons and page buttons
* @see DGuiScrollbar
* @short Scrollbar with a connected slider, line buttons and page buttons
*/
public class DGuiStandardScrollbar extends DGuiScrollbar {
public static final int PREV_PAGE = 3;
public static final int NEXT_PAGE = 4;
public static final int PREV_LINE = 1;
public static final int NEXT_LINE = 2;
/**
* Constructor for DGuiStandardScrollbar
* @param gui_id id of this gui element
* @param orientation orientation of the slider
* @param action_receiver the component being notified of events
* @see DGuiStandardSlider
* @see DGuiStandardScrollbar
* @short Constructor for DGuiStandardScrollbar
*/
public DGuiStandardScrollbar (int gui_id, int orientation, DComponent action_receiver) {
  super(gui_id);
  // Orientation 0 is horizontal and uses rotating buttons; any other value uses plain vector
  // buttons. validate depends on this pairing for its casts.
  if (orientation == 0) {
    prev_line_ = new DGuiRotVectorButton(new DGuiArrowLeft(0, 0), PREV_LINE, this);
    ((DGuiRotVectorButton)prev_line_).setFlags(0);
    next_line_ = new DGuiRotVectorButton(new DGuiArrowRight(0, 0), NEXT_LINE, this);
    ((DGuiRotVectorButton)next_line_).setFlags(0);
    prev_page_ = new DGuiRotVectorButton(new DGuiDblArrowLeft(0, 0), PREV_PAGE, this);
    ((DGuiRotVectorButton)prev_page_).setFlags(0);
    next_page_ = new DGuiRotVectorButton(new DGuiDblArrowRight(0, 0), NEXT_PAGE, this);
    ((DGuiRotVectorButton)next_page_).setFlags(0);
    slider_ = new DGuiStandardSlider(gui_id, orientation, action_receiver);
  }
  else {
    prev_line_ = new DGuiVectorButton(new DGuiArrowUp(0, 0), PREV_LINE, this);
    ((DGuiVectorButton)prev_line_).setFlags(0);
    next_line_ = new DGuiVectorButton(new DGuiArrowDown(0, 0), NEXT_LINE, this);
    ((DGuiVectorButton)next_line_).setFlags(0);
    prev_page_ = new DGuiVectorButton(new DGuiDblArrowUp(0, 0), PREV_PAGE, this);
    ((DGuiVectorButton)prev_page_).setFlags(0);
    next_page_ = new DGuiVectorButton(new DGuiDblArrowDown(0, 0), NEXT_PAGE, this);
    ((DGuiVectorButton)next_page_).setFlags(0);
    slider_ = new DGuiStandardSlider(gui_id, orientation, action_receiver);
  }
  // Repaints are held off while the five children are added, so the container doesn't repaint once
  // per addGlyph.
  getGlyphContainerHandler().requestRepaintOnChange(false);
  addGlyph((DGlyph)prev_line_, 0, 0, 0, 0, 61, 3);
  addGlyph((DGlyph)next_line_, 0, 0, 0, 0, 61, 3);
  addGlyph((DGlyph)prev_page_, 0, 0, 0, 0, 61, 3);
  addGlyph((DGlyph)next_page_, 0, 0, 0, 0, 61, 3);
  addGlyph((DGlyph)slider_, 0, 0, 0, 0, 61, 3);
  getGlyphContainerHandler().requestRepaintOnChange(true);
}
/**
* Layout the components according to the size of the scrollbar
* @param gc graphics context to be used
* @param arg not used
* @see DGuiStandardSlider
* @see DGuiStandardScrollbar
* @short Layout the components
*/
public Rectangle validate (Graphics gc, Object arg) {
  int width = bounds_.width;
  int height = bounds_.height;
  getGlyphContainerHandler().requestRepaintOnChange(false);
  // Buttons are squares as tall as the bar. With width 200 and height 20, the slider gets x 40 to
  // 160, so its width is 200 - 80 = 120. If the bar is shorter than four squares, this width
  // becomes negative.
  if (slider_.orientation() == 0) {
    ((DGlyph)prev_line_).reshape(0, 0, height, height, 2);
    ((DGlyph)prev_page_).reshape(height, 0, height, height, 2);
    ((DGlyph)slider_).reshape(2 * height, 0, width - 4 * height, height, 2);
    ((DGlyph)next_page_).reshape(width - 2 * height, 0, height, height, 2);
    ((DGlyph)next_line_).reshape(width - height, 0, height, height, 2);
    ((DGuiRotVectorButton)prev_line_).vector_object_.size(height / 4, height / 2);
    ((DGuiRotVectorButton)next_line_).vector_object_.size(height / 4, height / 2);
    ((DGuiRotVectorButton)prev_page_).vector_object_.size(height / 2, height / 2);
    ((DGuiRotVectorButton)next_page_).vector_object_.size(height / 2, height / 2);
  }
  else {
    ((DGlyph)prev_line_).reshape(0, 0, width, width, 2);
    ((DGlyph)prev_page_).reshape(0, width, width, width, 2);
    ((DGlyph)slider_).reshape(0, 2 * width, width, height - 4 * width, 2);
    ((DGlyph)next_page_).reshape(0, height - 2 * width, width, width, 2);
    ((DGlyph)next_line_).reshape(0, height - width, width, width, 2);
    ((DGuiVectorButton)prev_line_).vector_object_.size(width / 2, width / 4);
    ((DGuiVectorButton)next_line_).vector_object_.size(width / 2, width / 4);
    ((DGuiVectorButton)prev_page_).vector_object_.size(width / 2, width / 2);
    ((DGuiVectorButton)next_page_).vector_object_.size(width / 2, width / 2);
  }
  getGlyphContainerHandler().requestRepaintOnChange(true);
  // The caller receives null rather than a dirty rectangle.
  return null;
}
}
