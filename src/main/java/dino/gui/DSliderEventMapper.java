/*
 * Fills the inherited element_context_maps_ with slider actions. Each action is filed under a key
 * that calculateKey builds from two short values, a numeric code and two -1 values. One action
 * instance may answer several keys: slider_active is filed under six keys, slider_drag under four
 * and slider_neutral under two. Each of the fifteen puts sits in one try block, so the first
 * duplicate key stops registration at that put and every later mapping is skipped.
 */
package dino.gui;

import dino.datastruct.dict.DDictDuplicateKeyException;

/**
 *  The standard event mapper of a slider. With this standard event mapper, a slider can be moved
 *  in horizontal or vertical direction by dragging the slider with the button pressed.
 */
public class DSliderEventMapper extends DEventMapper {

    /**
     *  Constructor.
     */
    public DSliderEventMapper() {
        // The superclass is initialised before any put below uses the inherited
        // element_context_maps_.
        super();


        /* init action structures */
        DEvtMappingSliderActivate       slider_active = new DEvtMappingSliderActivate();
        // This one instance is filed twice, under (3, 4, 311) and under (6, 4, 303).
        DEvtMappingSliderNeutralize     slider_neutral = new DEvtMappingSliderNeutralize();
        // slider_start_drag gets only the key with first value 3 and 306. slider_drag covers the
        // four keys that pair first value 6 with 306.
        DEvtMappingSliderStartDrag      slider_start_drag = new DEvtMappingSliderStartDrag();
        DEvtMappingSliderDrag           slider_drag = new DEvtMappingSliderDrag();
        // Both page actions are filed only with first value 3 and code 303: second value 1 selects
        // the previous page and 2 the next page.
        DEvtMappingSliderPrevPage       slider_prev_page = new DEvtMappingSliderPrevPage();
        DEvtMappingSliderNextPage       slider_next_page = new DEvtMappingSliderNextPage();
        DEvtMappingSliderPrevLine       slider_prev_line = new DEvtMappingSliderPrevLine();
        DEvtMappingSliderNextLine       slider_next_line = new DEvtMappingSliderNextLine();

		
        // A duplicate key thrown by any put lands in this single catch, so the puts after it never
        // run.
        try {

            /* map actions to EC-state and initial position */

            /* activate slider */
            element_context_maps_.put(
                                    calculateKey((short) 0,
                                                 (short) 1,
                                                 310,
                                                 -1,
                                                 -1),
                                    slider_active);
            // The three activate keys differ only in the second short value, 1, 2 and 3, each with
            // first value 0 and code 310. For example, calculateKey(0, 2, 310, -1, -1) resolves to
            // slider_active here.
            element_context_maps_.put(
                                    calculateKey((short) 0,
                                                 (short) 2,
                                                 310,
                                                 -1,
                                                 -1),
                                    slider_active);
            // Second value 3 completes the activate group. Without it, first value 0 with 310 and
            // second value 3 would have no entry.
            element_context_maps_.put(
                                    calculateKey((short) 0,
                                                 (short) 3,
                                                 310,
                                                 -1,
                                                 -1),
                                    slider_active);
            /* neutralize slider */
            element_context_maps_.put(
                                    calculateKey((short) 3,
                                                 (short) 4,
                                                 311,
                                                 -1,
                                                 -1),
                                    slider_neutral);

            /* several states -> drag of slider */
            element_context_maps_.put(
                                    calculateKey((short) 3,
                                                 (short) 3,
                                                 306,
                                                 -1,
                                                 -1),
                                    slider_start_drag);
            // The four drag keys share first value 6 and code 306 and differ only in the second
            // value (3, 1, 2, 4). For each of those second values, code 306 under first value 6
            // resolves to slider_drag.
            element_context_maps_.put(
                                    calculateKey((short) 6,
                                                 (short) 3,
                                                 306,
                                                 -1,
                                                 -1),
                                    slider_drag);
            element_context_maps_.put(
                                    calculateKey((short) 6,
                                                 (short) 1,
                                                 306,
                                                 -1,
                                                 -1),
                                    slider_drag);
            element_context_maps_.put(
                                    calculateKey((short) 6,
                                                 (short) 2,
                                                 306,
                                                 -1,
                                                 -1),
                                    slider_drag);
            // Second value 4 is mapped to slider_drag here, just as values 1 to 3 are.
            element_context_maps_.put(
                                    calculateKey((short) 6,
                                                 (short) 4,
                                                 306,
                                                 -1,
                                                 -1),
                                    slider_drag);

            /* end of drag */
            element_context_maps_.put(
                                    calculateKey((short) 6,
                                                 (short) 3,
                                                 303,
                                                 -1,
                                                 -1),
                                    slider_active);
            // With code 303 under first value 6, second values 3, 1 and 2 lead back to
            // slider_active, while value 4 is handled differently just below.
            element_context_maps_.put(
                                    calculateKey((short) 6,
                                                 (short) 1,
                                                 303,
                                                 -1,
                                                 -1),
                                    slider_active);
            element_context_maps_.put(
                                    calculateKey((short) 6,
                                                 (short) 2,
                                                 303,
                                                 -1,
                                                 -1),
                                    slider_active);
            // This is the only code-303 key under first value 6 that picks slider_neutral instead
            // of slider_active.
            element_context_maps_.put(
                                    calculateKey((short) 6,
                                                 (short) 4,
                                                 303,
                                                 -1,
                                                 -1),
                                    slider_neutral);

            /* page-wise scrolling */
            element_context_maps_.put(
                                    calculateKey((short) 3,
                                                 (short) 1,
                                                 303,
                                                 -1,
                                                 -1),
                                    slider_prev_page);
            // This key shares code 303 with the end-of-drag keys but has first value 3 instead of
            // 6. If calculateKey gave it the same key as an earlier entry, put would throw and
            // this mapping would be lost.
            element_context_maps_.put(
                                    calculateKey((short) 3,
                                                 (short) 2,
                                                 303,
                                                 -1,
                                                 -1),
                                    slider_next_page);
        } catch (DDictDuplicateKeyException ddke) { }
	}

}

// end class DSliderEventMapper
