/*
 * Forwards a key event's key and modifiers to the target edit field's edit method, returning false
 * if the target is not an edit field.
 */
package dino.gui;

import dino.event.DEvent;

public class DEvtMappingEditFieldEdit extends DEventMapping
{
	public boolean handle(DEvent the_event, DEventMapper caller)
	{
	    boolean	successful = false;

		try
	    {
		((DGuiEditField) the_event.target_).edit(the_event.key_,
						  the_event.modifiers_);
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
