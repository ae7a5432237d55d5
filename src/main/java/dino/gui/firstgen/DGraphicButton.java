/*
 * Paints a button face around a DGraphics shape in one of three looks picked from context(): flat
 * neutral, active with bright, medium and dark vertical bands and bevelled edges, or pressed,
 * which is the active look shifted by the press offsets. Each button starts with the static
 * default colors and can replace them, and every setter stores its value and then calls paint().
 * With AUTO_SIZE, doPaint first resizes the button to fit the shape; without it, the shape is
 * fitted into the button.
 */
package dino.gui.firstgen;

import dino.event.DComponent;
import dino.glyph.graphics.DGraphics;
import dino.gui.DGuiButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Polygon;

public class DGraphicButton extends DGuiButton {

  /**
   * Flag bit for setFlags that makes doPaint size the button from the shape's own size.
   */
  public static final int AUTO_SIZE = 0x01;

  protected static final int VALID_FLAGS = AUTO_SIZE;

  /**
   * Frame thickness in pixels, used in the auto-size height and as the depth of the top and bottom
   * bevels.
   */
  public static int frame_width_ = 2;

  /**
   * The constructor copies these defaults into each button, so changing one later affects only
   * buttons built after that.
   */
  public static Color std_dark_fg_;
  public static Color std_medium_fg_;
  public static Color std_bright_fg_;
  public static Color std_dark_bg_;
  public static Color std_medium_bg_;
  public static Color std_bright_bg_;
  public static Color std_neutral_bg_;
  public static Color std_neutral_fg_;
  public static Color std_border_;

  public static int hor_insets_ = 5;

  public static int vert_insets_ = 3;

  /**
   * How far the active face moves right and down when pressed, which is also the width of the dark
   * strips left on the left and top edges.
   */
  public static int hor_press_move_ = 2;

  public static int vert_press_move_ = 2;

  static {
    std_dark_fg_ = new Color(192, 192, 192);
    std_medium_fg_ = new Color(224, 224, 224);
    std_bright_fg_ = new Color(255, 255, 255);
    std_dark_bg_ = new Color(0, 0, 0);
    std_medium_bg_ = new Color(80, 80, 80);
    std_bright_bg_ = new Color(112, 112, 112);
    std_neutral_bg_ = Color.black;
    std_neutral_fg_ = new Color(192, 192, 192);
    std_border_ = Color.black;
  }

  DGraphics graphics_;

  Color dark_fg_;
  Color medium_fg_;
  Color bright_fg_;
  Color dark_bg_;
  Color medium_bg_;
  Color bright_bg_;
  Color neutral_bg_;
  Color neutral_fg_;
  Color border_;

  int flags_;

  /**
   * Every color starts at its static default, and no flags are set.
   */
  public DGraphicButton(DGraphics graphic, int guiId, DComponent action_receiver) {
    super(guiId, null, action_receiver);
    graphics_ = graphic;
    dark_fg_ = std_dark_fg_;
    medium_fg_ = std_medium_fg_;
    bright_fg_ = std_bright_fg_;
    dark_bg_ = std_dark_bg_;
    medium_bg_ = std_medium_bg_;
    bright_bg_ = std_bright_bg_;
    neutral_bg_ = std_neutral_bg_;
    neutral_fg_ = std_neutral_fg_;
    border_ = std_border_;
    flags_ = 0;
  }

  public void setGraphics(DGraphics graphics) {
    // A null shape is ignored, and nothing is repainted.
    if (graphics == null) return;
    graphics_ = graphics;
    paint();
  }

  public void setFlags(int flags) {
    // Bits outside VALID_FLAGS are dropped, so 0x03 is stored as 0x01.
    flags_ = (flags & VALID_FLAGS);
    paint();
  }

  public void setColors(Color dark_fg,
                        Color medium_fg,
                        Color bright_fg,
                        Color dark_bg,
                        Color medium_bg,
                        Color bright_bg,
                        Color neutral_bg,
                        Color neutral_fg,
                        Color border) {
    // Each null argument keeps the current color, so one call can change any subset.
    if (dark_fg != null) dark_fg_ = dark_fg;
    if (medium_fg != null) medium_fg_ = medium_fg;
    if (bright_fg != null) bright_fg_ = bright_fg;
    if (dark_bg != null) dark_bg_ = dark_bg;
    if (medium_bg != null) medium_bg_ = medium_bg;
    if (bright_bg != null) bright_bg_ = bright_bg;
    if (neutral_bg != null) neutral_bg_ = neutral_bg;
    if (neutral_fg != null) neutral_fg_ = neutral_fg;
    if (border != null) border_ = border;
    paint();
  }

