/*
 * Slider contract implemented by DGuiSlider and DGuiScrollbar: a range, page and line sizes, a
 * position moved by slide calls or set by setSlider calls that return the clamped result, drag and
 * pick offsets, and two orientation codes.
 */
package dino.gui;

public interface DGuiSliderObject {

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	public int orientation();

	public int min();
	public int max();
	public void span( int min, int max );

	public int pageSize();
	public void pageSize( int size );

	public int lineSize();
	public void lineSize( int size );

	public int sliderPos();
	public void dragStartPos( int pos );
	
	public void slideAbsolute( int pos );
	public void slideRelative( int pos );

	public int setSliderAbsolute( int pos );
	public int setSliderRelative( int pos );
	

	public void slideToPrevPage();
	public void slideToNextPage();
	public void slideToPrevLine();
	public void slideToNextLine();

	public void pickedOffset( int offset );
	public int pickedOffset();
}
