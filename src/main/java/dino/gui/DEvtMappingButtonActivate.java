/*
 * Switches the target, cast to DGuiObject, to ACTIVE and reports success.
 */
package dino.gui;

import dino.event.DEvent;

public class DEvtMappingButtonActivate extends DEventMapping {
    public boolean handle(DEvent evt, DEventMapper mapper)
	{
	    ((DGuiObject)evt.target_).changeContext(DEventMapper.ACTIVE);
	    return true;
	}
};
