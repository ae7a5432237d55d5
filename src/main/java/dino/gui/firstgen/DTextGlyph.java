package dino.gui.firstgen;

import dino.glyph.DGlyph;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 *  DTextGlyph exemplifies the printable glyph - simple glyph printing string of text
 *  with a specified font and color
 */
public class DTextGlyph extends DGlyph
{
  String  	text_;		 /* text to be displayed						*/
  Font		font_;		 /* the font of the text						*/
  Color		color_; 	 /* color to draw the text						*/

/**
 *  Constructor
 *  @param txt		the text to be printed
 *  @param fnt		the font
 *  @param color 	the color
 */
public DTextGlyph(String txt, Font fnt, Color color) {
  super();
  // A null txt fails here with a NullPointerException, unlike setText which maps null to a single
  // space.
  text_ = new String(txt);
  font_ = fnt;
  color_ = color;
}

/**
 *  Sets the text of this glyph
 *  @param txt 		string to set the text to.  Passing null results in
 * 					a single space being displayed
 */
public void setText(String txt) {
  if (txt == null) {
  	text_ = " ";
  } else {
    text_ = new String(txt);
  }
  paint();
}

/**
 *  Set the font to be used to draw the text
 *  @param 	fnt 	font to be used
 */
public void setFont(Font fnt) {
  // A null font is ignored and no repaint is requested.
  if (fnt == null) {
  	return;
  }
  font_ = fnt;
  paint(); /* this may change the bounding rect...		*/
}

/**
 *  Set the color to be used to draw the text
 *  @param 	color 	color of the text to be drawn
 */
public void setColor(Color color) {
  if (color != null) {
  	color_ = color;
  }
  // Repaints even when color is null, keeping the previous color.
  this.paint();
}

/**
 *  Paint the glyph by drawing the appropriate text.  Note:  If the glyph size has
 *  changed, this function will call {@link #resize resize(w, h, 1)} and then return
 *  unpainted.
 *  @param 	gc 		graphic context for drawing
 */
public void doPaint(Graphics gc) {
  gc.setFont(font_);
  FontMetrics fontMetrics = gc.getFontMetrics();
  int width = fontMetrics.stringWidth(text_);
  int height = fontMetrics.getHeight();

  // A size change is resolved by resizing first; the text is drawn only on a later paint whose
  // measured size matches bounds_.
  if ((width != bounds_.width) || (height != bounds_.height)) {
    resize(width, height, 1);
    return;                        // do not actually paint now
  } 
  gc.setColor(color_);
  // The y coordinate is the ascent so the text's top sits at y = 0 inside the bounds.
  gc.drawString(text_, 0, fontMetrics.getAscent());
}
} // DTextGlyph
