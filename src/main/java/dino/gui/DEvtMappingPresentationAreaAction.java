/*
 * Scrolls the presentation of the target area using the slider carried in the event argument;
 * returns false if either the target or the argument has the wrong type.
 */
package dino.gui;

import dino.event.DEvent;
import dino.gui.firstgen.DGuiStandardSlider;

public class DEvtMappingPresentationAreaAction extends DEventMapping
{
	public boolean handle(DEvent the_event, DEventMapper caller)
	{
	    boolean	successful = false;

		try
	    {
		((DGuiPresentationAreaObject) the_event.target_).
		    getPresentation().scroll((DGuiStandardSlider) the_event.arg_);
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
