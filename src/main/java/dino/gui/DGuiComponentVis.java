package dino.gui;

import dino.event.DComponent;
import dino.event.DEvent;
import dino.event.DEventTargetInfo;
import dino.glyph.DGlyph;
import dino.gui.firstgen.DGuiStandardSlider;
import dino.util.DDebug;
import dino.util.DSortable;
import dino.util.DStringSortable;

import java.awt.Graphics;

/**
 * the class for elements in the frame-level arrangement.
 * Elements mimic the structure of the vis's of the objects in the presentation level arrangement
 * Elements provide a place where users can position an object in which to store that
 * object or the vis of an object in some manner.
 * 
 */

public  class DGuiComponentVis extends DGuiObject implements DGuiComponentVisObject
  {

    /**
     * the default event mapper.
     */
    public static DEventMapper    standard_event_mapper_ = (DEventMapper)new DComponentVisEventMapper();

    /**
     * an event for notifying the controller that a new document vis has been selected for editing.
     */

    protected static final DEvent ELEMENT_VIS_EVENT = new DEvent(600,
        null,
        null,
        (short)0,
        (short)0,
        (short)0,
        (short)0,
        (long)0,
        (long)0,
        0,
        null,
        null,
        null);

    /**
     * the pointer to the container in the presentation level.
     * thru the container, we can get to the presentation area and the base.
     */

    protected DGuiPresentationObject    presentation_;

    /**
     * the pointer to the parent of this component - a frame-level glyph container or a
     * subtype.
     * If the parent lives in a dialog box, the parent will be null. If the parent is
     * a DGuiWorkspace object, then we're dealing with a detached frame-level
     * frame.
     */

    protected DGuiContainerVisObject    parent_container_;

    /**
     * the structure object that's controlling this object.
     */

    protected DStructureObject    structure_;

    /**
     * indicates whether this object is pending.
     */

    protected boolean             pending_ = false;

    /**
     * indicates whether this object is copy or the element itself.
     */

    protected boolean             copy_ = false;

    /**
     * whether we're visible - moving from frame-level to presentation-level
     * arrangements. We need to remember which is visible so we don't return a
     * presentation-level object when one of its frame-level elements comes in.
     */

    protected boolean              visible_ = false;

    /**
     * a key with which to sort this element with other store elements.  If this is going
     * into a list arrangement we use this element to place the element relative to
     * others in the arrangement. If this is going into a geographic arrangement we use
     * this key so that the element displays in the order with which it was put in this
     * store.
     */

    protected DSortable        sort_key_;

    /**
     * the width of the rectangle around this elements's string - used for
     * selection highlighting and hit detection.
     */

    private int               string_width_ = 400;

    /**
     * the height of the rectangle around this elements's string.
     */

    private int               string_height_ = 15;

    /**
     * whether the string sizes must be recomputed on the next paint.
     */

    private boolean    set_string_sizes_ = true;

    /**
     * the field used during string editting.
     */

    private DGuiTextField         textfield_;

    /**
     * Construct an receiver with the assigned ID and event mapper.
     *
     * @param gui_id the id by which the controller will know this object
     * @param event_mapper the event mapper associated with this object.
   	 * @param action_receiver the target to which significant events that occur to this 
   	 * receiver are delivered. This value is the source of significant events (e.g., action
   	 * events) delivered by this object.
     * @param structure the structure object that controls this element.
     * @param presentation the presentation that mantains this element.
     */

    public DGuiComponentVis(int gui_id, DEventMapper event_mapper, DComponent action_receiver, 
    DStructureObject structure, DGuiPresentationObject presentation)
      {
	      super(gui_id);

	      event_mapper_ = (event_mapper == null ? standard_event_mapper_ : event_mapper);
	      action_receiver_ = action_receiver;
	      structure_          = structure;
	      presentation_       = presentation;
      }

    /**
   	 * a method that tells glyphs whether they can accepts the keyboard focus.
   	 *
   	 * @param handler the glyph that is triggering the interest in the 
   	 * keyboard focus.
   	 *
   	 * @return a boolean indicating whether this glyph accepts the keyboard focus.
   	 */

    public boolean acceptsFocus(DComponent handler)
    {
	    return(true);
    }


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
    public int id()
      {
	      return(this.id_);
      }

    /**
     * sets whether this object is acopy or the element itself.
     *
     * @param copy whether this spartial component ia a copy of an element
     */

    public void setCopy(boolean copy)
    {
	    this.copy_ = copy;
    }

    /**
     * returns whether this object is a copy of the element or the element itself.
     *
     * @return value a boolean indicating whether this spartial component is a copy
     * or not.
     */

    public boolean getCopy()
    {
	    return(this.copy_);
    }

    /**
     * set the key by which this element is sorted.
     *
     * @param key the sortable value with which to associate with this element
     */

    public void setSortKey(DSortable key)
    {
    	this.sort_key_ = key;
    }

    /**
     * returns the object that is used to sort this element in store elements containers.
     *
     * @return key the sortable value that is associated  with this element
     */

    public DSortable getSortKey()
    {
	    return(this.sort_key_);
    }

    /**
     * sets whether this object is visible or not.
     * visibility is determined by whether the element is visble at the
     * presentation level - this is especially appropriate for geographic
     * layouts.
     *
     * @param visible a boolean telling whether this element is currently visible
     */

    public void setVisible(boolean visible)
    {
	    this.visible_ = visible;
    }

    /**
     * gets whether this object is visible or not.
     * visibility is determined by whether the element is visble at the presentation
     * level - this is especially appropriate for geographic layouts.
     *
     * @return a boolean telling whether this element is currently visible
     */

    public boolean getVisible()
    {
	    return(this.visible_);
    }

    /**
     * get the parent of this elements GUI representation.
     * The parent will be a frame-level glyph container or null
     * if this is contained in windowing widget.
     *
     * @return the parent of this representation.
     */
    public DGuiContainerVisObject getParent()
      {
	      return(this.parent_container_);
      }
      
    /**
     * Can a parent be added to this  element?
     * A component vis can only have one parent at a time.
     *
     * @return whether this glyph can have another container added to it.
     */

    public boolean addParent()
    {
	    return(this.parent_container_ == null);
    }

   /**
	 * register a new parent with this child
	 * This method is called by the framework site object.
	 *
	 * @param parent the new parent to add to this child.
	 */

	public void parentAdded(DGuiContainerVisObject parent)
	//
	// register a new parent with this child
	// This method is called by the framework.
	//
	{
		this.parent_container_ = parent;
	}

	/**
	* remove this element's structural and visual representation
	* remove the structural component from its parent's structure, marking this vis
	* and its parent as pending.
	 */

	public void remove()
	{
		// Without a parent there is no structure to remove this element from, so the whole call
		// does nothing and this vis is never marked pending.
		if (this.parent_container_ != null)
		{
			// A vis that is already pending has had its removal started, so a second call returns
			// here instead of removing the structure from the parent twice.
			if (this.pending_ == true)
			{
				//can't remove more than once
				return;
			}
		
			// While the parent is pending it cannot take add or remove requests for its children,
			// so nothing is marked and the structure stays in place.
			if (((DGuiComponentVisObject)this.parent_container_).pending() == true)
			{
				//parent won't know of new child until drop
				return;
			}
		
			// This vis is marked pending before the parent's structure changes; setPending also
			// repaints, so the element is drawn in its pending state first.
			this.setPending(true);		
		
			// Only when window_type_ is 2 is the lower container registered under this structure's
			// unique ID marked pending as well.
			if (DGuiArrangeManager.window_type_ == 2)
			{
				// Any null on the way, such as no container being found for the ID, is caught and
				// ignored, so the parent is still marked and the structure still removed.
				try
				{
					//need to set lower down containers regardless of type of child
					// if an action performer provides an appropriate type
				
					((DGuiComponentVisObject)(((DGuiContainerVisObject)this.parent_container_).fetchContainers().get(this.structure_.getUniqueID()))).setPending(true);					
				}
				catch(NullPointerException e)
				{
					//root container doesn't use this.
				}
			}

			((DGuiComponentVisObject)(this.parent_container_)).setPending(true);
			
			((DGuiComponentVisObject)(this.parent_container_)).getStructure().remove(this.structure_);
		}
	}


	/**
	* assign focus and highlighting to this GUI.
	 */

	public void activate()
	{
		// Only one element per presentation is active: the old active element is set back to
		// context 0 before this one takes context 3.
		if (this.presentation_.getActiveElement() != null)
		{
			((DGuiComponentVis)this.presentation_.getActiveElement()).changeContext((short)0);
		}
		
		// The context is changed before this element is stored as the active one, so the check
		// above still finds the previous element and not this one.
		this.changeContext((short)3);
		this.presentation_.setActiveElement(this);	
	}
	
    /**
   	 * specify the target of a moue event that occurs at a given point.
   	 *
   	 * this method tells the caller the types corresponding to the x and y values.
   	 * for class elements it first tests against the box that shows the comments,
   	 * then tests against the associated, title string rectangle.
   	 *
   	 * @param x the x-coordinate of the event to localize.
   	 * @param y the y-coordinate of the event to localize.
   	 *
   	 * @return a new DEventTargetInfo object that contains type code and GUI target 
   	 * representing the target that contains or is near the given point.
   	 */

	protected DEventTargetInfo specifyEventExactly(int x, int y)
	{
		// Only structures of type 1 have the extra box, and it is tested before the title string,
		// so a point inside both returns type 6.
		if (this.structure_.getType() == 1)
		{
			//we're dealing with a class element which provides more room for editing code or comments
			if ((x > DGuiArrangeManager.box_x_) && (x < (DGuiArrangeManager.box_x_ + DGuiArrangeManager.box_width_)))
			{
				if ((y > DGuiArrangeManager.box_y_) && (y < (DGuiArrangeManager.box_y_ + DGuiArrangeManager.box_height_ )))
				{
					return(new DEventTargetInfo((short)6, x, y, null, this));
				}
			}
		}
		
		// The bounds are strict, so a point on the edge of the string rectangle falls through to
		// type 0; the size comes from the last doPaint, or 400 by 15 before one has run.
		if ((x > DGuiArrangeManager.string_rect_x_) && (x < (DGuiArrangeManager.string_rect_x_ + this.string_width_)))
		{
			if ((y > DGuiArrangeManager.string_rect_y_) && (y < (DGuiArrangeManager.string_rect_y_ + this.string_height_ )))
			{
				return(new DEventTargetInfo((short)5, x, y, null, this));
			}	
		}

		
		// A point outside both areas still names this vis as the target, with type 0.
		return(new DEventTargetInfo((short)0, x, y, null, this));
	}	
		
	/**
	*	change the graphic context to match the current context
	*/

	protected void contextChanged()
	{
		this.paint();
	}		

	/**
	 * paint the structure's representation of the vis.
	 *
     * @param gc the graphic context in which to paint the vis.
	 */

    public  void doPaint(Graphics gc)
	{
		gc.setFont(DGuiArrangeManager.font_);

		//only calculate sizes as necessary

		if (this.set_string_sizes_ == true)
		{
		    // The width is the text key's pixel width plus a fixed gap; for example text 80 pixels
		    // wide with a gap of 10 gives 90.
		    this.string_width_ = ((gc.getFontMetrics()).stringWidth((this.structure_.textKey()).toString()) + DGuiArrangeManager.string_rect_width_gap_);
		    this.string_height_ = (gc.getFontMetrics()).getHeight() + DGuiArrangeManager.string_rect_height_gap_;
		    // The flag is cleared so later paints reuse the sizes until endEdit sets it again.
		    this.set_string_sizes_ = false;
		}

		// A pending vis is drawn with the structure's pending painter and not its usual one.
		if (this.pending_ == true)
		//things are moving around in the structure at the frame level.
		{
		 	this.structure_.paintPendingVisualization(this, gc, this.context());
	    }
		else
		//things that aren't moving around as part of drag copy.
		{
	    	this.structure_.paintVisualization(this, gc, this.context());
     	}
	}
	
    /**
	 * paint the draggable vis.
	 * draggable glyphs (those that respond to this message) can be dragged to
	 * containers that can accept the given glyph as a child.
	 *
     * @param gc the graphic context in which to paint the glyph's dragged representation.
	 */

    public  void paintDraggedRep(Graphics gc)
	{
	    this.structure_.paintDraggedVisualization(this, gc);
	}
	
    /**
	 * set the pending status of this QUEUE_ADDs vis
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

    public void setPending(boolean pending)
    {
	    this.pending_ = pending;
		// Each change repaints at once, so remove shows the pending state before the structure is
		// changed.
		this.paint();
    }

    /**
	 * Returns whether this  element's GUI is pending. A pending GUI is one that  
	 * belongs to an element that currently having its vis and structure retained.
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

    public boolean pending()
    {
	    return(this.pending_);
    }

    /**
     * returns the structure object controlling this object.
     *
     * @return obj the structure object controlling this object.
     */

    public DStructureObject getStructure()
    {
	    return(this.structure_);
    }

    /**
     * Assign presentation pointer.
     *
     * @param presentation - the store whose contents and will contain this element
     * when it moves to the presentation level
     */

    public void setPresentation(DGuiPresentationObject presentation)
    {
    	this.presentation_ = presentation;
    }

    /**
     * Get presentation pointer
     *
     * @return the store whose contents and will contain this element when it moves
     * to the presentation level
     */

    public DGuiPresentationObject getPresentation()
    {
    	return(this.presentation_);
    }


	/**
	* initiate a string edit event.
	*
	* @return value a boolean indicating that the text field has been created.
	 */
	public boolean startEdit()
	{
		//only one subcomponent can be active at a time
		this.getPresentation().disableAllOthers(this);

		// The field starts with the structure's current text key, the same text that doPaint draws.
		this.textfield_ = new DGuiTextField((this.structure_.textKey()).toString(), 110, null, this);
		// The field covers the string rectangle measured in the last doPaint, so it lines up with
		// the title text.
		this.addGlyph(this.textfield_, DGuiArrangeManager.string_rect_x_, DGuiArrangeManager.string_rect_y_, this.string_width_, this.string_height_, 61, 3);	
			
		return(true);
	}	

	/**
	* end a string edit event.
	*
	* @param text the result of the text edit operation.
	 */
	public void endEdit(String text)
	{	
		//another subcomponent can now be active
		this.getPresentation().enableAllOthers(this);

		// The field is removed and the other subcomponents are enabled again even when the edit is
		// cancelled.
		this.removeGlyph(this.textfield_);
		this.textfield_ = null;

		// A null text means the edit was cancelled, so the text key and sizes stay as they were.
		if (text == null)
		{
			return;
		}

		this.structure_.setTextKey(new DStringSortable(text));

		// The new text may differ in width, so the string rectangle is measured again on the next
		// paint.
		this.set_string_sizes_ = true;

		if (DDebug.DEBUG_ON)
		{
		   DDebug.msg(new StringBuffer("in endEdit of component").append(this.getSortKey()).toString(), 1152921504606846976L, 35184372088832L);
		}		
	}		

	/**
	* let a presentation know that we want to move up in the arrangement
	 */

	public void up()
	{
		DGuiStandardSlider vertical_slider;
		DGuiComponentVis     sibling_vis;
		int y_val;
		
		// The parent is cast to a presentation, so up and down only work when this vis sits
		// directly in a presentation.
		vertical_slider = ((DGuiPresentationObject)this.parent()).getPresentationArea().getVerticalSlider();
		
		sibling_vis = (DGuiComponentVis)this.parent().getGlyphContainerHandler().getGlyphAbove(this);

		// With no sibling above, as for the first element, nothing moves and this element stays
		// active.
		if (sibling_vis != null)
		{
			y_val = (sibling_vis.bounds_).y;
			// A negative y means the sibling lies above the visible area, so the view scrolls by
			// that amount to reveal its top.
			if (y_val < 0)
			{
				vertical_slider.slideRelative(y_val);
			}
			
			
			// y_val becomes the sibling's bottom edge; for example y 180 and height 30 give 210,
			// and with a parent height of 200 the view scrolls by 10.
			y_val += (sibling_vis.bounds_).height;
			int max_y = (((DGlyph)this.parent()).bounds()).height;

			if (y_val > max_y)
			{
				vertical_slider.slideRelative(y_val - max_y);
			}			
			
			// Focus is given to the sibling before activate, which resets this element's context
			// and makes the sibling the active element.
			DEvent.setKeyboardFocus(sibling_vis);
			sibling_vis.activate();
		}
	}
	
	/**
	* let a presentation know that we want to move down in the arrangement
	 */

	public void down()
	{
		DGuiStandardSlider vertical_slider;
		DGuiComponentVis     sibling_vis;
		int y_val;
			
		vertical_slider = ((DGuiPresentationObject)this.parent()).getPresentationArea().getVerticalSlider();
		
		// With no sibling below, as for the last element, nothing moves.
		sibling_vis = (DGuiComponentVis)this.parent().getGlyphContainerHandler().getGlyphBelow(this);

		if (sibling_vis != null)
		{
			y_val = (sibling_vis.bounds_).y;
			// The scroll steps are the same as in up: a sibling above the view scrolls by its
			// negative y.
			if (y_val < 0)
			{
				vertical_slider.slideRelative(y_val);
			}
			
			// A bottom edge past the parent's height scrolls by the overflow, so the whole sibling
			// comes into view.
			y_val += (sibling_vis.bounds_).height;
			
			int max_y = (((DGlyph)this.parent()).bounds()).height;

			if (y_val > max_y)
			{
				vertical_slider.slideRelative(y_val - max_y);
			}						
			
			DEvent.setKeyboardFocus(sibling_vis);
			sibling_vis.activate();
		}
		
	}

  /**
   * get the height of the vis's string text.
   *
   * @return value the height of the vis's string text.
   */
    public int getStringHeight()
      {
	      return(this.string_height_);
      }

    /**
   * get the width of the vis's string text.
   *
   * @return value the width of the vis's string text.
   */
    public int getStringWidth()
      {
	      return(this.string_width_);
      }

	/**
	* display an element's document in the save/document area.
	 */

	public void showDocument()
	{
		// Only the first slot is filled; the second stays null.
		Object [] additional_info = new Object[2];
		
		//only return that which can be found
		additional_info[0] = ((DStringSortable)(this.structure_.getUniqueID())).toString();
		

	    this.setAdditionalInfo(additional_info);
	    // The event goes to the action receiver, with ELEMENT_VIS_EVENT as its template and this
	    // vis as its source.
	    new DEvent(this.action_receiver_, 0,
	     0, this, 0, DGuiComponentVis.ELEMENT_VIS_EVENT).deliver();		
	}	

}
