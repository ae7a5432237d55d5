/*
 * Paints a slider whose thumb position and length come from the value fields pos_, min_, max_ and
 * pagesize_ and the pixel bounds_ held by the base class. doPaint turns values into pixels with
 * one scale factor, fills the background, then picks a drawing by context(): 3 gives a sunken
 * groove under a shaded thumb, 6 also outlines where a drag began, and any other value gives a
 * plain track line with a flat thumb; the border is drawn last. Colors are per instance, start
 * from the static defaults and are changed with setColors.
 */
package dino.gui.firstgen;

import dino.event.DComponent;
import dino.glyph.graphics.DGraphicsHelpers;
import dino.gui.DGuiSlider;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;

public class DGuiStandardSlider extends DGuiSlider
{
  /**
   * Pixel depth of the sunken frames passed to draw3DFrame and of the bevel polygons in
   * drawActive; it is static, so a change reaches every slider on its next paint.
   */
  public static int frame_width_=2;

  /**
   * Class-wide default colors; each instance copies them into its own fields when it is created,
   * so assigning a new value here affects only sliders created afterwards.
   */
  public static Color std_bg_=new Color(80,80,80);
  public static Color std_dark_=new Color(0,0,0);
  public static Color std_medium_=new Color(80,80,80);
  public static Color std_bright_=new Color(112,112,112);
  public static Color std_neutral_=Color.black;
  public static Color std_border_=Color.black;

  public DGuiStandardSlider(int gui_id, int orientation,
    DComponent action_receiver)
  {
    super(gui_id,orientation,null,action_receiver);
  }

  // context-specific colors
  Color bg_=std_bg_;
  Color dark_=std_dark_;
  Color medium_=std_medium_;
  Color bright_=std_bright_;
  Color neutral_=std_neutral_;
  Color border_=std_border_;

  /**
   * Sets customized versions of the context-specific colors. The
   * colors must be given in the correct order; for a color that should
   * keep its current value, pass null.
   */
  public void setColors(Color bg, Color dark, Color medium, Color bright,
    Color neutral, Color border)
  {
    // Only the instance fields change and no repaint is requested, so the new colors appear on the
    // next paint.
    if (bg!=null)
      bg_=bg;

    if (dark!=null)
      dark_=dark;

    if (medium!=null)
      medium_=medium;

    if (bright!=null)
      bright_=bright;

    if (neutral!=null)
      neutral_=neutral;

    if (border!=null)
      border_=border;
  }

  /**
   * Repaints at once so the drawing follows context(), which doPaint reads to choose what to draw.
   */
  protected void contextChanged()
  {
    paint();
  }