  protected void contextChanged() {
    paint();
  }

  public void doPaint(Graphics gc) {

    if ((flags_ & AUTO_SIZE) != 0) {
      Dimension obj_size = graphics_.size();
      // With the default insets, a 40x20 shape gives width 40 + 10 + 2 = 52 and height 20 + 6 + 4
      // + 2 = 32; the frame width counts only in the height.
      int real_width = obj_size.width + 2 * hor_insets_ + 2;
      int real_height = obj_size.height + 2 * vert_insets_ + 2 * frame_width_ + 2;
      // On a size mismatch the button is resized and nothing is drawn in this pass.
      if (real_width != bounds_.width || real_height != bounds_.height) {
        resize(real_width, real_height, 1);
        return;
      }
    }
    else {
      graphics_.bounds(0, 0, bounds_.width, bounds_.height);
    }

    // Context 3 or 4 draws the active look, 5 draws the pressed look, and any other value draws
    // the neutral look.
    switch (context()) {
      case 3: case 4: {
        drawActive(gc);
      }
      break;
      case 5: {
        drawPressed(gc);
      }
      break;
      default: {
        drawNeutral(gc);
      }
    }
  }

  protected void drawNeutral(Graphics gc) {
    gc.setColor(neutral_bg_);
    // The fill stops one pixel short so that the outline drawn afterwards owns the last row and
    // column.
    gc.fillRect(0, 0, bounds_.width - 1, bounds_.height - 1);
    graphics_.setColors(neutral_fg_, neutral_bg_, null);
    graphics_.draw(gc);
    gc.setColor(border_);
    gc.drawRect(0, 0, bounds_.width - 1, bounds_.height - 1);
  }

  protected void drawActive(Graphics gc) {
    int width = bounds_.width;
    int height = bounds_.height;

    // Vertical bands: for width 52 they start at x 0, 13 and 39, and the dark band, drawn last,
    // overlaps the end of the 28-wide middle band.
    gc.setColor(bright_bg_);
    gc.fillRect(0, 0, width / 4, height - 1);
    gc.setColor(medium_bg_);
    gc.fillRect(width / 4, 0, width / 2 + 2, height - 1);
    gc.setColor(dark_bg_);
    gc.fillRect(3 * width / 4, 0, width / 4, height - 1);

    // The shape is drawn whole in bright_fg_ and then redrawn inside the middle and right clips in
    // medium_fg_ and dark_fg_, so its color matches the band beneath.
    graphics_.setColors(bright_fg_, neutral_bg_, null);
    graphics_.draw(gc);
    Graphics copied_gc = gc.create();
    copied_gc.clipRect(width / 4, 0, width / 2 + 2, height);
    graphics_.setColors(medium_fg_, neutral_bg_, null);
    graphics_.draw(copied_gc);
    copied_gc = gc.create();
    copied_gc.clipRect(3 * (width / 4), 0, width / 4, height);
    graphics_.setColors(dark_fg_, neutral_bg_, null);
    graphics_.draw(copied_gc);

    // Top bevel: a trapezoid from the top corners down to frame_width_ at the quarter points; the
    // bottom one mirrors it in dark_bg_.
    Polygon poly = new Polygon();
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
    gc.drawLine(width + 1, height - 2, width / 4, height - frame_width_);
    gc.drawLine(width / 4, height - frame_width_, 3 * width / 4, height - frame_width_);
    gc.drawLine(3 * width / 4, height - frame_width_, width - 1, height - 2);
    gc.setColor(border_);
    gc.drawRect(0, 0, bounds_.width - 1, bounds_.height - 1);
  }

  protected void drawPressed(Graphics gc) {
    gc.translate(hor_press_move_, vert_press_move_);
    drawActive(gc);
    // The shift is undone before the strips so they sit at the button's own edges; the final
    // outline uses dark_bg_ because the color is left unchanged.
    gc.translate(-hor_press_move_, -vert_press_move_);
    gc.setColor(dark_bg_);
    gc.fillRect(1, 1, hor_press_move_, bounds_.height - 1);
    gc.fillRect(1, 1, bounds_.width, vert_press_move_);
    gc.drawRect(0, 0, bounds_.width - 1, bounds_.height - 1);
  }

}
