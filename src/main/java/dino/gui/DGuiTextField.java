/*
 * Editable text field that draws its label centered inside a two-tone border, with the look chosen
 * by context(). Characters typed arrive through edit: the first replaces the starting label and
 * later ones are appended, each followed by a repaint. endEdit wraps the current label in an event
 * built with TEXTFIELD_EVENT and delivers it to the action receiver. Font and background come from
 * static fields of DGuiArrangeManager, and contextChanged repaints.
 */
package dino.gui;

import dino.event.DComponent;
import dino.event.DEvent;
import dino.event.DEventTargetInfo;
import dino.util.DDebug;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class DGuiTextField extends DGuiObject {

	public static DEventMapper standard_event_mapper_ = new DTextFieldEventMapper();
	
	private static final DEvent TEXTFIELD_EVENT =
			new DEvent( 200,
					    null,
					    new DEventTargetInfo( (short) 0, 0, 0, null, null ),
					    0, 0, 10, 0, 0L, 0L, 0,
					    null, null, null );
	
	private Font	font_;
	private String	label_;
	/**
	 * Reference to the starting label; edit compares by identity, so only that exact object counts
	 * as unedited.
	 */
	private String  old_label_;

	public DGuiTextField( String label,
						  int gui_id,
						  DEventMapper event_mapper,
						  DComponent action_receiver ) {
		super( gui_id );

		event_mapper_ = 	( event_mapper != null )
							? event_mapper
							: standard_event_mapper_;

		action_receiver_ = action_receiver;

		font_ = DGuiArrangeManager.font_;
		label_ = label;
		old_label_ = label;
	}
	
	/**
	 * Accepts focus whatever handler asks for it.
	 */
	public boolean acceptsFocus( DComponent handler ) {
		return true;
	}	

	public void doPaint( Graphics gc ) {		
		gc.setFont( font_ );

		FontMetrics f = gc.getFontMetrics();

		int str_width = f.stringWidth( label_ );
		int str_height = f.getHeight();

		// One less than the bounds, so the border lines drawn at these coordinates fall on the
		// last pixel row and column.
		int width = bounds().width - 1;
		int height = bounds().height - 1;

		// erase the background
		gc.setColor( DGuiArrangeManager.background_ );
		gc.fillRect( 0, 0, width, height );

		// draw border...

		gc.setColor( Color.black );
		// Black top and right edges, light gray bottom and left edges.
		gc.drawLine( 0, 0, width, 0 );
		gc.drawLine( width, 0, width, height );
	
		gc.setColor( Color.lightGray );
		gc.drawLine( 0, height, width, height );
		gc.drawLine( 0, 0, 0, height );

		// and finally the text
	
		if ( context() == 0 ) {
			// set the background and set the color of the text to white
			gc.setColor( DGuiArrangeManager.PENDING_COLOR );
			// In context 0 a box of the string's measured size is filled in PENDING_COLOR behind
			// the text, and the text is drawn in white.
			gc.fillRect( (width - str_width) / 2 - 2,
						 f.getAscent() + ((height - str_height) / 2) - str_height + 5,
						 str_width, str_height );
			gc.setColor( Color.white );
		}
		else if ( context() == 10000 )	{
			// the string is in edit, highlighted
			gc.setColor( Color.blue );
		}
		
		// Centers the string horizontally and its font height vertically within the inner area.
		gc.drawString( label_, (width - str_width) / 2, f.getAscent() + ((height - str_height) / 2) );
	 }
	 
	 	protected void contextChanged() {
		if ( DDebug.DEBUG_ON )	
			DDebug.msg( "contextChanged",
						1152921504606846976L,
						35184372088832L );

		paint();
	}
	
	public void endEdit() {
	/** sends a textfield event with the current label_
	  */
		if ( DDebug.DEBUG_ON )	
			DDebug.msg( "in DGuiTextField endEdit",
						1152921504606846976L,
						35184372088832L );
		
		// Sends the label as it is now; old_label_ is not reset, so later edits keep appending to
		// this text.
		DEvent ev
		= new DEvent( action_receiver_, 0, 0, label_, 0, TEXTFIELD_EVENT );
		ev.deliver();
	}	
	
	public void edit(char ch) {
	/** the first character typed replaces the original label,
	    further characters are appended to label_
	  */

		if ( DDebug.DEBUG_ON )	
			DDebug.msg( "in edit",
						1152921504606846976L,
						35184372088832L );
						
		// After the first character label_ is a new String, so it never again matches old_label_
		// and each later character is appended.
		if ( label_ == old_label_ )
			label_ = new Character(ch).toString();
		else
			label_ = label_ + (new Character(ch)).toString();
		
		if ( DDebug.DEBUG_ON )	
			DDebug.msg( "paint new label" + label_,
						1152921504606846976L,
						35184372088832L );
		
		paint();
	}	
}
