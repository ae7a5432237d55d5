package dino.gui;

import dino.event.DComponent;
import dino.event.DEvent;
import dino.event.DEventTargetInfo;
import dino.glyph.DContainerGlyph;

public class DGuiObject extends DContainerGlyph {
    /**
     * 0 is enabled and 1 is disabled. Other values, such as 3 in DGuiEditField, are set elsewhere.
     */
    private short object_context_;

    protected DEventMapper event_mapper_;
    protected int gui_id_;
    protected DComponent action_receiver_; // DINO TODO: sense of this?!

    protected Object additional_info_;

    public DGuiObject(int id) {
	gui_id_ = id;
	object_context_ = 0;
    }
    public DGuiObject(int id, int posx, int posy, int width, int height, int mode) {
	super(posx, posy, width, height, mode);
	gui_id_ = id;
	object_context_ = 0;
    }
    public int guiId() {
	return gui_id_;
    } // end of int guiId()
    public short context() {
	return object_context_;
    } // end of short context()
    public void enable() {
	changeContext((short) 0);
    } // end of void enable()
    public void disable() {
	changeContext((short) 1);
    } // end of void disable()
    /**
     * Calls the hook only on a real change, so setting the same context again does not repaint.
     */
    public synchronized final void changeContext(short context) {
	if (context != object_context_) {
	    object_context_ = context;
	    contextChanged();
	}
    } // end of void changeContext(short)
    protected void contextChanged() {
	// contextChange is only a state change here!
    } // end of contextChanged()
    
    // finally, handleEvent is used to filter these events in a presumably efficient manner.
    protected DEventTargetInfo specifyEventExactly(int x, int y) {
	return new DEventTargetInfo((short) 0, x, y, null, null);
    } // end of DEventTargetInfo specifyEventExactly(int, int)
    public final void handleEvent(DEvent evt) {
	try {
	    // Target info is added before mapping so mappers can use the exact position.
	    evt.specific_target_info_ = specifyEventExactly(evt.pos_x_, evt.pos_y_);
	    // When the mapper consumes the event, default handling is skipped. A null mapper or a null
	    // inside the mapper falls through to super.
	    if (event_mapper_.mapEvent(evt, object_context_)) return;
	} catch (NullPointerException e) {
	    // leave if something goes wrong
	}
	// use `infrastructure-default´ event processing
	super.handleEvent(evt);
    } // end of final void handleEvent(DEvent)

    public boolean acceptsDraggedGlyph() {
	return false;
    }

    public void setAdditionalInfo(Object info) {
	additional_info_ = info;
    }
    public Object getAdditionalInfo() {
	return additional_info_;
    }

} // end of class DGuiObject
