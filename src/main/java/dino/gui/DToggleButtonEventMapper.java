package dino.gui;

import dino.datastruct.dict.DDictDuplicateKeyException;

/**
 *  The standard event mapper of a toggle button. With this standard event mapper, a
 *  toggle button can be pressed and neutralized again.
 */
public class DToggleButtonEventMapper extends DEventMapper {
    

    /**
     *  Constructor.
     */
    public DToggleButtonEventMapper() {
        // The superclass must create element_context_maps_ before the puts below.
        super();

        DEvtMappingButtonPress   button_press = new DEvtMappingButtonPress();
        // One event, 300, toggles the button: in context 0 it presses, and in context 5 it
        // neutralizes.
        DEvtMappingButtonNeutralize   button_neutral = new DEvtMappingButtonNeutralize();		
        try {

            /* map actions to EC-state and initial position */

            /* press button */
            element_context_maps_.put(
                                    calculateKey((short) 0,
                                                 (short) 0,
                                                 300,
                                                 -1,
                                                 -1),
                                    button_press);

            /* neutralize button */
          element_context_maps_.put(
                                    calculateKey((short) 5,
                                                 (short) 0,
                                                 300,
                                                 -1,
                                                 -1),
                                    button_neutral);
		    			
        } catch (DDictDuplicateKeyException ddke) { }
	}

}

// end class DToggleButtonEventMapper
