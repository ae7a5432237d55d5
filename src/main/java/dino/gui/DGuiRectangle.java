/*
 * GUI object that fills its whole bounds with one color, uses a plain DEventMapper, forwards
 * actions to the given receiver, and repaints as soon as the color changes.
 */
package dino.gui;

import dino.event.DComponent;

import java.awt.Color;
import java.awt.Graphics;

public class DGuiRectangle extends DGuiObject {

	Color color_;

	public DGuiRectangle(Color color, int gui_id, DComponent action_receiver) {
		super( gui_id );

		event_mapper_ = new DEventMapper();
		action_receiver_ = action_receiver;

		color_ = color;
	}

	public void setColor( Color color ) {
		color_ = color;
		paint();
	}

	public void doPaint(Graphics gc) {
		gc.setColor( color_ );
		gc.fillRect( 0, 0, bounds_.width, bounds_.height );
	}
}
