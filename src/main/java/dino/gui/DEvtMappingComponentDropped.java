/*
 * Handles a drop onto a container: resets the dropped object's context to 0, then passes it to the
 * target container's dropped method, returning false if a cast fails.
 */
package dino.gui;

import dino.event.DEvent;

public class DEvtMappingComponentDropped extends DEventMapping
{
	public boolean handle(DEvent the_event, DEventMapper caller)
	{
	    boolean	successful = false;

		try
	    {
		((DGuiObject) the_event.arg_).changeContext((short) 0);
		((DGuiContainerVisObject) the_event.target_).
		    dropped((DGuiComponentVisObject) the_event.arg_);
		successful = true;
	    }
	    // wrong type of target_ or arg_
	    catch (ClassCastException e)
	    {
		// report failure
	    }
	    return successful;
	}
}
