/*
 * Scrollbar that keeps no range or position of its own: every DGuiSliderObject call goes straight
 * to slider_, and four button codes become line or page steps on that slider. Range, page size,
 * line size and position therefore all live in the inner slider. Every scrollbar shares one event
 * mapper, installed by the constructor.
 */
package dino.gui;

import java.awt.Graphics;
import java.awt.Rectangle;

  /**
   * Scrollbar that delegates all slider operations to its slider.
   */
public class DGuiScrollbar extends DGuiObject implements DGuiSliderObject {
	
	/**
	 * Codes accepted by scrollButtonPressed; a code outside these four matches no case and does
	 * nothing.
	 */
	public static final int PREV_LINE = 1;
	public static final int NEXT_LINE = 2;
	public static final int PREV_PAGE = 3;
	public static final int NEXT_PAGE = 4;

	/**
	 * Static, so one mapper object serves every scrollbar instance.
	 */
	public static DEventMapper standard_event_mapper_ = new DScrollbarEventMapper();
					
	protected DGuiButtonObject	prev_line_;
	protected DGuiButtonObject	next_line_;
	protected DGuiButtonObject	prev_page_;
	protected DGuiButtonObject	next_page_;

	/**
	 * Target of every delegated call; each method dereferences it directly, so it has to be
	 * assigned before any slider method or scrollButtonPressed is used.
	 */
	protected DGuiSliderObject	slider_;	  

	public DGuiScrollbar( int gui_id) {
		super( gui_id );	
		event_mapper_ = standard_event_mapper_;
	}
	
	public int orientation() {
		return slider_.orientation();
	}
	
	public int min()	{
		return slider_.min();
	}

	public int max()	{		
		return slider_.max();
	}
	
	public void span( int min, int max ) {
		slider_.span( min, max );
	}

	public int pageSize() {
		return slider_.pageSize();
	}

	public void pageSize( int size ) {
		slider_.pageSize( size );
	}

	public int lineSize() {
		return slider_.lineSize();
	}

	public void lineSize( int size ) {
		slider_.lineSize( size );
	}

	public int sliderPos() {
		return slider_.sliderPos();
	}

	public void slideAbsolute( int pos ) {
		slider_.slideAbsolute( pos );
	}

	public void slideRelative( int pos ) {
		slider_.slideRelative( pos );
	}

	public int setSliderAbsolute( int pos ) {
		return slider_.setSliderAbsolute( pos );
	}

	public int setSliderRelative( int pos ) {
		return slider_.setSliderRelative( pos );
	}

	public void slideToPrevPage() {
		slider_.slideToPrevPage();
	}

	public void slideToNextPage() {
		slider_.slideToNextPage();
	}

	public void slideToPrevLine() {
		slider_.slideToPrevLine();
	}

	public void slideToNextLine() {
		slider_.slideToNextLine();
	}

	public void pickedOffset( int offset ) {
		slider_.pickedOffset( offset );
	}

	public int pickedOffset() {
		return slider_.pickedOffset();
	}

	public void dragStartPos( int pos ) {
		slider_.dragStartPos( pos );
	}

	/**
	 * Uses the slide methods rather than setSliderAbsolute or setSliderRelative, so a button press
	 * moves the slider by its own lineSize or pageSize, through the same path as any other slide.
	 */
	public void scrollButtonPressed( int button_id ) {
		switch ( button_id ) {
			case PREV_LINE	: slider_.slideToPrevLine(); break;
   			case NEXT_LINE	: slider_.slideToNextLine(); break;
			case PREV_PAGE	: slider_.slideToPrevPage(); break;
			case NEXT_PAGE	: slider_.slideToNextPage(); break;
		}	
	}
	
	/**
	 * Always returns null.
	 */
	public Rectangle validate( Graphics gc, Object arg ) {
		return null;
	}
}
