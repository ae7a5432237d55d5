/*
 * An AWT applet base that hosts glyphs through a DGlyphContainerHandler, draws them through an
 * optional back buffer and batches bursts of paint requests with a DAlarm. init() builds the
 * properties, the handler and the alarm, then calls the subclass hook dInit(). While the alarm
 * runs, paint() only counts requests; when the alarm fires with more than one pending, it repaints
 * once with the counting bypassed. AWT events are wrapped in a DEvent and handed to deliver(), and
 * handleEvent(DEvent) maps event ids to empty hooks that subclasses override. The compatibility
 * methods call the newer AWT names and fall back to the older ones on NoSuchMethodError.
 */
package dino.applet;

import dino.event.DComponent;
import dino.event.DEvent;
import dino.glyph.DGlyph;
import dino.glyph.DGlyphContainer;
import dino.glyph.DGlyphContainerHandler;
import dino.util.DProperties;
import dino.util.timer.DAlarm;
import dino.util.timer.DAlarmable;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

public class DApplet extends Applet
	implements DAlarmable, DGlyphContainer
{
	// the cached container handler
	protected DGlyphContainerHandler glyph_container_handler_;

	// handling of internal backbuffer
	protected Image backbuffer_;

	// handling of paint request collection
	protected DAlarm collect_paint_requests_;
	/**
	 * 0 when no collection runs, 1 after a paint has drawn and started the alarm, and higher for
	 * each paint skipped since; alarm() reads it and resets it to 0.
	 */
	protected int paints_requested_;
	/**
	 * Set only by alarm() around its own paint call, so that call draws instead of being counted
	 * as another request.
	 */
	protected boolean collect_paint_override_;
	/**
	 * Set by alarm() and repaintArea() so that paint() keeps the pending repaint_area_ instead of
	 * widening it to the whole applet.
	 */
	protected boolean paint_called_internally_;

	protected boolean doublebuffering_;

	/**
	 * Clip for the next reallyPaint(); null means the whole applet, and reallyPaint() sets it back
	 * to null after drawing.
	 */
	protected Rectangle repaint_area_;

	protected DProperties properties_;

	/**
	 * Zero or less makes init() create no alarm, so every paint draws at once.
	 */
	protected long collect_paint_request_period_;

	public DApplet(long collect_paint_request_period)
	{
		collect_paint_request_period_ = collect_paint_request_period;
	}

	public DApplet()
	{
		this(50);
	}

	public final void init()
	{
		properties_ = new DProperties(this);

		glyph_container_handler_ = new DGlyphContainerHandler(this);
		// Repaint-on-change stays off until the first paint(), which turns it on.
		glyph_container_handler_.requestRepaintOnChange(false);

		if(collect_paint_request_period_ > 0)
		{
			collect_paint_requests_ =
				new DAlarm(collect_paint_request_period_, this, true);
			// Created inactive; the first paint() of a burst activates it.
			collect_paint_requests_.active(false);
		}

		doublebuffering_ = true;

		// Runs last so subclass setup can already use the handler and properties.
		dInit();
	}

	public void dInit(){}

	public final DProperties getProperties()
	{
		return properties_;
	}

	public synchronized void doubleBuffering(boolean set)
	{
		doublebuffering_ = set;
		// The next paint() creates a new buffer if double buffering is turned back on.
		if(!set) backbuffer_ = null;
	}

	public final void paint(Graphics gc)
	{
		glyph_container_handler_.requestRepaintOnChange(true);

		Graphics back_gc = null;
		synchronized(this)
		{
			// handle paint collection
			if((collect_paint_requests_ != null)&&(!collect_paint_override_))
			// start collection alarm
			{
				try
				{
					// Example with a 50 ms period: three paints in quick succession, the first
					// draws and sets the count to 1, the next two raise it to 3 and return, then
					// alarm() sees 3 > 1 and draws once more.
					if(paints_requested_ > 0)
					{
						paints_requested_ ++;
						return;
					}

					paints_requested_ = 1;

					collect_paint_requests_.active(true);
				}
				finally
				{
					// The finally block also runs on the early return, so a paint from outside
					// (not alarm() or repaintArea()) resets the pending area to the whole applet,
					// and the alarm's later repaint covers everything.
					if(!paint_called_internally_)
					{
						repaint_area_ =
							new Rectangle(0, 0,
														getSize().width,
														getSize().height);
					}
				}
			}
	
			if(doublebuffering_)
			{
				// The buffer is rebuilt whenever the applet size differs from the image size.
				if((backbuffer_ == null)||
					 (backbuffer_.getWidth(null) != getSize().width)||
					 (backbuffer_.getHeight(null) != getSize().height))
				{
					try
					{ backbuffer_ = createImage(getSize().width, getSize().height); }
					catch(IllegalArgumentException imare)
					{ return; }
				}
	
				// createImage() can return null, for example before the applet is displayable; the
				// paint is then skipped.
				if(backbuffer_ == null) return;
	
				back_gc = backbuffer_.getGraphics();
			}
		}

		// Drawing happens outside the lock; only the buffer setup is synchronized.
		if(doublebuffering_)
		{
			reallyPaint(back_gc);
			
			// reallyPaint() clipped back_gc to the pending area, so reading that clip back limits
			// the screen copy to the same region.
			Rectangle clip = null;
			try
			{ clip = back_gc.getClipBounds(); }
			catch(NoSuchMethodError noMethErr)
			{ clip = back_gc.getClipRect(); }

			if(clip != null)
			{ gc.clipRect(clip.x, clip.y, clip.width, clip.height); }
			gc.drawImage(backbuffer_, 0, 0, null);
		}
		else
		{ reallyPaint(gc); }
	}

	final void reallyPaint(Graphics gc)
	{
		// With no pending area the whole applet is used, so paintGlyphs() always receives a
		// rectangle.
		if(repaint_area_ != null)
			gc.clipRect(repaint_area_.x, repaint_area_.y,
									repaint_area_.width, repaint_area_.height);
		else
			repaint_area_ = new Rectangle(0, 0, getSize().width, getSize().height);

		// doPaint() runs first, so glyphs are drawn over whatever the subclass paints.
		doPaint(gc);
		glyph_container_handler_.paintGlyphs(gc, repaint_area_);

		repaint_area_ = null;
	}

	public void doPaint(Graphics gc)
	{}

	public final void alarm(DAlarm timer)
	{
		// A single request was already drawn by the paint() that started the alarm, so only a
		// count above 1 needs another paint; getGraphics() may be null when the applet is not
		// shown.
		Graphics gc = (paints_requested_ > 1) ? getGraphics() : null;
		if(gc != null)
		{
			collect_paint_override_ = true;
			paint_called_internally_ = true;
			paint(gc);
			collect_paint_override_ = false;
			paint_called_internally_ = false;
		}

		// The alarm is stopped and the count cleared whether or not a repaint was done.
		collect_paint_requests_.active(false);
		paints_requested_ = 0;
	}

	public void addGlyph(DGlyph glyph, int flags)
	{
		glyph_container_handler_.addToContainer(glyph, flags);
	}

	public void addGlyph(DGlyph glyph, int x, int y, int width, int height,
												int layer, int flags)
	{
		glyph_container_handler_.addToContainer(glyph,
																						x,
																						y,
																						width,
																						height,
																						layer,
																						flags);
	}

	public void removeGlyph(DGlyph glyph)
	{
		glyph_container_handler_.removeFromContainer(glyph);
	}

	public void scrollGlyphsAbsolute(int x, int y)
	{
		glyph_container_handler_.offset(x, y);
	}

	public void scrollGlyphsRelative(int x, int y)
	{
		// Adds to the current offset: an offset of (10, 0) scrolled by (5, 5) becomes (15, 5).
		Point cur_offset = glyph_container_handler_.offset();
		glyph_container_handler_.offset(cur_offset.x + x, cur_offset.y + y);
	}

	public void scaleGlyphsAbsolute(double x, double y)
	{
		glyph_container_handler_.scale(x, y);
	}

	public void scaleGlyphsRelative(double scale_x, double scale_y)
	{
		// Multiplies the current factors: a scale of 2.0 made relative by 0.5 becomes 1.0.
		double[] act_scale = glyph_container_handler_.scale();
		glyph_container_handler_.scale(act_scale[0] * scale_x, act_scale[1] * scale_y);
	}

	public DGlyphContainerHandler getGlyphContainerHandler()
	{
		return glyph_container_handler_;
	}

	public void repaintArea(Rectangle rect)
	{
		Graphics gc = getGraphics();
		// Nothing is queued when there is no graphics context.
		if(gc == null) return;

		// A null rectangle means the whole applet.
		if(rect == null) rect = new Rectangle(0, 0, getSize().width, getSize().height);
		synchronized(this)
		{
			if(repaint_area_ == null)
			{ repaint_area_ = new Rectangle(rect.x, rect.y, rect.width, rect.height); }
			else
			{
				// Pending and new areas are merged into their bounding box, with one pixel added
				// to width and height: (0,0,10,10) merged with (20,5,5,5) gives right 25 and
				// bottom 10, so (0,0,26,11).
				int left = repaint_area_.x < rect.x ? repaint_area_.x : rect.x;
				int top = repaint_area_.y < rect.y ? repaint_area_.y : rect.y;
				int right = (repaint_area_.x + repaint_area_.width) > (rect.x + rect.width) ?
					(repaint_area_.x + repaint_area_.width) :
					(rect.x + rect.width);
				int bottom = (repaint_area_.y + repaint_area_.height) > (rect.y + rect.height) ?
					(repaint_area_.y + repaint_area_.height) :
					(rect.y + rect.height) ;

				repaint_area_ = new Rectangle(left, top, right - left + 1, bottom - top + 1);
			}
		}

		// Keeps paint() from replacing the merged area with the whole applet; the paint may still
		// be held back by collection.
		paint_called_internally_ = true;
		paint(gc);
		paint_called_internally_ = false;
	}

	public void activeLayers(long layer_mask)
	{
		glyph_container_handler_.activeLayers(layer_mask);
	}

	public final boolean handleEvent(Event evt)
	{
		// Every AWT event is reported as handled.
		new DEvent(this, evt, null, 0).deliver();
		return true;
	}

	public void handleEvent(DEvent evt)
	{
		// Ids select the hook: 200s for keys, 300s for mouse buttons, moves and enter/exit, 400s
		// for dragging, 500s for focus and 600 for action; any other id is ignored.
		switch(evt.evt_id_)
		{
			case 200 :
				keyDown(evt, evt.key_);
				return;
			case 201 :
				keyUp(evt, evt.key_);
				return;
			case 300 :
				lMouseDown(evt, evt.pos_x_, evt.pos_y_);
				return;
			case 301 :
				mMouseDown(evt, evt.pos_x_, evt.pos_y_);
				return;
			case 302 :
				rMouseDown(evt, evt.pos_x_, evt.pos_y_);
				return;
			case 303 :
				lMouseUp(evt, evt.pos_x_, evt.pos_y_);
				return;
			case 304 :
				mMouseUp(evt, evt.pos_x_, evt.pos_y_);
				return;
			case 305 :
				rMouseUp(evt, evt.pos_x_, evt.pos_y_);
				return;
			case 306 :
				lMouseDrag(evt, evt.pos_x_, evt.pos_y_);
				return;
			case 307 :
				mMouseDrag(evt, evt.pos_x_, evt.pos_y_);
				return;
			case 308 :
				rMouseDrag(evt, evt.pos_x_, evt.pos_y_);
				return;
			case 309 :
				mouseMove(evt, evt.pos_x_, evt.pos_y_);
				return;
			case 310 :
				mouseEnter(evt, evt.pos_x_, evt.pos_y_);
				return;
			case 311 :
				mouseExit(evt, evt.pos_x_, evt.pos_y_);
				return;
			case 312 :
				mouseInterDown(evt, evt.pos_x_, evt.pos_y_);
				return;
			case 313 :
				mouseInterUp(evt, evt.pos_x_, evt.pos_y_);
				return;
			case 400 :
				dragEnter(evt, evt.pos_x_, evt.pos_y_);
				return;
			case 401 :
				dragExit(evt, evt.pos_x_, evt.pos_y_);
				return;
			case 402 :
				dragOver(evt, evt.pos_x_, evt.pos_y_);
				return;
			case 403 :
				draggedObjChanged(evt, evt.arg_);
				return;
			case 404 :
				dragEnd(evt, evt.pos_x_, evt.pos_y_);
				return;
			case 405 :
				dropped(evt, evt.arg_, evt.pos_x_, evt.pos_y_);
				return;
			case 500 :
				gotFocus(evt, evt.arg_);
				return;
			case 501 :
				lostFocus(evt, evt.arg_);
				return;
			case 600 :
				action(evt, evt.arg_);
				return;
			default : return;
		}
	}

	/**
	 * The older AWT handlers are final and return false, so subclasses respond through the DEvent
	 * hooks instead.
	 */
	public final boolean action(Event evt, Object arg)
	{ return false; }

	public final boolean gotFocus(Event evt, Object arg)
	{ return false; }

	public final boolean keyDown(Event evt, int key)
	{ return false; }

	public final boolean keyUp(Event evt, int key)
	{ return false; }

	public final boolean lostFocus(Event evt, Object arg)
	{ return false; }

	public final boolean mouseDown(Event evt, int x, int y)
	{ return false; }

	public final boolean mouseDrag(Event evt, int x, int y)
	{ return false; }

	public final boolean mouseEnter(Event evt, int x, int y)
	{ return false; }

	public final boolean mouseExit(Event evt, int x, int y)
	{ return false; }

	public final boolean mouseMove(Event evt, int x, int y)
	{ return false; }

	public final boolean mouseUp(Event evt, int x, int y)
	{ return false; }

	public void keyDown(DEvent evt, int key)
	{}

	public void keyUp(DEvent evt, int key)
	{}

	public void lMouseDown(DEvent evt, int x, int y)
	{}

	public void mMouseDown(DEvent evt, int x, int y)
	{}
	
	public void rMouseDown(DEvent evt, int x, int y)
	{}

	public void lMouseUp(DEvent evt, int x, int y)
	{}
	
	public void mMouseUp(DEvent evt, int x, int y)
	{}
	
	public void rMouseUp(DEvent evt, int x, int y)
	{}
	
	public void lMouseDrag(DEvent evt, int x, int y)
	{}
	
	public void mMouseDrag(DEvent evt, int x, int y)
	{}
	
	public void rMouseDrag(DEvent evt, int x, int y)
	{}

	public void mouseMove(DEvent event, int x, int y)
	{}

	public void mouseEnter(DEvent evt, int x, int y)
	{}

	public void mouseExit(DEvent evt, int x, int y)
	{}

	public void mouseInterDown(DEvent evt, int x, int y)
	{}
	
	public void mouseInterUp(DEvent evt, int x, int y)
	{}
	
	public void dragEnter(DEvent evt, int x, int y)
	{}

	public void dragExit(DEvent evt, int x, int y)
	{}

	public void dragOver(DEvent evt, int x, int y)
	{}

	public void draggedObjChanged(DEvent evt, Object arg)
	{}
	
	public void dragEnd(DEvent evt, int x, int y)
	{}

	public void dropped(DEvent evt, Object arg, int x, int y)
	{}
	
	public void gotFocus(DEvent evt, Object arg)
	{}
	
	public void lostFocus(DEvent evt, Object arg)
	{}

	public void action(DEvent evt, Object arg)
	{}

	/**
	 * By default the applet refuses focus and accepts dragged glyphs.
	 */
	public boolean acceptsFocus(DComponent comp)
	{ return false; }

	public boolean acceptsDraggedGlyph()
	{ return true; }

	/** compatibility methods **/

	// fall back to the older AWT method names where the newer ones are missing

	public void setEnabled(boolean b)
	{
		try
		{ super.setEnabled(b); }
		catch(NoSuchMethodError noMethErr)
		{ super.enable(b); }
	}

	public void setVisible(boolean b)
	{
		try
		{ super.setVisible(b); }
		catch(NoSuchMethodError noMethErr)
		{ super.show(b); }
	}

	public Point getLocation()
	{
		try
		{ return super.getLocation(); }
		catch(NoSuchMethodError noMethErr)
		{ return super.location(); }
	}

	public void setLocation(int x, int y)
	{
		try
		{ super.setLocation(x, y); }
		catch(NoSuchMethodError noMethErr)
		{ super.move(x, y); }
	}

	/**
	 * paint(), reallyPaint() and repaintArea() read the applet size through this method.
	 */
	public Dimension getSize()
	{
		try
		{ return super.getSize(); }
		catch(NoSuchMethodError noMethErr)
		{ return super.size(); }
	}

	public void setSize(int width, int height)
	{
		try
		{ super.setSize(width, height); }
		catch(NoSuchMethodError noMethErr)
		{ super.resize(width, height); }
	}

	public void setSize(Dimension d)
	{
		try
		{ super.setSize(d); }
		catch(NoSuchMethodError noMethErr)
		{ super.resize(d); }
	}

	public Rectangle getBounds()
	{
		try
		{ return super.getBounds(); }
		catch(NoSuchMethodError noMethErr)
		{ return super.bounds(); }
	}

	public void setBounds(int x, int y, int width, int height)
	{
		try
		{ super.setBounds(x, y, width, height); }
		catch(NoSuchMethodError noMethErr)
		{ super.reshape(x, y, width, height); }
	}

	public Dimension getPreferredSize()
	{
		try
		{ return super.getPreferredSize(); }
		catch(NoSuchMethodError noMethErr)
		{ return super.preferredSize(); }
	}

	public Dimension getMinimumSize()
	{
		try
		{ return super.getMinimumSize(); }
		catch(NoSuchMethodError noMethErr)
		{ return super.minimumSize(); }
	}

	public void doLayout()
	{
		try
		{ super.doLayout(); }
		catch(NoSuchMethodError noMethErr)
		{ super.layout(); }
	}

	public boolean contains(int x, int y)
	{
		try
		{ return super.contains(x, y); }
		catch(NoSuchMethodError noMethErr)
		{ return super.inside(x, y); }
	}

	public Component getComponentAt(int x, int y)
	{
		try
		{ return super.getComponentAt(x, y); }
		catch(NoSuchMethodError noMethErr)
		{ return super.locate(x, y); }
	}

	public void transferFocus()
	{
		try
		{ super.transferFocus(); }
		catch(NoSuchMethodError noMethErr)
		{ super.nextFocus(); }
	}
}
