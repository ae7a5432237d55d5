package dino.gui;

import dino.datastruct.dict.DSingleValDict;
import dino.event.DEvent;

/**
 * Looks up a handler by context, hit area, event id, click count and key. Subclasses fill
 * element_context_maps_ in their constructors.
 */
public class DEventMapper {
    // context
    public final static short NEUTRAL = 0;
    public final static short DISABLED = 1;
    public final static short PROGRESS = 2;
    public final static short ACTIVE = 3;
    public final static short ON_HOLD = 4;
    public final static short PRESSED = 5;
    public final static short DRAGGING = 6;

    public final static short ACTIVE_CLOSED = 8;
    public final static short ACTIVE_OPEN = 9;

    public final static short EDITING_CONTENT = 10000;
    public final static short EDITING_APPEARANCE = 10001;

    // target area
    public final static short CLIENT_AREA = 0;
    public final static short PREV_AREA = 1;
    public final static short NEXT_AREA = 2;
    public final static short THUMB_AREA = 3;
    public final static short OUTSIDE_AREA = 4;
    public final static short STRING_AREA = 5;
    public final static short BOX_AREA = 6;
    public final static short IMAGE_AREA = 7;

    protected DSingleValDict element_context_maps_;

    public DEventMapper()
	{
	    element_context_maps_ = new DSingleValDict();
	}
    /**
     * This method does the actual mapping of a DEvent to its implementation.
     * The return value is the result of the mapping's handler, or true if no mapping is found.
     */
    public final boolean mapEvent(DEvent evt, short context)
	{
	    // Assumes evt.specific_target_info_ is non-null.
	    DEventMapping mapping = (DEventMapping)element_context_maps_.get(calculateKey(context,
											  evt.specific_target_info_.area_hit_,
											  evt.evt_id_,
											  evt.click_count_,
											  evt.key_));

	    if (mapping == null) {
		return true;
	    }
	    return mapping.handle(evt, this);
	}
    /**
     * This method generates the keys under which the concrete, element-class-specific
     * implementations of DEventMapping are stored.
     */
    public final DEvtMapperKey calculateKey(short context, short target_area, int evt_id, int click_count, int key)
	{
	    return new DEvtMapperKey(context, target_area, evt_id, click_count, key);
	}
}
