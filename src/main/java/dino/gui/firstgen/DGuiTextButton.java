/*
 * Draws a push button with a centred text label. doPaint sets font_ and measures the label; while
 * the AUTO_SIZE flag is set, which is the default, it resizes the button to fit and returns
 * without drawing whenever the size differs. Otherwise it picks a drawing by context(): 3 and 4
 * give a shaded bevel, 5 the same bevel shifted to look pressed, and any other value a flat
 * button. Each setter stores its value and calls paint(), as does contextChanged.
 */
package dino.gui.firstgen;

import dino.event.DComponent;
import dino.gui.DGuiButton;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Polygon;

public class DGuiTextButton extends DGuiButton
{
  // if this flag is set, automatically resize the button to fit
  // the string.
  public final static int AUTO_SIZE=1;

  /**
   * setFlags keeps only these bits; AUTO_SIZE is the only one.
   */
  protected final static int VALID_FLAGS=AUTO_SIZE;

  /**
   * The constructor copies the default font and colors into each instance, so changing them
   * affects only buttons created later; the insets and press offsets are read at every paint and
   * so apply to all buttons.
   */
  public static int frame_width_=2;
  public static Font std_font_=new Font("Helvetica",0,14);

  public static Color std_dark_fg_=new Color(192,192,192);
  public static Color std_medium_fg_=new Color(224,224,224);
  public static Color std_bright_fg_=new Color(255,255,255);

  public static Color std_dark_bg_=new Color(0,0,0);
  public static Color std_medium_bg_=new Color(80,80,80);
  public static Color std_bright_bg_=new Color(112,112,112);
  public static Color std_neutral_bg_=Color.black;
  public static Color std_neutral_fg_=new Color(208,208,208);
  public static Color std_border_=Color.black;

  public static int hor_insets_=5;
  public static int vert_insets_=3;
  public static int hor_press_move_=2;
  public static int vert_press_move_=2;

  String label_;
  Font font_;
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

  public DGuiTextButton(String label, int gui_id, DComponent action_receiver)
  {
    super(gui_id,null,action_receiver);

    // Needs a non-null label, unlike setLabel, which turns null into a single space.
    label_=new String(label);

    font_=std_font_;

    dark_fg_=std_dark_fg_;
    medium_fg_=std_medium_fg_;
    bright_fg_=std_bright_fg_;
    dark_bg_=std_dark_bg_;
    medium_bg_=std_medium_bg_;
    bright_bg_=std_bright_bg_;
    neutral_bg_=std_neutral_bg_;
    neutral_fg_=std_neutral_fg_;
    border_=std_border_;

    flags_=AUTO_SIZE;
  }

  public void setLabel(String label)
  {
    if (label==null)
    {
      label_=" ";
    }
    else
    {
      label_=new String(label);
    }

    paint();
  }

  public void setFont(Font font)
  {
    if (font==null)
      return;

    font_=font;

    paint();
  }

  public void setFlags(int flags)
  {
    // Bits outside VALID_FLAGS are dropped, so 3 becomes 1; passing 0 turns automatic sizing off.
    flags_=flags&VALID_FLAGS;

    paint();
  }

  /**
   * Null keeps a color's current value; the button repaints once after all changes.
   */
  public void setColors(Color dark_fg, Color medium_fg, Color bright_fg,
    Color dark_bg, Color medium_bg, Color bright_bg, Color neutral_bg,
    Color neutral_fg, Color border)
  {
    if (dark_fg!=null)
      dark_fg_=dark_fg;

    if (medium_fg!=null)
      medium_fg_=medium_fg;

    if (bright_fg!=null)
      bright_fg_=bright_fg;

    if (dark_bg!=null)
      dark_bg_=dark_bg;

    if (medium_bg!=null)
      medium_bg_=medium_bg;

    if (bright_bg!=null)
      bright_bg_=bright_bg;

    if (neutral_bg!=null)
      neutral_bg_=neutral_bg;

    if (neutral_fg!=null)
      neutral_fg_=neutral_fg;

    if (border!=null)
      border_=border;

    paint();
  }

  protected void contextChanged()
  {
    paint();
  }

  public void doPaint(Graphics gc)
  {
    // query font metrics
    gc.setFont(font_);

    FontMetrics metrics=gc.getFontMetrics();

    int str_width=metrics.stringWidth(label_);
    int str_height=metrics.getHeight();

    // autosize if necessary
    if ((flags_&AUTO_SIZE)!=0)
    {
      // Text plus insets and frame on both sides plus 2 pixels: a 60 by 17 label gives 60+10+4+2 =
      // 76 by 17+6+2 = 25; the height has no frame term.
      int real_width=str_width+2*hor_insets_+2*frame_width_+2;
      int real_height=str_height+2*vert_insets_+2;

      if (real_width!=bounds_.width || real_height!=bounds_.height)
      {
        resize(real_width,real_height,1);
        // Painting stops after the resize, so nothing is drawn at the old size.
        return;
      }
    }

    // paint button
    switch (context())
    {
      case 3:
      case 4:
        drawActive(gc,bounds_.width,bounds_.height,str_width,str_height,
          metrics);
        break;

      case 5:
        drawPressed(gc,bounds_.width,bounds_.height,str_width,str_height,
          metrics);
        break;

      default:
        drawNeutral(gc,bounds_.width,bounds_.height,str_width,str_height,
          metrics);
        break;
    }
  }

