/*
 * Acknowledges a component-remove event by returning true without reading the event's target or
 * using the caller.
 */
package dino.gui;

import dino.event.DEvent;

public class DEvtMappingComponentRemove extends DEventMapping
{
	public boolean handle(DEvent the_event, DEventMapper caller)
	{
	    boolean	successful = false;

		try
	    {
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
