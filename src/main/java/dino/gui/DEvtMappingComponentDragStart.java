package dino.gui;

import dino.event.DEvent;
import dino.util.DDebug;

public class DEvtMappingComponentDragStart extends DEventMapping
{
	/**
	 * A ClassCastException on the target is caught and reported as false, but a null target or
	 * null event is not caught.
	 */
	public boolean handle(DEvent the_event, DEventMapper caller)
	{
	    boolean	successful = false;

		try
	    {
		DGuiComponentVisObject	dragged_obj = (DGuiComponentVisObject) the_event.target_;

		if (DDebug.DEBUG_ON)
		    DDebug.msg("dragStart of " + dragged_obj.getSortKey(),
			       1152921504606846976L, 35184372088832L);

		// The dragged object is registered before the copy flag is set, so the flag is applied to
		// the same object already recorded as dragged.
		DEvent.draggedObject((DGuiComponentVisObject) the_event.target_);
		// State changes is when we create a copy instead of a move
		// if ctrl key is pressed
		if (the_event.modifiers_ == 2)
		  ((DGuiComponentVisObject) the_event.target_).setCopy(true);
		successful = true;
	    }
	    // wrong type of target_
	    catch (ClassCastException e)
	    {
		// report failure
	    }
	    return successful;
	}
}
