/*
 * Logs a debug message when debugging is on, then calls up on the target component, returning
 * false if the target is not a component.
 */
package dino.gui;

import dino.event.DEvent;
import dino.util.DDebug;

public class DEvtMappingComponentUp extends DEventMapping
{
	public boolean handle(DEvent the_event, DEventMapper caller)
	{
		if (DDebug.DEBUG_ON)
		    DDebug.msg("DEvtMappingComponentUp",
			       1152921504606846976L, 35184372088832L);

	    boolean	successful = false;

		try
	    {
			((DGuiComponentVisObject) the_event.target_).up();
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
