package dino.gui;

import dino.event.DComponent;
import dino.event.DEvent;

/**
 * Class that implements a standard "DGuiObject" button
 * inside a (visualization) window.
 */

public class DGuiButton extends DGuiObject implements DGuiButtonObject
{
	/** Standard event mapper for this kind of button. */
	public static DEventMapper	standard_event_mapper_ = new DButtonEventMapper();

	/** standard event message passed to the action receiver */
	private static final DEvent	BUTTON_EVENT	=
	new DEvent(600,
			   (DComponent) null,
			   null,
			   (int) 0,
			   (int) 0,
			   (int) 0,
			   (int) 0,
			   (long) 0L,
			   (long) 0L,
			   (int) 0,
			   null,
			   (DEvent) null,
			   null);

	// creator

	public DGuiButton( int gui_id, DEventMapper event_mapper, DComponent action_receiver)
	{
		super(gui_id);

		// A null mapper falls back to the shared standard button mapper.
		event_mapper_ = (event_mapper != null) ? event_mapper : standard_event_mapper_;

		// May be null, in which case clicking does nothing.
		action_receiver_ = action_receiver;
	}

	// standard actions

	/**
	 * Action to be carried out when a button is clicked.
	 * Delivers BUTTON_EVENT to the action receiver, if there is one.
	 */
	public void action()
	{
		// A new event is built for each click with this button as its source, while the template
		// payload is shared.
		if( action_receiver_ != null )
			new DEvent(action_receiver_, 0, 0, (DGuiButton) this,
				   (long) 0, BUTTON_EVENT).deliver();
	}

	/**
	 * No explanation is shown for buttons, so both explanation methods do nothing.
	 */
	public void explanationOn()  {}

	public void explanationOff() {}

}
