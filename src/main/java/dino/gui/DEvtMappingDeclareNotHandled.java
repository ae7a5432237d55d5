package dino.gui;

import dino.event.DEvent;

public class DEvtMappingDeclareNotHandled extends DEventMapping
{
	/**
	 * Returns true so the event counts as consumed without doing anything.
	 */
	public boolean handle(DEvent the_event, DEventMapper caller)
	{
		// Nothing to do, just acknowledge the event
		return true;
	}
}
