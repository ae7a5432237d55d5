/*
 * Passes the event's key, cast to char, to the target text field's edit method; returns false if
 * the target is not a text field.
 */
package dino.gui;

import dino.event.DEvent;

public class DEvtMappingTextFieldEdit extends DEventMapping
{
	public boolean handle(DEvent the_event, DEventMapper caller)
	{
	    boolean	successful = false;

		try
	    {
		((DGuiTextField) the_event.target_).edit((char) the_event.key_);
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
