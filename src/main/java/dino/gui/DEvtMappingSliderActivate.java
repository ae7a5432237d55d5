/*
 * Sets the target object's context to 3; the neutralize mapping resets it to 0.
 */
package dino.gui;

import dino.event.DEvent;

public class DEvtMappingSliderActivate extends DEventMapping
{
	public boolean handle(DEvent the_event, DEventMapper caller)
	{
		((DGuiObject) the_event.target_).changeContext((short) 3);
		return true;
	}
}
