/*
 * Draws a two-state text button whose label and colours depend on whether it is pressed, on top of
 * the behaviour inherited from DGuiButton. Construction copies the public std_ defaults into
 * per-instance fields, and the setters replace those fields and then call paint(). doPaint() reads
 * context() to choose the label and the drawing routine, with 5 meaning pressed. When AUTO_SIZE is
 * set, it first fits the bounds to the label and skips drawing on any pass where the size had to
 * change. Each state is drawn as three horizontal colour bands with a bevelled frame, and the
 * pressed state is shifted by a fixed offset.
 */
package dino.gui.firstgen;

import dino.event.DComponent;
import dino.gui.DEventMapper;
import dino.gui.DGuiButton;
import dino.gui.DToggleButtonEventMapper;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Polygon;

public class DGuiToggleTextButton extends DGuiButton {


  /**
   * One shared mapper instance, passed to the superclass by every toggle text button built after
   * this field is set.
   */
  public static DEventMapper standard_event_mapper_ = new DToggleButtonEventMapper();

  public static final int AUTO_SIZE = 1;
  /**
   * Mask of the flag bits setFlags keeps; AUTO_SIZE is currently the only one.
   */
  protected static final int VALID_FLAGS = AUTO_SIZE;

  /**
   * Depth of the bevelled side edges in pixels; it is also part of the auto-size width formula.
   */
  public static int frame_width_ = 2;

  public static Font   std_font_= new Font("Helvetica", 0, 14);

  public static Color std_dark_fg_ = new Color(192, 192, 192);
  public static Color std_medium_fg_ = new Color(224, 224, 224);
  public static Color std_bright_fg_ = new Color(255, 255, 255);

  public static Color std_dark_bg_ = new Color(0, 0, 0);
  public static Color std_medium_bg_ = new Color(80, 80, 80);
  public static Color std_bright_bg_ = new Color(112, 112, 112);

  public static Color std_pressed_dark_fg_ = new Color(192, 192, 192);
  public static Color std_pressed_medium_fg_ = new Color(224, 224, 224);
  public static Color std_pressed_bright_fg_ = new Color(255, 255, 255);

  public static Color std_pressed_dark_bg_ = new Color(0, 0, 0);
  public static Color std_pressed_medium_bg_ = new Color(0, 80, 80);
  public static Color std_pressed_bright_bg_ = new Color(0, 112, 112);

  public static Color std_border_ = Color.black;

  /**
   * These are read at paint time, not copied per instance, so changing one affects every button on
   * its next paint.
   */
  public static int hor_insets_ = 5;
  public static int vert_insets_ = 3;
  public static int hor_press_move_ = 2;
  public static int vert_press_move_ = 3;

  /**
   * Instance copies of the std_ defaults, taken once in the constructor, so later changes to a
   * std_ field only affect buttons created afterwards.
   */
  String label_released_;
  String label_pressed_;
  Font font_;

  Color dark_fg_;
  Color medium_fg_;
  Color bright_fg_;
  Color dark_bg_;
  Color medium_bg_;
  Color bright_bg_;
  Color pressed_dark_fg_;
  Color pressed_medium_fg_;
  Color pressed_bright_fg_;
  Color pressed_dark_bg_;
  Color pressed_medium_bg_;
  Color pressed_bright_bg_;
  Color border_;

  int flags_;



  /**
   * Uses the same text for both states.
   */
  public DGuiToggleTextButton(String label, int gui_id, DComponent action_receiver) {
    this(label, label, gui_id, action_receiver);
  }



  public DGuiToggleTextButton(String label_released, String label_pressed,
                              int gui_id, DComponent action_receiver) {
    super(gui_id, standard_event_mapper_, action_receiver);

    // new String(...) throws NullPointerException on a null label here, unlike setLabel, which
    // substitutes a space.
    label_released_ = new String(label_released);
    label_pressed_ = new String(label_pressed);
    font_ = std_font_;
    dark_fg_ = std_dark_fg_;
    medium_fg_ = std_medium_fg_;
    bright_fg_ = std_bright_fg_;
    dark_bg_ = std_dark_bg_;
    medium_bg_ = std_medium_bg_;
    bright_bg_ = std_bright_bg_;
    pressed_dark_fg_ = std_pressed_dark_fg_;
    pressed_medium_fg_ = std_pressed_medium_fg_;
    pressed_bright_fg_ = std_pressed_bright_fg_;
    pressed_dark_bg_ = std_pressed_dark_bg_;
    pressed_medium_bg_ = std_pressed_medium_bg_;
    pressed_bright_bg_ = std_pressed_bright_bg_;
    border_ = std_border_;
    // Auto sizing is on by default, so the first paint fits the bounds to the label.
    flags_ = AUTO_SIZE;
  }


  public void setLabel(String label) {
    setLabel(label, label);
  }



  /**
   * A null argument becomes a single space, which keeps stringWidth and drawString working on a
   * non-null label.
   */
  public void setLabel(String label_released, String label_pressed) {
    if (label_released == null)
      label_released_ = " ";
    else
      label_released_ = new String(label_released);
    if (label_pressed == null)
      label_pressed_ = " ";
    else
      label_pressed_ = new String(label_pressed);
    paint();
  }