  /**
   * The thumb covers pagesize_ value units but never more than the whole range, so a page of 150
   * on a range of 100 yields a thumb as long as the slider.
   */
  public void doPaint(Graphics gc)
  {
    // calculate values necessary for painting
    double slider_size=pagesize_<max_-min_ ? pagesize_ : max_-min_;

    // scale to convert value into pixels
    double scale;

    // Pixels per value unit: min_ 0 and max_ 100 on a 200-pixel-wide horizontal slider give 2.0,
    // so pos_ 30 puts the thumb at pixel 60 and pagesize_ 20 makes it (int)(40+.5) = 40 pixels
    // long; the start is truncated, the length rounded.
    if (max_>min_)
    {
      if (orientation_==0)
        scale=(double)bounds_.width/(max_-min_);
      else
        scale=(double)bounds_.height/(max_-min_);
    }
    else
    {
      // An empty or inverted range has no scale: thumb_start then comes out as 0 and the thumb
      // takes the whole length below.
      scale=0.0;
    }

    // start position of the thumb (depends on position of the scroller
    // and orientation)
    int thumb_start=(int)((pos_-min_)*scale);

    // size of the thumb (depends on pagesize and orientation)
    int thumb_size;

    if (scale>0.0)
      thumb_size=(int)(slider_size*scale+.5);
    else
    {
      if (orientation_==0)
        thumb_size=bounds_.width;
      else
        thumb_size=bounds_.height;
    }

    // paint background
    gc.setColor(bg_);
    // Width and height less one leave the last column and row for the border drawn at the end.
    gc.fillRect(0,0,bounds_.width-1,bounds_.height-1);

    // paint content according to context

    gc.setColor(neutral_);
    switch (context())
    {
      // The groove is 4 pixels across, centred on the cross axis, and inset by half a thumb at
      // each end so it runs under the thumb's centre at both extremes; a 200-pixel width with a
      // 40-pixel thumb starts it at x 20 with length 159.
      case 3:

        // paint hole as initial slider state
        if (orientation_==1)
        {
          DGraphicsHelpers.draw3DFrame(gc,bounds_.width/2-2,
            thumb_size/2,4,bounds_.height-thumb_size-1,frame_width_,
            dark_,bright_,false);
        }
        else
        {
          DGraphicsHelpers.draw3DFrame(gc,thumb_size/2,bounds_.height/2-2,
            bounds_.width-thumb_size-1,4,frame_width_,dark_,bright_,false);
        }

        drawActive(gc,thumb_start,thumb_size);
        break;

      // Same groove as context 3; drag_start_pos_ goes through the same scale so drawDragging can
      // outline where the thumb began.
      case 6:
        // paint hole as initial slider state
        if (orientation_==1)
        {
          DGraphicsHelpers.draw3DFrame(gc,bounds_.width/2-2,thumb_size/2,
            4,bounds_.height-thumb_size-1,frame_width_,dark_,bright_,false);
        }
        else
        {
          DGraphicsHelpers.draw3DFrame(gc,thumb_size/2,bounds_.height/2-2,
            bounds_.width-thumb_size-1,4,frame_width_,dark_,bright_,false);
        }
        drawDragging(gc,thumb_start,thumb_size,
          (int)((drag_start_pos_-min_)*scale));
        break;

      // Any other context: a one-pixel bright_ track along the centre line, inset by half a thumb
      // at each end, under a flat thumb.
      default:

        // paint track line
        gc.setColor(bright_);
        if (orientation_==1)
        {
          gc.drawLine(bounds_.width/2,thumb_size/2,bounds_.width/2,
            bounds_.height-thumb_size/2-1);
        }
        else
        {
          gc.drawLine(thumb_size/2,bounds_.height/2,
            bounds_.width-thumb_size/2-1,bounds_.height/2);
        }

        // paint the thumb
        drawNeutral(gc,thumb_start,thumb_size);
        break;
    }

    // paint frame
    gc.setColor(border_);
    gc.drawRect(0,0,bounds_.width-1,bounds_.height-1);
  }

  /**
   * Flat thumb in neutral_ spanning the cross axis less one pixel; it leaves border_ as the
   * current color.
   */
  protected void drawNeutral(Graphics gc, int thumb_start,
    int thumb_size)
  {
    gc.setColor(neutral_);

    if (orientation_==0)
      gc.fillRect(thumb_start,0,thumb_size,bounds_.height-1);
    else
      gc.fillRect(0,thumb_start,bounds_.width-1,thumb_size);

    gc.setColor(border_);
  }

