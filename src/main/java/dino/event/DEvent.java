package dino.event;

import dino.glyph.DDragAndDropGlyph;
import dino.glyph.DGlyph;
import dino.glyph.DGlyphContainer;
import dino.glyph.graphics.DGraphicsHelpers;

import java.awt.Component;
import java.awt.Event;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Date;

/**
 * The internal structure for the representation of all kinds of
 * events. It is based on the Java AWT 1.0 event structure and enhanced
 * with the notion of event targets.
 */

public class DEvent {

    /*
     * evt fields:
     * target_	the DComponent (mostly a DGlyph) the event is delivered to
     * pos_x_,_y_ in target_ coords in mouse evts, if applicable
     * click_count_	as in Java AWT 1.0
     * arg_	optional argument, same scheme as in Java AWT 1.0
     * orig_target_
     *		copy of Event.target as in Java AWT 1.0
     * orig_evt_	the Java AWT event this one was made from
     */

    /** Shift modifier bit in <EM>modifiers_</EM>. */
    public static final int SHIFT = 1;
    /** Control modifier bit in <EM>modifiers_</EM>. */
    public static final int CTRL = 2;
    /** Alt modifier bit in <EM>modifiers_</EM>. */
    public static final int ALT = 8;
    /** Meta modifier bit in <EM>modifiers_</EM>. */
    public static final int META = 4;

    /* which button is down? */
    private static final int L_BUTTON = 1;
    private static final int M_BUTTON = 2;
    private static final int R_BUTTON = 3;

    /* possible key fields */
    /** BACKSPACE key. */
    public static final int BACKSPACE = 8;
    /** TAB key. */
    public static final int TAB = 9;
    /** ENTER key. */
    public static final int ENTER = 10;
    /** ESC key. */
    public static final int ESC = 27;
    /** DEL key. */
    public static final int DEL = 127;

    /* other fields, as in Java AWT */
    /** HOME key. */
    public static final int HOME = 1000;
    /** END key. */
    public static final int END = 1001;
    /** PGUP key. */
    public static final int PGUP = 1002;
    /** PGDN key. */
    public static final int PGDN = 1003;
    /** UP key. */
    public static final int UP = 1004;
    /** DOWN key. */
    public static final int DOWN = 1005;
    /** LEFT key. */
    public static final int LEFT = 1006;
    /** RIGHT key. */
    public static final int RIGHT = 1007;

    /** F1 key. */
    public static final int F1 = 1008;
    /** F2 key. */
    public static final int F2 = 1009;
    /** F3 key.  */
    public static final int F3 = 1010;
    /** F4 key. */
    public static final int F4 = 1011;
    /** F5 key. */
    public static final int F5 = 1012;
    /** F6 key. */
    public static final int F6 = 1013;
    /** F7 key. */
    public static final int F7 = 1014;
    /** F8 key. */
    public static final int F8 = 1015;
    /** F9 key. */
    public static final int F9 = 1016;
    /** F10 key. */
    public static final int F10 = 1017;
    /** F11 key. */
    public static final int F11 = 1018;
    /** F12 key. */
    public static final int F12 = 1019;

    /* window events */
    /** Window event: destroy. */
    public static final int WINDOW_DESTROY = 100;
    /** Window event: expose. */
    public static final int WINDOW_EXPOSE = 101;
    /** Window event: iconify. */
    public static final int WINDOW_ICONIFY = 102;
    /** Window event: deiconify. */
    public static final int WINDOW_DEICONIFY = 103;
    /** Window event: move. */
    public static final int WINDOW_MOVED = 104;

    /* KEY_ACTION and KEY_ACTION_RELEASE are mapped to these as well */
    /** KEY event: key down. */
    public static final int KEY_DOWN = 200;
    /** KEY event: key up. */
    public static final int KEY_UP = 201;

    /* mouse events */
    /** MOUSE event: L-button down. */
    public static final int L_MOUSE_DOWN = 300;
    /** MOUSE event: M-button down. */
    public static final int M_MOUSE_DOWN = 301;
    /** MOUSE event: R-button down. */
    public static final int R_MOUSE_DOWN = 302;
    /** MOUSE event: L-button up. */
    public static final int L_MOUSE_UP = 303;
    /** MOUSE event: M-button up. */
    public static final int M_MOUSE_UP = 304;
    /** MOUSE event: R-button up. */
    public static final int R_MOUSE_UP = 305;
    /** MOUSE event: mouse dragged with L-button down. */
    public static final int L_MOUSE_DRAG = 306;
    /** MOUSE event: mouse dragged with M-button down. */
    public static final int M_MOUSE_DRAG = 307;
    /** MOUSE event: mouse dragged with R-button down. */
    public static final int R_MOUSE_DRAG = 308;
    /** MOUSE event: Pointing device moved. */
    public static final int MOUSE_MOVE = 309;
    /** MOUSE event: Pointing device entered a component. */
    public static final int MOUSE_ENTER = 310;
    /** MOUSE event: Pointing device left a component. */
    public static final int MOUSE_EXIT = 311;
    /** MOUSE event: additional button down while another is down. */
    public static final int MOUSE_INTER_DOWN = 312;
    /** MOUSE event: additional button up while another is down. */
    public static final int MOUSE_INTER_UP = 313;

