/*
 * Notifies the target tree that a drag is over it; returns false, rather than throwing, if the
 * target is not a tree.
 */
package dino.gui;

import dino.event.DEvent;

public class DEvtMappingTreeDragOver extends DEventMapping
{
	public boolean handle(DEvent the_event, DEventMapper caller)
	{
	    boolean	successful = false;

		try
	    {
		((DGuiTree) the_event.target_).dragOver();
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
