/*
 * Maps edit-field events: in NEUTRAL, event 500 runs the got-focus handler; in ACTIVE, 501 runs
 * the lost-focus handler and 200 edits the content.
 */
package dino.gui;

import dino.datastruct.dict.DDictDuplicateKeyException;

public class DEditFieldEventMapper extends DEventMapper {
    public DEditFieldEventMapper()
	{
	    DEventMapping edit_element = new DEvtMappingEditFieldEdit();
	    DEventMapping got_focus = new DEvtMappingEditFieldGotFocus();
	    DEventMapping lost_focus = new DEvtMappingEditFieldLostFocus();

	    try {
		// Click count and key -1 match any click count and any key, so every event 200 in ACTIVE
		// edits.
		element_context_maps_.put(calculateKey(DEventMapper.ACTIVE, DEventMapper.CLIENT_AREA, 200, -1, -1), edit_element);

		element_context_maps_.put(calculateKey(DEventMapper.NEUTRAL, DEventMapper.CLIENT_AREA, 500, -1, -1), got_focus);
		element_context_maps_.put(calculateKey(DEventMapper.ACTIVE, DEventMapper.CLIENT_AREA, 501, -1, -1), lost_focus);
	    }
	    catch (DDictDuplicateKeyException e) {}
	}
};
