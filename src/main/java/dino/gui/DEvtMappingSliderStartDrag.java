/*
 * Begins a slider drag: records the current slider position as the drag start, stores the
 * pointer's offset from it, switches context to 6 and reapplies the start position.
 */
package dino.gui;

import dino.event.DEvent;

public class DEvtMappingSliderStartDrag extends DEventMapping
{
	public boolean handle(DEvent the_event, DEventMapper caller)
	{
	    DGuiSliderObject	slider = (DGuiSliderObject) the_event.target_;

	    int		drag_start_pos = slider.sliderPos();

	    slider.dragStartPos(drag_start_pos);
	    // an x position of Integer.MAX_VALUE means the y position is to be used
	    int	pos = the_event.specific_target_info_.pos_x_ == Integer.MAX_VALUE ? the_event.specific_target_info_.pos_y_ : the_event.specific_target_info_.pos_x_;
	    // Example: slider at 120 and pointer at 100 give an offset of 20; the drag mapping later
	    // adds it so the slider keeps its grip point.
	    slider.pickedOffset(drag_start_pos - pos);
	    ((DGuiObject) slider).changeContext((short) 6);
	    slider.slideAbsolute(pos + drag_start_pos - pos);
	    return true;
	}
}
