package dino.gui;

import dino.datastruct.dict.DDictDuplicateKeyException;

import java.awt.event.KeyEvent;

/**
 *  The standard event mapper of a text field. With this standard event mapper, a text string can be edited.
 */
public class DTextFieldEventMapper extends DEventMapper {
    
    
    /**
     *  Constructor.
     */
    public DTextFieldEventMapper() {
        // The superclass must create element_context_maps_ before the puts below.
        super();
        
        DEvtMappingTextFieldEdit       text_field_edit = new DEvtMappingTextFieldEdit();
        
        DEvtMappingTextFieldEndEdit    text_field_end_edit = new DEvtMappingTextFieldEndEdit();
		
        try {
            /* map actions to EC-state and initial position */

            /* any key edits, the enter key ends editing */
            element_context_maps_.put(
                                    calculateKey((short) 0,
                                                 (short) 0,
                                                 200,
                                                 -1,
                                                 -1),
                                    text_field_edit);
            // The key for the Enter key is more specific, which separates ending the edit from the
            // generic edit action, whose last position is -1.
            element_context_maps_.put(
                                    calculateKey((short) 0,
                                                 (short) 0,
                                                 200,
                                                 -1,
                                                 KeyEvent.VK_ENTER),
                                    text_field_end_edit);			
        } catch (DDictDuplicateKeyException ddke) { }
	}

}

// end class DTextFieldEventMapper
