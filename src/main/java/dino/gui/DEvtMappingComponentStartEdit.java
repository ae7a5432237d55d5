/*
 * Starts editing the target component and switches its context to 10000 only if startEdit reports
 * true; returns true even when editing did not start.
 */
package dino.gui;

import dino.event.DEvent;

public class DEvtMappingComponentStartEdit extends DEventMapping
{
	public boolean handle(DEvent the_event, DEventMapper caller)
	{
	    boolean	successful = false;

		try
	    {
		if (((DGuiComponentVis) the_event.target_).startEdit())
		  ((DGuiObject) the_event.target_).changeContext((short) 10000);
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