  /**
   * The label is centred: x is (width-str_width)/2 and the baseline is the ascent plus half the
   * spare height, so a 76-wide button with a 60-wide label starts it at x 8.
   */
  protected void drawNeutral(Graphics gc, int width, int height, int str_width,
    int str_height, FontMetrics metrics)
  {
    // paint background
    gc.setColor(neutral_bg_);
    gc.fillRect(0,0,width-1,height-1);

    // paint text
    gc.setColor(neutral_fg_);
    gc.drawString(label_,(width-str_width)/2,metrics.getAscent()+
      (height-str_height)/2);

    // paint border
    gc.setColor(border_);
    gc.drawRect(0,0,width-1,height-1);
  }

  /**
   * Background bands run from the top: bright_bg_ for a quarter of the height, medium_bg_ for half
   * plus 2, then dark_bg_ for the last quarter, drawn over the overlap.
   */
  protected void drawActive(Graphics gc, int width, int height,
    int str_width, int str_height, FontMetrics metrics)
  {
    // paint button background in three horizontal bands
    gc.setColor(bright_bg_);
    gc.fillRect(0,0,width,height/4);

    gc.setColor(medium_bg_);
    gc.fillRect(0,height/4,width,height/2+2);

    gc.setColor(dark_bg_);
    gc.fillRect(0,3*height/4,width,height/4);

    // paint text, tinted per band via clipped copies of the context
    gc.setColor(bright_fg_);
    gc.drawString(label_,(width-str_width)/2,metrics.getAscent()+
      (height-str_height)/2);

    // The label is first drawn whole in bright_fg_; clipped copies of the context then redraw it
    // in medium_fg_ over the middle band and dark_fg_ over the bottom band, so each part of the
    // text takes its band's tint while gc keeps its own clip.
    Graphics copied_gc=gc.create();
    copied_gc.setColor(medium_fg_);
    copied_gc.clipRect(0,height/4,width,height/2+2);
    copied_gc.drawString(label_,(width-str_width)/2,metrics.getAscent()+
      (height-str_height)/2);

    copied_gc=gc.create();
    copied_gc.setColor(dark_fg_);
    copied_gc.clipRect(0,3*height/4,width,height/4);
    copied_gc.drawString(label_,(width-str_width)/2,metrics.getAscent()+
      (height-str_height)/2);

    // paint shadows

    // paint highlight on the left
    Polygon poly=new Polygon();

    // Left highlight and right shadow are trapezoids 1 pixel wide at top and bottom and
    // frame_width_ wide over the middle half.
    poly.addPoint(1,1);
    poly.addPoint(frame_width_,height/4);
    poly.addPoint(frame_width_,3*height/4);
    poly.addPoint(1,height-1);

    gc.setColor(bright_bg_);
    gc.fillPolygon(poly);

    // paint shadow on the right
    poly=new Polygon();

    poly.addPoint(width-1,1);
    poly.addPoint(width-1-frame_width_,height/4);
    poly.addPoint(width-1-frame_width_,3*height/4);
    poly.addPoint(width-1,height-2);

    gc.setColor(dark_bg_);
    gc.fillPolygon(poly);

    // paint edges between multiple colors
    gc.setColor(medium_bg_);
    gc.drawLine(1,1,frame_width_,height/4);

    gc.setColor(bright_bg_);
    gc.drawLine(frame_width_,height/4,frame_width_,3*height/4);

    gc.setColor(bright_bg_);
    gc.drawLine(frame_width_,3*height/4,1,height-1);

    gc.setColor(border_);

    gc.drawLine(width-2,1,width-frame_width_,height/4);
    gc.drawLine(width-frame_width_,height/4,width-frame_width_,3*height/4);
    gc.drawLine(width-frame_width_,3*height/4,width-2,height-1);

    // paint border
    gc.drawRect(0,0,width-1,height-1);
  }

  /**
   * Shifts the origin by hor_press_move_ and vert_press_move_, draws the active look there and
   * shifts back, because the strips and border below use the unshifted origin.
   */
  protected void drawPressed(Graphics gc, int width, int height, int str_width,
    int str_height, FontMetrics metrics)
  {
    // adjust origin of the graphics context to simulate offset because of key
    // depression
    gc.translate(hor_press_move_,vert_press_move_);

    // paint button like in active state
    drawActive(gc,width,height,str_width,str_height,metrics);

    // restore translation of graphics context
    gc.translate(-hor_press_move_,-vert_press_move_);

    // paint background to eradicate parts that may overlap to previous
    // location
    gc.setColor(dark_bg_);

    // Fills the left and top strips that the shift left uncovered with dark_bg_; that color stays
    // current, so the border below is drawn in dark_bg_ rather than border_.
    gc.fillRect(1,1,hor_press_move_,height-1);
    gc.fillRect(1,1,width,vert_press_move_);

    // repaint border
    gc.drawRect(0,0,width-1,height-1);
  }
}