    /* drag & drop events */
    /** DRAG event: a drag entered a component. */
    public static final int DRAG_ENTER = 400;
    /** DRAG event: a drag left a component. */
    public static final int DRAG_EXIT = 401;
    /** DRAG event: cursor moved while dragging. */
    public static final int DRAG_OVER = 402;
    /** DRAG event: dragged thing switched. */
    public static final int DRAGGED_OBJ_CHANGED = 403;
    /** DRAG event: drag finished w/o drop. */
    public static final int DRAG_END = 404;
    /** DRAG event: this thingy was dropped. */
    public static final int DROPPED = 405;

    /* focus events */
    /** FOCUS event: got focus. */
    public static final int GOT_FOCUS = 500;
    /** FOCUS event: lost focus. */
    public static final int LOST_FOCUS = 501;

    /* other events */
    /** ACTION event. */
    public static final int ACTION = 600;

    /** TEXT event. */
    public static final int TEXT_CHANGED = 701;
    /** TEXT event. */
    public static final int CURSOR_POS_CHANGED = 702;
    /** TEXT event. */
    public static final int APPEARANCE_CHANGED = 703;
    /** Scrolling event. */
    public static final int SCROLL_CHANGED = 704;
    /** Resizing event. */
    public static final int SIZE_CHANGED = 705;

    /** Java AWT event without a conversion rule. */
    public static final int UNKNOWN_AWT_EVENT = 1000;
    /** Offset for user defined events. */
    public static final int USER_DEFINED = 2000;


    public static final int NOTHING = -1;
    public static final int EVERYTHING = -2;

    /* keyboard focus policies: */
    public static final int CLICK = 0;
    public static final int POINTER = 1;
    public static final int SLOPPY_POINTER = 2;
    /**
     * Keep this equal to the largest policy constant. focusPolicy(int) checks its range against
     * it.
     */
    private static final int HIGHEST_POSSIBLE_FOCUS_POLICY = 2;

    /* prealloced "shortcut" events */
    private static final DEvent MOUSE_ENTER_EVENT
	= new DEvent(MOUSE_ENTER, null, null, 0, 0, 0, 0, 0L, 0L, 0,
		     null, null, null);
    private static final DEvent MOUSE_EXIT_EVENT
	= new DEvent(MOUSE_EXIT, null, null, 0, 0, 0, 0, 0L, 0L, 0,
		     null, null, null);
    private static final DEvent DRAG_ENTER_EVENT
	= new DEvent(DRAG_ENTER, null, null, 0, 0, 0, 0, 0L, 0L, 0,
		     null, null, null);
    private static final DEvent DRAG_EXIT_EVENT
	= new DEvent(DRAG_EXIT, null, null, 0, 0, 0, 0, 0L, 0L, 0,
		     null, null, null);
    private static final DEvent DRAG_OVER_EVENT
	= new DEvent(DRAG_OVER, null, null, 0, 0, 0, 0, 0L, 0L, 0,
		     null, null, null);
    private static final DEvent DRAGGED_OBJ_CHANGED_EVENT
	= new DEvent(DRAGGED_OBJ_CHANGED, null, null, 0, 0, 0, 0, 0L, 0L, 0,
		     null, null, null);
    private static final DEvent DRAG_END_EVENT
	= new DEvent(DRAG_END, null, null, 0, 0, 0, 0, 0L, 0L, 0,
		     null, null, null);
    private static final DEvent DROPPED_EVENT
	= new DEvent(DROPPED, null, null, 0, 0, 0, 0, 0L, 0L, 0,
		     null, null, null);
    private static final DEvent LOST_FOCUS_EVENT
	= new DEvent(LOST_FOCUS, null, null, 0, 0, 0, 0, 0L, 0L, 0,
		     null, null, null);
    private static final DEvent GOT_FOCUS_EVENT
	= new DEvent(GOT_FOCUS, null, null, 0, 0, 0, 0, 0L, 0L, 0,
		     null, null, null);

    /* history on mouse lines */
    private static int orig_pressed_button_;
    private static int mouse_down_count_;
    private static DComponent mouse_in_target_;
    private static DComponent mouse_down_in_target_;
    private static DComponent mouse_drag_in_target_;
    /**
     * Container where the Drag and Drop glyph is visibly used.
     */
    private static DGlyphContainer act_dragged_glyph_container_;
    /**
     * Current object in an intra-application drag and drop sequence.
     * This is set by draggedObject and reset at drag end.
     */
    private static Object dragged_obj_;
    /**
     * This DDragAndDropGlyph holds the dragged glyph in an
     * intra-application drag and drop sequence.
     * It is set by draggedObject and removed at drag end.
     */
    private static DDragAndDropGlyph dragged_visible_;

