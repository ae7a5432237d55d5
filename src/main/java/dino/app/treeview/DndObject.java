/*
 * Holds the set of tree objects being dragged on a TreeCanvas and paints them as a stack of
 * icon-and-label rows next to the cursor. addObject and removeObject keep the set free of
 * duplicates and call recalc, which derives the block's width and height and marks it non-empty.
 * showAt stores the cursor position and paints only while the set is non-empty. setModifier turns
 * the Ctrl key into REFCOPY and anything else into MOVE, and correctTempObjects copies that choice
 * into each object's temp_ flag and repaints the object on the canvas's offscreen graphics.
 */
package dino.app.treeview;

import dino.datastruct.buffer.DObjectBuffer;
import dino.util.DDebug;

import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Drag 'n' Drop Object.
 */

class DndObject {

  //----------------------------------------------------------------

  static final int X_GAP = 2;
  static final int Y_GAP = 2;
  static final int CURSOR_OFFSET_X_ = 16;
  static final int CURSOR_OFFSET_Y_ = 16;
  static final int BOX_WIDTH_ = 8;
  static final int BOX_HEIGHT_ = 8;

  /**
   * Drag modes set by setModifier; in REFCOPY mode painting also adds the plus icon.
   */
  static final int MOVE = 0;
  static final int REFCOPY = 1;

  //----------------------------------------------------------------

  private TreeCanvas canvas_;
  private int modifier_ = 0;
  /**
   * Starts at -1, which matches neither mode, so the first setModifier call always reports a
   * change.
   */
  private int old_modifier_ = -1;
  /**
   * Set when the mode flips and reset by showAt once the block is painted again.
   */
  boolean modifier_changed_ = true;
  StructObject target_;
  private DObjectBuffer objs_ = new DObjectBuffer();
  private int x_;
  private int y_;
  int width_;
  int height_;
  int image_height_ = 16;
  int image_width_ = 16;
  private int image_x_offset_;
  private int image_y_offset_;

  private boolean empty_ = true;

  DndObject(TreeCanvas canvas) {
    // Must be assigned before clear(), which sets the canvas's paint_requested_ flag.
    canvas_ = canvas;
    clear();
  }

  void setModifier(int flag) {
    if ((flag & Event.CTRL_MASK) != 0)
      modifier_ = REFCOPY;
    else
      modifier_ = MOVE;

    // A change is flagged only on a transition, so repeated events with the same keys leave
    // modifier_changed_ alone.
    if (old_modifier_ != modifier_) {
      old_modifier_ = modifier_;
      modifier_changed_ = true;
    }
  }

  int getModifier() {
    return modifier_;
  }

  void correctTempObjects() {
    Object[] objects = objs_.getAllData();
    int count = objs_.count();
    StructObject source_obj;

    // A reference copy leaves the sources in place, so they are drawn as normal objects; a move
    // marks them temporary.
    if (getModifier() == REFCOPY) {
      try {
        for (int i = 0; i < count; i++) {
          source_obj = (StructObject) objects[i];
          source_obj.temp_ = false;
          source_obj.paint(canvas_.offGraphics_);
        }
      }
      catch (ClassCastException ex) {
      }
    }
    else {
      try {
        for (int i = 0; i < count; i++) {
          source_obj = (StructObject) objects[i];
          source_obj.temp_ = true;
          source_obj.paint(canvas_.offGraphics_);
        }
      }
      catch (ClassCastException ex) {
      }
    }
  }

  synchronized void clear() {
    Object[] objects = objs_.getAllData();
    int count = objs_.count();
    StructObject obj;

    // Walks from the last element down, deselecting each held object before the buffer is emptied.
    while (count-- > 0) {
      obj = (StructObject) objects[count];
      obj.selected_ = false;
    }
    objs_.clear();
    empty_ = true;

    canvas_.paint_requested_ = true;
  }

  synchronized void addObject(StructObject obj) {
    // contains compares references, so adding the same object twice has no effect.
    if (!contains(obj)) {
      objs_.append(obj);
      recalc();
    }
  }

