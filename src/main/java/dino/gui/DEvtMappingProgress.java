/*
 * Sets the target object's context to 2; a wrong-typed target throws ClassCastException.
 */
package dino.gui;

import dino.event.DEvent;

public class DEvtMappingProgress extends DEventMapping
{
	public boolean handle(DEvent the_event, DEventMapper caller)
	{
		((DGuiObject) the_event.target_).changeContext((short) 2);
		return true;
	}
}