    /**
     * This variable holds our current keyboard focus policy:
     * {@link #CLICK}, {@link #POINTER} or {@link #SLOPPY_POINTER}.
     * It is {@link #CLICK} by default.
     */
    private static int focus_policy_;
    private static DComponent focus_;
    private static DComponent focus_on_hold_;
    private static int last_click_count_;

    /**
     * True only for events built from an AWT event that has not been translated yet.
     */
    private boolean not_demangled_yet_;
    /** DINO event type. */
    public int evt_id_;
    /** The component the event is delivered to. */
    public DComponent target_;
    /** Additional information for automatic DINO events. */
    public DEventTargetInfo specific_target_info_;
    /** Mouse x position in target_ coordinates. */
    public int pos_x_;
    /** Mouse y position in target_ coordinates. */
    public int pos_y_;
    /** Flag field if keys are pressed. */
    public int modifiers_;
    /** The key pressed. */
    public int key_;
    /** Time stamp of event, if applicable. */
    public long timestamp_;
    /** Delay of event, if applicable. */
    public long delay_;
    /** Nth click. */
    public int click_count_;
    /** Optional argument. */
    public Object arg_;
    /** Copy of {@link java.awt.Event#target}. */
    public Object orig_target_;
    /** Original Java event that this DEvent is mangled from. */
    public Event orig_evt_;

    /** Construct an event from a Java one. */
    public DEvent(DComponent target, Event evt, Object arg, long delay) {
	target_ = target;
	pos_x_ = evt.x;
	pos_y_ = evt.y;
	key_ = evt.key;
	timestamp_ = evt.when;
	delay_ = delay;
	click_count_ = evt.clickCount;
	orig_evt_ = evt;
	arg_ = arg;
	orig_target_ = evt.target;
	not_demangled_yet_ = true;

    }

    /** Adapt the event type of <EM>evt</EM> to a new child or parent. */
    public DEvent(DComponent target, int x, int y, Object arg,
		  long timestamp, DEvent evt) {
	target_ = target;
	pos_x_ = x;
	pos_y_ = y;
	evt_id_ = evt.evt_id_;
	modifiers_ = evt.modifiers_;
	key_ = evt.key_;
	// A timestamp of 0 means "now".
	if (timestamp != 0) {
	    timestamp_ = timestamp;
	} else {
	    timestamp_ = (new Date()).getTime();
	}
	delay_ = evt.delay_;
	click_count_ = evt.click_count_;
	arg_ = arg;
	orig_target_ = evt.orig_target_;
	orig_evt_ = evt.orig_evt_;
    }

    /** Construct an event with all fields set explicitly. */
    public DEvent(int id, DComponent target,
		  DEventTargetInfo specific_target_info,
		  int x, int y,
		  int key, int modifiers, long timestamp, long delay,
		  int click_count, Object arg, Object orig_target,
		  Event orig_evt) {
	evt_id_ = id;
	target_ = target;
	specific_target_info_ = specific_target_info;
	pos_x_ = x;
	pos_y_ = y;
	key_ = key;
	modifiers_ = modifiers;
	timestamp_ = timestamp;
	delay_ = delay;
	click_count_ = click_count;
	arg_ = arg;
	orig_target_ = orig_target;
	orig_evt_ = orig_evt;
    }

    /**
     * Replace the dragged object. The current drag target gets a
     * DRAGGED_OBJ_CHANGED event, and a glyph is shown for the new one.
     */
    public static synchronized void draggedObject(Object dragged_obj) {
	// The current drag target gets the old and the new object, in this order, as a two-element
	// arg.
	if (mouse_drag_in_target_ != null) {
	    Object[] arg = new Object[2];
	    arg[0] = dragged_obj_;
	    arg[1] = dragged_obj;
	    new DEvent(mouse_drag_in_target_, 0, 0, arg, 0L,
		       DRAGGED_OBJ_CHANGED_EVENT).deliver();
	}

	/* remove old glyph, */
        Rectangle bounds = null;
	try {
	    bounds = dragged_visible_.bounds();
	    dragged_visible_.parent().removeGlyph(dragged_visible_);
	} catch (NullPointerException exc) {
	} catch (ClassCastException exc) {
	}

	/* add new one, if it is a glyph */
	try {
	    // If dragged_obj is not a DGlyph, the cast fails and no glyph is added.
	    dragged_visible_ = new DDragAndDropGlyph((DGlyph)dragged_obj);
	    Point picked = dragged_visible_.picked();
	    act_dragged_glyph_container_
		.addGlyph(dragged_visible_, bounds.x - picked.x,
			  bounds.y - picked.y,
			  dragged_visible_.fake_width_,
			  dragged_visible_.fake_height_,
			  62, 3);
	} catch (NullPointerException exc) {
	} catch (ClassCastException exc) {
	}
	dragged_obj_ = dragged_obj;
    }

