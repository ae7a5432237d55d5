/*
 * A single-line text editor glyph that keeps its text and a cursor index, changes both in edit()
 * for each key, and repaints after every change. doPaint draws the text at a horizontal offset
 * chosen so the cursor stays inside the frame, then draws the cursor and a border whose colour
 * depends on context(). Enter passes the text on through endEdit(), which delivers an event to the
 * action receiver.
 */
package dino.gui;

import dino.event.DComponent;
import dino.event.DEvent;
import dino.event.DEventTargetInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class DGuiEditField extends DGuiObject {
    /**
     * Shared default mapper, used by the constructor whenever no mapper is passed in.
     */
    public static DEventMapper standard_event_mapper_ = new DEditFieldEventMapper();
    /**
     * Template event handed to every DEvent that endEdit() builds; one instance is shared by all
     * edit fields.
     */
    static final DEvent EDITFIELD_EVENT = new DEvent(200, null/* dont know target */, new DEventTargetInfo((short)0, 0, 0, null, null), 0, 0, 10/* keycode param */, 0, 0L, 0L, 0, null, null, null);

    public static int frame_width_ = 2; // normal frame width for bordering elements
    public static Font std_font_ = new Font("Helvetica", Font.PLAIN, 16);
    public static Color std_fg_ = Color.white;
    public static Color std_bg_ = Color.black;
    public static Color std_border_ = Color.black;
    public static Color std_active_border_ = Color.red;
    public static Color std_cursor_ = Color.yellow;
    String content_;
    Font font_;
    Color fg_;
    Color bg_;
    Color border_;
    Color active_border_;
    Color cursor_;
    /**
     * Cursor index into content_. edit() keeps it within 0..content_.length(), and doPaint
     * measures the characters before it.
     */
    int cursor_pos_;
    int start_x_; // offset for cases where text length exceeds frame width
    public DGuiEditField(String s, int id, DEventMapper event_mapper, DComponent action_receiver) {
	super(id);
	event_mapper_ = (event_mapper != null) ? event_mapper : standard_event_mapper_;
	action_receiver_ = action_receiver;
	font_ = std_font_;
	content_ = s;
	// s must not be null, since its length is read here. The cursor starts after the last
	// character, and the text starts 2 pixels from the left edge.
	cursor_pos_ = content_.length();
	fg_ = std_fg_;
	bg_ = std_bg_;
	border_ = std_border_;
	active_border_ = std_active_border_;
	cursor_ = std_cursor_;
	start_x_ = 2;
    }

    public void endEdit() {
	// Builds an event addressed to action_receiver_ from the current content_, with
	// EDITFIELD_EVENT as its template, and delivers it. The text itself is left unchanged.
	new DEvent(action_receiver_, 0, 0, content_, 0L, EDITFIELD_EVENT).deliver();
    }

    public String getContent() {
	return new String(content_);
    }
    public boolean acceptsFocus(DComponent handler) {
	return true;		// always accept focus
    }

    public void doPaint(Graphics gc) {
	// DINO TODO: the setFont(font_) calls could be cached
	gc.setFont(font_);
	FontMetrics metrics = gc.getFontMetrics();
	int str_height = metrics.getHeight();
	// Pixel x of the cursor relative to the text start, taken from the width of the prefix before
	// it.
	int cursor_x = metrics.stringWidth(content_.substring(0, cursor_pos_));
	int width = bounds_.width;
	int height = bounds_.height;
	gc.setColor(bg_);
	gc.fillRect(0, 0, width, height);
	// Keeps the cursor between x=2 and x=width-4 by shifting the text start. E.g. width 100,
	// cursor_x 120, start_x_ 2: 122 > 96, so start_x_ becomes -24 and the cursor lands at 96.
	// After Home, cursor_x 0 with -24 < 2 resets start_x_ to 2. The shift persists between paints,
	// so the text only scrolls when the cursor would leave the frame.
	if (cursor_x + start_x_ > width - 4) start_x_ = width - cursor_x - 4;
	if (cursor_x + start_x_ < 2) start_x_ = 2 - cursor_x;
	gc.setColor(fg_);
	// The baseline is placed so the font's line height is centred vertically.
	gc.drawString(content_, start_x_, (height - str_height)/2 + metrics.getAscent());
	gc.setColor(cursor_);
	// The cursor is a vertical bar over the line height with two short slanted strokes at each
	// end.
	gc.drawLine(start_x_+cursor_x, (height - str_height)/2, start_x_+cursor_x, (height + str_height)/2);
	gc.drawLine(start_x_+cursor_x-3, (height - str_height)/2 - 1, start_x_+cursor_x, (height - str_height)/2);
	gc.drawLine(start_x_+cursor_x+2, (height - str_height)/2 - 1, start_x_+cursor_x, (height - str_height)/2);
	gc.drawLine(start_x_+cursor_x-3, (height + str_height)/2 + 1, start_x_+cursor_x, (height + str_height)/2);
	gc.drawLine(start_x_+cursor_x+2, (height + str_height)/2 + 1, start_x_+cursor_x, (height + str_height)/2);
	// Context 3 selects the active border colour, and any other context selects the normal one.
	// Context changes reach this through contextChanged().
	if (context() == 3) gc.setColor(active_border_);
	else gc.setColor(border_);
	gc.drawRect(0, 0, width-1, height-1);
    }

    /**
     * Repaints so the border colour follows the new context.
     */
    protected void contextChanged() {
	paint();
    } // end of contextChanged()

    public void edit(int key, int modifiers) {
	if ((modifiers & 2) != 0) { // CTRL modifier
	    // Control codes are mapped to letters: key 1 becomes 'a', 2 becomes 'b', and so on. CTRL
	    // keys not listed do nothing and insert no character.
	    switch (key + 'a' - 1) {
	    case 'a':
		cursor_pos_ = 0;
		paint();
		break;
	    case 'b':
		if (cursor_pos_ > 0) {
		    cursor_pos_--;
		    paint();
		} break;
	    case 'd':
		if (cursor_pos_ < content_.length()) {
		    // Deletes the character at the cursor, and the cursor stays where it is.
		    content_ = content_.substring(0, cursor_pos_) + content_.substring(cursor_pos_+1, content_.length());
		    paint();
		} break;
	    case 'e':
		cursor_pos_ = content_.length();
		paint();
		break;
	    case 'f':
		if (cursor_pos_ < content_.length()) {
		    cursor_pos_++;
		    paint();
		} break;
	    case 'k':
		if (cursor_pos_ < content_.length()) {
		    // Drops everything from the cursor to the end.
		    content_ = content_.substring(0, cursor_pos_);
		    paint();
		} break;
	    } return;
	}
	switch (key) {
	case 10: // DEKEY_ENTER
	    endEdit();
	    break;
	case 8: // DEKEY_BACKSPACE
	    if (cursor_pos_ > 0) {
		// Removes the character before the cursor, then steps the cursor back onto the join.
		content_ = content_.substring(0, cursor_pos_-1) + content_.substring(cursor_pos_, content_.length());
		cursor_pos_--;
		paint();
	    } break;
	case 127: // DEKEY_DELETE
	    if (cursor_pos_ < content_.length()) {
		content_ = content_.substring(0, cursor_pos_) + content_.substring(cursor_pos_ + 1, content_.length());
		paint();
	    } break;
	case 1000: // DEKEY_HOME
	    cursor_pos_ = 0;
	    paint();
	    break;
	case 1001: // DEKEY_END
	    cursor_pos_ = content_.length();
	    paint();
	    break;
	case 1006: // DEKEY_LEFT
	    if (cursor_pos_ > 0) {
		cursor_pos_--;
		paint();
	    } break;
	case 1007: // DEKEY_RIGHT
	    if (cursor_pos_ < content_.length()) {
		cursor_pos_++;
		paint();
	    } break;
	default:
	    // Any other key is inserted as a character at the cursor. E.g. content "ac", cursor 1, key
	    // 'b' gives "abc" with cursor 2.
	    if (cursor_pos_ < content_.length()) content_ = content_.substring(0, cursor_pos_) + new Character((char)key).toString() + content_.substring(cursor_pos_, content_.length());
	    else content_ += new Character((char)key).toString();
	    cursor_pos_++;
	    paint();
	    break;
	}
    } // end of void edit(int, int)
} // end of class DGuiEditField
