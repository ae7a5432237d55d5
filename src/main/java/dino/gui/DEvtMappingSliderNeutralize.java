/*
 * Resets the target object's context to 0 after slider activity; always returns true.
 */
package dino.gui;

import dino.event.DEvent;

public class DEvtMappingSliderNeutralize extends DEventMapping
{
	public boolean handle(DEvent the_event, DEventMapper caller)
	{
		((DGuiObject) the_event.target_).changeContext((short) 0);
		return true;
	}
}
