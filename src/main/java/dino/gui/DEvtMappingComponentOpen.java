package dino.gui;

import dino.event.DEvent;

public class DEvtMappingComponentOpen extends DEventMapping
{
	/**
	 * A container target is tried first, and any other target falls back to showing a document.
	 */
	public boolean handle(DEvent the_event, DEventMapper caller)
	{
		boolean	successful = false;

		try
	    {
			// first, try to open container
		DGuiContainerVisObject	container = ((DGuiContainerVis) the_event.target_).getContainerOpenInstance();
		// A null open instance gives false without trying the document fallback.
		if (container != null)
		{
		    // Context 9 is set only when the open succeeds.
		    if (container.openContainer())
		    {
				((DGuiObject) container).changeContext((short) 9);
				successful = true;
		    }
		}
	    }
	    // wrong type of target_
	    catch (ClassCastException e)
	    {
			// target_ is no container, try to show it as a component
			try
		    {
			DGuiComponentVis	component = (DGuiComponentVis) the_event.target_;
			// After a successful cast this can still be null if the target field was null.
			if (component != null)
			{
			    component.showDocument();
			    successful = true;
			}
		    }
		    catch (ClassCastException e2)
		    {
			// report failure
		    }
	    }
	    return successful;
	}
}
