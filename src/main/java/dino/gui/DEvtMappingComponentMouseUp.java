/*
 * Logs debug messages about a mouse-up event's modifiers and always returns true; it changes no
 * state and ignores the caller.
 */
package dino.gui;

import dino.event.DEvent;
import dino.util.DDebug;

public class DEvtMappingComponentMouseUp extends DEventMapping
{
	public boolean handle(DEvent the_event, DEventMapper caller)
	{
		// Watch if ctrl is pressed in the mouseup
		if (the_event.modifiers_ == 2)
			if (DDebug.DEBUG_ON)
				DDebug.msg("CTRL pressed in MouseUp", 1152921504606846976L, 35184372088832L);
		
		if (DDebug.DEBUG_ON)
				DDebug.msg("evt.modifers_ in mouseup = " + the_event.modifiers_, 1152921504606846976L, 35184372088832L);

	    return true;
	}
}