  /**
   * A null font is ignored and the current font is kept.
   */
  public void setFont(Font font) {
    if (font == null) return;
    font_ = font;
    paint();
  }


  /**
   * Bits outside VALID_FLAGS are dropped, e.g. 3 becomes 1, and 0 turns auto sizing off.
   */
  public void setFlags(int flags) {
    flags_ = flags & VALID_FLAGS;
    paint();
  }


  /**
   * Any null argument leaves that colour unchanged, so callers can update just a subset.
   */
  public void setColors(Color dark_fg, Color medium_fg, Color bright_fg,
                        Color dark_bg, Color medium_bg, Color bright_bg,
                        Color pressed_dark_fg, Color pressed_medium_fg, Color pressed_bright_fg,
                        Color pressed_dark_bg, Color pressed_medium_bg, Color pressed_bright_bg,
                        Color border) {
    if (dark_fg  != null) dark_fg_  = dark_fg;
    if (medium_fg  != null) medium_fg_  = medium_fg;
    if (bright_fg  != null) bright_fg_  = bright_fg;
    if (dark_bg  != null) dark_bg_  = dark_bg;
    if (medium_bg  != null) medium_bg_  = medium_bg;
    if (bright_bg  != null) bright_bg_  = bright_bg;
    if (pressed_dark_fg  != null) pressed_dark_fg_  = pressed_dark_fg;
    if (pressed_medium_fg  != null) pressed_medium_fg_  = pressed_medium_fg;
    if (pressed_bright_fg != null) pressed_bright_fg_  = pressed_bright_fg;
    if (pressed_dark_bg  != null) pressed_dark_bg_  = pressed_dark_bg;
    if (pressed_medium_bg  != null) pressed_medium_bg_  = pressed_medium_bg;
    if (pressed_bright_bg != null) pressed_bright_bg_  = pressed_bright_bg;
    if (border  != null) border_  = border;
    paint();
  }


  /**
   * Called when the button's state changes, so the other label and palette get drawn.
   */
  protected void contextChanged() {
    paint();
  }


  public void doPaint(Graphics gc) {

    gc.setFont(font_);
    FontMetrics metrics = gc.getFontMetrics();

    // context 5 is the pressed state
    int context = context();
    // Only the label for the current state is measured, so with AUTO_SIZE on and labels of
    // different lengths the width changes when the button toggles.
    int str_width=  (context == 5) ? metrics.stringWidth(label_pressed_)
                                   : metrics.stringWidth(label_released_);
    int str_height = metrics.getHeight();

    if ((flags_ & AUTO_SIZE) != 0) {
      // Example: a 40-pixel label gives 40 + 2*5 + 2*2 + 2 = 56 wide, and a 17-pixel font height
      // gives 17 + 2*3 + 2 = 25 high.
      int real_width = str_width + 2 * hor_insets_ + 2 * frame_width_ + 2;
      int real_height = str_height + 2 * vert_insets_ + 2;
      if (real_width != bounds_.width ||
          real_height != bounds_.height) {
        // Nothing is drawn on this pass once a resize has been requested, so the drawing is never
        // made for outdated bounds.
        resize(real_width, real_height, 1);
        return;
      }
    }

    switch (context) {
      case 5:
        drawPressed(gc, bounds_.width, bounds_.height, str_width, str_height, metrics);
        break;
      default:
        drawReleased(gc, bounds_.width, bounds_.height, str_width, str_height, metrics);
        break;
    }

  }




  /**
   * Layers the bands, label, bevels and outline in that order. For height 25 the bands start at y
   * 0, 6 and 18, with heights 6, 14 and 6.
   */
  protected void drawReleased(Graphics gc, int width, int height,
                              int str_width, int str_height, FontMetrics metrics) {

    // draw top bright background
    gc.setColor(bright_bg_);
    gc.fillRect(0, 0, width, height / 4);

    // draw mid bright background
    gc.setColor(medium_bg_);
    // This middle band (height/2 + 2) overlaps the bottom band, and the dark fill drawn next
    // paints over the overlap.
    gc.fillRect(0, height / 4, width, height / 2 + 2);

    // draw low bright background
    gc.setColor(dark_bg_);
    gc.fillRect(0, 3 * height / 4, width, height / 4);


    // draw top bright foreground
    gc.setColor(bright_fg_);
    // Centres the label; with width 56 and a 40-pixel label, x = (56 - 40) / 2 = 8, and the
    // baseline is ascent plus half the spare height.
    gc.drawString(label_released_, (width - str_width) / 2,
           metrics.getAscent() + (height - str_height) / 2);

    // draw mid bright foreground
    Graphics copied_gc = gc.create();
    // The full label is first drawn in the bright colour, then redrawn on clipped copies of the
    // context, so only the middle and bottom bands change colour and gc keeps its own clip.
    copied_gc.setColor(medium_fg_);
    copied_gc.clipRect(0, height / 4, width, height / 2 + 2);
    copied_gc.drawString(label_released_, (width - str_width) / 2,
           metrics.getAscent() + (height - str_height) / 2);

    // draw low bright foreground
    copied_gc = gc.create();
    copied_gc.setColor(dark_fg_);
    copied_gc.clipRect(0, 3 * height / 4, width, height / 4);
    copied_gc.drawString(label_released_, (width - str_width) / 2,
           metrics.getAscent() + (height - str_height) / 2);


    // draw the edges
    Polygon poly = new Polygon();

    // Left bevel: a quadrilateral from the top corner inward to frame_width_ over the middle half
    // and back out to the bottom corner, filled bright as a lit edge.
    poly.addPoint(1, 1);
    poly.addPoint(frame_width_, height / 4);
    poly.addPoint(frame_width_, 3 * height / 4);
    poly.addPoint(1, height - 1);

    gc.setColor(bright_bg_);
    gc.fillPolygon(poly);

    poly = new Polygon();

    // Mirror of the left bevel on the right side, filled dark as a shaded edge.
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

    // Right-side bevel edges and the outer rectangle use the border colour, and drawing them last
    // keeps them on top.
    gc.setColor(border_);
    gc.drawLine(width - 2, 1, width - frame_width_, height / 4);
    gc.drawLine(width - frame_width_, height / 4, width - frame_width_, 3 * height / 4);
    gc.drawLine(width - frame_width_, 3 * height / 4, width - 2, height - 1);

    gc.drawRect(0, 0, width - 1, height - 1);
  }




