/*
 * Contract for a presentation that holds visual components under a root element, tracks an active,
 * a last and a last visible element, inserts components at a position (optionally under a
 * container parent), scrolls in response to a slider, and links back to its presentation area.
 */
package dino.gui;

import dino.gui.firstgen.DGuiStandardSlider;

public interface DGuiPresentationObject {

	public int id();

	public void addToPresentation( DGuiComponentVisObject object, int pos );
	public void addToPresentation(	DGuiContainerVisObject parent,
									DGuiComponentVisObject object,
									int pos );
	public void removeFromPresentation( DGuiComponentVisObject object );

	public void setRootElement( DGuiComponentVisObject root_node );
	public DGuiComponentVisObject getRootElement();

	public void setActiveElement( DGuiComponentVisObject active_node );
	public DGuiComponentVisObject getActiveElement();
	
	/**
	 * Both setLast setters take no argument, so an implementation must work out the last and last
	 * visible elements from its own content.
	 */
	public void setLastElement();
	public DGuiComponentVisObject getLastElement();
	
	public void setLastVisibleElement();
	public DGuiComponentVisObject getLastVisibleElement();

	public void moveDownNextElements(	DGuiComponentVisObject last_vis,
										int diff_height	);
	
	public void moveUpNextElements(	DGuiComponentVisObject last_vis,
										int diff_height	);


	public void scroll( DGuiStandardSlider slider );

	/**
	 * Takes the component to exclude, so every other component in the presentation changes state
	 * while that one keeps its own.
	 */
	public void disableAllOthers( DGuiComponentVisObject object );
	public void enableAllOthers( DGuiComponentVisObject object );

	public DGuiPresentationAreaObject getPresentationArea();
}
