/*
 * Ends a drag on the target tree, then resets its context to 0; always returns true.
 */
package dino.gui;

import dino.event.DEvent;

public class DEvtMappingTreeDragEnd extends DEventMapping
{
	public boolean handle(DEvent the_event, DEventMapper caller)
	{
		((DGuiTree) the_event.target_).dragEnd();
		((DGuiObject) the_event.target_).changeContext((short) 0);
		return true;
	}
}
