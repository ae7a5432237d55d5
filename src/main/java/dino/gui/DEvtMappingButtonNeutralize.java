/*
 * Switches the target, cast to DGuiObject, to NEUTRAL and reports success.
 */
package dino.gui;

import dino.event.DEvent;

public class DEvtMappingButtonNeutralize extends DEventMapping {
    public boolean handle(DEvent evt, DEventMapper mapper)
	{
	    ((DGuiObject)evt.target_).changeContext(DEventMapper.NEUTRAL);
	    return true;
	}
};