  /**
   * Shaded thumb in three bands along its length: bright_ for the first quarter, medium_ for the
   * middle half, dark_ for the last quarter. The middle band is 2 pixels longer so integer
   * division leaves no gap before the dark band, which is drawn after it and covers the overlap; a
   * 40-pixel thumb starts its bands at 0, 10 and 30.
   */
  protected void drawActive(Graphics gc, int thumb_start, int thumb_size)
  {
    // paint thumb background
    if (orientation_==0)
    {
      gc.setColor(bright_);
      gc.fillRect(thumb_start,0,thumb_size/4,bounds_.height-1);

      gc.setColor(medium_);
      gc.fillRect(thumb_start+thumb_size/4,0,thumb_size/2+2,
        bounds_.height-1);

      gc.setColor(dark_);
      gc.fillRect(thumb_start+3*thumb_size/4,0,thumb_size/4,
        bounds_.height-1);
      // paint shadows

      // paint highlight on the top
      Polygon poly=new Polygon();

      // Bevel along the near edge: a trapezoid 1 pixel deep at the thumb ends and frame_width_
      // deep over the middle half, filled in bright_.
      poly.addPoint(thumb_start+1,1);
      poly.addPoint(thumb_start+thumb_size/4,frame_width_);
      poly.addPoint(thumb_start+3*thumb_size/4,frame_width_);
      poly.addPoint(thumb_start+thumb_size-1,1);

      gc.setColor(bright_);
      gc.fillPolygon(poly);

      // paint shadow on the bottom
      poly=new Polygon();

      // Matching trapezoid along the far edge in dark_, ending 2 pixels before the thumb's end.
      poly.addPoint(thumb_start,bounds_.height-1);
      poly.addPoint(thumb_start+thumb_size/4,bounds_.height-1-
        frame_width_);
      poly.addPoint(thumb_start+3*thumb_size/4,bounds_.height-1-
        frame_width_);
      poly.addPoint(thumb_start+thumb_size-2,bounds_.height-1);

      gc.setColor(dark_);
      gc.fillPolygon(poly);

      // paint edges between multiple colors
      gc.setColor(medium_);
      gc.drawLine(thumb_start,1,thumb_start+thumb_size/4,frame_width_);

      gc.setColor(bright_);
      gc.drawLine(thumb_start+thumb_size/4,frame_width_,
        thumb_start+3*thumb_size/4,frame_width_);

      gc.setColor(bright_);
      gc.drawLine(thumb_start+3*thumb_size/4,frame_width_,
        thumb_start+thumb_size-1,1);

      gc.setColor(border_);

      gc.drawLine(thumb_start+1,bounds_.height-2,
        thumb_start+thumb_size/4,bounds_.height-frame_width_);

      gc.drawLine(thumb_start+thumb_size/4,bounds_.height-frame_width_,
        thumb_start+3*thumb_size/4,bounds_.height-frame_width_);

      gc.drawLine(thumb_start+3*thumb_size/4,bounds_.height-frame_width_,
        thumb_start+thumb_size-1,bounds_.height-2);
    }
    else
    {
      // Vertical layout: the same bands run down the thumb, with the highlight on the left and the
      // shadow on the right.
      gc.setColor(bright_);
      gc.fillRect(0,thumb_start,bounds_.width-1,thumb_size/4);

      gc.setColor(medium_);
      gc.fillRect(0,thumb_start+thumb_size/4,bounds_.width-1,
        thumb_size/2+2);

      gc.setColor(dark_);
      gc.fillRect(0,thumb_start+3*thumb_size/4,bounds_.width-1,
        thumb_size/4);

      // paint highlight on the left
      Polygon poly=new Polygon();

      poly.addPoint(1,thumb_start+1);
      poly.addPoint(frame_width_,thumb_start+thumb_size/4);
      poly.addPoint(frame_width_,thumb_start+3*thumb_size/4);
      poly.addPoint(1,thumb_start+thumb_size-1);

      gc.setColor(bright_);
      gc.fillPolygon(poly);

      // paint shadow on the right
      poly=new Polygon();

      poly.addPoint(bounds_.width-1,thumb_start);
      poly.addPoint(bounds_.width-1-frame_width_,thumb_start+
        thumb_size/4);
      poly.addPoint(bounds_.width-1-frame_width_,thumb_start+
        3*thumb_size/4);
      poly.addPoint(bounds_.width-1,thumb_start+thumb_size-2);

      gc.setColor(dark_);
      gc.fillPolygon(poly);

      // paint edges between multiple colors
      gc.setColor(medium_);
      gc.drawLine(1,thumb_start,frame_width_,thumb_start+thumb_size/4);

      gc.setColor(bright_);
      gc.drawLine(frame_width_,thumb_start+thumb_size/4,frame_width_,
        thumb_start+3*thumb_size/4);

      gc.setColor(bright_);
      gc.drawLine(frame_width_,thumb_start+3*thumb_size/4,1,
        thumb_start+thumb_size-1);

      gc.setColor(border_);
      gc.drawLine(bounds_.width-2,thumb_start+1,
        bounds_.width-frame_width_,thumb_start+thumb_size/4);

      gc.drawLine(bounds_.width-frame_width_,thumb_start+thumb_size/4,
        bounds_.width-frame_width_,thumb_start+3*thumb_size/4);

      gc.drawLine(bounds_.width-frame_width_,thumb_start+3*thumb_size/4,
        bounds_.width-2,thumb_start+thumb_size-1);
    }
  }

  /**
   * Draws a sunken frame of the thumb's size at the drag start pixel, then the shaded thumb at its
   * current position over it.
   */
  protected void drawDragging(Graphics gc, int thumb_start, int thumb_size,
    int orig_position)
  {
    if (orientation_==0)
    {
      DGraphicsHelpers.draw3DFrame(gc,orig_position,0,thumb_size,
        bounds_.height-1,frame_width_,dark_,bright_,false);
    }
    else
    {
      DGraphicsHelpers.draw3DFrame(gc,0,orig_position,bounds_.width-1,
        thumb_size,frame_width_,dark_,bright_,false);
    }

    drawActive(gc,thumb_start,thumb_size);
  }
}
