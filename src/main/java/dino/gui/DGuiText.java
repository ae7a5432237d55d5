/*
 * GUI object that draws one string in a given font and color. With AUTO_SIZE set, which the
 * constructor does, each paint measures the string and, if its width or height differ from the
 * bounds, resizes instead of drawing. The setters repaint.
 */
package dino.gui;

import dino.event.DComponent;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class DGuiText extends DGuiObject {

	public static final int AUTO_SIZE = 0x01;
	static final int VALID_FLAGS = AUTO_SIZE;

	String text_;
	Font font_;
	Color color_;
	int flags_;

	public DGuiText(String text, Font font, Color color, int gui_id, DComponent action_receiver) {
		super( gui_id );

		event_mapper_ = new DEventMapper();
		action_receiver_ = action_receiver;

		text_ = new String( text );
		font_ = font;
		color_ = color;
		flags_ = AUTO_SIZE;
	}

	public void setFlags( int flags )	{
		// Bits other than AUTO_SIZE are dropped, so flags_ holds only that bit or zero.
		flags_ = flags & VALID_FLAGS;
		paint();
	}

	public void setText( String text ) {
		// A null text becomes a single space.
		if (text == null)	
			text_ = " ";
		else
			text_ = new String( text );

		paint();
	}

	public void setFont( Font font ) {
		if ( font == null ) return;

		font_ = font;
		paint();
	}

	public void setColor( Color color ) {
		if ( color != null )	
			color_ = color;

		paint();	
	}

	public void doPaint(Graphics gc) {

		gc.setFont(font_);
		FontMetrics f = gc.getFontMetrics();

		int real_height = f.getHeight();

		if ( (flags_ & AUTO_SIZE) != 0 ) {
			int real_width = f.stringWidth(text_);

			if ( (real_width != bounds_.width) || (real_height != bounds_.height) ) {
				resize( real_width, real_height, AUTO_SIZE );
				// No drawing happens on this pass; text appears only on a paint where the bounds
				// already match the measured size.
				return;
			}
		}

		gc.setColor( color_ );

		// Centers the font height vertically: bounds height 20, font height 14 and ascent 11 give
		// a baseline at 3 + 11 = 14.
		gc.drawString( text_, 0, (((bounds_.height - real_height) / 2) + f.getAscent()) );
	}
}
