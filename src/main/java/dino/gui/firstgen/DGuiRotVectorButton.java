package dino.gui.firstgen;

import dino.event.DComponent;
import dino.glyph.graphics.DGuiVectorObject;
import dino.gui.DGuiButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Polygon;

/**
* Button with nice "motion blur" in all directions
* @see DGuiVectorObject
* @see DGuiButton
* @short Button with motion blur
*/
public class DGuiRotVectorButton extends DGuiButton {
/**
* Constructor for DGuiRotVectorButton
* @param vector_object contained vector object
* @param gui_id ID of this gui element
* @param action_receiver component being notified of events
* @short Constructor for DGuiRotVectorButton
*/
public DGuiRotVectorButton (DGuiVectorObject vector_object, int gui_id, DComponent action_receiver) {
  super(gui_id, null, action_receiver);
  vector_object_ = vector_object;
  // Colors are pushed to the vector object at construction, so it draws with this button's
  // defaults before setColors is ever called.
  vector_object_.setColors(neutral_fg_, dark_fg_, medium_fg_, bright_fg_);
}
/**
* Setup the vector object to be contained in this button
* @param vector_object the vector object
* @see DGuiVectorObject
* @short Add the vector object container
*/
public void setVectorObject (DGuiVectorObject vector_object) {
  // A null object is ignored, leaving the previous one in place; the button always has something
  // to draw.
  if (vector_object == null) {
    return;
  }
  vector_object_ = vector_object;
  // A new vector object takes the button's current foreground colors, not its own earlier ones.
  vector_object_.setColors(neutral_fg_, dark_fg_, medium_fg_, bright_fg_);
  paint();
}
/**
* Set flags. Currently, only the AUTO_SIZE is valid.
* @param flags
* @short Set flags
*/
public void setFlags (int flags) {
  // Bits outside VALID_FLAGS are dropped, so only AUTO_SIZE can survive; passing 0 turns auto
  // sizing off.
  flags_ = flags & VALID_FLAGS;
  paint();
}
/**
* Define colors that should be used instead of the default ones.
* @param dark_fg 
* @param medium_fg 
* @param bright_fg 
* @param dark_bg 
* @param medium_bg 
* @param bright_bg 
* @param neutral_bg 
* @param neutral_fg 
* @param border 
* @short Define colors that should be used instead of the default ones.
*/
public void setColors (Color dark_fg, 
                       Color medium_fg, 
                       Color bright_fg, 
                       Color dark_bg, 
                       Color medium_bg, 
                       Color bright_bg, 
                       Color neutral_bg, 
                       Color neutral_fg, 
                       Color border) {
  // Each null argument keeps the color already set, so callers can change just one color by
  // passing null for the rest.
  if (dark_fg != null) {
    dark_fg_ = dark_fg;
  }
  if (medium_fg != null) {
    medium_fg_ = medium_fg;
  }
  if (bright_fg != null) {
    bright_fg_ = bright_fg;
  }
  if (dark_bg != null) {
    dark_bg_ = dark_bg;
  }
  if (medium_bg != null) {
    medium_bg_ = medium_bg;
  }
  if (bright_bg != null) {
    bright_bg_ = bright_bg;
  }
  if (neutral_bg != null) {
    neutral_bg_ = neutral_bg;
  }
  if (neutral_fg != null) {
    neutral_fg_ = neutral_fg;
  }
  if (border != null) {
    border_ = border;
  }
  // Only the button's own colors change here; the vector object keeps the foreground colors it was
  // given earlier.
  paint();
}
/**
* Hook method, repaint after context changed
* @short Repaint after context changed
*/
protected void contextChanged () {
  paint();
}
/**
* Do the painting of the button. This involves asking the vector
* object container to draw itself and draw the clickable button frame
* around the vector object.
* @param gc graphics for drawing the whole of a class
* @short Do the painting of the button.
* @see DGuiVectorObject
*/
public void doPaint (Graphics gc) {
  // With AUTO_SIZE the button takes its size from the vector object plus insets. With defaults and
  // a 10x6 object, width is 10+10+2 = 22 and height is 6+6+4+2 = 18.
  if ((flags_ & AUTO_SIZE) != 0) {
    Dimension obj_size = vector_object_.size();
    int real_width = obj_size.width + 2 * hor_insets_ + 2;
    int real_height = obj_size.height + 2 * vert_insets_ + 2 * frame_width_ + 2;
    // Painting stops after a resize, because resize is expected to trigger another paint at the
    // new size; without the return, the old bounds would be drawn.
    if (real_width != bounds_.width || real_height != bounds_.height) {
      resize(real_width, real_height, 1);
      return;
    }
  }
  // Contexts 3 and 4 both draw the active look, 5 draws the pressed look, and any other value
  // falls back to neutral.
  switch (context()) {
    case 3: 
    case 4: 
      drawActive(gc);
      break;
    case 5: 
      drawPressed(gc);
      break;
    default: 
      drawNeutral(gc);
  }
}
/**
* Draw button in neutral state 
* @param gc graphics for drawing the whole of a class
* @short Draw button in neutral state 
* @see DGuiVectorObject
*/
protected void drawNeutral (Graphics gc) {
  gc.setColor(neutral_bg_);
  gc.fillRect(0, 0, bounds_.width - 1, bounds_.height - 1);
  vector_object_.drawNeutral(gc, bounds_.width, bounds_.height);
  gc.setColor(border_);
  gc.drawRect(0, 0, bounds_.width - 1, bounds_.height - 1);
}
/**
* Draw button in active state 
* @param gc graphics for drawing the whole of a class
* @short Draw button in active state 
* @see DGuiVectorObject
*/
protected void drawActive (Graphics gc) {
  int width = bounds_.width;
  int height = bounds_.height;
  Polygon poly;
  // The background is split into three vertical bands of a quarter, a half and a quarter, bright
  // to dark, which gives the shading across the button.
  gc.setColor(bright_bg_);
  gc.fillRect(0, 0, width / 4, height - 1);
  gc.setColor(medium_bg_);
  gc.fillRect(width / 4, 0, width / 2 + 2, height - 1);
  gc.setColor(dark_bg_);
  gc.fillRect(3 * width / 4, 0, width / 4, height - 1);
  vector_object_.drawBright(gc, bounds_.width, bounds_.height);
  // Each band is drawn through its own clipped copy of the context, so the medium and dark
  // variants of the vector object only show inside their bands.
  Graphics copied_gc = gc.create();
  copied_gc.clipRect(width / 4, 0, width / 2 + 2, height);
  vector_object_.drawMedium(copied_gc, bounds_.width, bounds_.height);
  copied_gc = gc.create();
  copied_gc.clipRect(3 * (width / 4), 0, width / 4, height);
  vector_object_.drawDark(copied_gc, bounds_.width, bounds_.height);
  // These trapezoids form bevelled top and bottom edges, frame_width_ pixels deep at their inner
  // corners.
  poly = new Polygon();
  poly.addPoint(1, 1);
  poly.addPoint(width / 4, frame_width_);
  poly.addPoint(3 * width / 4, frame_width_);
  poly.addPoint(width - 1, 1);
  gc.setColor(bright_bg_);
  gc.fillPolygon(poly);
  poly = new Polygon();
  poly.addPoint(0, height - 1);
  poly.addPoint(width / 4, height - 1 - frame_width_);
  poly.addPoint(3 * width / 4, height - 1 - frame_width_);
  poly.addPoint(width - 2, height - 1);
  gc.setColor(dark_bg_);
  gc.fillPolygon(poly);
  gc.setColor(medium_bg_);
  gc.drawLine(0, 1, width / 4, frame_width_);
  gc.setColor(bright_bg_);
  gc.drawLine(width / 4, frame_width_, 3 * width / 4, frame_width_);
  gc.setColor(bright_bg_);
  gc.drawLine(3 * width / 4, frame_width_, width - 1, 1);
  gc.setColor(border_);
  gc.drawLine(0, height - 2, width / 4, height - frame_width_);
  gc.drawLine(width / 4, height - frame_width_, 3 * width / 4, height - frame_width_);
  gc.drawLine(3 * width / 4, height - frame_width_, width - 1, height - 2);
  gc.setColor(border_);
  gc.drawRect(0, 0, bounds_.width - 1, bounds_.height - 1);
}
/**
* Draw button in being clicked state 
* @param gc graphics for drawing the whole of a class
* @short Draw button in being pressed state 
* @see DGuiVectorObject
*/
protected void drawPressed (Graphics gc) {
  // The pressed look is the active look shifted by the press offsets; the translation is undone
  // before the uncovered top and left strips are filled dark.
  gc.translate(hor_press_move_, vert_press_move_);
  drawActive(gc);
  gc.translate(-hor_press_move_, -vert_press_move_);
  gc.setColor(dark_bg_);
  gc.fillRect(1, 1, hor_press_move_, bounds_.height - 1);
  gc.fillRect(1, 1, bounds_.width, vert_press_move_);
  gc.drawRect(0, 0, bounds_.width - 1, bounds_.height - 1);
}
public static final int AUTO_SIZE = 1;
protected static final int VALID_FLAGS = AUTO_SIZE;
DGuiVectorObject vector_object_;
Color dark_fg_ = std_dark_fg_;
Color medium_fg_ = std_medium_fg_;
Color bright_fg_ = std_bright_fg_;
Color dark_bg_ = std_dark_bg_;
Color medium_bg_ = std_medium_bg_;
Color bright_bg_ = std_bright_bg_;
Color neutral_bg_ = std_neutral_bg_;
Color neutral_fg_ = std_neutral_fg_;
Color border_ = std_border_;
int flags_ = AUTO_SIZE;
/**
 * These static defaults are shared by all instances; per-button colors are copied from them when a
 * button is created.
 */
public static int frame_width_ = 2;
public static Color std_dark_fg_ = new Color(0xC0, 0xC0, 0xC0);
public static Color std_medium_fg_ = new Color(0xE0, 0xE0, 0xE0);
public static Color std_bright_fg_ = new Color(0xFF, 0xFF, 0xFF);
public static Color std_dark_bg_ = new Color(0x00, 0x00, 0x00);
public static Color std_medium_bg_ = new Color(0x50, 0x50, 0x50);
public static Color std_bright_bg_ = new Color(0x70, 0x70, 0x70);
public static Color std_neutral_bg_ = Color.black;
public static Color std_neutral_fg_ = new Color(0xC0, 0xC0, 0xC0);
public static Color std_border_ = Color.black;
public static int hor_insets_ = 5;
public static int vert_insets_ = 3;
public static int hor_press_move_ = 2;
public static int vert_press_move_ = 2;
}
