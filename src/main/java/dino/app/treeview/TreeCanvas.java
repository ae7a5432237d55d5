/*
 * Displays a tree of collections and documents as indented rows on an AWT canvas. The rows are
 * drawn into an off-screen image that is then copied to the screen. Each row is a StructObject,
 * indexed in y_tree_ by its y-position and in descr_tree_ by its goid, so every displayed copy of
 * one server object can be found at once. Inserting or removing a row shifts all following rows by
 * Y_GAP, which keeps positions contiguous. Mouse and key handlers change the selection held in
 * dnd_object_, scroll by moving the off-screen translation, and send move, copy, unlink, show and
 * get-children messages through spom_; the replies come back through insertObject, removeObject
 * and openAndPaintInDoubleBuffer. Most drawing is deferred: handlers set request flags, and the
 * periodic paint timer calls alarm, which does drag feedback, painting, copying to screen and
 * scrollbar updates in a fixed order.
 */
package dino.app.treeview;

import dino.datastruct.buffer.DObjectBuffer;
import dino.datastruct.dict.DMultiValLongDict;
import dino.datastruct.dict.DSingleValIntDict;
import dino.net.DDescription;
import dino.net.DUrl;
import dino.system.messages.DMsgGetChildren;
import dino.system.messages.DMsgMove;
import dino.system.messages.DMsgRefCopy;
import dino.system.messages.DMsgShowDocument;
import dino.system.messages.DMsgUnlink;
import dino.system.oma.DSpom;
import dino.util.DDebug;
import dino.util.DProperties;
import dino.util.timer.DAlarm;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.net.MalformedURLException;
import java.util.Vector;

/**
 * TreeCanvas is the area in the Hyperwave Explorer
 * which shows the tree of collections and documents.
 *
 */