    /**
     * Set focus policy to <EM>focus_policy</EM>. Values out of range
     * are ignored.
     *
     * @param focus_policy {@link #CLICK}, {@link #POINTER}, or
     * 			 {@link #SLOPPY_POINTER}.
     */
    public static synchronized void focusPolicy(int focus_policy) {
	// Values outside 0..HIGHEST_POSSIBLE_FOCUS_POLICY are ignored silently.
	if (focus_policy > HIGHEST_POSSIBLE_FOCUS_POLICY
	    || focus_policy < 0) {
	    return;
	}
	focus_policy_ = focus_policy;
    }

    /**
     * Return the focus policy.
     *
     * @see #focusPolicy(int)
     */
    public static int focusPolicy() {
	return focus_policy_;
    }

    /**
     * Deliver the DEvent to target_.
     */
    public void deliver() {
	// An AWT-built event is translated on its first delivery only. Events made by the other
	// constructors leave the flag false and are delivered as they are.
	if (not_demangled_yet_) {
	    demangleAwtEvent();
	}
	not_demangled_yet_ = false;
	// Translation may set target_ to null to drop the event. Such events reach no component.
	if (target_ != null) {
	    target_.handleEvent(this);
	}
    }

    /**
     * Demangle the raw Java event in orig_evt_, setting the event id,
     * modifiers and, where needed, the target.
     */
    private synchronized void demangleAwtEvent() {
	switch (orig_evt_.id) {
	case Event.WINDOW_DESTROY:
	    modifiers_ = orig_evt_.modifiers;
	    evt_id_ = WINDOW_DESTROY;
	    break;
	case Event.WINDOW_EXPOSE:
	    modifiers_ = orig_evt_.modifiers;
	    evt_id_ = WINDOW_EXPOSE;
	    break;
	case Event.WINDOW_ICONIFY:
	    modifiers_ = orig_evt_.modifiers;
	    evt_id_ = WINDOW_ICONIFY;
	    break;
	case Event.WINDOW_DEICONIFY:
	    modifiers_ = orig_evt_.modifiers;
	    evt_id_ = WINDOW_DEICONIFY;
	    break;
	case Event.WINDOW_MOVED:
	    modifiers_ = orig_evt_.modifiers;
	    evt_id_ = WINDOW_MOVED;
	    break;
	case Event.KEY_ACTION:
	case Event.KEY_PRESS:
	    /* key down */
	    target_ = focus_;
	    modifiers_ = orig_evt_.modifiers;
	    evt_id_ = KEY_DOWN;
	    break;
	case Event.KEY_RELEASE:
	case Event.KEY_ACTION_RELEASE:
            /* key up */
	    target_ = focus_;
	    modifiers_ = orig_evt_.modifiers;
	    evt_id_ = KEY_UP;
	    break;
	case Event.MOUSE_DOWN:
	    /* some mouse button down */
	    demangleMouseDown();
	    break;
	case Event.MOUSE_UP:
	    /* some mouse button up */
	    demangleMouseUp();
	    break;
	case Event.MOUSE_MOVE:
	    /* mouse moved */
	    demangleMouseMove();
	    break;
	case Event.MOUSE_ENTER:
	    /* mouse entered window */
	    demangleMouseEnter();
	    break;
	case Event.MOUSE_EXIT:
	    /* mouse left window */
	    demangleMouseExit();
	    break;
	case Event.MOUSE_DRAG:
	    /* mouse dragged */
	    demangleMouseDrag();
	    break;
	case Event.GOT_FOCUS:
	    /* focus events */
	    target_ = focus_on_hold_;
	    focus_on_hold_ = null;
	    if (target_ != null) {
		focus_ = target_;
	    }
	    modifiers_ = orig_evt_.modifiers;
	    evt_id_ = GOT_FOCUS;
	    break;
	case Event.LOST_FOCUS:
	    // The current focus is kept on hold so that the matching AWT GOT_FOCUS can give it back.
	    target_ = focus_on_hold_ = focus_;
	    focus_ = null;
	    modifiers_ = orig_evt_.modifiers;
	    evt_id_ = LOST_FOCUS;
	    break;
	case Event.ACTION_EVENT:
	    modifiers_ = orig_evt_.modifiers;
	    evt_id_ = ACTION;
	    break;
	default:
	    modifiers_ = orig_evt_.modifiers;
	    evt_id_ = UNKNOWN_AWT_EVENT;
	}
    }

