/*
 * Activates the target when a drag enters it, trying it as a DGuiContainerVisObject first and then
 * as a DGuiComponentVisObject; returns false when it is neither.
 */
package dino.gui;

import dino.event.DEvent;

public class DEvtMappingComponentDragEnter extends DEventMapping {
    public boolean handle(DEvent evt, DEventMapper mapper)
	{
            try {
                ((DGuiContainerVisObject)evt.target_).activate();
                return true;
            }
            catch (ClassCastException e) {
                try {
                    ((DGuiComponentVisObject)evt.target_).activate();
                    return true;
                }
                catch (ClassCastException ee) {
                    return false;
                }
            }
	}
};
