/*
 * Activates the list of a container target, returning false when the target is not a
 * DGuiContainerVis.
 */
package dino.gui;

import dino.event.DEvent;

public class DEvtMappingComponentActivateList extends DEventMapping {
    public boolean handle(DEvent evt, DEventMapper mapper)
	{
            try {
                ((DGuiContainerVis)evt.target_).activateList();
                return true;
            }
            catch(ClassCastException e)
            {
              return false;
            }
	}
};
