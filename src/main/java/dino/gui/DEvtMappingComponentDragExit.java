/*
 * Returns the target, cast to DGuiObject, to NEUTRAL when a drag leaves.
 */
package dino.gui;

import dino.event.DEvent;

public class DEvtMappingComponentDragExit extends DEventMapping {
    public boolean handle(DEvent evt, DEventMapper mapper)
	{
	    ((DGuiObject)evt.target_).changeContext(DEventMapper.NEUTRAL);
	    return true;
	}
};