    private void demangleMouseDown() {
	// AWT 1.0 reports the middle and right buttons as ALT and META modifier bits. Those bits are
	// cleared here so that modifiers_ holds only real keyboard modifiers. The button is still read
	// from the raw orig_evt_ modifiers below.
	modifiers_ = orig_evt_.modifiers & ~(Event.META_MASK | Event.ALT_MASK);
	// Only the first press of a sequence picks the target and the button. A press while another
	// button is down becomes MOUSE_INTER_DOWN, and it goes to the component that got the first
	// press.
	if (mouse_down_count_ == 0) {
	    newMouseLocation();
	    checkKeyboardFocus();
	    if ((orig_evt_.modifiers & Event.META_MASK) != 0) {
		/* right button modifier found */
		orig_pressed_button_ = R_BUTTON;
		evt_id_ = R_MOUSE_DOWN;
	    } else if ((orig_evt_.modifiers & Event.ALT_MASK) != 0) {
		/* middle button modifier found */
		orig_pressed_button_ = M_BUTTON;
		evt_id_ = M_MOUSE_DOWN;
	    } else {
		/* left mouse button assumed */
		orig_pressed_button_ = L_BUTTON;
		evt_id_ = L_MOUSE_DOWN;
	    }
	    // The press target is recorded, so later drag, inter and up events go to it.
	    mouse_down_in_target_ = target_;
	} else {
	    newDragLocation();
	    evt_id_ = MOUSE_INTER_DOWN;
	    if (target_ != mouse_down_in_target_) {
		/* fix up coords */
		Point transformed_coords
		    = DGraphicsHelpers.toDestinationCoords(pos_x_, pos_y_,
							     target_,
							     mouse_down_in_target_);
		pos_x_ = transformed_coords.x;
		pos_y_ = transformed_coords.y;
		target_ = mouse_down_in_target_;
	    }
	}
	// This counts the buttons held down. It is balanced by the decrement in demangleMouseUp.
	mouse_down_count_++;
	last_click_count_ = click_count_;
    }

    private void demangleMouseUp() {
	if (mouse_drag_in_target_ != null)
	    newDragLocation();
	modifiers_ = orig_evt_.modifiers & ~(Event.META_MASK | Event.ALT_MASK);
	// The count is decremented before the test. Only the release that brings it to 0 ends the
	// sequence and produces an L/M/R_MOUSE_UP. Earlier releases become MOUSE_INTER_UP.
	if (--mouse_down_count_ > 0) {
	    evt_id_ = MOUSE_INTER_UP;
	    if (target_ != mouse_down_in_target_) {
		/* fix up coords */
		Point transformed_coords
		    = DGraphicsHelpers.toDestinationCoords(pos_x_, pos_y_,
							     target_,
							     mouse_down_in_target_);
		pos_x_ = transformed_coords.x;
		pos_y_ = transformed_coords.y;
		target_ = mouse_down_in_target_;
	    }
	} else {
	    // A running drag is finished, with DRAG_EXIT/ENTER and then DROPPED or DRAG_END, before
	    // the button-up event itself is delivered.
	    if (mouse_drag_in_target_ != null) {
		dragEnd();
	    }
	    switch (orig_pressed_button_) {
	    case L_BUTTON:
		evt_id_ = L_MOUSE_UP;
		break;
	    case M_BUTTON:
		evt_id_ = M_MOUSE_UP;
		break;
	    default:
		evt_id_ = R_MOUSE_UP;
	    }
	    newMouseLocation();
	    // Under CLICK the focus moves only on a press. The pointer policies also check it on
	    // release, move and enter.
	    if (focus_policy_ == POINTER
		|| focus_policy_ == SLOPPY_POINTER) {
		checkKeyboardFocus();
	    }
	    // Up, drag and inter events always go to the component that got the press, even when the
	    // pointer is now over another one. Coordinates are converted into that component's space.
	    if (target_ != mouse_down_in_target_) {
		/* fix up coords */
		Point transformed_coords
		    = DGraphicsHelpers.toDestinationCoords(pos_x_, pos_y_,
							     target_,
							     mouse_down_in_target_);
		pos_x_ = transformed_coords.x;
		pos_y_ = transformed_coords.y;
		target_ = mouse_down_in_target_;
	    }
	    // Clearing the button and the press target marks that no button sequence is active.
	    orig_pressed_button_ = 0;
	    mouse_down_in_target_ = null;
	}
	// The up event reports the click count of the last press rather than the count the release
	// carried.
	click_count_ = last_click_count_;
    }

    private void demangleMouseDrag() {
	newDragLocation();
	modifiers_ = orig_evt_.modifiers & ~(Event.META_MASK | Event.ALT_MASK);
	switch (orig_pressed_button_) {
	case L_BUTTON:
	    evt_id_ = L_MOUSE_DRAG;
	    break;
	case M_BUTTON:
	    evt_id_ = M_MOUSE_DRAG;
	    break;
	default:
	    evt_id_ = R_MOUSE_DRAG;
	}
	if (target_ != mouse_down_in_target_) {
	    /* fix up coords */
	    Point transformed_coords
		= DGraphicsHelpers.toDestinationCoords(pos_x_, pos_y_,
							 target_,
							 mouse_down_in_target_);
	    pos_x_ = transformed_coords.x;
	    pos_y_ = transformed_coords.y;
	    target_ = mouse_down_in_target_;
	}
    }

