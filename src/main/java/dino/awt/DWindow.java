package dino.awt;

import dino.event.DComponent;
import dino.event.DEvent;
import dino.glyph.DGlyph;
import dino.glyph.DGlyphContainer;
import dino.glyph.DGlyphContainerHandler;
import dino.util.DProperties;
import dino.util.timer.DAlarm;
import dino.util.timer.DAlarmable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

/**
 *
 * @see DGlyphContainer
 * @see DAlarmable
 * @see DComponent
 * @see DEvent
 */



public class DWindow
    extends Window
    implements DAlarmable, DGlyphContainer {

    /**
     * DWindow constructor.
     * <p>
     * @param parent   The parent of this window.
     * @param collect_paint_request_period Specifies the period in milliseconds
     *               after which the paint() method is called instead of repaint().
     *               If this value is less than or equal to 0
     *               paint() is called each time repaint() is called.
     * @param properties The properties for this window.
     */
    public DWindow(Frame parent, long collect_paint_request_period, DProperties properties) {
        super(parent);
        glyph_container_handler_.requestRepaintOnChange(false);

        if (collect_paint_request_period > 0) {
            // The alarm repeats every collect_paint_request_period ms and calls alarm(), which
            // replays paint requests collected since the last tick. With a period of 0 or less no
            // alarm exists and every paint draws at once.
            collect_paint_requests_ = new DAlarm(collect_paint_request_period, this, true);
        }
        doublebuffering_ = true;
        properties_ = properties;
    }

    DGlyphContainerHandler glyph_container_handler_ = new DGlyphContainerHandler(this);
    Image backbuffer_;
    DAlarm collect_paint_requests_;
    int paints_requested_;
    boolean collect_paint_override_;
    boolean paint_called_internally_;
    boolean doublebuffering_;
    Rectangle repaint_area_;
    protected DProperties properties_;

    /**
     * DWindow constructor.
     * <p>
     * @param parent   The parent of this window.
     * @param collect_paint_requests Specifies the period in milliseconds
     *               after which the paint() method is called instead of repaint().
     *               If this value is less than or equal to 0
     *               paint() is called each time repaint() is called.
     */
    public DWindow(Frame parent, long collect_paint_requests) {
        this(parent, collect_paint_requests, null);
    }

    /**
     * DWindow constructor. By default, a DAlarm is constructed to
     * collect the paint requests.
     * <p>
     * @param parent   The parent of this window.
     */
    public DWindow(Frame parent) {
        this(parent, 50L);
    }

    /**
     * DWindow constructor.
     * <p>
     * This constructor can be used if no parent is present.
     * @param collect_paint_requests Specifies the period in milliseconds
     *               after which the paint() method is called instead of repaint().
     *               If this value is less than or equal to 0
     *               paint() is called each time repaint() is called.
     *  @see DAlarm
     */
    public DWindow(long collect_paint_requests) {
        this((Frame)null, collect_paint_requests);
    }

    /**
     * Returns the properties of this window.
     * If no properties are set, an empty properties object is returned.
     */
     public final DProperties getProperties() {
        // Without properties a new empty object is returned on every call, so changes made to it
        // are not kept.
        return properties_ == null ? new DProperties() : properties_;
    }

    /**
     * Set double buffering on or off.
     */
    public synchronized void doubleBuffering(boolean set) {
        doublebuffering_ = set;
        if (!set) {
            // The buffer is dropped so its memory is freed; paint() recreates it if buffering is
            // switched on again.
            backbuffer_ = null;
        }
    }

    /**
     * This method cannot be overridden, even if overriding the DWindow-method
     * paint(Graphics gc) implies this.
     */
    public final void paint(Graphics gc) {
        // Glyph changes only request repaints once the window has painted at least once; the
        // constructor turns this off so glyph setup before the window is shown does not trigger
        // painting.
        glyph_container_handler_.requestRepaintOnChange(true);
        Graphics back_gc = null;
        synchronized (this) {
            // With collecting active, only the first paint in a burst draws; later calls just bump
            // paints_requested_ and return, and alarm() replays them once. collect_paint_override_
            // is set by alarm() so its own replay is not counted and swallowed again.
            if (collect_paint_requests_ != null && !collect_paint_override_) {
                try {
                    if (paints_requested_ > 0) {
                        paints_requested_++;
                        return;
                    }
                    paints_requested_ = 1;
                } finally {
                    // The finally also runs on the early return, so any paint not issued by
                    // repaintArea() or alarm() widens the pending area to the whole window, even
                    // when the call itself draws nothing.
                    if (!paint_called_internally_) {
                        repaint_area_ = new Rectangle(0, 0, getSize().width, getSize().height);
                    }
                }
            }

            if (doublebuffering_) {
                // The back buffer is rebuilt whenever the window size no longer matches it, so a
                // resize never draws into a stale, smaller image.
                if (backbuffer_ == null || backbuffer_.getWidth(null) != getSize().width
                    || backbuffer_.getHeight(null) != getSize().height) {
                    try {
                        // createImage rejects a zero or negative size, for example before the
                        // window is laid out; the paint is then skipped rather than failing.
                        backbuffer_ = createImage(getSize().width, getSize().height); //throws an
                                                                           //IllegalArgumentException
                    }
                    catch (IllegalArgumentException e) {
                        return;
                    }
                }
            // createImage can also return null when the window has no peer yet; nothing is painted
            // in that case.
            if (backbuffer_ == null)
                return;

                // The back buffer graphics is taken under the lock so doubleBuffering(false)
                // cannot clear backbuffer_ between the checks and this call.
                back_gc = backbuffer_.getGraphics();
            }
        }

        if (doublebuffering_) {
            reallyPaint(back_gc);
            Rectangle clip = null;
            try {
                // getClipBounds is tried first, and getClipRect is the fallback on runtimes that
                // lack it. The back buffer clip, set by reallyPaint, limits the copy so only the
                // repainted area is blitted onto the screen.
                clip = back_gc.getClipBounds();
            }
            catch (NoSuchMethodError e) {
                clip = back_gc.getClipRect();
            }
            if (clip != null)
                gc.clipRect(clip.x, clip.y, clip.width, clip.height);
            gc.drawImage(backbuffer_, 0, 0, null);
        }
        else {
            reallyPaint(gc);
        }
    }

    final void reallyPaint(Graphics gc) {
        Rectangle painting_area;
        synchronized (this) {
            // The pending area is taken and cleared atomically, so requests merged after this
            // point start a fresh area for the next paint.
            painting_area = repaint_area_;
            repaint_area_ = null;
        }

        // Without a pending area the whole window is repainted, and glyphs get the full-size
        // rectangle as their painting area.
        if (painting_area != null)
            gc.clipRect(painting_area.x, painting_area.y, painting_area.width, painting_area.height);
        else
            painting_area = new Rectangle(0, 0, getSize().width, getSize().height);
        // The subclass drawing runs first and glyphs are painted over it.
        doPaint(gc);
        glyph_container_handler_.paintGlyphs(gc, painting_area);
    }

    //---------------------------------------------------------
    /**
     * This method is used for paintingevents.
     * It is called instead of repaint() (repaint() is
     * preserved for internal needs) and can be overridden in subclasses of the
     * DWindow to implement the <code>paint</code> method functionality.
     * The intervalls between two calls of doPaint can be set in the constructor.
     *
     * @param gc    The graphics context for drawing operations.
     */
    public void doPaint(Graphics gc) {
    }

    /**
     * This is the Alarm-method which calls paint(Graphics gc) if more than one
     * paint requests were collected.
     */
    public final void alarm(DAlarm timer) {
        // paints_requested_ is read here without the lock; a stale value only delays the replay to
        // a later tick. A count of 1 means the single request was already drawn directly, so
        // nothing is replayed.
        if (paints_requested_ > 1) {
            int num_paints_requested;
            synchronized (this) {
                num_paints_requested = paints_requested_;
                collect_paint_override_ = true;
                paint_called_internally_ = true;
            }
            // getGraphics() can return null before the window is shown, and paint() would then
            // fail at the final draw or in reallyPaint().
            paint(getGraphics());
            synchronized (this) {
                // Subtracting the snapshot, rather than zeroing, keeps requests that arrived while
                // painting. Example: snapshot 4, two more arrive during paint, count is 6, and 2
                // remain, so the next tick replays again.
                paints_requested_ -= num_paints_requested;
                collect_paint_override_ = false;
                paint_called_internally_ = false;
            }
        }
    }

    /**
     * This method adds a glyph to the DWindow. Glyphs are automatically
     * painted along with the drawing which is placed in the paint method.
     * @param glyph The Glyph which is appended, never null.
     * @param flags The flags passed on to the container handler.
     */
    public void addGlyph(DGlyph glyph, int flags) {
        glyph_container_handler_.addToContainer(glyph, flags);
    }

    /**
     * This method adds a glyph to the DWindow at the specific X, Y-position.
     * Glyphs are automatically painted along with the drawing which is placed
     * in the paint method.
     * @param glyph The Glyph which is appended, never null.
     * @param x The glyph's x position in 'glyph space'
     * @param y The glyph's y position in 'glyph space'
     * @param width The glyph's x width
     * @param height The glyph's x height
     * @param layer The layer to which the glyph should be added.
     */
    public void addGlyph(DGlyph glyph, int x, int y, int width, int height, int layer, int flags) {
        glyph_container_handler_.addToContainer(glyph, x, y, width, height, layer, flags);
    }

    /**
     * This method removes a glyph from the DWindow.
     * @param g The DGlyph which is removed, never null.
     */
    public void removeGlyph(DGlyph g) {
        glyph_container_handler_.removeFromContainer(g);
    }

    /**
     * This method scrolls all glyphs in this DWindow absolutely to the given offset.
     * @param x The x position in glyph coordinates where the top left glyph corner should be.
     * @param y The y position in glyph coordinates where the top left glyph corner should be.
     */
    public void scrollGlyphsAbsolute(int x, int y) {
        glyph_container_handler_.offset(x, y);
    }

    /**
     * This method scrolls all glyphs in this DWindow relative to the current offset.
     * @param x The x distance by which the glyphs are moved.
     * @param y The y distance by which the glyphs are moved.
     */
    public void scrollGlyphsRelative(int x, int y) {
        Point cur_offset = glyph_container_handler_.offset();
        // The relative scroll adds to the current offset, so repeated calls accumulate.
        glyph_container_handler_.offset(cur_offset.x + x, cur_offset.y + y);
    }

    /**
     * This method scales all glyphs in this DWindow absolutely to the given scale.
     * @param x The x scale factor.
     * @param y The y scale factor.
     */
    public void scaleGlyphsAbsolute(double x, double y) {
        glyph_container_handler_.scale(x, y);
    }

    /**
     * This method scales all glyphs in this DWindow relative to the current scale.
     * @param scale_x The x scale factor.
     * @param scale_y The y scale factor.
     */
    public void scaleGlyphsRelative(double scale_x, double scale_y) {
        double[] act_scale = glyph_container_handler_.scale();
        // Relative scaling multiplies the current factors. Example: a scale of 2.0 followed by a
        // relative 1.5 gives 3.0.
        glyph_container_handler_.scale(act_scale[0]*scale_x, act_scale[1]*scale_y);
    }

    /**
     * Returns the handler managing the glyphs of this window.
     */
    public DGlyphContainerHandler getGlyphContainerHandler() {
        return glyph_container_handler_;
    }

    /**
     * Use this method to bypass the collecting alarm.
     * Invokes the doPaint method in the drawing area specified.
     * @param rect The area which has to be repainted, null means repaint all.
     */
    public void repaintArea(Rectangle rect) {
        // Without a graphics context, for example before the window is shown, the request is
        // dropped and the area is not recorded.
        Graphics gc = getGraphics();
        if (gc == null)
            return;
        if (rect == null) {
            rect = new Rectangle(0, 0, getSize().width, getSize().height);
        }

        synchronized (this) {
            if (repaint_area_ == null) {
                repaint_area_ = new Rectangle(rect.x, rect.y, rect.width, rect.height);
            }
            else {
                // The merged area is the bounding box of both rectangles. Example: (0,0,10,10)
                // merged with (20,20,5,5) gives left 0, top 0, right 25, bottom 25, so the area is
                // (0,0,26,26); the +1 adds one extra pixel in each direction.
                int left = (repaint_area_.x < rect.x ? repaint_area_.x : rect.x);
                int top = (repaint_area_.y < rect.y ? repaint_area_.y : rect.y);
                int right = (repaint_area_.x + repaint_area_.width > rect.x + rect.width
                             ? repaint_area_.x + repaint_area_.width :
                             rect.x + rect.width);
                int bottom = (repaint_area_.y + repaint_area_.height > rect.y + rect.height
                              ? repaint_area_.y + repaint_area_.height :
                              rect.y + rect.height);
                repaint_area_ = new Rectangle(left, top, right - left + 1, bottom - top + 1);
            }
            // Marking the call as internal keeps paint() from replacing the merged area with the
            // full window. If a collected burst is already pending, the call is counted and the
            // area is drawn on the next alarm tick.
            paint_called_internally_ = true;
        }
        paint(gc);
        synchronized (this) {
            paint_called_internally_ = false;
        }
    }

    /**
     * Defines the active/inactive state for all layers from the given bit mask.
     * The instance's current setting is replaced.
     * @see DGlyph
     */
    public void activeLayers(long layer_mask) {
        glyph_container_handler_.activeLayers(layer_mask);
    }

    /**
     * Wraps the AWT event in a DEvent and delivers it; the DEvent is then
     * dispatched to the specific event handling functions by handleEvent(DEvent).
     *
     * This method cannot be overwritten.
     */
    public final boolean handleEvent(Event evt) {
        // Every AWT event is reported as handled, so nothing reaches the parent through the old
        // event chain; dispatch continues in handleEvent(DEvent).
        new DEvent(this, evt, null, 0L).deliver();
        return true;
    }

    public void handleEvent(DEvent evt) {
        switch (evt.evt_id_) {
        // Window event ids 100 to 104 share one handler, which receives evt.arg_ and tells them
        // apart by evt.evt_id_.
        case 100: /* falls through */
        case 101:
        case 102:
        case 103:
        case 104:
            windowEvent(evt, evt.arg_);
            break;
        case 200:
            keyDown(evt, evt.key_); break;
        case 201:
            keyUp(evt, evt.key_); break;
        case 300:
            lMouseDown(evt, evt.pos_x_, evt.pos_y_); break;
        case 301:
            mMouseDown(evt, evt.pos_x_, evt.pos_y_); break;
        case 302:
            rMouseDown(evt, evt.pos_x_, evt.pos_y_); break;
        case 303:
            lMouseUp(evt, evt.pos_x_, evt.pos_y_); break;
        case 304:
            mMouseUp(evt, evt.pos_x_, evt.pos_y_); break;
        case 305:
            rMouseUp(evt, evt.pos_x_, evt.pos_y_); break;
        case 306:
            lMouseDrag(evt, evt.pos_x_, evt.pos_y_); break;
        case 307:
            mMouseDrag(evt, evt.pos_x_, evt.pos_y_); break;
        case 308:
            rMouseDrag(evt, evt.pos_x_, evt.pos_y_); break;
        case 309:
            mouseMove(evt, evt.pos_x_, evt.pos_y_); break;
        case 310:
            mouseEnter(evt, evt.pos_x_, evt.pos_y_); break;
        case 311:
            mouseExit(evt, evt.pos_x_, evt.pos_y_); break;
        case 312:
            mouseInterDown(evt, evt.pos_x_, evt.pos_y_); break;
        case 313:
            mouseInterUp(evt, evt.pos_x_, evt.pos_y_); break;
        case 400:
            dragEnter(evt, evt.pos_x_, evt.pos_y_); break;
        case 401:
            dragExit(evt, evt.pos_x_, evt.pos_y_); break;
        case 402:
            dragOver(evt, evt.pos_x_, evt.pos_y_); break;
        case 403:
            draggedObjChanged(evt, evt.arg_); break;
        case 404:
            dragEnd(evt, evt.pos_x_, evt.pos_y_); break;
        case 405:
            dropped(evt, evt.arg_, evt.pos_x_, evt.pos_y_); break;
        case 500:
            gotFocus(evt, evt.arg_); break;
        case 501:
            lostFocus(evt, evt.arg_); break;
        case 600:
            action(evt, evt.arg_); break;
        }
    }


    /** The AWT event handler methods are final and return false;
     *  events are handled through the DEvent variants below.
     */
    public final boolean action(Event evt, Object arg) {return false;}
    public final boolean gotFocus(Event evt, Object arg) {return false;}
    public final boolean keyDown(Event evt, int key) {return false;}
    public final boolean keyUp(Event evt, int key) {return false;}
    public final boolean lostFocus(Event evt, Object arg) {return false;}
    public final boolean mouseDown(Event evt, int x, int y) {return false;}
    public final boolean mouseDrag(Event evt, int x, int y) {return false;}
    public final boolean mouseEnter(Event evt, int x, int y) {return false;}
    public final boolean mouseExit(Event evt, int x, int y) {return false;}
    public final boolean mouseMove(Event evt, int x, int y) {return false;}
    public final boolean mouseUp(Event evt, int x, int y) {return false;}

    public void keyDown(DEvent evt, int key) {}
    public void keyUp(DEvent evt, int key) {}
    public void lMouseDown(DEvent evt, int x, int y) {}
    public void mMouseDown(DEvent evt, int x, int y) {}
    public void rMouseDown(DEvent evt, int x, int y) {}
    public void lMouseUp(DEvent evt, int x, int y) {}
    public void mMouseUp(DEvent evt, int x, int y) {}
    public void rMouseUp(DEvent evt, int x, int y) {}
    public void lMouseDrag(DEvent evt, int x, int y) {}
    public void mMouseDrag(DEvent evt, int x, int y) {}
    public void rMouseDrag(DEvent evt, int x, int y) {}
    public void mouseMove(DEvent evt, int x, int y) {}
    public void mouseEnter(DEvent evt, int x, int y) {}
    public void mouseExit(DEvent evt, int x, int y) {}
    public void mouseInterDown(DEvent evt, int x, int y) {}
    public void mouseInterUp(DEvent evt, int x, int y) {}
    public void dragEnter(DEvent evt, int x, int y) {}
    public void dragExit(DEvent evt, int x, int y) {}
    public void dragOver(DEvent evt, int x, int y) {}
    public void draggedObjChanged(DEvent evt, Object arg) {}
    public void dragEnd(DEvent evt, int x, int y) {}
    public void dropped(DEvent evt, Object arg, int x, int y) {}
    public void gotFocus(DEvent evt, Object arg) {}
    public void lostFocus(DEvent evt, Object arg) {}
    public void action(DEvent evt, Object arg) {}
    /**
     * By default id 100 disposes the window; overriders must keep this if closing should still
     * work.
     */
    public void windowEvent(DEvent evt, Object arg) {if (evt.evt_id_==100) this.dispose();}

    public boolean acceptsFocus(DComponent comp) {return false;};
    public boolean acceptsDraggedGlyph() {return true;};

//
// java.awt.Window Glue
//

    public void setEnabled(boolean b) {
        // Each glue method calls the newer AWT name first and falls back to the older name when
        // the runtime lacks it, which shows up as NoSuchMethodError.
        try {
            super.setEnabled(b);
        }
        catch (NoSuchMethodError e) {
            super.enable(b);
        }
    }

    public void setVisible(boolean b) {
        try {
            super.setVisible(b);
        }
        catch (NoSuchMethodError e) {
            super.show(b);
        }
    }

    public Point getLocation() {
        try {
            return super.getLocation();
        }
        catch (NoSuchMethodError e) {
            return super.location();
        }
    }

    public void setLocation(int x, int y) {
        try {
            super.setLocation(x, y);
        }
        catch (NoSuchMethodError e) {
            super.move(x, y);
        }
    }

    public Dimension getSize() {
        try {
            return super.getSize();
        }
        catch (NoSuchMethodError e) {
            return super.size();
        }
    }

    public void setSize(int width, int height) {
        try {
            super.setSize(width, height);
        }
        catch (NoSuchMethodError e) {
            super.resize(width, height);
        }
    }

    public void setSize(Dimension d) {
        try {
            super.setSize(d);
        }
        catch (NoSuchMethodError e) {
            super.resize(d);
        }
    }

    public Rectangle getBounds() {
        try {
            return super.getBounds();
        }
        catch (NoSuchMethodError e) {
            return super.bounds();
        }
    }

    public void setBounds(int x, int y, int width, int height) {
        try {
            super.setBounds(x, y, width, height);
        }
        catch (NoSuchMethodError e) {
            super.reshape(x, y, width, height);
        }
    }

    public Dimension getPreferredSize() {
        try {
            return super.getPreferredSize();
        }
        catch (NoSuchMethodError e) {
            return super.preferredSize();
        }
    }

    public Dimension getMinimumSize() {
        try {
            return super.getMinimumSize();
        }
        catch (NoSuchMethodError e) {
            return super.minimumSize();
        }
    }

    public void doLayout() {
        try {
            super.doLayout();
        }
        catch (NoSuchMethodError e) {
            super.layout();
        }
    }

    public boolean contains(int x, int y) {
        try {
            return super.contains(x, y);
        }
        catch (NoSuchMethodError e) {
            return super.inside(x, y);
        }
    }

    public Component getComponentAt(int x, int y) {
        try {
            return super.getComponentAt(x, y);
        }
        catch (NoSuchMethodError e) {
            return super.locate(x, y);
        }
    }

    public void transferFocus() {
        try {
            super.transferFocus();
        }
        catch (NoSuchMethodError e) {
            super.nextFocus();
        }
    }

}
