/*
 * Fills the event table for visual components and containers, mapping each context and hit area to
 * handlers for activating, opening, closing and moving down or up. Single clicks with event 300
 * activate, while double clicks with event 303, or key 10 with event 200, open a closed element or
 * close an open one. Keys 1005 and 1004 with event 200 move down and up from the active contexts.
 * One handler instance is shared by every key it is stored under.
 */
package dino.gui;

import dino.datastruct.dict.DDictDuplicateKeyException;

public class DComponentVisEventMapper extends DEventMapper {
    /*
     * Creates a mapper instance which can handle events for guicomponents
     */
    public DComponentVisEventMapper()
	{
            DEventMapping activate_element = new DEvtMappingComponentActivate();
            DEventMapping open_element = new DEvtMappingComponentOpen();
            DEventMapping close_element = new DEvtMappingComponentClose();
            DEventMapping drag_start = new DEvtMappingComponentDragStart();
            DEventMapping drag_enter = new DEvtMappingComponentDragEnter();
            DEventMapping drag_exit = new DEvtMappingComponentDragExit();
            DEventMapping dropped = new DEvtMappingComponentDropped();
            DEventMapping remove = new DEvtMappingComponentRemove();
            DEventMapping down = new DEvtMappingComponentDown();
            DEventMapping up = new DEvtMappingComponentUp();
            DEventMapping activate_list_element = new DEvtMappingComponentActivateList();
            DEventMapping start_string_edit_content = new DEvtMappingComponentStartEdit();
            DEventMapping end_string_edit_content = new DEvtMappingComponentEndEdit();

	    try {
                // Click count 1 is compared unless the event's own click count is negative, and
                // key -1 is never compared, so a single event-300 click activates from any of the
                // three areas.
                element_context_maps_.put(calculateKey(DEventMapper.NEUTRAL, DEventMapper.CLIENT_AREA, 300, 1, -1), activate_element);
                element_context_maps_.put(calculateKey(DEventMapper.NEUTRAL, DEventMapper.STRING_AREA, 300, 1, -1), activate_element);
                element_context_maps_.put(calculateKey(DEventMapper.NEUTRAL, DEventMapper.BOX_AREA, 300, 1, -1), activate_element);

                // A single event-300 click on the string area of an open or closed active element
                // activates its list; the client and box areas have no such entry in these
                // contexts.
                element_context_maps_.put(calculateKey(DEventMapper.ACTIVE_CLOSED, DEventMapper.STRING_AREA, 300, 1, -1), activate_list_element);
                element_context_maps_.put(calculateKey(DEventMapper.ACTIVE_OPEN, DEventMapper.STRING_AREA, 300, 1, -1), activate_list_element);


                // open elements
                element_context_maps_.put(calculateKey(DEventMapper.ACTIVE_CLOSED, DEventMapper.STRING_AREA, 303, 2, -1), open_element);
                // Double clicks with event 303 open a closed element from its string or client
                // area.
                element_context_maps_.put(calculateKey(DEventMapper.ACTIVE_CLOSED, DEventMapper.CLIENT_AREA, 303, 2, -1), open_element);

                // Click count -1 is never compared, so only key 10 must match for event 200, and
                // only when the event's key is non-negative.
                element_context_maps_.put(calculateKey(DEventMapper.ACTIVE_CLOSED, DEventMapper.CLIENT_AREA, 200, -1, 10), open_element);
                element_context_maps_.put(calculateKey(DEventMapper.ACTIVE_CLOSED, DEventMapper.STRING_AREA, 200, -1, 10), open_element);
                element_context_maps_.put(calculateKey(DEventMapper.ACTIVE_CLOSED, DEventMapper.BOX_AREA, 200, -1, 10), open_element);

                // On the box area, a single 303 click is enough to open.
                element_context_maps_.put(calculateKey(DEventMapper.ACTIVE_CLOSED, DEventMapper.BOX_AREA, 303, 1, -1), open_element);

                // alternative open elements
                element_context_maps_.put(calculateKey(DEventMapper.ACTIVE, DEventMapper.STRING_AREA, 303, 2, -1), open_element);
                // In plain ACTIVE context, double clicks and key 10 open from the string and
                // client areas; the box area has no ACTIVE entries.
                element_context_maps_.put(calculateKey(DEventMapper.ACTIVE, DEventMapper.CLIENT_AREA, 303, 2, -1), open_element);

                element_context_maps_.put(calculateKey(DEventMapper.ACTIVE, DEventMapper.CLIENT_AREA, 200, -1, 10), open_element);
                element_context_maps_.put(calculateKey(DEventMapper.ACTIVE, DEventMapper.STRING_AREA, 200, -1, 10), open_element);

                // close elements
                element_context_maps_.put(calculateKey(DEventMapper.ACTIVE_OPEN, DEventMapper.STRING_AREA, 303, 2, -1), close_element);
                // DEvtMappingComponentClose switches the context to ACTIVE_CLOSED only when
                // closeContainer succeeds.
                element_context_maps_.put(calculateKey(DEventMapper.ACTIVE_OPEN, DEventMapper.CLIENT_AREA, 303, 2, -1), close_element);

                element_context_maps_.put(calculateKey(DEventMapper.ACTIVE_OPEN, DEventMapper.CLIENT_AREA, 200, -1, 10), close_element);
                element_context_maps_.put(calculateKey(DEventMapper.ACTIVE_OPEN, DEventMapper.STRING_AREA, 200, -1, 10), close_element);
                element_context_maps_.put(calculateKey(DEventMapper.ACTIVE_OPEN, DEventMapper.BOX_AREA, 200, -1, 10), close_element);

                // Mirrors the single-click open on the box area, for an open element.
                element_context_maps_.put(calculateKey(DEventMapper.ACTIVE_OPEN, DEventMapper.BOX_AREA, 303, 1, -1), close_element);

                // down
                element_context_maps_.put(calculateKey(DEventMapper.ACTIVE, DEventMapper.CLIENT_AREA, 200, -1, 1005), down);
                // Worked example: an event 200 with click count 0 and key 1005 in ACTIVE on the
                // string area has the same high part as this entry; the stored key ignores click
                // count, so only key 1005 is compared, and the lookup key equals this one under
                // compareTo.
                element_context_maps_.put(calculateKey(DEventMapper.ACTIVE, DEventMapper.STRING_AREA, 200, -1, 1005), down);

                element_context_maps_.put(calculateKey(DEventMapper.ACTIVE_OPEN, DEventMapper.CLIENT_AREA, 200, -1, 1005), down);
                element_context_maps_.put(calculateKey(DEventMapper.ACTIVE_OPEN, DEventMapper.STRING_AREA, 200, -1, 1005), down);
                element_context_maps_.put(calculateKey(DEventMapper.ACTIVE_OPEN, DEventMapper.BOX_AREA, 200, -1, 1005), down);

                element_context_maps_.put(calculateKey(DEventMapper.ACTIVE_CLOSED, DEventMapper.CLIENT_AREA, 200, -1, 1005), down);
                element_context_maps_.put(calculateKey(DEventMapper.ACTIVE_CLOSED, DEventMapper.STRING_AREA, 200, -1, 1005), down);
                element_context_maps_.put(calculateKey(DEventMapper.ACTIVE_CLOSED, DEventMapper.BOX_AREA, 200, -1, 1005), down);

                // up
                element_context_maps_.put(calculateKey(DEventMapper.ACTIVE, DEventMapper.CLIENT_AREA, 200, -1, 1004), up);
                element_context_maps_.put(calculateKey(DEventMapper.ACTIVE, DEventMapper.STRING_AREA, 200, -1, 1004), up);

                element_context_maps_.put(calculateKey(DEventMapper.ACTIVE_OPEN, DEventMapper.CLIENT_AREA, 200, -1, 1004), up);
                element_context_maps_.put(calculateKey(DEventMapper.ACTIVE_OPEN, DEventMapper.STRING_AREA, 200, -1, 1004), up);
                element_context_maps_.put(calculateKey(DEventMapper.ACTIVE_OPEN, DEventMapper.BOX_AREA, 200, -1, 1004), up);

                element_context_maps_.put(calculateKey(DEventMapper.ACTIVE_CLOSED, DEventMapper.CLIENT_AREA, 200, -1, 1004), up);
                element_context_maps_.put(calculateKey(DEventMapper.ACTIVE_CLOSED, DEventMapper.STRING_AREA, 200, -1, 1004), up);
                element_context_maps_.put(calculateKey(DEventMapper.ACTIVE_CLOSED, DEventMapper.BOX_AREA, 200, -1, 1004), up);
	    }
	    catch (DDictDuplicateKeyException e) {
		// Puts after the duplicate are skipped, so the table stays partly filled.
		System.err.println("duplicate key exception when building mapping in DComponentVisEventMapper");
	    }
	}
};
