package dino.gui;

import dino.util.DSortable;

/**
 * DEvtMapperKey is the key object used
 * to look up event mappings in the map
 */
public class DEvtMapperKey implements DSortable {
    // lo: 4 click count, 5 key
    long lo_value_;

    // hi: 1 context, 2 target_area, 3 evt_id
    long hi_value_;

    /**
     * The bits of lo_value_ taking part in comparisons: the upper half for the click count and the
     * lower half for the key.
     */
    long lo_ignore_mask_;

    /**
     * a negative click_count or key is ignored when comparing
     */
    DEvtMapperKey(short context, short target_area, int evt_id, int click_count, int key)
	{
	    lo_ignore_mask_ = 0;
	    // A field is matched only when it is non-negative.
	    if (click_count >= 0) {
		lo_ignore_mask_ = 0xffffffff00000000L;
	    }
	    if (key >= 0) {
		lo_ignore_mask_ |= 0xffffffffL;
	    }

	    lo_value_ = (((long)click_count) << 32) & 0xffffffff00000000L |
		(((long)key) & 0xffffffffL);
	    // Packs the fields into hi_value_. For example, context 3, area 5 and id 300 give
	    // (3<<48)|(5<<32)|300.
	    hi_value_ = (((long)context) << 48) & 0xffff000000000000L |
		(((long)target_area) << 32) & 0xffff00000000L |
		(((long)evt_id) & 0xffffffffL);
	}
    /**
     * The hi parts must be equal. A lo field is compared only when both keys have it enabled, so a
     * wildcard on either side matches any value.
     */
    public int compareTo(DSortable cmp)
	{
	    long hi_value = ((DEvtMapperKey)cmp).hi_value_;
	    if (hi_value_ > hi_value) {
		return 1;
	    }
	    else if (hi_value_ < hi_value) {
		return -1;
	    }
	    else {
		long lo_ignore_mask = lo_ignore_mask_ & ((DEvtMapperKey)cmp).lo_ignore_mask_;
		long lo_value = lo_value_ & lo_ignore_mask;
		long cmp_lo_value = ((DEvtMapperKey)cmp).lo_value_ & lo_ignore_mask;
		if (lo_value > cmp_lo_value) {
		    return 1;
		}
		else if (lo_value < cmp_lo_value) {
		    return -1;
		}
		else {
		    return 0;
		}
	    }
	}
};
