/*
 * Calls down on a DGuiComponentVisObject target, returning false for any other target; when
 * DDebug.DEBUG_ON is set, DDebug.msg is called first.
 */
package dino.gui;

import dino.event.DEvent;
import dino.util.DDebug;

public class DEvtMappingComponentDown extends DEventMapping {
    public boolean handle(DEvent evt, DEventMapper mapper)
	{
            if (DDebug.DEBUG_ON) DDebug.msg("DEvtMappingComponentDown", 1152921504606846976L, 35184372088832L);
            try {
                ((DGuiComponentVisObject)evt.target_).down();
                return true;
            }
            catch (ClassCastException e) {
                return false;
            }
	}
};