  /**
   * Same layout as drawReleased but with the pressed label and pressed palette, shifted right and
   * down by the press offsets.
   */
  protected void drawPressed(Graphics gc, int width, int height,
                             int str_width, int str_height, FontMetrics metrics) {

    // Moves the origin so everything drawn up to the reverse translate lands hor_press_move_ and
    // vert_press_move_ pixels further right and down.
    gc.translate(hor_press_move_, vert_press_move_);

    // draw top bright background
    gc.setColor(pressed_bright_bg_);
    gc.fillRect(0, 0, width, height / 4);

    // draw mid bright background
    gc.setColor(pressed_medium_bg_);
    gc.fillRect(0, height / 4, width, height / 2 + 2);

    // draw low bright background
    gc.setColor(pressed_dark_bg_);
    gc.fillRect(0, 3 * height / 4, width, height / 4);


    // draw top bright foreground
    gc.setColor(pressed_bright_fg_);
    gc.drawString(label_pressed_, (width - str_width) / 2,
           metrics.getAscent() + (height - str_height) / 2);

    // draw mid bright foreground
    Graphics copied_gc = gc.create();
    copied_gc.setColor(pressed_medium_fg_);
    copied_gc.clipRect(0, height / 4, width, height / 2 + 2);
    copied_gc.drawString(label_pressed_, (width - str_width) / 2,
           metrics.getAscent() + (height - str_height) / 2);

    // draw low bright foreground
    copied_gc = gc.create();
    copied_gc.setColor(pressed_dark_fg_);
    copied_gc.clipRect(0, 3 * height / 4, width, height / 4);
    copied_gc.drawString(label_pressed_, (width - str_width) / 2,
           metrics.getAscent() + (height - str_height) / 2);


    // draw the edges
    Polygon poly = new Polygon();

    poly.addPoint(1, 1);
    poly.addPoint(frame_width_, height / 4);
    poly.addPoint(frame_width_, 3 * height / 4);
    poly.addPoint(1, height - 1);

    gc.setColor(pressed_bright_bg_);
    gc.fillPolygon(poly);

    poly = new Polygon();
    poly.addPoint(width - 1, 1);
    poly.addPoint(width - 1 - frame_width_, height / 4);
    poly.addPoint(width - 1 - frame_width_, 3 * height / 4);
    poly.addPoint(width - 1, height - 2);

    gc.setColor(pressed_dark_bg_);
    gc.fillPolygon(poly);

    gc.setColor(pressed_medium_bg_);
    gc.drawLine(1, 1, frame_width_, height / 4);

    gc.setColor(pressed_bright_bg_);
    gc.drawLine(frame_width_, height / 4, frame_width_, 3 * height / 4);

    gc.setColor(pressed_bright_bg_);
    gc.drawLine(frame_width_, 3 * height / 4, 1, height - 1);

    gc.setColor(border_);
    gc.drawLine(width - 2, 1, width - frame_width_, height / 4);
    gc.drawLine(width - frame_width_, height / 4, width - frame_width_, 3 * height / 4);
    gc.drawLine(width - frame_width_, 3 * height / 4, width - 2, height - 1);
    gc.drawRect(0, 0, width - 1, height - 1);


    // clear what's left behind

    gc.translate(-hor_press_move_, -vert_press_move_);

    // With the origin restored, the strips the shift exposed on the left and top are filled with
    // the released dark background, and the outline is redrawn in that same colour.
    gc.setColor(dark_bg_);
    gc.fillRect(1, 1, hor_press_move_, height - 1);
    gc.fillRect(1, 1, width, vert_press_move_);
    gc.drawRect(0, 0, width - 1, height - 1);
  }

}