    private void demangleMouseMove() {
	newMouseLocation();
	if (focus_policy_ == POINTER
	    || focus_policy_ == SLOPPY_POINTER) {
	    checkKeyboardFocus();
	}
	modifiers_ = orig_evt_.modifiers & ~(Event.META_MASK | Event.ALT_MASK);
	evt_id_ = MOUSE_MOVE;
    }

    private void demangleMouseEnter() {
	// While a button is held, enter events are swallowed. A null target makes deliver() do
	// nothing.
	if (mouse_down_in_target_ != null) {
	    target_ = null;
	    return;
	}
	newMouseLocation();
	if (focus_policy_ == POINTER
	    || focus_policy_ == SLOPPY_POINTER) {
	    checkKeyboardFocus();
	}
	modifiers_ = orig_evt_.modifiers & ~(Event.META_MASK | Event.ALT_MASK);
	evt_id_ = MOUSE_ENTER;
    }

    private void demangleMouseExit() {
	// An exit is reported only when no button is held and a component is currently under the
	// pointer. Otherwise it is swallowed.
	if (mouse_down_in_target_ == null
	    && mouse_in_target_ != null) {
	    if (target_ != mouse_in_target_) {
		/* fix up coords in target */
		Point trans
		    = DGraphicsHelpers.toDestinationCoords(pos_x_, pos_y_,
							     target_,
							     mouse_in_target_);
		pos_x_ = trans.x;
		pos_y_ = trans.y;
		target_ = mouse_in_target_;
	    }
	    mouse_in_target_ = null;
	    // Under POINTER the focus leaves with the pointer. SLOPPY_POINTER keeps it until another
	    // component takes it.
	    if (focus_policy_ == POINTER) {
		/* focus leaves with the pointer */
		new DEvent(focus_, 0, 0, null, 0L, LOST_FOCUS_EVENT)
		    .deliver();
		focus_ = null;
	    }
	    modifiers_ = orig_evt_.modifiers & ~(Event.META_MASK | Event.ALT_MASK);
	    evt_id_ = MOUSE_EXIT;
	} else {
	    target_ = null;
	}
    }

    private void newMouseLocation() {
	/* decide which component to deliver to by investigating
	   locate() for all target_s contained, beginning at the top
	   level one */
	try {
	    // This walks down the container tree. At each level locate() picks the child under the
	    // point, and the point is shifted into that child's coordinates. Example: point (50,40)
	    // and child at (10,5) give (40,35). The walk ends when locate() returns null or the target
	    // is not a container.
	    for (DGlyph glyph = ((DGlyphContainer)target_)
		     .getGlyphContainerHandler().locate(pos_x_, pos_y_);
		 glyph != null;
		 glyph = ((DGlyphContainer)target_)
		     .getGlyphContainerHandler().locate(pos_x_, pos_y_)) {
		Rectangle bounds;

		target_ = glyph;
		bounds = glyph.bounds();
		pos_x_ -= bounds.x;
		pos_y_ -= bounds.y;
	    }
	} catch (ClassCastException exc) {
	} catch (NullPointerException exc) {
	    /* target_ is no container: it is taken as the end glyph */
	}

	/* compare this result to mouse_in_target_ (i.e. send
	   MOUSE_EXIT and MOUSE_ENTER events) */
	if (target_ == mouse_in_target_) {
	    return;
	}
	if (mouse_in_target_ != null) {
	    // The exit is reported in the old component's coordinates, computed from the new target's.
	    Point trans
		= DGraphicsHelpers.toDestinationCoords(pos_x_, pos_y_,
							 target_,
							 mouse_in_target_);
	    new DEvent(mouse_in_target_, trans.x, trans.y, null, 0L,
		       MOUSE_EXIT_EVENT).deliver();
	}
	new DEvent(target_, pos_x_, pos_y_, null, 0L,
		   MOUSE_ENTER_EVENT).deliver();
	mouse_in_target_ = target_;
    }

