package dino.gui;

import dino.event.DEvent;

public class DEvtMappingSliderDrag extends DEventMapping
{
	public boolean handle(DEvent the_event, DEventMapper caller)
	{
	    // an x position of Integer.MAX_VALUE means the y position is to be used
	    int		pos = the_event.specific_target_info_.pos_x_ == Integer.MAX_VALUE ? the_event.specific_target_info_.pos_y_ : the_event.specific_target_info_.pos_x_;
	    DGuiSliderObject	slider = (DGuiSliderObject) the_event.target_;

	    // Adding the offset stored at drag start keeps the grab point fixed, e.g. pos 120 with
	    // offset -20 slides to 100.
	    slider.slideAbsolute(pos + slider.pickedOffset());
	    return true;
	}
}
