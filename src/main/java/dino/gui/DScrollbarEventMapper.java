/*
 * Builds an event mapper with one entry: a DEvtMappingScrollbarAction stored in the inherited
 * element_context_maps_ under a key built from the same five arguments that the presentation area
 * mapper passes to calculateKey.
 */
package dino.gui;

import dino.datastruct.dict.DDictDuplicateKeyException;

public class DScrollbarEventMapper extends DEventMapper {

    /** Constructor. */
    public DScrollbarEventMapper() {


        /* init action structures */
        DEvtMappingScrollbarAction action = new DEvtMappingScrollbarAction();

		
        // Runs after the implicit superclass constructor. A duplicate-key failure is swallowed,
        // leaving the action unmapped.
        try {

            /* map actions to EC-state and initial position */
            element_context_maps_.put(
                                calculateKey((short) 0,
                                             (short) 0,
                                             600,
                                             -1,
                                             -1),
                                action);

        } catch (DDictDuplicateKeyException ddke) { }
	}

}

// end class DScrollbarEventMapper