    /**
     * In a drag action, send DRAG_OVER, or DRAG_EXIT and DRAG_ENTER
     * events.
     */
    private void newDragLocation() {
	// hit_coords is handed to locateDestination and read back afterwards as coordinates in hit.
	Point hit_coords = new Point(pos_x_, pos_y_);
	DComponent hit
	    = DGraphicsHelpers.locateDestination(hit_coords, target_);
	if (dragged_obj_ instanceof DGlyph) {
	    /* show moving drag glyph */
	    showDraggedGlyph(hit, hit_coords.x, hit_coords.y);
	}
	// If the drag is still over the same component, it only gets DRAG_OVER. A change sends
	// DRAG_EXIT to the old one, then DRAG_ENTER to the new one.
	if (hit == mouse_drag_in_target_) {
	    new DEvent(hit, hit_coords.x, hit_coords.y,
		       dragged_obj_, 0L, DRAG_OVER_EVENT).deliver();
	    return;
	}
	if (mouse_drag_in_target_ != null) {
	    /* reports old coords */
	    Point trans
		= DGraphicsHelpers.toDestinationCoords(pos_x_, pos_y_,
							 target_,
							 mouse_drag_in_target_);
	    new DEvent(mouse_drag_in_target_, trans.x, trans.y,
		       dragged_obj_, 0L, DRAG_EXIT_EVENT).deliver();
	}
	new DEvent(hit, hit_coords.x, hit_coords.y,
		   dragged_obj_, 0L,
		   DRAG_ENTER_EVENT).deliver();
	mouse_drag_in_target_ = hit;
    }

    /**
     * In a drag action, handle transition from drag to drop,
     * if applicable. Deal with dragged glyph.
     */
    private void dragEnd() {
	Point hit_coords = new Point(pos_x_, pos_y_);
	DComponent hit
	    = DGraphicsHelpers.locateDestination(hit_coords, target_);
	// The drop position may lie in a component that never got DRAG_ENTER. The exit/enter pair is
	// completed first, so the receiver of DROPPED has always seen an enter.
	if (hit != mouse_drag_in_target_) {
	    if (mouse_drag_in_target_ != null) {
		/* reports old coords */
		Point trans
		    = DGraphicsHelpers.toDestinationCoords(pos_x_, pos_y_,
							     target_,
							     mouse_drag_in_target_);
		new DEvent(mouse_drag_in_target_, trans.x, trans.y,
			   dragged_obj_, 0L, DRAG_EXIT_EVENT).deliver();
	    }
	    new DEvent(hit, hit_coords.x, hit_coords.y,
		       dragged_obj_, 0L,
		       DRAG_ENTER_EVENT).deliver();
	}
	/* remove the dragged glyph, if shown */
	try {
	    dragged_visible_.parent().removeGlyph(dragged_visible_);
	} catch (NullPointerException exc) {
	} catch (ClassCastException exc) {
	}
	dragged_visible_ = null;
	// Without a dragged object the sequence ends with DRAG_END. Otherwise the object is handed
	// over with DROPPED.
	if (dragged_obj_ == null) {
	    /* nothing to drop */
	    new DEvent(hit, hit_coords.x, hit_coords.y,
		       null, 0L,
		       DRAG_END_EVENT).deliver();
	} else {
	    /* drop dragged_obj_ */
	    new DEvent(hit, hit_coords.x, hit_coords.y,
		       dragged_obj_, 0L,
		       DROPPED_EVENT).deliver();
	}
	// All drag state is cleared here, so the next press starts without a drag.
	mouse_drag_in_target_ = null;
	act_dragged_glyph_container_ = null;
	dragged_obj_ = null;
    }

    /**
     * Move the keyboard focus to target_, if it accepts it, and send
     * LOST_FOCUS and GOT_FOCUS events.
     */
    private void checkKeyboardFocus() {
	// A pointer or click decision overrides any focus change that is still pending.
	focus_on_hold_ = null;
	if (target_ == focus_) {
	    return;
	}
	// The component is asked with the current focus as argument.
	if (!target_.acceptsFocus(focus_)) {
	    if (focus_policy_ == POINTER) {
		/* focus leaves with the pointer */
		new DEvent(focus_, 0, 0, null, 0L,
			   LOST_FOCUS_EVENT)
		    .deliver();
		focus_ = null;
	    }
	    return;
	}
	// The AWT is asked for the focus before focus_ is changed and the events are sent.
	target_.requestFocus();

	focus_on_hold_ = null;
	{
	    DComponent old_focus = focus_;
	    focus_ = target_;
	    // LOST_FOCUS goes to the old focus first, then GOT_FOCUS to the new one. Each event
	    // carries the other component as arg_. old_focus may be null, and then no LOST_FOCUS
	    // reaches anyone.
	    DEvent lost_focus_event = new
		DEvent(old_focus, 0, 0, focus_, 0L, LOST_FOCUS_EVENT);
	    lost_focus_event.deliver();
	    DEvent got_focus_event = new
		DEvent(focus_, 0, 0, old_focus, 0L, GOT_FOCUS_EVENT);
	    got_focus_event.deliver();
	}
    }

