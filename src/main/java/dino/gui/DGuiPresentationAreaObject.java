/*
 * Contract for an area that hosts presentations and a horizontal and a vertical slider:
 * implementations add and remove presentations, attach the two sliders, receive four size values
 * per axis, and recompute the sliders through updateSliders for a given arrange policy.
 */
package dino.gui;

import dino.gui.firstgen.DGuiStandardSlider;

public interface DGuiPresentationAreaObject {

	public void addPresentation( DGuiPresentationObject presentation );
	public void removePresentation( DGuiPresentationObject presentation );

	public void addSliders( DGuiStandardSlider horizontal, DGuiStandardSlider vertical );
	public void setHorizontalSliderValues(	int max_slider_size,
											int max_elem_size,
											int slide_page_size,
											int slide_elem_size );
	public void setVerticalSliderValues(	int max_slider_size,
											int max_elem_size,
											int slide_page_size,
											int slide_elem_size );

	public DGuiStandardSlider getHorizontalSlider();
	public DGuiStandardSlider getVerticalSlider();
	public DGuiPresentationObject getPresentation();
	public void updateSliders( int arrange_policy );
}
