/*
 * Closes a container target and switches it to ACTIVE_CLOSED only when closeContainer returns
 * true; otherwise, or for a non-container target, returns false.
 */
package dino.gui;

import dino.event.DEvent;

public class DEvtMappingComponentClose extends DEventMapping {
    public boolean handle(DEvent evt, DEventMapper mapper)
	{
            try {
                DGuiContainerVis container = (DGuiContainerVis)evt.target_;
                if (container.closeContainer()) {
                    ((DGuiObject)evt.target_).changeContext(DEventMapper.ACTIVE_CLOSED);
                    return true;
                }
            }
            catch (ClassCastException e) {}
            return false;
	}
};
