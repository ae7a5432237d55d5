/*
 * On focus gain, switches the target edit field's context to 3; the lost-focus mapping sets it
 * back to 0.
 */
package dino.gui;

import dino.event.DEvent;

public class DEvtMappingEditFieldGotFocus extends DEventMapping
{
	public boolean handle(DEvent the_event, DEventMapper caller)
	{
	    boolean	successful = false;

		try
	    {
		((DGuiEditField) the_event.target_).changeContext((short) 3);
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
