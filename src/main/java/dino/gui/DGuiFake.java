package dino.gui;

import dino.event.DComponent;
import dino.glyph.DGlyph;
import dino.glyph.DGlyphContainer;
import dino.glyph.graphics.DGraphicsHelpers;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Window;

/**
 * Wraps a plain AWT component so it can sit in the glyph tree. Geometry changes are mirrored onto
 * the AWT component.
 */
public class DGuiFake extends DGuiObject {
    protected Component awt_component_;

    public DGuiFake(Component component, int id, DComponent action_receiver) {
	super(id);
	event_mapper_ = new DEventMapper(); // no events mapped
	action_receiver_ = action_receiver; // will receive no events anyways
	awt_component_ = component;
    }

    public void move(int where_x, int where_y, int mode) {
	super.move(where_x, where_y, mode);
	// The AWT component lives in the top-level frame, so glyph-relative positions are converted to
	// frame coordinates first; toFrameCoords adds this glyph's own position.
	Point frame_coords = DGraphicsHelpers.toFrameCoords(0, 0, this);
	awt_component_.move(frame_coords.x, frame_coords.y);
	awt_component_.show();
    }
    public void resize(int width, int height, int mode) {
	super.resize(width, height, mode);
	awt_component_.resize(width, height);
	awt_component_.show();
    }
    public void reshape(int where_x, int where_y, int width, int height, int mode) {
	super.reshape(where_x, where_y, width, height, mode);
	// As in move, the coordinates are converted to frame coordinates first.
	Point frame_coords = DGraphicsHelpers.toFrameCoords(0, 0, this);
	awt_component_.reshape(frame_coords.x, frame_coords.y, width, height);
	awt_component_.show();
    }
    public void doPaint(Graphics gc) {
	awt_component_.paint(gc);
    }
    public void addedToContainer(DGlyphContainer glyph_container) {
	// Walks up glyph parents until one is not a DGlyph. The cast failure marks the first non-glyph
	// ancestor, which is taken to be an AWT Container.
	DGlyphContainer current = parent_;
	Container parent_comp = null;
	try {
	    while (true) current = ((DGlyph)current).parent();
	} catch (ClassCastException e) {
	    // before we reach here, we must know that another
	    // gui component is already our parent.
	    parent_comp = (Container)current;
	    // up to the window that holds the glyph; a window's parent is its owner
	    while (!(parent_comp instanceof Window) && parent_comp.getParent() != null) parent_comp = parent_comp.getParent();
	    Point frame_coords = DGraphicsHelpers.toFrameCoords(0, 0, this);
	    // The component is added to that window, which is why frame coordinates are used.
	    parent_comp.add(awt_component_);
	    awt_component_.reshape(frame_coords.x, frame_coords.y, bounds_.width, bounds_.height);
	    awt_component_.show();
	    awt_component_.validate();
	}
    }
    public void removedFromContainer(DGlyphContainer glyph_container) {
	// Throws if the component was never added to an AWT parent.
	awt_component_.getParent().remove(awt_component_);
    }
} // end of class DGuiFake
