/*
 * Moves the target slider back via slideToPrevLine; a non-slider target throws ClassCastException.
 */
package dino.gui;

import dino.event.DEvent;

public class DEvtMappingSliderPrevLine extends DEventMapping
{
	public boolean handle(DEvent the_event, DEventMapper caller)
	{
		((DGuiSliderObject) the_event.target_).slideToPrevLine();
		return true;
	}
}
