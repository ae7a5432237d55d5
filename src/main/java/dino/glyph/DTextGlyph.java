package dino.glyph;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
   Simple class for displaying text in a container.
*/
public class DTextGlyph extends DGlyph {

    /**
       Text to be painted
    */
    String text_;

    /**
       Font
    */
    Font font_;

    /**
       Color
    */
    Color color_;

    /**
       Constructs a glyph associated with the supplied text, font and
       color.
    */
    public DTextGlyph(String text, Font font, Color color)
    {
	// A null text throws here, while setText replaces null with a single space.
	text_ = new String(text);
	font_ = font;
	color_ = color;
    }


    /**
       Reassigns the text to be painted.
    */
    public void setText(String text)
    {
	if (text == null) {
	    text_ = " ";
	} else {
	    text_ = new String(text);
	}
	paint();
    }

    /**
       Assigns the font to be painted.
    */
    public void setFont(Font font)
    {
	if (font == null) {
	    return;
	}
	font_ = font;
	paint();
    }

    /**
       Assigns the color to be painted.
    */
    public void setColor(Color color)
    {
	if (color != null) {
	    color_ = color;
	}
	// paint runs even when the color is null and unchanged.
	paint();
    }

    /**
       Method for painting the glyph, i.e. displaying it on a 
       graphics object.
       Paints the text associated with the glyph in the 
       coordinate system spanned by the top left point and the 
       right bottom point of the glyph. If the text size differs
       from the glyph bounds, a resize is requested instead.
    */
    public void doPaint(Graphics gc) 
    {
	gc.setFont(font_);
	FontMetrics metrics = gc.getFontMetrics();
	int real_width  = metrics.stringWidth(text_);
	int real_height = metrics.getHeight();
	// A size mismatch only triggers a resize and nothing is drawn, so the text appears on a later
	// paint once the bounds match.
	if (real_width != bounds_.width || real_height != bounds_.height) {
	    // Parsing the font dimensions completed: request resizing
	    resize(real_width, real_height, 1);
	
	} else {
	    gc.setColor(color_);
	    // drawString places the baseline at y, so the ascent puts the top of the text at the
	    // glyph's top edge.
	    gc.drawString(text_, 0, metrics.getAscent());
	}
    }

}