    /**
     * Check if <EM>focus</EM> accepts the focus, give the focus to it
     * and send events accordingly.
     */
    public static void setKeyboardFocus(DComponent focus) {
	if (focus == null) {
	    return;
	}
	// The candidate is asked with the current focus as argument. A refusal leaves everything
	// unchanged.
	if (!focus.acceptsFocus(focus_)) {
	    return;
	}
	/*
	   While a focus change is pending, just remember the new one.
	   */
	if (focus_on_hold_ != null) {
	    focus_on_hold_ = focus;
	    return;
	}
	if (focus == focus_) {
	    return;
	}
	/*
	   Request the AWT focus for the nearest AWT component up the
	   parent chain.
	   */
	{
	    // This climbs the parents until it reaches an AWT Component and asks it for the focus.
	    // Every non-AWT step must be a DGlyph for parent() to be reached.
	    for (DComponent search_awt_component = focus;
		 search_awt_component != null;
		 search_awt_component
			 = (search_awt_component instanceof Component)
		     ? null : ((DGlyph)search_awt_component).parent()) {
		if (search_awt_component instanceof Component) {
		    ((Component)search_awt_component)
			.requestFocus();
		    break;
		}
	    }
	}
	/*
	   Note it and tell the components.
	   */
	{
	    DComponent old_focus = focus_;
	    focus_ = focus;
	    DEvent lost_focus_event = new
		DEvent(old_focus, 0, 0, focus_, 0L, LOST_FOCUS_EVENT);
	    lost_focus_event.deliver();
	    DEvent got_focus_event = new
		DEvent(focus_, 0, 0, old_focus, 0L, GOT_FOCUS_EVENT);
	    got_focus_event.deliver();
	}
    }

    /**
     * Show the dragged glyph at its place, i.e. add it to a container,
     * move or remove it.
     */
    private void showDraggedGlyph(DComponent hit, int x, int y) {
	/*
	   If hit is null we are out of the window. Remove the dragged glyph
	   from its container and leave.
	   */
	if (hit == null) {
	    try {
		dragged_visible_.parent()
		    .removeGlyph(dragged_visible_);
	    } catch (NullPointerException exc) {
	    }
	    act_dragged_glyph_container_ = null;
	    return;
	}

	/*
	   Find the first container up from hit that accepts the dragged
	   glyph.
	   */
	{
	    DGlyphContainer container = null;
	    ClassCastException help_exc
		= new ClassCastException();
	    // This climbs from hit until a container accepts the dragged glyph. help_exc reuses the
	    // catch path for a refusing container. On each step x and y are shifted into the parent's
	    // coordinates.
	    do {
		try {
		    if (!((DGlyphContainer)hit).acceptsDraggedGlyph())
			throw help_exc;
		    container = (DGlyphContainer)hit;
		    break;
		} catch (ClassCastException exc) {
		}
		try {
		    /* convert coords to the parent */
		    {
			Rectangle bounds = ((DGlyph)hit).bounds();
			x += bounds.x;
			y += bounds.y;
		    }
		    // A component that is not a DGlyph has no parent here. The dragged glyph is then
		    // hidden.
		    hit = ((DGlyph)hit).parent();
		} catch (ClassCastException exc) {
		    /* no container for this glyph */
		    try {
			dragged_visible_.parent()
			    .removeGlyph(dragged_visible_);
		    } catch (NullPointerException exc2) /* not in a
							   container*/ {
		    }
		    act_dragged_glyph_container_ = null;
		    return;
		}
	    } while (true);
	    // When the container changes, the dragged glyph is added to the new one. Otherwise it is
	    // only moved. In both cases its picked point stays under the pointer.
	    if (act_dragged_glyph_container_ != container) {
		/*
		   Different container: add the dragged glyph there.
		   */
		act_dragged_glyph_container_ = container;
		try {
		    dragged_visible_.bounds();
		    Point picked = dragged_visible_.picked();
		    act_dragged_glyph_container_
			.addGlyph(dragged_visible_, x - picked.x,
				  y - picked.y,
				  dragged_visible_.fake_width_,
				  dragged_visible_.fake_height_,
				  62,
				  3);
		} catch (NullPointerException exc) {
		}
	    } else {
		if (dragged_visible_ != null) {
		    Point picked = dragged_visible_.picked();
		    dragged_visible_
			.move(x - picked.x, y - picked.y,
			      2);
		}
	    }
	}
    }

    /**
     * @return printable representation of this event
     */
    public String toString() {
	return
	    new java.lang.StringBuffer("[evt_id_: ").append(evt_id_).append(", target_: ").append(target_).append(", specific_target_info_: ").append(specific_target_info_).append(", pos_x_: ").append(pos_x_).append(", pos_y_: ").append(pos_y_).append(", modifiers_: ").append(modifiers_).append(", key_: ").append(key_).append(", timestamp_: ").append(timestamp_).append(", delay_: ").append(delay_).append(", click_count_: ").append(click_count_).append(", arg_: ").append(arg_).append(", orig_target_: ").append(orig_target_).append(", orig_evt_: ").append(orig_evt_).append("]").toString();
    }

}
