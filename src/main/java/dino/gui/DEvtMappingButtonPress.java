/*
 * Switches the target, cast to DGuiObject, to PRESSED and reports success.
 */
package dino.gui;

import dino.event.DEvent;

public class DEvtMappingButtonPress extends DEventMapping {
    public boolean handle(DEvent evt, DEventMapper mapper)
	{
	    ((DGuiObject)evt.target_).changeContext(DEventMapper.PRESSED);
	    return true;
	}
};
