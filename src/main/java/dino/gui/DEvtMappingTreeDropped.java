/*
 * Hands the dropped component in the event argument to the target tree; returns false if either
 * the target or the argument has the wrong type.
 */
package dino.gui;

import dino.event.DEvent;

public class DEvtMappingTreeDropped extends DEventMapping
{
	public boolean handle(DEvent the_event, DEventMapper caller)
	{
	    boolean	successful = false;

		try
	    {
		   ((DGuiTree) the_event.target_).dropped((DGuiComponentVisObject) the_event.arg_);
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