  boolean contains(StructObject obj) {
    Object[] objects = objs_.getAllData();
    int count = objs_.count();

    while (count-- > 0)
      if ((StructObject) objects[count] == obj) {
        return true;
      }
    return false;
  }

  void removeObject(StructObject obj) {
    objs_.offset(0);

    try {
      objs_.remove(obj);
    }
    catch (ArrayIndexOutOfBoundsException e) {
      // A failed remove is reported only in debug mode, and recalc still runs afterwards.
      if (DDebug.DEBUG_ON)
        DDebug.msg("ArrayIndexOutOfBoundsException in DndObject.removeObject", 1152921504606846976L, 274877906944L);
    }
    recalc();
  }

  private void recalc() {
    height_ = 0;
    width_ = 0;
    Object[] objects = objs_.getAllData();
    int count = objs_.count();
    StructObject obj;

    // recalc only ever sets empty_ to false; it becomes true again only through clear.
    if (count > 0)
      empty_ = false;

    for (int i = 0; i < count; i++) {
      obj = (StructObject) objects[i];
      if (obj.text_width_ > width_)
        width_ = obj.text_width_;
      // Each row adds image_height_, so three objects give height_ 48, while width_ is the widest
      // label.
      height_ += image_height_;
    }
    image_x_offset_ = image_width_ + X_GAP;
    // Centres the text against the icon, using half the sum of icon height and text height.
    image_y_offset_ = (image_height_ + canvas_.TEXT_HEIGHT) / 2;
  }

  StructObject getActiveObject() {
    // The most recently appended object.
    return (StructObject) objs_.last();
  }

  DObjectBuffer getAllObjects() {
    return objs_;
  }

  public String toString() {
    String text = "The following Objects are held:\n";
    Object[] objects = objs_.getAllData();
    int count = objs_.count();
    StructObject obj;

    while (count-- > 0) {
      obj = (StructObject) objects[count];
      text = (new StringBuffer(text)).append(count)
        .append(": ").append(obj.label_).append("\n").toString();
    }

    return text;
  }

  void showAt(int x, int y, Graphics gc) {
    if (!empty_) {
      modifier_changed_ = false;

      x_ = x;
      y_ = y;

      paintDndObject(gc);
    }
  }

  Rectangle bounds(int x, int y) {
    // add 1 for safety
    Rectangle rec = new Rectangle(x_ - image_x_offset_ - width_ / 2 - 1,
                                  y - height_ / 2 - image_height_ - 1,
                                  width_ + image_width_ + CURSOR_OFFSET_X_ + BOX_WIDTH_,
                                  height_ + CURSOR_OFFSET_Y_ + BOX_HEIGHT_ + 16);
    return rec;
  }

  void paintDndObject(Graphics gc) {
    // Starts half the block above the cursor, and each row then moves down by image_height_ +
    // Y_GAP = 18 pixels, so with two objects (height_ 32) the labels sit at y_-16 and y_+2.
    int y_offset = height_ / 2;
    int x_offset = width_ / 2;
    // limit the text width
    if (x_offset > 50)
      x_offset = 50;

    if (objs_ != null) {
      Object[] objects = objs_.getAllData();
      int count = objs_.count();
      StructObject obj;

      for (int i = 0; i < count; i++) {
        obj = (StructObject) objects[i];
        try {
          // A NullPointerException while drawing the image is swallowed, so the label is still
          // drawn.
          gc.drawImage(obj.dithered_image_, x_ - image_x_offset_ - x_offset, y_ - y_offset - image_y_offset_,
                       canvas_);
        }
        catch (NullPointerException e) {
        }
        gc.setFont(canvas_.font_);
        gc.setColor(Color.black);
        gc.drawString(obj.label_, x_ - x_offset, y_ - y_offset);
        y_offset -= image_height_ + Y_GAP;
      }

      // draw the + sign
      if (modifier_ == REFCOPY) {
        gc.drawImage(canvas_.plus_icon_, x_ + CURSOR_OFFSET_X_, y_ + CURSOR_OFFSET_Y_, canvas_);
      }
    }
  }
}
