/*
 * On focus loss, returns the target edit field's context to 0, undoing the 3 set by the got-focus
 * mapping.
 */
package dino.gui;

import dino.event.DEvent;

public class DEvtMappingEditFieldLostFocus extends DEventMapping
{
	public boolean handle(DEvent the_event, DEventMapper caller)
	{
	    boolean	successful = false;

		try
	    {
		((DGuiEditField) the_event.target_).
		    changeContext((short) 0);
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
