/*
 * Tells the target scrollbar which button was pressed, by the argument object's gui id; always
 * returns true.
 */
package dino.gui;

import dino.event.DEvent;

public class DEvtMappingScrollbarAction extends DEventMapping
{
	public boolean handle(DEvent the_event, DEventMapper caller)
	{
		((DGuiScrollbar) the_event.target_).
		    scrollButtonPressed(((DGuiObject) the_event.arg_).guiId());
		return true;
	}
}
