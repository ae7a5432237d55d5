/*
 * Builds an event mapper holding one mapping: a single DEvtMappingPresentationAreaAction filed in
 * the inherited element_context_maps_ under one key calculated from five arguments.
 */
package dino.gui;

import dino.datastruct.dict.DDictDuplicateKeyException;

public class DPresentationAreaEventMapper extends DEventMapper {
    
    /**
     *  Constructor.
     */
    public DPresentationAreaEventMapper() {
        super();
        
        DEvtMappingPresentationAreaAction dgpresact =
            new DEvtMappingPresentationAreaAction();
            
        // If put reports a duplicate key, the empty catch drops the exception and the action stays
        // unmapped.
        try {
            element_context_maps_.put(
                calculateKey((short) 0,
                             (short) 0,
                             600,
                             -1,
                             -1),
                dgpresact);
        } catch (DDictDuplicateKeyException e) { }
    }
}

// end class DPresentationAreaEventMapper
