/*
 * Slider whose position pos_ is clamped to the range min_ to max_ minus pagesize_ and moved by
 * absolute, relative, line and page steps. When a slide changes the position and there is an
 * action receiver, the new position is stored as one pending event instead of being sent at once.
 * A DAlarm built with UPDATE_PERIOD and this slider as target calls alarm, which takes the pending
 * event under the lock, repaints and delivers it. Many moves between two alarms therefore produce
 * a single event carrying the latest position. The setSlider methods clamp and repaint at once but
 * queue no event.
 */
package dino.gui;

import dino.event.DComponent;
import dino.event.DEvent;
import dino.event.DEventTargetInfo;
import dino.util.timer.DAlarm;
import dino.util.timer.DAlarmable;

public class DGuiSlider extends DGuiObject implements DGuiSliderObject,
													  DAlarmable {

	public static DEventMapper standard_event_mapper_ = new DSliderEventMapper();

	private static final DEvent SLIDER_EVENT = 
		new DEvent( 600,
					null, null,
					0, 0, 0, 0, 0L, 0L,
					0, null, null,
					null );

	/**
	 * Period handed to the DAlarm that flushes pending slider events.
	 */
	protected static final long UPDATE_PERIOD = 150;

	protected int orientation_;

	protected int min_;
	protected int max_;
	protected int pos_;
	protected int drag_start_pos_;

	protected int pagesize_;
	protected int linesize_;

	protected int picked_offset_;

	/**
	 * Last area code found by specifyEventExactly; it is updated only when the range is wider than
	 * the page.
	 */
	protected short mouse_in_area_;	
					
	protected DAlarm scroll_timer_;	

	/**
	 * At most one pending event; a newer slide overwrites it, and alarm clears it. Guarded by
	 * synchronizing on this slider.
	 */
	protected DEvent event_to_deliver_;

	public DGuiSlider( int gui_id,
						int orientation,
					 	DEventMapper event_mapper,
					 	DComponent action_receiver) {
		super( gui_id );	

		orientation_ = orientation;

		event_mapper_ = ( event_mapper != null ) 
						? event_mapper 
						: standard_event_mapper_;

		action_receiver_ = action_receiver;

		scroll_timer_ = new DAlarm( UPDATE_PERIOD, this, true );									
	}

	public int orientation() {
		return orientation_;
	}

	public int min()	{
		return min_;
	}

	public int max()	{		
		return max_;
	}

	/**
	 * An inverted range collapses to one point: span(10, 5) sets both min_ and max_ to 5. The
	 * position is then clamped back inside the new range.
	 */
	public void span( int min, int max ) {
		if ( min > max )
			min_ = max;
		else	
			min_ = min;
		
		max_ = max;

		if ( pos_ > max_ - pagesize_ )
			slideAbsolute( max_ - pagesize_ );
		else if ( pos_ < min_ )	
			slideAbsolute( min_ );

		paint();	
	}

	public int pageSize() {
		return pagesize_;
	}

	/**
	 * A negative size is stored as 0; a page larger than before can push the position down so the
	 * page still ends at max_.
	 */
	public void pageSize( int size ) {
		if ( size > 0 )
			pagesize_ = size;
		else
			pagesize_ = 0;

		if ( pos_ > max_ - pagesize_ )
			slideAbsolute( max_ - pagesize_ );

		paint();
	}

	public int lineSize() {
		return linesize_;
	}

	public void lineSize( int size ) {
		linesize_ = size;
	}

	public int sliderPos() {
		return pos_;
	}

	/**
	 * The lower bound is tested first, so when max_ minus pagesize_ is below min_, a request under
	 * min_ gives min_. With min 0, max 100 and page 20, slideAbsolute(95) gives 80.
	 */
	public void slideAbsolute( int pos ) {
		int oldpos = pos_;

		pos_ = ( pos < min_ )
				 ? min_
				 : ( ( pos > max_ - pagesize_ ) 
					 ? ( max_ - pagesize_ )
					 : pos ); 

		// An unchanged position queues no event, so repeated slides against a limit send nothing.
		if ( oldpos == pos_ )	
			return;
					 				
		// the event is delivered later by the update timer
		if ( action_receiver_ != null )	
			synchronized ( this ) {
				// The position goes on the slider's own axis and Integer.MAX_VALUE on the other,
				// so a receiver can tell which axis moved.
				if ( orientation_ == HORIZONTAL )	
					event_to_deliver_ =
							new DEvent( action_receiver_,
										pos_,
										Integer.MAX_VALUE,
										this, 0L,
										SLIDER_EVENT );
				else
					event_to_deliver_ =
						 	new DEvent( action_receiver_,
									    Integer.MAX_VALUE,
									    pos_,
									    this, 0L,
									    SLIDER_EVENT );
			}
	}

	/**
	 * Unlike slideAbsolute, both bounds are applied one after the other, so the upper bound wins
	 * when max_ minus pagesize_ is below min_.
	 */
	public void slideRelative( int pos ) {
		int oldpos = pos_;
		pos_ += pos;
		if ( pos_ < min_ )	
			pos_ = min_;
		if ( pos_ > max_ - pagesize_ )	
			pos_ = max_ - pagesize_;
		if ( oldpos == pos_ )	
			return;

		if ( action_receiver_ != null ) 
			synchronized ( this ) {
				if ( orientation_ == HORIZONTAL )	
					event_to_deliver_ =
							new DEvent( action_receiver_,
										pos_,
										Integer.MAX_VALUE,
										this, 0L,
										SLIDER_EVENT );
				else
					event_to_deliver_ =
						 	new DEvent( action_receiver_,
									    Integer.MAX_VALUE,
									    pos_,
									    this, 0L,
									    SLIDER_EVENT );
			}
	}

	/**
	 * Clamps exactly as slideAbsolute does but repaints at once and queues no event, so the action
	 * receiver is not told of the change.
	 */
	public int setSliderAbsolute( int pos ) {
		int oldpos = pos_;

		pos_ = ( pos < min_ )
				 ? min_
				 : ( ( pos > max_ - pagesize_ ) 
					 ? ( max_ - pagesize_ )
					 : pos ); 
				 
		paint();		 

		return pos_;
	}

	public int setSliderRelative( int pos ) {
		int oldpos = pos_;
		pos_ += pos;
		if ( pos_ < min_ )	
			pos_ = min_;
		if ( pos_ > max_ - pagesize_ )	
			pos_ = max_ - pagesize_;

		paint();

		return pos_;
	}

	public void slideToPrevPage() {
		slideAbsolute( pos_ - pagesize_ );		
	}

	public void slideToNextPage() {	
		slideAbsolute( pos_ + pagesize_ );
	}

	public void slideToPrevLine() {
		slideAbsolute( pos_ - linesize_ );
	}

	public void slideToNextLine() {	
		slideAbsolute( pos_ + linesize_ );
	}

	protected DEventTargetInfo specifyEventExactly( int x, int y ) {
		// When there is no range or the page covers all of it, every hit reports min_ and area 3
		// inside the bounds or 4 outside.
		if ( ( max_ == min_ ) || ( pagesize_ >= (max_ - min_)) ) {
			short area_hit = ( x < 0 || x > bounds_.width
								|| y < 0 || y > bounds_.height )
							   ? (short) 4
							   : (short) 3;

			return ( orientation_ == HORIZONTAL )
					? new DEventTargetInfo( area_hit, min_,
											Integer.MAX_VALUE, null,
											null ) 
					: new DEventTargetInfo( area_hit,
											Integer.MAX_VALUE, min_,
											null, null );
		}
		else {
			// Scales the pointer offset along the axis into the range: width 200, min 0, max 100
			// and x 50 give 25.
			int virtual_pos = ( orientation_ == HORIZONTAL )
								? ((((int) ((double) x / bounds_.width * ((double) (max_ - min_)))) + min_))
								: ((((int) ((double) y / bounds_.height * ((double) (max_ - min_)))) + min_));

			// Area codes: 4 outside the bounds, 1 before the thumb, 2 past its end at pos_ plus
			// pagesize_, 3 on the thumb.
			short area_hit = ( x < 0 || x > bounds_.width
									|| y < 0 || y > bounds_.height )
							   ? (short) 4
							   : ( virtual_pos < pos_ )
							   	  ? (short) 1
								  : ( virtual_pos > pos_ + pagesize_ )
								    ? (short) 2
								    : (short) 3;

			mouse_in_area_ = area_hit;

			return ( orientation_ == HORIZONTAL )
					? new DEventTargetInfo( area_hit, virtual_pos,
											Integer.MAX_VALUE, null,
											null )
					: new DEventTargetInfo( area_hit,
											Integer.MAX_VALUE, virtual_pos,
											null, null );
		}
	}

	public void pickedOffset( int offset ) {
		picked_offset_ = offset;	
	}

	public int pickedOffset() {
		return picked_offset_;	
	}

	public void dragStartPos( int pos ) {
		drag_start_pos_ = pos;
	}

// DAlarmable

	public void alarm( DAlarm timer ) {
		DEvent to_deliver;
		// The pending event is taken and cleared under the lock, while painting and delivery run
		// outside it, so a slide made meanwhile queues a fresh event for the next alarm.
		synchronized ( this ) {
			if ( event_to_deliver_ == null )	
				return;
				
			to_deliver = event_to_deliver_;
			event_to_deliver_ = null;	
		}			

		paint();

		to_deliver.deliver();	
	}
}
