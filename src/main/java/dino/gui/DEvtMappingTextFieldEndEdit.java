/*
 * Ends editing on the target text field, returning false instead of throwing when the target has
 * another type.
 */
package dino.gui;

import dino.event.DEvent;

public class DEvtMappingTextFieldEndEdit extends DEventMapping
{
	public boolean handle(DEvent the_event, DEventMapper caller)
	{
	    boolean	successful = false;

		try
	    {
		((DGuiTextField) the_event.target_).endEdit();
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
