/*
 * Switches the target, cast to DGuiObject, to ON_HOLD and reports success.
 */
package dino.gui;

import dino.event.DEvent;

public class DEvtMappingButtonOnHold extends DEventMapping {
    public boolean handle(DEvent evt, DEventMapper mapper)
	{
	    ((DGuiObject)evt.target_).changeContext(DEventMapper.ON_HOLD);
	    return true;
	}
};
