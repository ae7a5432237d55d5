/*
 * Shows the document of the target component, returning false when the target is null or not a
 * component.
 */
package dino.gui;

import dino.event.DEvent;

public class DEvtMappingComponentShow extends DEventMapping
{
	public boolean handle(DEvent the_event, DEventMapper caller)
	{
	    boolean	successful = false;

		try
	    {
		DGuiComponentVis	component = (DGuiComponentVis) the_event.target_;
		// A null target survives the cast, and this check turns it into false.
		if (component != null)
		{
		    component.showDocument();
		    successful = true;
		}
	    }
	    // wrong type of target_
	    catch (ClassCastException e)
	    {
			// report failure
	    }
	    return successful;
	}
}
