/*
 * Ends editing of the target component with the event's string argument, then reactivates it,
 * returning false if a cast fails.
 */
package dino.gui;

import dino.event.DEvent;

public class DEvtMappingComponentEndEdit extends DEventMapping
{
    public boolean handle(DEvent the_event, DEventMapper caller)
    {
	boolean	successful = false;

	try
	{
	    ((DGuiComponentVis) the_event.target_).endEdit((String) the_event.arg_);

	    // Containers are activated through the container interface, and every other target through
	    // the component one.
	    if (the_event.target_ instanceof DGuiContainerVisObject)
	      	((DGuiContainerVis) the_event.target_).activate();
	    else
	      	((DGuiComponentVis) the_event.target_).activate();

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
