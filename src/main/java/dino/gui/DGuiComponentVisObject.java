package dino.gui;

import dino.util.DSortable;

/**
 * interface used to provide structure level components access to its GUI representation,
 */

public interface DGuiComponentVisObject
  {

  
    /**
     * Makes this element the presentation's only active element; whichever was active before is
     * reset.
     */
    void activate();    
    
   /**
     * Returns the unique identifying number of the object which controls this receiver,
     * as passed, once only, to this receiver's constructor. If this receiver was not
     * constructed in such a fashion, the returned value must be zero.
     * If this receiver was created dynamically in response to a LATs creation event,
     * it should be the polymorphic identify of the event that created it; in all other
     * cases it should be whatever value was sent by the constructor.
     *
     * @return an integer identifying the controlled object.
     */

    int id();

    /**
     * sets whether this object is a copy or the element itself.
     *
     * @param copy whether this spartial component is a copy or not
     */

    void setCopy(boolean copy);

    /**
     * returns whether this object is a copy of the element or the element itself.
     *
     * @return value a boolean indicating whether this spartial component is a copy
     * or not.
     */

    boolean getCopy();

    /**
     * set the pending status of this  .
     * At times we'll want to update the copies of an object's visualizations to reflect
     * pending changes done in response to a change in the backing data structure. Among
     * other times this is done to insure that a rejected drop is rejected all the way.
     * If a reference to a child's vis is held for some reason, then we need to make
     * sure that the parent receives the rejected object. This method will cause the
     * object to redraw itself as part of the move/copy or move/copy reject context.
     * 
     * @param pending - a boolean indicating whether a user-specified change has been
     * made to the back end DStructureObjects
     */

    void setPending(boolean pending);

    /**
     * Returns whether this  's GUI is pending. A pending GUI is one that  
     * belongs to an element that currently is not having its vis and structure retained.
     * If the user has already commited to some action while editing this GUI, then the 
     * GUI is not pending. If there has yet to be a commitment to a change to this GUI's
     * element, then pending is true.
     * While a GUI is pending, any requests to add/remove the GUI's children must fail.
     *
     * @return pending - a boolean indicating whether this GUI's underlying structure
     * is pending (i.e., not currently committed to a change due to a user action,
     * but still anticipated to be so due to the structure possibly not being
     * updated.
     */

    boolean pending();
  
    /**
     * returns the structure object controlling this elements object.
     *
     * @return obj the structure object controlling this object.
     */

    DStructureObject getStructure();


    /**
     * set the key by which this element is sorted.
     *
     * @param key the  value with which to associate with this element
     */

    void setSortKey(DSortable key);
  
    /**
     * returns the object that is used to sort this element in store elements contaienrs.
     *
     * @return key the sortable value that is associated  with this element
     */

    DSortable getSortKey();

   /**
     * sets whether this object is visible or not.
     * visibility is determined by whether the element is visble at the
     * presentation level - this is especially appropriate for geographic
     * layouts.
     *
     * @param visible a boolean telling whether this element is currently visible
     */

    void setVisible(boolean visible);

    /**
     * gets whether this object is visible or not.
     * visibility is determined by whether the element is visble at the presentation
     * level - this is especially appropriate for geographic layouts.
     *
     * @return a boolean telling whether this element is currently visible
     */

    boolean getVisible();

  /**
     * Assign presentation pointer.
     *
     * @param presentation - the store whose contents and will contain this element
     * when it moves to the presentation level
     */

    void setPresentation(DGuiPresentationObject presentation);

    /**
     * Get presentation pointer
     *
     * @return the store whose contents and will contain this element when it moves
     * to the presentation level
     */

    DGuiPresentationObject  getPresentation();


	/**
	* initiate a string edit event.
	*
	* @return value a boolean indicating that the text field has been created.
	 */

	boolean startEdit();

	/**
	* end a string edit event.
	*
	* @param text the result of the text edit operation.
	 */
	void endEdit(String text);

    /**
     * get the parent of this elements GUI representation.
     * The parent will be a frame-level glyph container or null
     * if this is contained in windowing widget.
     *
     * @return the parent of this representation.
     */
    DGuiContainerVisObject getParent();


    /**
     * Can a parent be added to this  element?
     * A component vis can only have one parent at a time.
     *
     * @return whether this glyph can have another container added to it.
     */

    boolean addParent();

   /**
	 * register a new parent with this child.
	 * This method is called by the framework site object.
	 *
	 * @param parent the new parent to add to this child.
	 */

	void parentAdded(DGuiContainerVisObject parent);

	/**
	* remove this element's structural and visual representation.
	*
	*/

	void remove();

	
	/**
	* let a presentation know that we want to move up in the arrangement.
	 */

	void up();

	
	/**
	* let a presentation know that we want to move down in the arrangement.
	 */

	void down();
	
    /**
     * get the height of the vis's string text.
     *
     * @return value the height of the vis's string text.
     */
    int getStringHeight();
    
    /**
     * get the width of the vis's string text.
     *
     * @return value the width of the vis's string text.
     */
    int getStringWidth();

}
