package dino.gui;

import dino.event.DEvent;

/**
 * This class contains the implementation of the action associated with an event to
 * activate a gui component or container.
 */
public class DEvtMappingComponentActivate extends DEventMapping {
    /**
     * Tries the component type first, then the container type. It returns false if the target is
     * neither.
     */
    public boolean handle(DEvent evt, DEventMapper mapper)
	{
	    try {
		((DGuiComponentVis)evt.target_).activate();
		return true;
	    }
	    catch (ClassCastException e) {
		try {
		    ((DGuiContainerVis)evt.target_).activate();
		    return true;
		}
		catch (ClassCastException ee) {
                    return false;
		}
	    }
	}
}
