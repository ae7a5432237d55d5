/*
 * Draws a button whose content is a DGuiVectorObject, with three looks chosen from context(): 5
 * pressed, 3 or 4 active, anything else neutral. The button passes its four foreground colours to
 * the vector object whenever the object or the colours change, and the object then draws itself in
 * the band colour it is given. doPaint() first applies AUTO_SIZE against the object's size().
 * Active drawing uses three horizontal bands with a bevelled frame, and pressed drawing reuses it
 * shifted by a fixed offset.
 */
package dino.gui.firstgen;

import dino.event.DComponent;
import dino.glyph.graphics.DGuiVectorObject;
import dino.gui.DGuiButton;
import dino.util.DDebug;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Polygon;

public class DGuiVectorButton extends DGuiButton {

  public static final int AUTO_SIZE = 1;
  protected static final int VALID_FLAGS = AUTO_SIZE;

  public static int frame_width_ = 2;

  public static Color std_dark_fg_ = new Color(192, 192, 192);
  public static Color std_medium_fg_ = new Color(224, 224, 224);
  public static Color std_bright_fg_ = new Color(255, 255, 255);

  public static Color std_dark_bg_ = new Color(0, 0, 0);
  public static Color std_medium_bg_ = new Color(80, 80, 80);
  public static Color std_bright_bg_ = new Color(112, 112, 112);

  public static Color std_neutral_bg_ = Color.black;
  public static Color std_neutral_fg_ = new Color(192, 192, 192);
  public static Color std_border_ = Color.black;

  public static int hor_insets_ = 5;
  public static int vert_insets_ = 3;
  public static int hor_press_move_ = 2;
  public static int vert_press_move_ = 2;

  /**
   * Colour fields start from the std_ defaults at construction, so later changes to std_ fields do
   * not reach existing buttons.
   */
  DGuiVectorObject  vector_object_;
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




  public DGuiVectorButton(DGuiVectorObject vector_object,
                          int gui_id, DComponent action_receiver) {
    // No event mapper is supplied to the superclass, unlike the text button's shared mapper.
    super(gui_id, null, action_receiver);
    // The object is used without a null check, so a null vector_object throws NullPointerException
    // on the next line.
    vector_object_ = vector_object;
    vector_object_.setColors(neutral_fg_, dark_fg_, medium_fg_, bright_fg_);
  }



  /**
   * Null is ignored and the current object kept; a new object receives the current foreground
   * colours before repainting.
   */
  public void setVectorObject(DGuiVectorObject vector_object) {
    if (vector_object == null) return;
    vector_object_ = vector_object;
    vector_object_.setColors(neutral_fg_, dark_fg_, medium_fg_, bright_fg_);
    paint();
  }



  /**
   * Only AUTO_SIZE survives the mask; passing 0 turns auto sizing off.
   */
  public void setFlags(int flags) {
    flags_ = flags & VALID_FLAGS;
    paint();
  }


  public void setColors(Color dark_fg, Color medium_fg, Color bright_fg,
                        Color dark_bg, Color medium_bg, Color bright_bg,
                        Color neutral_bg, Color neutral_fg, Color border) {
    if (dark_fg  != null) dark_fg_  = dark_fg;
    if (medium_fg  != null) medium_fg_  = medium_fg;
    if (bright_fg  != null) bright_fg_  = bright_fg;
    if (dark_bg  != null) dark_bg_  = dark_bg;
    if (medium_bg  != null) medium_bg_  = medium_bg;
    if (bright_bg  != null) bright_bg_  = bright_bg;
    if (neutral_bg != null) neutral_bg_ = neutral_bg;
    if (neutral_fg != null) neutral_fg_ = neutral_fg;
    if (border != null) border_ = border;
    // When debugging is enabled, it logs the four foreground colours about to be forwarded.
    if (DDebug.DEBUG_ON)
      DDebug.msg( new StringBuffer("setColors: ").append(neutral_fg_).append(", ")
                  .append(dark_fg_).append(", ").append(medium_fg_).append(", ")
                  .append(bright_fg_).toString(), 1152921504606846976L, 68719476736L);

    // Only the neutral and three band foreground colours reach the vector object; the background
    // and border colours are used by this class alone.
    vector_object_.setColors(neutral_fg_, dark_fg_, medium_fg_, bright_fg_);
    paint();
  }




  protected void contextChanged() {
    paint();
  }