public
class TreeCanvas
extends java.awt.Canvas
implements dino.util.timer.DAlarmable
{
    static int INITX = 3;
    static int INITY = 10;  // initial x-,y-position of first entry

    static final Color BACKGROUND = Color.white;

    static final int NOTSET = -1; // for mouse commands

    final static int MOVE = 1;    // for dnd_object
    final static int REFCOPY = 2; // for dnd_object

    final static int PLAIN = 0;    // for newselect
    final static int SHIFT = 1;    // for newselect
    final static int CTRL = 2;     // for newselect

    static final String START_TEXT = "Loading Hyperwave Explorer ...";


    /**
     * Layout values are instance fields because the constructor narrows some of them in
     * navigate-only mode. Fields derived from them are computed in declaration order. With the
     * defaults, INFO_X_OFFSET is 15, IMAGE_X_OFFSET is 29 and STRING_X_OFFSET is 49 pixels from
     * the start of a row.
     */
    int X_GAP =  14; // distance between two lines in horizontal direction
    int Y_GAP =  20; // distance between two lines in vertical direction
    int END_GAP = 20; // gap between last entry and lower border (Y_GAP)
    int CENTER = Y_GAP / 2;
    int BOX_HEIGHT = 9;
    int BOX_WIDTH = 9;
    int INFO_HEIGHT = 12;
    int INFO_WIDTH = 11;
    int IMAGE_HEIGHT = 18;
    int IMAGE_WIDTH = 18;
    int BOX_X_OFFSET = 2; // offsets relative to beginning of line
    int BOX_Y_OFFSET = CENTER - BOX_HEIGHT / 2; //should equal 2;
    int INFO_X_OFFSET = BOX_X_OFFSET + 13;
    int INFO_Y_OFFSET = CENTER - INFO_HEIGHT / 2; //should equal 3;
    int IMAGE_X_OFFSET = INFO_X_OFFSET + 14;
    int IMAGE_Y_OFFSET = CENTER - IMAGE_HEIGHT / 2; //should equal 1;
    int TEXT_HEIGHT = 10;
    int INSET = 2;
    int STRING_X_OFFSET = IMAGE_X_OFFSET + 20;
    int STRING_Y_OFFSET = CENTER + TEXT_HEIGHT / 2; //should equal 4;

    Image open_coll_icon_;
    Image closed_coll_icon_;
    Image plus_icon_;
    Image minus_icon_;
    Image text_icon_;

    public
    StructObject   root_;     // root collection object
    /**
     * The row that keyboard moves and double clicks act upon; while dragging it is also the
     * highlighted drop target.
     */
    StructObject   actuell_;    // current object where cursor is positioned

    Vector         actuellObjects_ = new Vector();

    AttributesFrame attr_frame_;


    /*
     * offset of drawing area
     */
    int       offsetx_;
    int       offsety_;

    int new_actuell_screen_position_after_scroll_ = -1;
    long oldtime_click_ = -1L;
    long oldtime_scroll_ = System.currentTimeMillis();
    int oldwidth_ = -1;
    int oldheight_ = -1;
    /**
     * Set from the event modifiers before each mouse or key action, and -1 until the first such
     * event.
     */
    int selectType_ = -1;

    Dimension offDimension_;
    Image offImage_;
    Graphics offGraphics_;
    Font  font_;

    /*
     * A single value tree where all inserted objects are
     * organized according to their y-positions, for faster accessing them.
     */
    DSingleValIntDict y_tree_ = new DSingleValIntDict();

    /*
     * A multi value tree where all inserted goids of all objects
     * are stored, for faster accessing/manipulating of all references when
     * a message returns.
     */
    public DMultiValLongDict    descr_tree_ = new DMultiValLongDict();


    TreeViewPanel treeviewpanel_;

    DSpom spom_;


    private boolean dndstarted_ = false;
    private boolean dnd_interrupted_ = false;
    /**
     * Cleared when a drag or release reports the position (-1,-1), and set again by the next
     * ordinary mouseUp; while it is false, mouseDown passes events on unhandled.
     */
    private boolean accept_mouse_down_ = true;

    /**
     * Set by mouseDrag so the paint timer runs dragOver at most once per tick with the latest
     * drag_x_ and drag_y_, instead of once per drag event.
     */
    private boolean drag_over_requested_ = false;


    /**
     * Read and cleared by alarm. paint_requested_ redraws the whole buffer, update_requested_ only
     * copies the buffer to the screen, and update_scrollbars_requested_ recomputes the scrollbars.
     */
    boolean paint_requested_;
    boolean update_requested_;
    boolean update_scrollbars_requested_;
    boolean scroll_requested_ = false;

    DAlarm paint_timer_;
    DAlarm mouse_timer_;
    int paint_alarm_count_;

    /*
     * The period for the paint timer. The period for updating the scrollbars
     * is then 8 times that many ms. Paint and scrollbar update are controlled
     * separately by checking, if paint_alarm_count_ is divisible
     * by PAINT_DIVIDER or SCROLLBAR_DIVIDER
     */
    static final int PAINT_PERIOD = 100;
    /**
     * With PAINT_PERIOD at 100 ms, a requested full repaint runs on every second tick, so at most
     * every 200 ms, and a scrollbar update on every eighth tick, so at most every 800 ms.
     */
    static final int PAINT_DIVIDER = 2;
    static final int SCROLLBAR_DIVIDER = 8;


    /*
     * the following two are used during and after
     * drag and drop; they hold the result of what was locked for dnd
     */

    DndObject  dnd_object_ = new DndObject(this);
    /**
     * Static, so a cut or copy in one canvas can be pasted into any TreeCanvas in the same JVM. It
     * holds StructObjects marked MOVE or REFCOPY in their move_copy_.
     */
    static Vector clipboard_ = new Vector();

    int drag_over_lastx_ = -1; // initialize to wrong number for rubber band
    int drag_over_lasty_ = -1;
    int drag_x_;
    int drag_y_;

    int alarm_count_;

    boolean on_screen_;
    /**
     * painting_ is true while paintAllInDoubleBuffer runs under paint_sync_object_. That same lock
     * also guards the row paints in the key and move handlers and the translation change in
     * scrollDoubleBuffer.
     */
    boolean painting_ = false;
    Object paint_sync_object_ = new Object();

    TreeView        treeview_;

    DProperties properties_ = new DProperties();
    String language_ = properties_.getProperty("dino.system.bcm.language");
    String old_language_ = "";


    boolean only_navigate_ = false;


    public
    TreeCanvas(DSpom spom, TreeView treeview)
    {
	super();

	treeview_ = treeview;
	// This timer drives alarm every PAINT_PERIOD ms, and every deferred paint, update, scroll and
	// drag feedback depends on it.
	paint_timer_ = new DAlarm(PAINT_PERIOD, this, true);

	spom_ = spom;
	setBackground(BACKGROUND);
	// A canvas takes the keyboard focus only when it says so, and the window that holds the tree
	// can take the focus only through it.
	setFocusable(true);

	// In navigate-only mode the info icon column is dropped. With BOX_X_OFFSET at 2,
	// IMAGE_X_OFFSET becomes 16, INFO_X_OFFSET coincides with it, STRING_X_OFFSET becomes 36, and
	// each level indents by 18 instead of 14.
	if (treeview.only_navigate_) {
	    only_navigate_ = true;
	    INFO_WIDTH = 0;
	    X_GAP = 18;
	    IMAGE_X_OFFSET = BOX_X_OFFSET + 14;
	    INFO_X_OFFSET = IMAGE_X_OFFSET;
	    STRING_X_OFFSET = IMAGE_X_OFFSET + 20;
	}
    }

    /**
     * The tree takes the keyboard focus as soon as it shows in its window.
     */
    public
    void addNotify()
    {
	super.addNotify();
	requestFocus();
    }

    public
    void init()
    {
	// Empties the selection and both indexes so the tree can be rebuilt from a new root.
	dnd_object_.clear();
	y_tree_.clear();
	descr_tree_.clear();
    }

    private
    void setFont()
    {
    // Keeps the component font's name and style but forces TEXT_HEIGHT points. The font is applied
    // to the canvas and to the off-screen graphics the rows are drawn into; a
    // NullPointerException, such as when no buffer exists yet, leaves the off-screen font
    // unchanged.
    try {
    Font real_font = getFont();
    font_ = new Font(real_font.getName(), real_font.getStyle(), TEXT_HEIGHT);
	setFont(font_);
	offGraphics_.setFont(font_);       	    // set smaller font
	} catch (NullPointerException e) {}
    }



    public
    void removeFromDescrAVLTree(StructObject obj)
    {
	// Each goid maps to a buffer holding every displayed row for that object. With one row the
	// whole key is dropped; with more, only the entry identical to obj is removed, so other
	// reference copies stay indexed.
	DObjectBuffer src_objs = descr_tree_.get(obj.goid_);
	if (src_objs == null) return;

	int count = src_objs.count();
	if (count == 0) return;
	if (count == 1) {
	    descr_tree_.remove(obj.goid_);
	    return;
	}
	else {
	    synchronized (descr_tree_) {
		Object[] objects = src_objs.getAllData();
		for (;;) {
		    // count is decremented before use, so indices count-1 down to 0 are visited, and the
		    // loop returns when none of them matches.
		    if (count-- <= 0) return; // goes out with return

		    StructObject help = (StructObject) objects[count];
		    if (help == obj) {
		       src_objs.remove(count);
		       return; // goes out with return
		    }
		}
	    }
	}
    }


    public
    StructObject lastCompleteVisible()
    {
	// Looks up the row before content y height+offsety-Y_GAP+1, which is the last row whose whole
	// Y_GAP band fits above the bottom edge. For example, with height 200 and offsety 40 the key
	// is 221, so a row at 220, ending at 240, qualifies. Returns null when there is no such row.
	try {
 	    return (StructObject) y_tree_.previous(bounds().height + offsety_
					   - Y_GAP + 1).value_;
	}
	catch(NullPointerException e) {
	    return null;
	}
    }


    public
    boolean visible(StructObject obj)
    {
	// Only the row's top is compared with the visible band, both edges inclusive.
	int value = obj.y_;
	int top_edge = offsety_;
	int bottom_edge = offsety_ + size().height;

	if (value >= top_edge &&
	    value <= bottom_edge) {
	    return true;
	}
	else {
	    return false;
	}
    }

    public
    StructObject lastEntry(StructObject parent)
    {
	if (DDebug.DEBUG_ON) {
	    DDebug.msg("lastEntry start",
		       1152921504606846976L,
		       274877906944L);
	}

	// Walks rows downward while their level_ is deeper than parent's, keeping the last such row. A
	// closed parent is returned itself.
	StructObject candidate = parent;
	StructObject last = (StructObject) y_tree_.last().value_;

	if (parent.opened_) {
	    StructObject help = parent;
	    do {
		help = (StructObject) y_tree_.next(help.y_).value_;
		if (help.level_ > parent.level_) {
		    candidate = help;
		}
	    } while (help.level_ > parent.level_ && help != last);
	}
	if (DDebug.DEBUG_ON) {
	    DDebug.msg("lastEntry stop: "+candidate.label_,
		       1152921504606846976L,
		       274877906944L);
	}
	return candidate;
    }


    public
    void finalize()
    {
	// Disposes the attributes window, blanks the visible buffer area and empties the indexes and
	// the selection; a NullPointerException, for example with no buffer, skips the remaining
	// steps.
	try {
	    if (attr_frame_ != null) {
		attr_frame_.dispose();
	    }
	    offGraphics_.setColor(BACKGROUND);
 	    offGraphics_.fillRect(offsetx_, offsety_, bounds().width, bounds().height);
	    y_tree_.clear();
	    descr_tree_.clear();
	    dnd_object_.clear();
	}
	catch (NullPointerException ne) {}

	root_ = null;
    }

    public
    void setParent(TreeViewPanel tvp)
    {
	treeviewpanel_ = tvp;
    }

    public
    void setIcons()
    {
	// Must run after setParent, because the icons are copied from treeviewpanel_.
	open_coll_icon_ = treeviewpanel_.open_coll_icon_;
	closed_coll_icon_ = treeviewpanel_.closed_coll_icon_;
	plus_icon_ = treeviewpanel_.plus_icon_;
	minus_icon_ = treeviewpanel_.minus_icon_;
	text_icon_ = treeviewpanel_.text_icon_;
    }


    /**
     * Used for getting a destination object
     * when a dnd-object is dragged over it.
     * This method ignores the x-position so that
     * it is more easy to pick an object.
     *
     * @param my y-coordinate
     */
    public
    StructObject pickStructObject(int my)
    {
	// Converts the screen y to content y and returns the row that y_tree_.previous yields for it,
	// ignoring x. Returns null when no row precedes that position.
	my += offsety_;
	StructObject obj = null;
	try {
	    obj = (StructObject) y_tree_.previous(my).value_;
	} catch (NullPointerException e) {}

	return obj;
    }

    /**
     *
     * @param mx x-coordinate
     * @param my y-coordinate
     */
    public
    StructObject pickStructObject(int mx, int my)
    {
	// Both coordinates become content coordinates, and the row found by y is accepted only when
	// obj.hit reports a positive part at that point.
	mx += offsetx_;
	my += offsety_;

	try {
	    StructObject obj = (StructObject) y_tree_.previous(my).value_;
	    if(obj.hit(mx,my)>0) {
		return obj;
	    }
	} catch (NullPointerException e) {}

	return null;
    }


    private
    int getModifiersType(int flag)
    {
	if (flag == 0) {
	    return SHIFT;
	}

	if ((flag & CTRL) != 0) {
	    return CTRL;
	}
	return NOTSET;
    }


    private
    void setSelectType(int flag)
    {
	// SHIFT (1) and CTRL (2) equal the java.awt.Event SHIFT_MASK and CTRL_MASK bits, so they can
	// test e.modifiers directly. Shift wins when both keys are held.
	if ((flag & SHIFT) != 0) {
	    selectType_ = SHIFT;
	}
	else if ((flag & CTRL) != 0) {
	    selectType_ = CTRL;
	}
	else {
	    selectType_ = PLAIN;
	}
    }


    public
    boolean mouseDown(Event e, int mx, int my)
    {
	if (!accept_mouse_down_) {
	    return super.mouseDown(e,mx,my);
	}

	// Recording the press position lets mouseDrag ignore drag events that report no movement.
	drag_over_lastx_ = mx; // initialize for rubber band test;
	drag_over_lasty_ = my;

	requestFocus();

	setSelectType(e.modifiers);

	long newtime = System.currentTimeMillis();

	StructObject newselected = pickStructObject(mx,my);
	if (newselected == null) {
	    // click outside tree
	    return true;
	}

	// hit takes content coordinates, the same conversion pickStructObject uses.
	int target = newselected.hit(mx+offsetx_, my+offsety_);

	// Part 3 changes the selection. A second press on the current row within 400 ms, without the
	// meta key, acts on the row instead; for example, presses at 1000 ms and 1300 ms differ by 300
	// and open or close the collection. oldtime_click_ is updated only when a selection is made.
	if (target == 3) {
	    if (newselected == actuell_
		&& (newtime - oldtime_click_) < 400
		&& !e.metaDown()) {
		return objectAction();
	    }
	    else {
		if (selectType_ == PLAIN) {
		    singleMouseChoice(newselected);
		    // PLAIN and SHIFT choices repaint several rows into the buffer, so it is copied to the
		    // screen at once; the CTRL choice becomes visible through the reallyUpdate in mouseUp.
		    reallyUpdate();
		    oldtime_click_ = newtime;
		    return true;
		}
		else if (selectType_ == CTRL) {
		    ctrlMouseChoice(newselected);
		    oldtime_click_ = newtime;
		    return true;
		}
		else if (selectType_ == SHIFT) {
		    shiftMouseChoice(newselected);
		    reallyUpdate();
		    oldtime_click_ = newtime;
		    return true;
		}

	    }
	}

	// Parts 1 and 2 select the row alone and act on it after a single click.
	if (target == 1 || target == 2) {
 	    singleMouseChoice(newselected);

	    objectAction();

	    oldtime_click_ = newtime;
	    return true;
	}

	if (target == 4) { // the little i-icon
	    // The wait pointer is restored by the mouse timer after 500 ms.
	    setMousePointerToWait(500);

	    String[] stop_list = { "StructObject", "TVLast" };
	    // With shift, each click opens a separate attributes window. Otherwise a single window,
	    // attr_frame_, is created on first use and then retitled and refilled for each further
	    // row. Both paths pass the same stop_list to showAttributes.
	    if (selectType_ == SHIFT) {
		AttributesFrame new_frame =
		    new AttributesFrame("Attributes of "
					+newselected.label_,
					spom_,
					treeview_.header_background_,
					treeview_.content_background_);
		new_frame.showAttributes(newselected.description_, stop_list);
		new_frame.show();
		return true;
	    }

	    else {
		if (attr_frame_ == null) { // first time
		    attr_frame_ =
			new AttributesFrame("Attributes of "
					    +newselected.label_,
					    spom_,
					    treeview_.header_background_,
					    treeview_.content_background_);
		    attr_frame_.showAttributes(newselected.description_,
					       stop_list);
		    attr_frame_.show();
		    return true;
		}
		else { // and every further time
		    attr_frame_.setTitle("Attributes of "
					 +newselected.label_);
		    attr_frame_.showAttributes(newselected.description_,
					       stop_list);
		    return true;
		}
	    }
	} // end of i-icon

	return super.mouseDown(e,mx,my);
    }


    boolean objectAction()
    {
	// Acts on actuell_, not on the clicked row, so callers select first. type_ 0 toggles open and
	// closed, type_ 1 sends a show request, and other types do nothing. It returns true so event
	// handlers can return its value.
	if (actuell_.type_ == 0) { // collection
	    if (!actuell_.opened_) {
		openCollection(actuell_);
	    }
	    else {
		closeCollection(actuell_);
	    }
	}

	if (actuell_.type_ == 1) { // document
	    showDocument(actuell_);
	}

	return true;
    }


    boolean checkLanguageSetting()
    {
	// The property is read each time and compared with the last value seen. When they differ, the
	// new value is stored before the walk, so relabelling happens once per change, and every row
	// from root_ downward is relabelled in y order.
	language_ = properties_.getProperty("dino.system.bcm.language");
	try {
	    if (old_language_.equals(language_)) return false;
	    old_language_ = language_;
	    StructObject obj = root_;
	    while (obj != null) {
		obj.setLabel(language_);
		obj = (StructObject) y_tree_.next(obj.y_).value_;
	    }
	    return true;
	} catch (NullPointerException e) {
	    return false;
	}
    }


    void
    singleMouseChoice(StructObject newselected)
    {
	if (newselected == null) {
	    return;
	}

 	// If the clicked row is not selected yet, or at most one row is selected, the old selection is
 	// unpainted and replaced by this row. If the row is part of a multiple selection, the
 	// selection is kept and selBeforeMouseDown_ marks the row, so a drag can carry the whole
 	// group; mouseUp narrows the selection to this row when no drag happened.
 	DObjectBuffer all_selected_objects = dnd_object_.getAllObjects();
	/*
	 * If mouseDown is not on a selected object,
	 * the selection has to be replaced
	 */
 	if (!dnd_object_.contains(newselected) ||
	    all_selected_objects.count() <= 1) {

	    Object[] objects = all_selected_objects.getAllData();
	    int count = all_selected_objects.count();
	    for (int i=0; i < count; i++) {
		StructObject help = (StructObject) objects[i];
		help.selected_ = false;
		help.selBeforeMouseDown_ = false;
		help.paint(offGraphics_);
	    }
 	    all_selected_objects.clear();


	    // actuell_ is unpainted separately from the buffer loop; it is null before the first
	    // choice, which the catch absorbs.
	    try {
		actuell_.selected_ = false;
		actuell_.paint(offGraphics_);
	    }
	    catch (NullPointerException e) {}
	}
	else {
	    newselected.selBeforeMouseDown_ = true;
	}

	newselected.selected_ = true;
	newselected.paint(offGraphics_);

	actuell_ = newselected;
	dnd_object_.addObject(actuell_);
    }


    void
    ctrlMouseChoice(StructObject newselected)
    {
	if (newselected == null) {
	    return;
	}

	/*
	 * ctrl-mouseDown has to toggle selection
	 * of the selected or the unselected object
	 */

 	DObjectBuffer all_selected_objects = dnd_object_.getAllObjects();
 	// A row that is already selected is only marked, and mouseUp removes it later, so
 	// ctrl-dragging a selected group still works. An unselected row is added without touching the
 	// rest.
 	if (dnd_object_.contains(newselected)) {
	    newselected.selBeforeMouseDown_ = true;
	}


	else {
	    // old selection still holds because of ctrl_key pressed
 	    dnd_object_.addObject(newselected);
	    newselected.selected_ = true;
	    newselected.paint(offGraphics_);
	}

	actuell_ = newselected;
    }


    void
    shiftMouseChoice(StructObject newselected)
    {
    	if (newselected == null) {
	    return;
	}

	/*
	 * shift-mouseDown marks the objects from current
	 * actuell_ to newselected; comparing y-positions
	 * shows which one is above and which one is below
	 */

	DObjectBuffer all_selected_objects = dnd_object_.getAllObjects();

	// The selection is rebuilt as the contiguous run of rows between actuell_ and the clicked row.
	// actuell_ is not changed, so repeated shift-clicks extend from the same anchor. For example,
	// an anchor at y 40 and a click at y 100, with Y_GAP 20, selects the rows at 40, 60, 80 and
	// 100.
	Object[] objects = all_selected_objects.getAllData();
	int count = all_selected_objects.count();

	for (int i=0; i < count; i++) {
	    StructObject help = (StructObject) objects[i];
	    help.selected_ = false;
	    help.selBeforeMouseDown_ = false;
	    help.paint(offGraphics_);
	}

	dnd_object_.clear();

	if (newselected == actuell_) {
	    newselected.selected_ = true;
	    return;
	}


	StructObject start;
	StructObject stop;
	if (actuell_.y_ < newselected.y_) {
	    start = actuell_;
	    stop = newselected;
	}
	else {
	    start = newselected;
	    stop = actuell_;
	}

	while (start.y_ <= stop.y_) {
	    dnd_object_.addObject(start);
	    start.selected_ = true;
	    start.paint(offGraphics_);

	    try {
		// The walk stops early at the end of the tree, when next yields no entry.
		start = (StructObject) y_tree_.next(start.y_).value_;
	    } catch (NullPointerException e) { break; }

	}
    }


    public
    boolean mouseDrag(Event e, int mx, int my)
    {
	// Navigate-only trees support no drag and drop.
	if (treeview_.only_navigate_) {
	    return super.mouseDrag(e,mx,my);
	}


	if (mx == -1 && my == -1) {
	    // is inverse when OS puts dragging mouse pointer space besides
	    // the scrollable classes
	    accept_mouse_down_ = false;
	    return true;
	}

	// block rubber band drawings
	if (drag_over_lastx_ == mx && drag_over_lasty_ == my) {
	    return true;
	}


	// Kept for the timer-driven dragOver.
	drag_x_ = mx;
	drag_y_ = my;


	if (dnd_interrupted_) {
	    return true;
	}


	// Once a drag is under way, each event only records the modifier, which later picks move or
	// copy, and asks the timer for a dragOver; the drawing happens in alarm.
	if (dndstarted_) {

	    dnd_object_.setModifier(e.modifiers);
	    drag_over_requested_ = true;
	    return true;
	}



	// A drag starts only when it begins on a selected row other than root_. selected_ is cleared
	// on all dragged rows so they paint unselected during the drag.
	StructObject target = pickStructObject(mx,my);
	if (target != null && target != root_) {
	    if (dnd_object_.contains(target)) {
		DObjectBuffer all_selected_objects =
		    dnd_object_.getAllObjects();

		Object[] objects = all_selected_objects.getAllData();
		int count = all_selected_objects.count();
		try {
		    for (int i=0; i < count; i++) {
			StructObject obj = (StructObject) objects[i];
			obj.selBeforeMouseDown_ = false;
			obj.selected_ = false; // for rubber band paint
		    }
		}
		catch (ClassCastException ce) {
		}

		// modifier_changed_ makes the first dragOver call correctTempObjects before drawing.
		dnd_object_.modifier_changed_ = true;
		dnd_object_.setModifier(e.modifiers);

		dndstarted_ = true;
		drag_over_requested_ = true;

		return true;
	    }
	}

	return super.mouseDrag(e,mx,my);
    }


    public
    boolean mouseUp(Event e, int mx, int my)
    {
	if (mx == -1 && my == -1) {
	    // is inverse when OS puts dragging mouse pointer space besides
	    // the scrollable classes
	    accept_mouse_down_ = false;
	    return super.mouseUp(e,mx,my);
	}

	// An ordinary release enables mouseDown again.
	accept_mouse_down_ = true;

	// A release during a drag is the drop. drag_over_requested_ is cleared first so a pending
	// timer tick draws no drag feedback after it.
	if (dndstarted_) {
	    drag_over_requested_ = false;
	    dnd_object_.setModifier(e.modifiers);
	    drop(mx,my);
	    dndstarted_ = false;

	    return true;
	}


	// The release that follows an Escape-cancelled drag is swallowed, so it neither drops nor
	// changes the selection.
	if (dnd_interrupted_) {
	    dnd_interrupted_ = false;
	    return true;
	}


	// Releasing outside any row only asks for the buffer to be copied to the screen again.
	StructObject newselected = pickStructObject(mx,my);
	if (newselected == null) {
	    update_requested_ = true;
	    return true;
	}

	DObjectBuffer all_selected_objects = dnd_object_.getAllObjects();

	setSelectType(e.modifiers);

	// Completes the choice deferred by singleMouseChoice or ctrlMouseChoice for a row that was
	// selected at press time. A plain release narrows the selection to that row, and a ctrl
	// release removes it from the selection.
	if (newselected.selBeforeMouseDown_) { // else we are in the process of selection
	    if (selectType_ == PLAIN) {

		Object[] objects = all_selected_objects.getAllData();
		int count = all_selected_objects.count();
		try {
		    for (int i=0; i < count; i++) {
			StructObject obj = (StructObject) objects[i];
			obj.selected_ = false;
			obj.paint(offGraphics_);
		    }
		}
		catch (ClassCastException e2) {
		}

		dnd_object_.clear();
		dnd_object_.addObject(newselected);

		actuell_ = newselected;
		newselected.selBeforeMouseDown_ = false;
		newselected.selected_ = true;
		newselected.paint(offGraphics_);
	    }
	    else if (selectType_ == CTRL) {
		if (dnd_object_.contains(newselected)) {
		    // this is the only object to deselect
		    dnd_object_.removeObject(newselected);
		    newselected.selBeforeMouseDown_ = false;
		    newselected.selected_ = false;
		    newselected.paint(offGraphics_);
		}
	    }
	}

 	// Shows on screen all row paints made by the press and the release.
 	reallyUpdate();

	return true;
    }


    public
    boolean keyDown(Event e, int key)
    {
	// The modifiers decide how the arrow keys change the selection. Ctrl combinations arrive as
	// control characters, so ctrl c is key 3.
	setSelectType(e.modifiers);
	Object[] objects;
	StructObject help;

	switch (e.key) {

	// ctrl c
	case 3:
	    if (treeview_.only_navigate_) {
		return super.keyDown(e,key);
	    }
	    // Copy replaces the shared clipboard with the current selection, each row marked REFCOPY;
	    // nothing is sent until paste.
	    clipboard_.removeAllElements();

	    DObjectBuffer all_objects =
		dnd_object_.getAllObjects();
	    objects = all_objects.getAllData();
	    int count = all_objects.count();
	    for (int i = 0; i < count; i++) {
		help = (StructObject) objects[i];
		help.move_copy_ = REFCOPY;
		clipboard_.addElement(help);
	    }
	    return true;

	// ctrl d, delete
 	case 4:
	case 127:
	    if (treeview_.only_navigate_) {
		return super.keyDown(e,key);
	    }
	    // Deletion may first ask through a dialog; see sendRefDeleteMessage.
	    sendRefDeleteMessage();
	    return true;

	    // return
	case 10:
	    objectAction();
	    return true;

	// ctrl v
	case 22:
	    if (treeview_.only_navigate_) {
		return super.keyDown(e,key);
	    }
	    // Pasting needs a single target, actuell_, so with several rows selected the key is
	    // ignored. Each clipboard row is sent as a copy or a move according to its mark. The
	    // clipboard is not emptied, so pasting again sends the same requests.
	    if (dnd_object_.getAllObjects().count() > 1) {
		return true; // drop not possible
	    }


	    for (int i=0; i < clipboard_.size(); i++) {
		help = (StructObject) clipboard_.elementAt(i);
		if (help.move_copy_ == REFCOPY) {
		    sendRefCopyMessage(help, actuell_);
		}
		else {
		    if (help.move_copy_ == MOVE)
		    // object is still displayed in the clipboard;
		    sendMoveMessage(help, actuell_);
		}
	    }
	    return true;


	// ctrl x
	case 24:
	    if (treeview_.only_navigate_) {
		return super.keyDown(e,key);
	    }
	    // Cut first clears temp_ on the previous clipboard rows. It then stores the selection
	    // marked MOVE with temp_ set and requests a repaint so the marks are drawn.
	    for (int i=0; i < clipboard_.size(); i++) {
		help = (StructObject) clipboard_.elementAt(i);
		help.temp_ = false;
	    }


	    clipboard_.removeAllElements();



	    all_objects =
		dnd_object_.getAllObjects();
	    objects = all_objects.getAllData();
	    count = all_objects.count();
	    for (int i = 0; i < count; i++) {
		help = (StructObject) objects[i];
		help.move_copy_ = MOVE;
		help.temp_ = true;
		clipboard_.addElement(help);
	    }
	    paint_requested_ = true;
	    return true;



	case Event.ESCAPE:
	    if (treeview_.only_navigate_) {
		return super.keyDown(e,key);
	    }

	    // Escape during a drag cancels it. Drag feedback stops, dnd_interrupted_ makes the coming
	    // mouseUp do nothing, the hovered target loses its highlight, and the dragged rows are
	    // painted selected again.
	    if (dndstarted_) {
		drag_over_requested_ = false;
		dndstarted_ = false;
		dnd_interrupted_ = true;


		all_objects =
		    dnd_object_.getAllObjects();
		objects = all_objects.getAllData();
		count = all_objects.count();

		dnd_object_.target_.selected_ = false;
		dnd_object_.target_.paint(offGraphics_);

		dnd_object_.modifier_changed_ = true;


		try {
		    synchronized(paint_sync_object_) {
			for (int i = 0; i < count; i++) {
			    StructObject obj = (StructObject) objects[i];
			    obj.temp_ = false;
			    obj.selected_ = true;
			    obj.paint(offGraphics_);
			}
		    }
		}
		catch (ClassCastException ce) {}

		reallyUpdate();
		return true;
	    }


	    // Escape outside a drag abandons a cut or copy: it clears the rows' temp_ marks and
	    // empties the clipboard.
	    for (int i=0; i < clipboard_.size(); i++) {
		help = (StructObject) clipboard_.elementAt(i);
		help.temp_ = false;
	    }


	    clipboard_.removeAllElements();
	    paint_requested_ = true;
	    return true;


	// Prints diagnostic state to standard output.
	case 99:
	    System.out.println("The current object is:\n"+actuell_.toString());

	    return true;


	case 100:
	    System.out.println(dnd_object_.toString());

	    System.out.println("ClipBoard:\n");
	    for (int i=0; i < clipboard_.size(); i++) {
		StructObject obj = (StructObject) clipboard_.elementAt(i);
		System.out.println(""+(i+1)+": "+obj.label_);
	    }
	    return true;


	// Page keys move only the view and leave the selection as it is. A repaint and a scrollbar
	// update follow only when the offset actually changed.
	case Event.PGUP:
	    if (scrollPageUp()) {
		paint_requested_ = true;
		treeviewpanel_.updateScrollbars();
	    }
	    return true;

	case Event.PGDN:
	    if (scrollPageDown()) {
		paint_requested_ = true;
		treeviewpanel_.updateScrollbars();
	    }
	    return true;


	// moveOneUp returns 1 when the new row was painted inside the visible buffer, so copying it
	// out is enough. It returns 0 when the row lies above the view, so the view scrolls one Y_GAP,
	// or to the top once root_ is reached, and everything is repainted. It returns -1 when there
	// is no row above.
	case Event.UP:
	    int result_up = moveOneUp();
	    if (result_up == 1) {
		reallyUpdate(); // no repaint
	    }
	    else if (result_up == 0) {
		if (actuell_ == root_) {
		    scrollDoubleBuffer(offsetx_, 0);
		}
		else {
		    scrollDoubleBuffer(offsetx_, offsety_ - Y_GAP);
		}
		paint_requested_ = true;
		treeviewpanel_.updateScrollbars();
	    }
	    return true;


	// Same contract as moveOneUp, scrolling down by one Y_GAP.
	case Event.DOWN:
	    int result_down = moveOneDown();
	    if (result_down == 1) {
		reallyUpdate(); // no repaint
		return true;
	    }
	    if (result_down == 0) {
		scrollDoubleBuffer(offsetx_, offsety_ + Y_GAP);
		paint_requested_ = true;
		treeviewpanel_.updateScrollbars();
		return true;
	    }
	    return true;


	// Left and right scroll by one indentation step, X_GAP.
	case Event.LEFT:
	    if (scrollLeft(X_GAP)) {
		paint_requested_ = true;
		treeviewpanel_.updateScrollbars();
	    }
	    return true;


	case Event.RIGHT:
	    if (scrollRight(X_GAP)) {
		paint_requested_ = true;
		treeviewpanel_.updateScrollbars();
	    }
	    return true;
	} // end of switch

	return false;
    }

    public
    boolean scrollPageUp()
    {
	// Moves the view up by one canvas height, clamped to the vertical scrollbar's minimum, and
	// returns false when nothing changes. For example, offsety_ 150 and height 200 give -50, which
	// a minimum of 0 clamps to 0.
	int value = offsety_ - size().height;
	if (value < treeviewpanel_.vbar_.getMinimum()) {
	    value = treeviewpanel_.vbar_.getMinimum();
	}
	// try to keep actuell object at same screen position
	int new_selected_y_value = actuell_.y_ - offsety_ + value + Y_GAP/2;

	if (value == offsety_) return false;

	scrollDoubleBuffer(offsetx_, value);
	return true;
    }


    public
    boolean scrollPageDown()
    {
	// Moves the view down by one canvas height, clamped to the scrollbar maximum. When
	// treeview_.isIE4_ is set, the limit is the maximum minus the last buffer height.
	int value = offsety_ + size().height;
	if (treeview_.isIE4_) {
	    if (value > (treeviewpanel_.vbar_.getMaximum()-oldheight_)) {
		value = (treeviewpanel_.vbar_.getMaximum()-oldheight_);
	    }
	}
	else {
	    if (value > treeviewpanel_.vbar_.getMaximum()) {
		value = treeviewpanel_.vbar_.getMaximum();
	     }
	}

		// try to keep actuell object at same screen position
	int new_selected_y_value = actuell_.y_ - offsety_ + value + Y_GAP/2;

 	if (value == offsety_) return false;

	scrollDoubleBuffer(offsetx_, value);
	return true;
    }

    public
    boolean scrollLeft(int delta_x)
    {
	// Clamped to the horizontal scrollbar's minimum, and false when the offset would not change.
	int value = offsetx_ - delta_x;
	if (value < treeviewpanel_.hbar_.getMinimum()) {
	    value = treeviewpanel_.hbar_.getMinimum();
	}

	if (value == offsetx_) return false;

	scrollDoubleBuffer(value, offsety_);
	return true;

    }


    public
    boolean scrollRight(int delta_x)
    {
	// Clamped like scrollPageDown, using the scrollbar maximum and, with treeview_.isIE4_, the
	// last buffer width.
	int value = offsetx_ + delta_x;
	if (treeview_.isIE4_) {
	    if (value > (treeviewpanel_.hbar_.getMaximum()-oldwidth_)) {
		value = (treeviewpanel_.hbar_.getMaximum()-oldwidth_);
	    }
	}
	else {
	    if (value > treeviewpanel_.hbar_.getMaximum()) {
		value = treeviewpanel_.hbar_.getMaximum();
	    }
	}

	if (value == offsetx_) return false;

	scrollDoubleBuffer(value, offsety_);
	return true;
    }


    public
    int moveOneUp()
    {
	// The new current row is the one before actuell_ in y order. Plain and ctrl movement deselect
	// the old row, plain also drops the rest of the selection, and the new row is selected. With
	// shift the selection grows; moving back onto a row that is already selected deselects the row
	// being left.
	int update_doublebuffer = 1;

	StructObject old_actuell = actuell_;
	StructObject newselected;

	try {
	    newselected = (StructObject) y_tree_.previous(actuell_.y_).value_;
	} catch (NullPointerException e) { return -1; }
	  catch (ClassCastException e) { return -1; }

	// A row above the view is not painted here; the result 0 tells the caller to scroll and
	// repaint.
	if (newselected.y_ < offsety_) {
	    update_doublebuffer = 0;
	}

	if (selectType_ == PLAIN || selectType_ == CTRL) {
	    actuell_.selected_ = false; // delete whatever selection
	    dnd_object_.removeObject(actuell_);
	    if (selectType_ == PLAIN) {
		int count = dnd_object_.getAllObjects().count();
		if (count > 0) dnd_object_.clear();
	    }
	    newselected.selected_ = true;
	    actuell_ = newselected;
	    dnd_object_.addObject(actuell_);
	}
	else if (selectType_ == SHIFT) {
	    if (newselected.selected_) {
		dnd_object_.removeObject(actuell_);
		actuell_.selected_ = false;
	    }
	    newselected.selected_ = true;
	    actuell_ = newselected;
	    dnd_object_.addObject(newselected);
	}

	if (update_doublebuffer == 1) {
	    synchronized(paint_sync_object_) {
		old_actuell.paint(offGraphics_);
		newselected.paint(offGraphics_);
	    }
	}

	return update_doublebuffer;
    }


    public
    int moveOneDown()
    {
	int update_doublebuffer = 1;

	StructObject old_actuell = actuell_;
	int height = size().height;


	StructObject newselected;
	try {
	    newselected = (StructObject) y_tree_.next(actuell_.y_).value_;
	} catch (NullPointerException e) {
	    // At the end of the tree, the result is 0 when the current row lies more than two Y_GAP
	    // above the bottom edge's limit, so the caller scrolls to show the end gap; otherwise it
	    // is -1. For example, with offsety_ 0 and height 200, a row at 170 exceeds 160 and gives
	    // 0.
	    if (actuell_.y_ > offsety_ + height - Y_GAP - Y_GAP) {
		return 0;
	    }
	    else {
		return -1;
	    }
	}
	  catch (ClassCastException e) { return -1; }

	// A row that does not fully fit above the bottom edge is left for the caller's scroll and
	// repaint.
	if (newselected.y_ > offsety_ + height - Y_GAP) {
	    update_doublebuffer = 0;
	}



	if (selectType_ == PLAIN || selectType_ == CTRL) {
	    actuell_.selected_ = false; // delete whatever selection
	    dnd_object_.removeObject(actuell_);
	    if (selectType_ == PLAIN) {
		int count = dnd_object_.getAllObjects().count();
		if (count > 0) dnd_object_.clear();
	    }
	    newselected.selected_ = true;
	    actuell_ = newselected;
	    dnd_object_.addObject(actuell_);
	}
	else if (selectType_ == SHIFT) {
	    if (newselected.selected_) {
		dnd_object_.removeObject(actuell_);
		actuell_.selected_ = false;
	    }
	    newselected.selected_ = true;
	    actuell_ = newselected;
	    dnd_object_.addObject(newselected);
	}

	if (update_doublebuffer == 1) { // do paint of new and old position
	    synchronized(paint_sync_object_) {
		old_actuell.paint(offGraphics_);
		newselected.paint(offGraphics_);
	    }

	}

	return update_doublebuffer;

    }


    public
    void scrollLineUp()
    {
	// Scrolls one line up, not above content y 0, and repaints.
	int y = offsety_ - Y_GAP;
	if (y < 0) {
	    y = 0;
	}

	scrollDoubleBuffer(offsetx_, y);

	treeviewpanel_.updateScrollbars();
	paint_requested_ = true;
    }

    public
    void scrollLineDown()
    {
	// Scrolls only when a row follows the last completely visible one, so scrolling stops once the
	// end of the tree is fully shown.
	if (y_tree_.next(lastCompleteVisible().y_) != null) {
	    scrollDoubleBuffer(offsetx_, offsety_ + Y_GAP);
	    treeviewpanel_.updateScrollbars();
	    paint_requested_ = true;
	}
    }


    public
    void showDocument(StructObject object)
    {
	// Starts from the URL of the row's description. For doctype 7 a suffix is appended to the file
	// part, and if that URL is rejected the plain one is kept.
	DUrl show_url = object.description_.dUrl();

	if (object.doctype_ == 7) { // image
	    try {
		show_url = new DUrl(show_url,show_url.file_ + ";internal&action=image.action");
	    }
	    catch (MalformedURLException mue) {
	    }
	}

	DMsgShowDocument showdoc = new DMsgShowDocument(show_url);


	// remote ftp, telnet or http object
	if (object.doctype_ == 16 ||
	    object.doctype_ == 17 ||
	    object.doctype_ == 18) {
	    DUrl remote_url;
	    DDescription d = (DDescription) object.description_;
	    try {
		String protocol = (String) d.attr("Protocol");

		String port_str = (String) d.attr("Port");
		int port = -1;

		if (protocol.equalsIgnoreCase("ftp")) {
		    port = 21;
		}
		else if (protocol.equalsIgnoreCase("telnet")) {
		    port = 23;
		}
		else if (protocol.equalsIgnoreCase("http")) {
		    port = 80;
		}
		else { // don't know
		    port = -1;
		}
		if (port_str != null) {
		    port = Integer.parseInt(port_str);
		}


		String path_str = new String();
		if (d.attr("Path") != null) {
		    path_str = (String) d.attr("Path");
		}

		remote_url =  new DUrl(protocol,
				       (String) d.attr("Host"),
				       port,
				       path_str);
	    }
	    catch (MalformedURLException murle) {
		// A malformed remote URL falls back to the document's own URL.
		remote_url = show_url;
	    }
	    showdoc = new DMsgShowDocument(remote_url);
	}


	if (object.doctype_ == 9) {
	    showdoc.setFlags(1);
	}
	if (DDebug.DEBUG_ON) {
	    DDebug.msg("show document: "+show_url,
		1152921504606846976L,
		274877906944L);
	}
	spom_.send(showdoc, 0, 0, null);
    }

    public
    void openCollection(StructObject obj)
    {
	if (DDebug.DEBUG_ON) {
	    DDebug.msg("open collection",
		       1152921504606846976L,
		       274877906944L);
	}


	// The row is marked open at once and repainted with the open icon. Its children arrive later,
	// in the reply to the get-children message. open_message_id_ records the request, and
	// open_requested_ lets openAndPaintInDoubleBuffer drop the reply if the collection was closed
	// in between.
	obj.open_requested_ = true; // may happen faster than the msg returns
	obj.opened_ = true;

	obj.image_ = treeviewpanel_.open_coll_icon_;

	paint_requested_ = true;

	setMousePointerToWait(1000);


	DMsgGetChildren msg = new DMsgGetChildren(obj.description_);
	msg.object_ = obj;
	obj.open_message_id_ = msg.id();
	spom_.send(msg, 0, 0, null);
    }


    public
    void closeCollection(StructObject collection)
    {
	// Descendants are the rows that follow the collection with a larger x_, meaning deeper
	// indentation. Each is removed from both indexes and its Y_GAP added up, then every later row
	// moves up by that sum. For example, three descendants free 60 pixels, so a row at y 200 moves
	// to 140.
	int space_for_kids_recursively = 0;
	try {
	    synchronized (y_tree_) {
		// Clearing open_requested_ and the message id first makes a pending children reply be
		// ignored.
		collection.open_requested_ = false;
		collection.open_message_id_ = 0;
		collection.opened_ = false;


		collection.image_ = collection.closed_image_;
		paint_requested_ = true;


		collection.number_of_kids_ = 0;
		collection.last_child_ = null;

		StructObject help = (StructObject) y_tree_.next(collection.y_).value_;
		while (help != null && help.x_ > collection.x_) {
		    y_tree_.remove(help.y_);
		    removeFromDescrAVLTree(help);
		    space_for_kids_recursively += Y_GAP;
		    help = (StructObject) y_tree_.next(help.y_).value_;
		}


		while (help != null) {
		    help.updateDisplay(help.x_, help.y_ - space_for_kids_recursively);
		    help = (StructObject) y_tree_.next(help.y_).value_;
		}


	    }
	} catch (NullPointerException ne) {
	  if (DDebug.DEBUG_ON) {
		DDebug.msg("NullPointerException in close",
			   1152921504606846976L,
			   274877906944L);
	    }
	}

	// keep the whole rest of the tree on screen (not half of it)
	synchronized (paint_sync_object_) {
	    // If the end of the tree now lies inside the view, offsety_ shrinks so the tree fills the
	    // canvas again. The buffer translation changes by the same amount to keep content
	    // coordinates valid. For example, with height 400 and the last row at screen y 200,
	    // offsety_ drops by 400-200-40=160, but not below 0.
	    StructObject last = (StructObject) y_tree_.last().value_;
	    int last_position = last.y_ - offsety_;
	    if (last_position < size().height) {
		if (DDebug.DEBUG_ON) {
		    DDebug.msg("move everything down after close",
			       1152921504606846976L,
			       274877906944L);
		}
		int tmp = offsety_;
		offsety_ -= (size().height - last_position - Y_GAP - Y_GAP);
		if (offsety_ < 0) {
		    offsety_ = 0;
		}
		offGraphics_.translate(0, tmp-offsety_);
	    }
	}


	treeviewpanel_.updateScrollbars();  // after insertion, not instead
	// Closing redraws immediately instead of waiting for the timer.
	reallyPaint(getGraphics());
    }


    void insertObject(DDescription parent_descr,
		      DDescription src_descr)
    {

	// A new child appears under every open displayed copy of the parent; these copies are found
	// through descr_tree_ by the parent's goid.
	long parent_goid = DocumentObject.getGoid((String)parent_descr.attr("GOid"));

	if (DDebug.DEBUG_ON) {
	    DDebug.msg("parent goid of inserted objects: "+parent_goid,
		       1152921504606846976L,
		       274877906944L);
	}


	if (DDebug.DEBUG_ON) {
	    DDebug.msg("descr_tree_.count()"+descr_tree_.count(),
		       1152921504606846976L,
		       274877906944L);
	}

	DObjectBuffer all_parent_ref_copies = descr_tree_.get(parent_goid);
	if (DDebug.DEBUG_ON) {
	    DDebug.msg("all_parent_ref_copies count: "+all_parent_ref_copies.count(),
		       1152921504606846976L,
		       274877906944L);
	}

	Object[] objects = all_parent_ref_copies.getAllData();
	int count_all_parent_ref_copies = all_parent_ref_copies.count();
	StructObject obj = null;
	StructObject parent = null;
	StructObject help = null;


	for (int i=0; i < count_all_parent_ref_copies; i++) {

	    parent = (StructObject) objects[i];

	    if (parent.opened_) {
		// The child is placed directly below its parent as the first child. Every row from the end
		// of the tree up to the parent moves down one Y_GAP; for example, with the parent at 40
		// the child goes to 60 and the old row at 60 moves to 80.
		obj = new StructObject(parent, src_descr, this);

		// used when in StructObject.paint more than one parent
		// is involved in drawing down the tree
		if (parent.last_child_ == null) {
		    parent.last_child_ = obj;
		}

		if (DDebug.DEBUG_ON) {
		    DDebug.msg("inserting: "+obj.label_+" into: "+parent.label_,
			       1152921504606846976L,
			       274877906944L);
		}

		obj.y_ = parent.y_ + Y_GAP;
		help = (StructObject) y_tree_.last().value_;

		while (help != parent) {
		    int y = help.y_;
		    help.updateDisplay(help.x_, help.y_ + Y_GAP);
		    help = (StructObject) y_tree_.previous(y).value_;
		}


		// A duplicate y key leaves the new row out of y_tree_.
		try {
		    y_tree_.put(obj.y_, obj);
		} catch (dino.datastruct.dict.DDictDuplicateKeyException cddke) {}
	    }

	} // end of loop over all_parent_ref_copies

    }


    void removeObject(StructObject obj)
    {
	// Removes each displayed copy of obj's object whose parent has the same goid as obj's parent,
	// so the removal shows wherever that parent collection is displayed.
	DDescription src_descr = obj.description_;
	StructObject parent = obj.parent_;

	DObjectBuffer all_src_ref_copies = descr_tree_.get(obj.goid_);

	StructObject src_ref_copy = null;


	if (DDebug.DEBUG_ON) {
	    DDebug.msg("remove Object: "+obj.label_+" with parent: "+obj.parent_.goid_,
		       1152921504606846976L,
		       274877906944L);
	}

	int debug_counter = 1;
	int count_all_src_ref_copies = all_src_ref_copies.count();
	Object[] src_objects = all_src_ref_copies.getAllData();




	for (int i=0; i < count_all_src_ref_copies; i++) {
	    if (DDebug.DEBUG_ON) {
		DDebug.msg("loop: "+debug_counter++,
			   1152921504606846976L,
			   274877906944L);
	    }

	    src_ref_copy = (StructObject) src_objects[i];


	    if (DDebug.DEBUG_ON) {
		DDebug.msg("src_ref_copy: "+src_ref_copy.label_,
			   1152921504606846976L,
			   274877906944L);
	    }

	    if (DDebug.DEBUG_ON) {
		DDebug.msg("parent of src_ref_copy: "+src_ref_copy.parent_.goid_,
			   1152921504606846976L,
			   274877906944L);
	    }

	    if (src_ref_copy.parent_.goid_ == parent.goid_) {
		removeSingleObject(src_ref_copy);
	    }

	} // end of loop over all_src_ref_copies

    }




    private
    void removeSingleObject(StructObject obj)
    {
	if (DDebug.DEBUG_ON) {
	    DDebug.msg("remove single object: ",
		       1152921504606846976L,
		       274877906944L);
	}

	// Closing first removes the descendants, so only this one row is left to take out.
	if (obj == null) return;

	if (obj.opened_) {
	    closeCollection(obj);
	}

	obj.parent_.number_of_kids_--;


	if (obj.parent_.number_of_kids_ == 0) {
	    obj.parent_.last_child_ = null;
	}

	else if (obj.parent_.last_child_ == obj) {
	    StructObject newlastchild = (StructObject) y_tree_.previous(obj.y_).value_;
	    while (newlastchild.x_ > obj.x_) {
		newlastchild = (StructObject) y_tree_.previous(newlastchild.y_).value_;
	    }
	    obj.parent_.last_child_ = newlastchild;
	}

	// After the removal every following row moves up one Y_GAP; the catch ends the walk at the end
	// of the tree.
	try {
	    removeFromDescrAVLTree(obj);
	    y_tree_.remove(obj.y_);

	    dnd_object_.removeObject(obj);

	    StructObject nextInTree = (StructObject) y_tree_.next(obj.y_).value_;
	    while (nextInTree != null) {
		nextInTree.updateDisplay(nextInTree.x_,
					 nextInTree.y_ - Y_GAP);
		nextInTree = (StructObject) y_tree_.next(nextInTree.y_).value_;
	    }
	}
	catch (NullPointerException npe) {}

	// If the current row was removed, the row now at the same screen position becomes current.
	if (obj == actuell_) {
	    actuell_ = pickStructObject(actuell_.y_ - offsety_);
	}
    } // end of removeSingleObject



    void sendMoveMessage(StructObject sourceobj_, StructObject destobj_)
    {
	if (DDebug.DEBUG_ON) {
	    DDebug.msg("send move message: "+sourceobj_.label_+" to "+destobj_.label_,
		       1152921504606846976L,
		       274877906944L);
	}

	// The root is refused with a warning, and temp_ is cleared so a mark set by cut or drop
	// disappears.
	if (sourceobj_ == root_) {
	    treeview_.warning_frame_.addLine("Moving the root collection is not possible: "
 					     + sourceobj_.label_);
	    sourceobj_.temp_ = false;
	    paint_requested_ = true;
	    return;
	}


	destobj_.kids_changed_ = true;
	if (sourceobj_.parent_ != null) {
	    sourceobj_.parent_.kids_changed_ = true;
	}



	DMsgMove movemsg = new DMsgMove(sourceobj_.description_,
					sourceobj_.parent_.description_,
					destobj_.description_);
	// object_ carries the source row with the request; kids_changed_ was set on both collections
	// before the request is sent.
	movemsg.object_ = sourceobj_;

	spom_.send(movemsg, 0, 0, null);
    }

    void sendRefCopyMessage(StructObject sourceobj_, StructObject destobj_)
    {
	if (DDebug.DEBUG_ON) {
	    DDebug.msg("send refcopy message "+sourceobj_.label_+" to "+destobj_.label_,
		       1152921504606846976L,
		       274877906944L);
	}

	// The root is refused with a warning. The copy names the source collection, so nothing is sent
	// for a row without a parent, although the destination is still flagged kids_changed_.
	if (sourceobj_ == root_) {
	    treeview_.warning_frame_.addLine("Copying the root collection is not possible: "
 					     + sourceobj_.label_);
	    return;
	}

	destobj_.kids_changed_ = true;
	if (sourceobj_.parent_ != null) {
	    sourceobj_.parent_.kids_changed_ = true;

	    DMsgRefCopy copymsg = new DMsgRefCopy(sourceobj_.description_,
						  sourceobj_.parent_.description_,
						  destobj_.description_);
	    copymsg.object_ = sourceobj_;
	    spom_.send(copymsg, 0, 0, null);
	}
    }

    void sendRefDeleteMessage()
    {
	// The selection is copied into an array, so the dialog keeps its own list of rows even if the
	// selection changes while it is open. With ask_before_delete_ set, the QuestionFrame receives
	// this canvas and that array; otherwise the unlink requests go out at once. An empty selection
	// does nothing.
	DObjectBuffer all_objects =
	    dnd_object_.getAllObjects();

	Object[] objects = all_objects.getAllData();
	int count = all_objects.count();

	StructObject object_array[] = new StructObject[count];
	for (int i=0; i < count; i++) {
	    object_array[i] = (StructObject) objects[i];
	}

	if (count == 0) return;

	if (treeview_.ask_before_delete_) { // ask first
	    String header;
	    if (count > 1) {
		header = "Do you really want to delete the following objects?";
	    }
	    else {// 1 == count
		header = "Do you really want to delete the following object?";
	    }
	    QuestionFrame q = new QuestionFrame(header,
						this,
						object_array,
						treeview_.header_background_,
						treeview_.content_background_);
	    q.show();
	}
	else {
	    reallySendRefDeleteMessage(object_array);
	}
    } // end of sendRefDeleteMessage



    void reallySendRefDeleteMessage(StructObject sourceobjects[])
    {
	StructObject sourceobj_;

	// Each row except root_ gets one unlink request naming the row and its parent collection.
	// temp_ is set on it, and a repaint is requested.
	int count = sourceobjects.length;
	for (int i=0; i < count; i++) {

	    StructObject item = sourceobjects[i];

	    sourceobj_ = item;

	    if (sourceobj_ == root_) {
		treeview_.warning_frame_.addLine("Deleting the root collection is not possible: "
						 + sourceobj_.label_);
	    }
	    else {
		if (DDebug.DEBUG_ON) {
		    DDebug.msg("element to be deleted:"+i,
			       1152921504606846976L,
			       274877906944L);
		}

		if (sourceobj_.parent_ != null) {
		    sourceobj_.parent_.kids_changed_ = true;
		}
		DMsgUnlink ref_deletemsg =
		    new DMsgUnlink(sourceobj_.description_,
				   sourceobj_.parent_.description_);
		sourceobj_.temp_ = true;
		ref_deletemsg.object_ = sourceobj_;
		spom_.send(ref_deletemsg, 0, 0, null);
		paint_requested_ = true;
	    }
	}
    } // end of reallySendRefDeleteMessage


    public
    void dragOver(int x, int y)
    {
	// Runs from alarm with the last drag position. The row under the pointer becomes the
	// highlighted target, and a pointer within 10 pixels of the top or bottom edge scrolls one
	// line. The drag image is redrawn only when the pointer moved: copying the buffer out erases
	// the old image, then showAt draws the new one on the screen graphics.
	Graphics gc = getGraphics();

	setCurrentTarget(y);

	if (y < 10) { // scroll up, autoscroll;
	    scrollLineUp();
	}
	else if (y > (bounds().height-10)) {
	    scrollLineDown();
	}

	if (drag_over_lastx_ != x || drag_over_lasty_ != y) {
	    if (dnd_object_.modifier_changed_) {
		dnd_object_.correctTempObjects();
	    }

	    reallyUpdate();	drag_over_lastx_ = x;
	    drag_over_lasty_ = y;

	    dnd_object_.showAt(x,y,gc);
	}
    }



    boolean setCurrentTarget(int y)
    {
	// Moves the highlight and actuell_ to the row at screen y and returns true. It returns false
	// when no row is there or the row is already current. target_ is remembered so Escape can
	// unhighlight it.
	StructObject currentObject = null;

	currentObject = (StructObject) pickStructObject(y);

	if ((currentObject != null) && (actuell_ != currentObject)) {
	    currentObject.selected_ = true;
	    actuell_.selected_ = false;

	    synchronized(paint_sync_object_) {
		actuell_.paint(offGraphics_);
		currentObject.paint(offGraphics_);
	    }

	    actuell_ = currentObject;

	    dnd_object_.target_ = actuell_; // for later check when dnd stopped (escape)

	    return true;
	}
	else {
	    return false;
	}
    }



    public
    void drop(int x, int y)
    {
	StructObject dropObject = pickStructObject(x,y);

	DObjectBuffer movecopyVect = dnd_object_.getAllObjects();

	Object[] objects = movecopyVect.getAllData();
	int count = movecopyVect.count();

	if (dnd_object_.modifier_changed_) { // e.g. modifier could have changed in between
	    dnd_object_.correctTempObjects();
	}

	reallyUpdate();


	// A drop on nothing, on a non-collection, or on one of the dragged rows cancels the operation.
	// The temp_ marks are cleared, and the selection becomes the row under the pointer, which may
	// be none.
	if ((dropObject == null) ||
	    (dropObject.type_ != 0) ||
	    (dnd_object_.contains(dropObject))) {

	    // no collection to drop on: unmark the dragged objects
	    try {
		for (int i=0; i < count; i++) {
		    StructObject source_obj = (StructObject) objects[i];
		    source_obj.temp_ = false;
		}
	    }
	    catch (ClassCastException cce) {}

	    dnd_object_.clear();
	    StructObject missed_target = pickStructObject(y);

	    dnd_object_.addObject(missed_target);


	    paint_requested_ = true;

	    if (DDebug.DEBUG_ON) {
		DDebug.msg("either no target, no collection at drop",
			   1152921504606846976L,
			   274877906944L);
	    }

	}
	else {
	    // Each dragged row leaves the selection and is sent as a move when the modifier is PLAIN,
	    // getting temp_ set, or as a reference copy when it equals SHIFT's value 1. Afterwards the
	    // target collection is the only selected row.
	    try {
		int modifier = dnd_object_.getModifier();

		for (int i=0; i < count; i++) {

		    StructObject movecopy = (StructObject) objects[i];
		    dnd_object_.removeObject(movecopy);


		    if (movecopy == dropObject) {  // if target belongs to member of movecopyVect
			return;
		    }

		    if (modifier == PLAIN) {
			movecopy.temp_ = true;
			sendMoveMessage(movecopy, dropObject);
		    }
		    else if (modifier == 1) {
			sendRefCopyMessage(movecopy, dropObject);
		    }

		}
	    }
	    catch (ClassCastException cce2) {}

	    dnd_object_.addObject(dropObject);

	    paint_requested_ = true;

	    if (DDebug.DEBUG_ON) {
		DDebug.msg("found target at drop",
			   1152921504606846976L,
			   274877906944L);
	    }
	}
    }


    public
    void clear()
    {
	// Dropping the buffer makes checkOffGraphics create a fresh one at offsets 0,0, which the
	// reallyUpdate call triggers at once.
	offGraphics_ = null;

	offsety_ = 0;
	offsetx_ = 0;

	reallyUpdate();
    }



    private
    void checkOffGraphics()
    {
	// Creates the buffer when it is missing and recreates it when the canvas size changed. The
	// buffer graphics is translated by minus the offsets, so rows are drawn at their content
	// coordinates and the point (offsetx_, offsety_) lands at the buffer's top left. Each new
	// buffer also resets the scrollbar line and page steps and the font, and requests a full
	// repaint.
	Dimension d = size();
	if (offGraphics_ == null) {
	    offDimension_ = d;
	    try {
		offImage_ = createImage(d.width, d.height);
		if (offImage_ != null) {
		    offGraphics_ = offImage_.getGraphics();
		    offGraphics_.translate(-offsetx_, -offsety_);
		    offGraphics_.setColor(BACKGROUND);


		    offGraphics_.fillRect(offsetx_, offsety_, d.width, d.height);

		    oldwidth_ = d.width;
		    oldheight_ = d.height;

		    treeviewpanel_.hbar_.setLineIncrement(X_GAP);
		    treeviewpanel_.vbar_.setLineIncrement(Y_GAP);

		    treeviewpanel_.hbar_.setPageIncrement(oldwidth_);
		    treeviewpanel_.vbar_.setPageIncrement(oldheight_ - Y_GAP);

		    treeviewpanel_.updateScrollbars();

		    setFont();
		    paint_requested_ = true;

		}
	    }
	    catch (IllegalArgumentException iae) {}
	    return;
	}

	if (d.width != offDimension_.width || d.height != offDimension_.height) {
	    Dimension old_size = offDimension_;
	    // When the canvas grows, the offsets shrink by the growth, not below 0, so the extra space
	    // shows content above or to the left. For example, height 300 to 400 with offsety_ 150
	    // gives 50.
	    if (d.height > old_size.height) {
		int diff = (d.height - old_size.height);
		offsety_ -= diff;
		if (offsety_ < 0) offsety_ = 0;
	    }
	    if (d.width > old_size.width) {
		int diff = (d.width - old_size.width);
		offsetx_ -= diff;
		if (offsetx_ < 0) offsetx_ = 0;
	    }

	    offDimension_ = d;
	    try {
		offImage_ = createImage(d.width, d.height);

		if (offImage_ != null) {
		    offGraphics_ = offImage_.getGraphics();
		    offGraphics_.translate(-offsetx_, -offsety_);
		    offGraphics_.setColor(BACKGROUND);
		    offGraphics_.fillRect(offsetx_, offsety_, d.width, d.height);

		    oldwidth_ = d.width;
		    oldheight_ = d.height;

		    treeviewpanel_.hbar_.setLineIncrement(X_GAP);
		    treeviewpanel_.vbar_.setLineIncrement(Y_GAP);

		    treeviewpanel_.hbar_.setPageIncrement(oldwidth_);
		    treeviewpanel_.vbar_.setPageIncrement(oldheight_ - Y_GAP);

		    treeviewpanel_.updateScrollbars();

		    setFont();

		    paint_requested_ = true;

		}
	    }
	    catch (IllegalArgumentException iae) {}
	}
    } // end of checkOffGraphics


    public void update(Graphics gc)
    {
	if (DDebug.DEBUG_ON) {
	    DDebug.msg("update",
		       1152921504606846976L,
		       274877906944L);
	}
	// Replaces AWT's default clear-then-paint; the timer redraws from the buffer instead.
	paint_requested_ = true;
    }




    public
    void paint(Graphics gc)
    {
	if (DDebug.DEBUG_ON) {
	    DDebug.msg("paint",
		       1152921504606846976L,
		       274877906944L);
	 }


	// The first paint after a root exists shows the start text, sizes the buffer and paints at
	// once. Later paints only set a flag for the timer: a full repaint if the language changed,
	// otherwise a copy of the buffer. Before a root exists nothing is drawn.
	if (!on_screen_) {
	    if (DDebug.DEBUG_ON) {
		DDebug.msg("first paint",
			   1152921504606846976L,
			   274877906944L);
	    }

	    if (root_ != null && !on_screen_) {

		on_screen_ = true;

		initGraphics(gc);
		treeviewpanel_.updateScrollbars();
		reallyPaint(gc);


	    }
	}

	else {
	    if (DDebug.DEBUG_ON) {
		DDebug.msg("update requested after paint",
		    1152921504606846976L,
		       274877906944L);
	    }

	    if (checkLanguageSetting()) {
		paint_requested_ = true;
	    }
	    else {
		update_requested_ = true;
	    }
	}
    }


    public
    void reallyPaint(Graphics gc)
    {
	if (root_ == null) return; // window is completly ready to paint,
	                           // the collection not


	if (painting_) {
	    // A paint already under way defers this one to a later timer tick.
	    paint_requested_ = true;
	    return;
	}


	checkOffGraphics();
	checkLanguageSetting();


	synchronized(paint_sync_object_) {
		painting_ = true;
		paintAllInDoubleBuffer();
		painting_ = false;
	}
	reallyUpdate();
   }




    /**
     * Draws the off screen image onto the Canvas;
     * offGraphics_ must have been set before
     * (e.g. used by initializing the tree).
     * Used also for icons only.
     */
    public
    void reallyUpdate()
    {
	// checkOffGraphics runs first so a resized canvas gets a matching buffer. While painting_ is
	// set, the half-drawn buffer is not copied.
	Graphics gc = getGraphics();
	checkOffGraphics();
	if (painting_) return;
	try {
	    gc.drawImage(offImage_, 0, 0, this);
	} catch (NullPointerException npe) {} // gc == null after canvas.removeNotify()
    }


    private
    void initGraphics(Graphics gc)
    {
	// START_TEXT goes straight onto the screen graphics. The root's text width is measured with
	// the off-screen graphics, which carries the reduced font.
	checkOffGraphics();

	gc.drawString(START_TEXT, 10, 20);

	if (root_ != null) {
	    root_.setTextWidth(offGraphics_);
	}
    }





/* -----------------------------------------------------------------

                     DALARMABLE

   ----------------------------------------------------------------- */

    public
    void alarm(DAlarm timer)
    {
	try {
	    // Each tick runs, in order: pending drag feedback; a scroll to the scrollbars' current
	    // values followed by an immediate full repaint; a requested full repaint on every
	    // PAINT_DIVIDER-th tick; a plain copy to screen; and a scrollbar update on every
	    // SCROLLBAR_DIVIDER-th tick. A full repaint also clears update_requested_, since
	    // reallyPaint ends with a copy.
	    if (timer == paint_timer_) {
		paint_alarm_count_++;
		if (drag_over_requested_) {
		    drag_over_requested_ = false;
		    dragOver(drag_x_, drag_y_);
		}
		if (scroll_requested_) {
		    scroll_requested_ = false;
		    scrollDoubleBuffer(treeviewpanel_.hbar_.getValue(),
				       treeviewpanel_.vbar_.getValue());
		    update_requested_ = false;
		    paint_requested_ = false; // because passing the paint block resets it
		    reallyPaint(getGraphics());
		}

		if (paint_requested_ && paint_alarm_count_ % PAINT_DIVIDER == 0) {
		    update_requested_ = false;
		    paint_requested_ = false; // because passing the paint block resets it
		    reallyPaint(getGraphics());
		}
		if (update_requested_) {
		    update_requested_ = false;
		    reallyUpdate();
		}

		if (update_scrollbars_requested_ && paint_alarm_count_ % SCROLLBAR_DIVIDER == 0) {
		    update_scrollbars_requested_ = false;
		    treeviewpanel_.updateScrollbars();
		}

	    }
	    // The one-shot mouse timer restores the default pointer.
	    if (timer == mouse_timer_) {
		setDefaultMousePointer();
	    }
	}
	catch (Exception e) {
	    if (DDebug.DEBUG_ON) {
		DDebug.msg("Exception in alarm (would stop timer thread: ",
			   1152921504606846976L,
			   274877906944L);
	    }
	}
    }


    public
    boolean imageUpdate(Image img,
			int flags,
			int x, int y, int w, int h)
    {
	// ImageObserver callback. Once a whole frame or image has arrived, a full repaint is
	// requested; returning false after ALLBITS or ABORT stops further notifications for that
	// image.
	boolean done = (flags & (FRAMEBITS | ALLBITS)) != 0;
	if (done) {
	    getGraphics();
	    paint_requested_ = true;
	}
	return (flags & (ALLBITS | ABORT)) == 0;
    }


    /*
     * Sets the wait pointer on the enclosing frame.
     *
     * period is the time for setting the mouse pointer to the default value
     */
    public
    void setMousePointerToWait(int period)
    {
	// Climbs the parents to the enclosing Frame. The new mouse_timer_ calls alarm after period ms
	// to restore the pointer. Each call replaces mouse_timer_, so an earlier timer no longer
	// matches and does not reset the pointer.
	Component comp = getParent();
	while (!(comp instanceof Frame) && comp != null) {
	    comp = comp.getParent();
	}
	((Frame)comp).setCursor(Frame.WAIT_CURSOR);
	mouse_timer_ = new DAlarm(period, this, false);
    }


    /**
     * Sets the default pointer on the enclosing frame.
     */
    public
    void setDefaultMousePointer()
    {
	Component comp = getParent();
	while (!(comp instanceof Frame) && comp != null) {
	    comp = comp.getParent();
	}

	((Frame)comp).setCursor(Frame.DEFAULT_CURSOR);
    }

    public
    void paintAllInDoubleBuffer()
    {
	// Clears the visible band of the buffer, then starts at the row before offsety_, or the first
	// row after it when none precedes, so a partly visible top row is drawn too.
	int paint_at_count = 0;

 	Graphics gc = offGraphics_;

 	if (gc == null) return; // after removeNotify
 	Dimension d = size();
 	gc.setColor(BACKGROUND);
 	gc.fillRect(offsetx_, offsety_, d.width, d.height);
	StructObject obj = null;

	synchronized(y_tree_) {
	    try { // obj must be first in doubleBuffer
		obj = (StructObject) y_tree_.previous(offsety_).value_;

	    } catch (NullPointerException npe) {
		try {// doubleBuffer has started at 0
		    obj = (StructObject) y_tree_.next(offsety_).value_;
		} catch (NullPointerException npe1) {
		   //  root has been removed and there is no tree
		   return;
		}
	    }


	    // A collection's vertical connector runs from its row to its last child. Connectors of the
	    // first row's ancestors start above the view, so they are drawn first, clipped to the
	    // visible band.
	    StructObject parent = obj.parent_;

	    // A closed row without a parent is the whole tree.
	    if (parent == null && !obj.opened_) { // only the closed root to paint
		root_.paint(gc);
		return;
	    }

	    int lower_limit = offsety_;
	    int upper_limit = lower_limit + size().height;


	    while (parent != null) {
		if (parent.last_child_ != null) {
		    gc.setColor(Color.lightGray);
		    int startx = parent.x_ + X_GAP + BOX_X_OFFSET + BOX_WIDTH / 2;
		    int starty = parent.y_ + CENTER;
		    int stopy = parent.last_child_.y_ + CENTER;
		    if (starty < lower_limit) starty = lower_limit;
		    if (stopy > upper_limit) stopy = upper_limit;
		    gc.drawLine(startx, starty, startx, stopy);
		}
		parent = parent.parent_;
	    }


	    // Rows are drawn downward until one starts below the visible band or the tree ends; each
	    // row with children draws its own connector before itself.
	    while (obj.y_ <= upper_limit) {

		if (obj.last_child_ != null) {
		    gc.setColor(Color.lightGray);
		    int startx = obj.x_ + X_GAP + BOX_X_OFFSET + BOX_WIDTH / 2;
		    int starty = obj.y_ + CENTER;
		    int stopy = obj.last_child_.y_ + CENTER;
		    if (starty < lower_limit) starty = lower_limit;
		    if (stopy > upper_limit) stopy = upper_limit;
		    gc.drawLine(startx, starty, startx, stopy);
		}
		obj.paint(gc);
		try {
		    obj = (StructObject) y_tree_.next(obj.y_).value_;
		} catch (NullPointerException npe) { // last obj has painted
		    return;
		}

	    } // end of while obj.y_ <= offsety_ + d.height;


	}
    } // end of paintAllInDoubleBuffer



   /**
    * Inserts the kids of an opening collection into the tree,
    * moving the following entries down to make room for them.
    */
    void openAndPaintInDoubleBuffer(StructObject parent, StructObject[] kids)
    {
	// Expects the kids' y_ values to be set already, in order below the parent. Rows after the
	// parent's last child, or after the parent when it has none, move down by kids.length*Y_GAP
	// from the bottom up; for example, 4 kids move them 80 pixels. The kids are then inserted, and
	// the last one becomes last_child_.
	int ret_coord = -1;

	    Dimension sized = size();

	synchronized(y_tree_) {

	    // An empty reply, or a collection closed in the meantime, changes nothing.
	    if (kids.length == 0) return;
	    if (!parent.open_requested_) return;

	    int space_for_kids = kids.length * Y_GAP;

	    StructObject top_of_moving_down = parent.last_child_;
	    if (top_of_moving_down == null) {
		top_of_moving_down = parent;
	    }


	    StructObject help = (StructObject) y_tree_.last().value_;

	    if (help.y_ > top_of_moving_down.y_) {
		while (help != top_of_moving_down) {
		    int y = help.y_;
		    help.updateDisplay(help.x_, help.y_ + space_for_kids);
		    help = (StructObject) y_tree_.previous(y).value_;
		}
	    }


	    int count = 0;
	    int upper_limit = kids.length;

	    StructObject obj = null;

	    while (count < upper_limit) {
		obj = kids[count];
		try {
		    y_tree_.put(obj.y_, obj);
		} catch (dino.datastruct.dict.DDictDuplicateKeyException cddke) {}

 		if (ret_coord < 0) { ret_coord = obj.y_; }
		count++;
	    }


	    parent.last_child_ = obj;

	}
	    // A repaint is requested only when the first kid lands within the view; the scrollbars are
	    // updated in every case because the tree grew.
	    if (ret_coord - offsety_ - Y_GAP < size().height) {
		paint_requested_ = true;
	    }

	    update_scrollbars_requested_ = true; // in any case because parent has opened
    }




    /**
     * Only shifts the buffer translation by the change in offsets and redraws nothing, so callers
     * request a repaint. For example, offsety_ 100 to 120 translates by -20, so content y 120 maps
     * to the buffer top. The lock keeps row paints from seeing the offsets and the translation out
     * of step.
     */
    void scrollDoubleBuffer(int offsetx, int offsety)
    {
 	Graphics gc = offGraphics_;
	synchronized(paint_sync_object_) {
	    int diff_y = offsety - offsety_;
	    int diff_x = offsetx - offsetx_;
	    offsety_ = offsety;
	    offsetx_ = offsetx;
	    gc.translate(-diff_x, -diff_y);
	}
    } // end of scrollDoubleBuffer

}  // end of class TreeCanvas
