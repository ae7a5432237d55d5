/*
 * Runs the target button's action, then returns it to ACTIVE; a target that is not both DGuiObject
 * and DGuiButtonObject yields false.
 */
package dino.gui;

import dino.event.DEvent;

public class DEvtMappingButtonAction extends DEventMapping {
    public boolean handle(DEvent evt, DEventMapper mapper)
	{
            try {
                DGuiObject gui_obj = (DGuiObject)evt.target_;
                ((DGuiButtonObject)gui_obj).action();
                gui_obj.changeContext(DEventMapper.ACTIVE);
                return true;
            }
            catch(ClassCastException e) {
                return false;
            }
	}
};