  public void doPaint(Graphics gc) {

    if ((flags_ & AUTO_SIZE) != 0) {
      Dimension obj_size = vector_object_.size();
      // Example: an object 20 by 12 gives 20 + 10 + 4 + 2 = 36 wide and 12 + 6 + 2 = 20 high; on a
      // mismatch it resizes and skips drawing on this pass.
      int real_width = obj_size.width + 2 * hor_insets_ + 2 * frame_width_ + 2;
      int real_height = obj_size.height + 2 * vert_insets_ + 2;
      if (real_width != bounds_.width ||
          real_height != bounds_.height) {
        resize(real_width, real_height, 1);
        return;
      }
    }

    // context 5 is pressed, 3 and 4 are the active states
    switch (context()) {
      // Pressed is checked before the active states, and any other context value draws the neutral
      // look.
      case 5:
        drawPressed(gc);
        break;
      case 3:
      case 4:
        drawActive(gc);
        break;
      default:
        drawNeutral(gc);
        break;
    }

  }




  /**
   * Flat look: the background fill, the object's neutral drawing, then a border outline with no
   * bevel.
   */
  protected void drawNeutral(Graphics gc) {
    gc.setColor(neutral_bg_);
    gc.fillRect(0, 0, bounds_.width - 1, bounds_.height - 1);
    vector_object_.drawNeutral(gc, bounds_.width, bounds_.height);
    gc.setColor(border_);
    gc.drawRect(0, 0, bounds_.width - 1, bounds_.height - 1);
  }



  /**
   * Same banded and bevelled layout as the text button, but the vector object draws each band
   * itself instead of a label.
   */
  protected void drawActive(Graphics gc) {

    int width = bounds_.width;
    int height = bounds_.height;

    // draw top bright background
    gc.setColor(bright_bg_);
    gc.fillRect(0, 0, width, height / 4);

    // draw mid bright background
    gc.setColor(medium_bg_);
    gc.fillRect(0, height / 4, width, height / 2 + 2);

    // draw low bright background
    gc.setColor(dark_bg_);
    gc.fillRect(0, 3 * height / 4, width, height / 4);


    // draw top bright foreground
    vector_object_.drawBright(gc, bounds_.width, bounds_.height);

    // draw mid bright foreground
    Graphics copied_gc = gc.create();
    // Clipped copies limit the medium and dark renderings to their bands over the full bright
    // drawing, and gc keeps its own clip.
    copied_gc.clipRect(0, height / 4, width, height / 2 + 2);
    vector_object_.drawMedium(copied_gc, bounds_.width, bounds_.height);

    // draw low bright foreground
    copied_gc = gc.create();
    copied_gc.clipRect(0, 3 * height / 4, width, height / 4);
    vector_object_.drawDark(copied_gc, bounds_.width, bounds_.height);


    // draw the edges
    Polygon poly = new Polygon();

    poly.addPoint(1, 1);
    poly.addPoint(frame_width_, height / 4);
    poly.addPoint(frame_width_, 3 * height / 4);
    poly.addPoint(1, height - 1);

    gc.setColor(bright_bg_);
    gc.fillPolygon(poly);

    poly = new Polygon();

    poly.addPoint(width - 1, 1);
    poly.addPoint(width - 1 - frame_width_, height / 4);
    poly.addPoint(width - 1 - frame_width_, 3 * height / 4);
    poly.addPoint(width - 1, height - 2);

    gc.setColor(dark_bg_);
    gc.fillPolygon(poly);


    gc.setColor(medium_bg_);
    gc.drawLine(1, 1, frame_width_, height / 4);

    gc.setColor(bright_bg_);
    gc.drawLine(frame_width_, height / 4, frame_width_, 3 * height / 4);

    gc.setColor(bright_bg_);
    gc.drawLine(frame_width_, 3 * height / 4, 1, height - 1);

    gc.setColor(border_);
    gc.drawLine(width - 2, 1, width - frame_width_, height / 4);
    gc.drawLine(width - frame_width_, height / 4, width - frame_width_, 3 * height / 4);
    gc.drawLine(width - frame_width_, 3 * height / 4, width - 2, height - 1);

    gc.drawRect(0, 0, width - 1, height - 1);
  }




  /**
   * Shifts drawActive by the press offsets (2, 2 by default), then restores the origin.
   */
  protected void drawPressed(Graphics gc) {
    gc.translate(hor_press_move_, vert_press_move_);
    drawActive(gc);
    gc.translate(-hor_press_move_, -vert_press_move_);
    // clear what's left behind
    gc.setColor(dark_bg_);
    // Covers the strips exposed by the shift on the left and top with the dark background, then
    // redraws the outline in that colour.
    gc.fillRect(1, 1, hor_press_move_, bounds_.height - 1);
    gc.fillRect(1, 1, bounds_.width, vert_press_move_);
    gc.drawRect(0, 0, bounds_.width - 1, bounds_.height - 1);
  }

}
