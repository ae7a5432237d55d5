/*
 * Builds the standard tree event mapper: three actions, for drag over, drag end and drop, each
 * filed in the inherited element_context_maps_ under keys that differ only in the third argument,
 * 402, 404 or 405. DGuiTree keeps one static instance as standard_event_mapper_ and uses it
 * whenever a tree is constructed with a null mapper, so all such trees share these mappings.
 */
package dino.gui;

import dino.datastruct.dict.DDictDuplicateKeyException;

/**
 *  The standard event mapper of a tree.
 *  Maps drag over, drag end and drop events.
 */
public class DTreeEventMapper extends DEventMapper {

    /**
     *  Constructor.
     */
    public DTreeEventMapper() {
        // Superclass initialisation finishes before the puts below use the inherited map.
        super();


        /* init action structures */
        DEvtMappingTreeDragOver      tree_drag_over = new DEvtMappingTreeDragOver();
        // Each action gets its own instance, and none is reused under a second key.
        DEvtMappingTreeDragEnd       tree_drag_end = new DEvtMappingTreeDragEnd();
        DEvtMappingTreeDropped       tree_dropped = new DEvtMappingTreeDropped();

		
        // The three puts share one try block: a duplicate key silently aborts the rest, leaving
        // any later action unmapped.
        try {

            /* map actions to EC-state and initial position */

            /* dragover */
            element_context_maps_.put(
                                    calculateKey((short) 0,
                                                 (short) 0,
                                                 402,
                                                 -1,
                                                 -1),
                                    tree_drag_over);

            /* dragend */
            element_context_maps_.put(
                                    calculateKey((short) 0,
                                                 (short) 0,
                                                 404,
                                                 -1,
                                                 -1),
                                    tree_drag_end);

            /* dropped */
            element_context_maps_.put(
                                    calculateKey((short) 0,
                                                 (short) 0,
                                                 405,
                                                 -1,
                                                 -1),
                                    tree_dropped);

        } catch (DDictDuplicateKeyException ddke) { }
	}

}

// end class DTreeEventMapper
