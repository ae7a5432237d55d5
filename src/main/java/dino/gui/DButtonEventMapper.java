/*
 * Fills the event table for buttons as a small state machine: events 310 or 309 move NEUTRAL to
 * ACTIVE, 300 presses, 401 puts a pressed button on hold and 400 presses it again, and 303 fires
 * the action when pressed or neutralizes when on hold, while 311 neutralizes an active button.
 */
package dino.gui;

import dino.datastruct.dict.DDictDuplicateKeyException;

public class DButtonEventMapper extends DEventMapper {
    /**
     * Creates a mapper instance which can handle events for buttons
     */
    public DButtonEventMapper()
	{
	    DEventMapping press_button = new DEvtMappingButtonPress();
	    DEventMapping activate_button = new DEvtMappingButtonActivate();
	    DEventMapping put_button_on_hold = new DEvtMappingButtonOnHold();
	    DEventMapping action = new DEvtMappingButtonAction();
	    DEventMapping neutralize_button = new DEvtMappingButtonNeutralize();

	    // A duplicate key skips every put after it without notice.
	    try {
		// Click count and key are -1, so these entries match any click count or key.
		element_context_maps_.put(calculateKey(DEventMapper.NEUTRAL, DEventMapper.CLIENT_AREA, 310, -1, -1), activate_button);
		element_context_maps_.put(calculateKey(DEventMapper.NEUTRAL, DEventMapper.CLIENT_AREA, 309, -1, -1), activate_button);

		element_context_maps_.put(calculateKey(DEventMapper.PRESSED, DEventMapper.CLIENT_AREA, 303, -1, -1), action);
		element_context_maps_.put(calculateKey(DEventMapper.PRESSED, DEventMapper.CLIENT_AREA, 401, -1, -1), put_button_on_hold);

		element_context_maps_.put(calculateKey(DEventMapper.ON_HOLD, DEventMapper.CLIENT_AREA, 303, -1, -1), neutralize_button);
		element_context_maps_.put(calculateKey(DEventMapper.ON_HOLD, DEventMapper.CLIENT_AREA, 400, -1, -1), press_button);

		element_context_maps_.put(calculateKey(DEventMapper.ACTIVE, DEventMapper.CLIENT_AREA, 311, -1, -1), neutralize_button);
		element_context_maps_.put(calculateKey(DEventMapper.ACTIVE, DEventMapper.CLIENT_AREA, 300, -1, -1), press_button);
	    }
	    catch (DDictDuplicateKeyException e) {}
	}
};
