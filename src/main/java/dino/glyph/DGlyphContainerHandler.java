package dino.glyph;

import dino.datastruct.buffer.DObjectBuffer;
import dino.datastruct.dict.DDictDuplicateKeyException;
import dino.datastruct.dict.DMultiValIntDict;
import dino.datastruct.dict.DMultiValIntDictEntry;
import dino.datastruct.dict.DSingleValIntDict;
import dino.datastruct.dict.DSingleValIntDictEntry;
import dino.datastruct.dict.DSingleValLongDict;
import dino.datastruct.dict.DSingleValLongDictEntry;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
   This class manages the set of glyphs contained in a DGlyphContainer.
   Among other things this class is responsible for transforming 
   unmapped coordinates (i.e. glyph coordinates that are not subject
   to scaling or offsetting) to screen coordinates (i.e. glyph 
   coordinates that are subject to scaling and offsetting).
*/

public class DGlyphContainerHandler {

    final static double MIN_SCALE = Double.MIN_VALUE;

    /**
       The container associated with this handler
    */
    DGlyphContainer container_;

    /**
       The z-order
    */
    DGlyph z_order_bottom_;
    DGlyph z_order_top_;
    
    /**
       The bitmask representing which layers are to be repainted.
    */
    long active_layer_mask_;

    /**
       The offset when painting the glyphs associated with this 
       handler.
    */
    Point offset_;

    /**
       The scale when painting the glyphs associated with this handler
    */
    double scale_x_;
    double scale_y_;

    /**
       A rectangle that, if not null, contains the area in the container
       that is to be repainted.
    */
    Rectangle repaint_area_;
    
    /** 
	Dictionary containing all the glyphs which belong to this
	container. The key is the id_ of the glyph, and the value
	is the glyph itself.
     */
    DSingleValIntDict glyphs_;

    /** 
	Dictionary containing the invalidated glyphs. The key is 
	the id_ of the glyph, and the value
	is the glyph itself. The validate method 
	triggers the validate method of each glyph in this
	dictionary and empties the dictionary.
    */
    DSingleValIntDict invalidated_glyphs_;

    /** 
	A binary tree, in which the glyphs associated with this handler
	are ordered according to their bounds origo's y-coordinate.

	NOTE: The bounds always represents current coordinates i.e., coordinates
	subject to scaling and offset.
     */
    DMultiValIntDict glyphs_by_y_start_;

    /**
       If TRUE the container won't request a repainting after
       changes made to it by its associated handler. This variable
       should be used with some care (and not be used at all, if
       possible).
    */
    boolean dont_request_repaint_;

    /**
       Class constructor assigning the parameter to its corresponding
       data members and initialising other members.
    */
    public DGlyphContainerHandler(DGlyphContainer container) {
	container_ = container;
	active_layer_mask_ = -1L;
	offset_ = new Point(0,0);
	scale_y_ = 1.0;
	scale_x_ = 1.0;
	glyphs_ = new DSingleValIntDict();
	invalidated_glyphs_ = new DSingleValIntDict();
	glyphs_by_y_start_ = new DMultiValIntDict();
    }

    /**
       Decides if the container is allowed to repaint itself following 
       changes made to it by its handler. Returns the previous setting.
    */
     public synchronized boolean requestRepaintOnChange(boolean repaint)
    {
	// The field holds the inverse of the public setting, so the value is negated on return to
	// report the previous "repaint allowed" state.
	boolean ret = dont_request_repaint_;
	dont_request_repaint_ = (repaint?false:true);
	return !ret;
    }

    /**
       Sets the bitmask for the active layers of this container.
       Each bit in the bitmask corresponds to a layer. Glyphs whose
       layer mask shares no set bit with this mask are neither
       painted nor located.
    */
    public void activeLayers(long layer_mask) 
    {
	synchronized(this) {
	    active_layer_mask_ = layer_mask;
	}
	if (!dont_request_repaint_) {
	    container_.repaintArea(null);
	}
    }

    /**
       Sets the offset of this container and updates the bounds
       of its glyphs.
    */
    public void offset(int x, int y) 
    {
	synchronized(this) {
	    offset_ = new Point(x,y);

	    // Update bounds of all glyphs in this container
	    // and reorder glyphs_by_y_start_ tree dictionary
	    // NOTE: Also inserting all glyph bounds directly in the 
	    // temporary dictionary (avoiding additional reordering)
	    DGlyph current = z_order_bottom_;
	    // The loop walks the z-order list from bottom to top and ends when current becomes null
	    // and the field access throws; the catch swaps in the new tree, so an empty container also
	    // ends up with an empty tree.
	    DMultiValIntDict reordered_dict = new DMultiValIntDict();
	    try {
		for (;;) {
		    Rectangle unmapped = current.unmapped_bounds_;
		    Rectangle bounds = current.bounds_;
		    // Bit 2 in a glyph's flags keeps its screen position fixed, so only its tree key is
		    // refreshed. Example: unmapped x 10, offset 5 and scale 2 give bounds x (10+5)*2 = 30.
		    if ((current.flags_ & 2) == 0) {
			bounds.x = (int)((unmapped.x + x)*scale_x_+0.5);
			bounds.y = (int)((unmapped.y + y)*scale_y_+0.5);
		    }
		    reordered_dict.put(current.bounds_.y, current);
		    current = current.z_order_above_;
		}
	    } catch (NullPointerException ex) {
		glyphs_by_y_start_.clear();
		glyphs_by_y_start_ = reordered_dict;
	    }
	}

	if (!dont_request_repaint_) {
	    container_.repaintArea(null);
	}
    }

    public synchronized Point offset()
    {
	return offset_;
    }

    /**
       Changes the zoom value of this object.
    */
    public void scale(double x, double y)
    {
	synchronized(this) {
	    
	    // A zero or negative scale is replaced by the smallest positive double, so the divisions
	    // by scale in addToContainer never divide by zero.
	    scale_x_ = (x<=0.0? MIN_SCALE : x);
	    scale_y_ = (y<=0.0? MIN_SCALE : y);

	    // Update bounds of all glyphs in this container
	    // and reorder glyphs_by_y_start_ tree dictionary
	    // NOTE: Also inserting all glyph bounds directly in the 
	    // temporary dictionary (avoiding additional reordering)
	    DGlyph current = z_order_bottom_;
	    DMultiValIntDict reordered_dict = new DMultiValIntDict();
	    try {
		for (;;) {
		    if ((current.flags_ & 2) == 0) {
			current.bounds_.x = (int)((current.unmapped_bounds_.x + offset_.x)*scale_x_+0.5);
			current.bounds_.y = (int)((current.unmapped_bounds_.y + offset_.y)*scale_y_+0.5);
		    }
		    // Bit 1 in a glyph's flags keeps its screen size fixed under scaling. Example: width 7
		    // at scale 1.5 becomes (int)(10.5+0.5) = 11.
		    if ((current.flags_ & 1) == 0) {
			current.bounds_.width = (int)(current.unmapped_bounds_.width*scale_x_+0.5);
			current.bounds_.height = (int)(current.unmapped_bounds_.height*scale_y_+0.5);
		    }
		    reordered_dict.put(current.bounds_.y, current);
		    current = current.z_order_above_;
		}
	    } catch (NullPointerException ex) {
		glyphs_by_y_start_.clear();
		glyphs_by_y_start_ = reordered_dict;
	    }
	}

	if (!dont_request_repaint_) {
	    container_.repaintArea(null);
	}
    }

    /**
       Returns the scale of the container
    */
    public synchronized double[] scale()
    {
	double[] ret = new double[2];
	ret[0] = scale_x_;
	ret[1] = scale_y_;
	return ret;
    }

    /**
       Adds the supplied glyph to this container. The value of the 
       glyphs unmapped bounds are used as its coordinates. Note that
       negative x, y values are allowed.
    */
    public void addToContainer(DGlyph glyph, int flags)
    {
	if (glyph.unmapped_bounds_ != null) {
	    Rectangle bounds = glyph.unmapped_bounds_;
	    addToContainer(glyph, bounds.x, bounds.y, bounds.width, bounds.height, glyph.layer_, flags);
	} else {
	    addToContainer(glyph, 0, 0, 0, 0, glyph.layer_, flags);
	}
    }

    /**
       Inserts a glyph in this container. If the glyph resides in
       another container it is removed from that one before inserting it
       in this container.

    */
    public void addToContainer(DGlyph glyph, int x, int y, int width, int height, int layer, int flags)
    {
	// If inserted in another container it is removed from there
	if (glyph.parent_ != null) {
	    glyph.parent_.removeGlyph(glyph);
	}
	
	glyph.toLayer(layer);

	// Coordinate transformation (unmapped to device coordinates) 
	if ((flags & 1) != 0) {
	    /* 
	       Coordinates are SCREEN coordinates 
	    */
	    
	    if ((flags & 2) == 0) {
		/*
		  Also scale the coordinates
		*/
		x = (int)(x*scale_x_+0.5);
		y = (int)(y*scale_y_+0.5);
		width = (int)(width*scale_x_+0.5);
		height = (int)(height*scale_y_+0.5);
	    }
	} else {
	    /* 
	       Coordinates are UNMAPPED coordinates - 
	       and must be transformed to SCREEN coordinates
	    */

	    if ((flags & 2) != 0) {
		/*
		  Only add the scaled offset
		*/
		x += (int)(offset_.x*scale_x_+0.5);
		y += (int)(offset_.y*scale_y_+0.5);
	    } else {

		/*
		  Scale the coordinates and add offset
		*/
		x = (int)((x + offset_.x)*scale_x_+0.5);
		y = (int)((y + offset_.y)*scale_y_+0.5);
		width = (int)(width*scale_x_+0.5);
		height = (int)(height*scale_y_+0.5);
	    }
	}
	    
	// Assigning bounds
	glyph.bounds_ = new Rectangle(x,y,width,height);
	// Unmapped bounds are derived back from the screen bounds, so rounding may shift them by one
	// unit. Example: x 31 at scale 2 with offset 5 gives (int)(15.5+0.5)-5 = 11.
	glyph.unmapped_bounds_ = new Rectangle((int)(x/scale_x_+0.5)-offset_.x,
					       (int)(y/scale_y_+0.5)-offset_.y,
					       (int)(width/scale_x_+0.5),
					       (int)(height/scale_y_+0.5));
	glyph.parent_ = container_;

	// Bounds and parent_ are assigned before the lock is taken. On a duplicate id the method
	// returns with those fields already changed, and the glyph is not linked into the tree or the
	// z-order.
	synchronized(this) {
	    
	    // Adding to the container dictionary of glyphs
	    try {
		glyphs_.put(glyph.id_, glyph);
		invalidated_glyphs_.put(glyph.id_, glyph);
	    } catch (DDictDuplicateKeyException ex) {
		return;
	    }

	    // Adding to the y-tree 
	    glyphs_by_y_start_.put(glyph.bounds_.y, glyph);

	    // Updating z-order
	    glyph.z_order_below_ = z_order_top_;
	    glyph.z_order_above_ = null;
	    if (z_order_top_ != null) {
		z_order_top_.z_order_above_ = glyph;
		// A new glyph is always placed on top, one above the current top. z_pos_ may go negative
		// after toBack, but stays ordered along the list.
		glyph.z_pos_ = z_order_top_.z_pos_ + 1;
	    } else {
		glyph.z_pos_ = 0;
	    }
	    z_order_top_ = glyph;
	    if (z_order_bottom_ == null) {
		z_order_bottom_ = glyph;
	    }
	}
	
	// Notify the glyph of its new container
	glyph.addedToContainer(container_);

	if (!dont_request_repaint_) {
	    container_.repaintArea(glyph.bounds_);
	}

    }

    
    /**
       Removes the supplied glyph from this container.
       The area it occupied is repainted.

    */
    public void removeFromContainer(DGlyph glyph)
    {
	synchronized(this) {
	    // Removing the glyph from the containers 'glyphs_' dictionary
	    // If the glyph was not found, it is not attached to this 
	    // container and the method is simply terminated.
	    if (glyphs_.remove(glyph.id_) == null) {
		return;
	    }

	    invalidated_glyphs_.remove(glyph.id_);

	    // This must run before bounds_ is cleared further down, since the tree is keyed by
	    // bounds_.y.
	    removeFromTree(glyphs_by_y_start_, glyph.bounds_.y, glyph);

	    // A null neighbour at either end of the list throws, and the catch skips relinking that
	    // side. The head and tail fields are fixed below.
	    try {
		glyph.z_order_below_.z_order_above_ = glyph.z_order_above_;
	    } catch (NullPointerException ex) {
	    }
	    try {
		glyph.z_order_above_.z_order_below_ = glyph.z_order_below_;
	    } catch (NullPointerException ex) {
	    }
	    if (glyph == z_order_bottom_) {
		z_order_bottom_ = glyph.z_order_above_;
	    }
	    if (glyph == z_order_top_) {
		z_order_top_ = glyph.z_order_below_;
	    }

	    glyph.parent_ = null;
	    glyph.z_order_above_ = null;
	    glyph.z_order_below_ = null;

	} // end synchronized scope

	glyph.removedFromContainer(container_);

	if (!dont_request_repaint_) {
	    container_.repaintArea(glyph.bounds_);
	}
	// bounds_ is cleared only after the repaint request that still needs it.
	glyph.bounds_ = null;
    }

    /**
       Adds the glyph to the dictionary of glyphs to be revalidated
       the next time the validateGlyphs method is invoked.
    */
    public synchronized void invalidate(DGlyph glyph, Object arg)
    {
	try {
	    invalidated_glyphs_.put(glyph.id_, glyph);
	} catch (NullPointerException nex) {
	    // Do nothing: no glyph supplied
	} catch (DDictDuplicateKeyException dex) {
	    // Do nothing: the glyph is already invalidated
	}
    }

    /**
       Calls the validate method of each glyph in the dictionary
       'invalidated_glyphs_' and then empties it.
       The area in the container that is affected by these validate 
       calls is recorded and returned to reduce the need for repainting.
    */
    public synchronized Rectangle validateGlyphs(Graphics gc)
    {
	DSingleValIntDictEntry entry = invalidated_glyphs_.first();
	Rectangle redraw_area = null;
	// Don't log repaintArea calls during validating
	boolean dont_request_repaint_state = dont_request_repaint_;
	dont_request_repaint_ = true;

	while (entry != null) {
	    DGlyph glyph = (DGlyph)entry.value_;
	    Rectangle rect = glyph.validate(gc, null);
	    Rectangle bounds = glyph.bounds_;

	    // Accumulate the changed area
	    if (redraw_area == null) {
		if (rect != null) {
		    // A non-null rectangle returned by validate is relative to the glyph and is shifted
		    // into container coordinates. A null means the whole glyph changed.
		    redraw_area = new Rectangle(rect.x + bounds.x, 
						rect.y + bounds.y, 
						rect.width, 
						rect.height);
		} else {
		    redraw_area = new Rectangle(bounds.x, 
						bounds.y, 
						bounds.width, 
						bounds.height);
		}
	    } else {
		if (rect == null) {
		    redraw_area = redraw_area.union(bounds);
		} else {
		    redraw_area = redraw_area.union(new Rectangle(rect.x + bounds.x, 
								  rect.y + bounds.y, 
								  rect.width, 
								  rect.height));
		}
	    }
	    entry = invalidated_glyphs_.next(entry.key_);
	}

	// Now the requests to repaint this container can go on again
	dont_request_repaint_ = dont_request_repaint_state;

	invalidated_glyphs_.clear();

	// The pending repaint area gathered by move, resize and reshape notifications is merged in
	// here but is not cleared; paintGlyphs clears it.
	if (repaint_area_ == null) {
	    return redraw_area;
	}
	if (redraw_area == null) {
	    return new Rectangle(repaint_area_);
	}

	return redraw_area.union(repaint_area_);
    }

    /**
       Returns the topmost glyph in this container that is hit
       at the point given as parameter, or null if there is none.
    */
    public synchronized DGlyph locate(int x, int y)
    {
	DGlyph ret = null;

	DGlyph located = null;

	DMultiValIntDictEntry entry = glyphs_by_y_start_.first();
	// The loop ends with a NullPointerException when the
	// entries of the tree are exhausted.
	try {
	    // Only entries whose start y is at or above the point can contain it. The tree is ordered
	    // by y, so the scan stops at the first later key or when next returns null.
	    while (entry.key_ <= y) {
		DGlyph glyph = (DGlyph)entry.values_.first();
		for (; glyph != null; glyph = (DGlyph)entry.values_.next()) {
		    located = glyph;
		    if ((located.layer_mask_ & active_layer_mask_) == 0) {
			continue;
		    }
		    // Checking if the point is on or above the glyph
		    Rectangle bounds = located.bounds_;
		    if (bounds.y+bounds.height < y
			|| bounds.x > x
			|| bounds.x+bounds.width < x) {
			continue;
		    }

		    if (ret != null) {
			long loc_mask = located.layer_mask_;
			long ret_mask = ret.layer_mask_;
			// The layer mask ranks before z_pos_: a glyph with a higher mask wins regardless of
			// its z position.
			if (loc_mask < ret_mask) {
			    // Located glyph has lower z-order than the 'best case' glyph
			    continue;
			}
			if (loc_mask == ret_mask
			    && located.z_pos_ < ret.z_pos_) {
			    // Located glyph has lower z-order than the 'best case' glyph
			    continue;
			}
		    }

		    // If the point is on the located glyph, it is chosen
		    if (located.hit(x - bounds.x, y - bounds.y)) {
			ret = located;
		    }
		    
		    // Continue searching other glyphs (in case ...)
		}
		entry = glyphs_by_y_start_.next(entry.key_);
	    }
	} catch (NullPointerException ex) {
	}

	return ret;
    }

    /**
       Returns a dictionary with all glyphs overlapping the
       supplied rectangle, keyed by layer mask and z-position. The
       rectangle is expressed in the same (scaled and offset)
       coordinates as the glyph bounds.
    */
    protected synchronized DSingleValLongDict overlappingGlyphs(Rectangle rect)
    {
	DSingleValLongDict ret = new DSingleValLongDict();

	DGlyph located = null;

	DMultiValIntDictEntry entry = glyphs_by_y_start_.first();

	try {
	    while (entry.key_ <= rect.y+rect.height) {
		DGlyph glyph = (DGlyph)entry.values_.first();
		for (; glyph != null; glyph = (DGlyph)entry.values_.next()) {
		    located = glyph;
		    // Checking if the glyph is not inactive
		    if ((located.layer_mask_ & active_layer_mask_) == 0) {
			continue;
		    }
		    // Checking if the supplied area overlaps the glyph 
		    Rectangle bounds = located.bounds_;
		    if (bounds.y+bounds.height >= rect.y
			&& bounds.x + bounds.width >= rect.x
			&& bounds.x <= rect.x+rect.width) {
			// If it is overlapping it is chosen; the key orders by the layer number, then by
			// the z position
			ret.put((long)located.layer_ << 32 | 
				((long)located.z_pos_ - Integer.MIN_VALUE), located);
		    }
		    
		    // Continue searching other glyphs (in case ...)
		}
		entry = glyphs_by_y_start_.next(entry.key_);
	    }
	} catch (NullPointerException ex) {
	} catch (DDictDuplicateKeyException ex) {
	}

	return ret;
    }

    /**
       Paints all the glyphs overlapping the supplied area according 
       to the supplied graphics context. This method is supposed
       to be called by the container (for instance from its paint 
       method) when its glyphs are to be repainted.
       The 'area' parameter is the area - expressed in 
       coordinates 'local' to the container - to be repainted. 
       The glyphs are painted in correct z-order.
    */
    public synchronized void paintGlyphs(Graphics gc, Rectangle area)
    {
	DSingleValLongDict glyphs = overlappingGlyphs(area);
	
	DSingleValLongDictEntry entry = glyphs.first();
	try {
	    while (entry != null) {
		DGlyph glyph = (DGlyph)entry.value_;
		Rectangle rect = glyph.bounds_;
		
		// Paint each of the glyphs overlapping the area
		// First: ensuring the glyph has a correct graphics context
		Graphics copied_gc = gc.create();
		copied_gc.translate(rect.x, rect.y);
		copied_gc.clipRect(0, 0, rect.width, rect.height);
		
		// Second: doing the actual painting of the glyph
		try {
		    glyph.doPaint(copied_gc);
		    // Sections below is for containers and container glyphs
		    ((DGlyphContainer)glyph).getGlyphContainerHandler().paintGlyphs(copied_gc,
										    new Rectangle(area.x-rect.x, 
												  area.y-rect.y,
												  area.width,
												  area.height));
		} catch (ClassCastException cex) {
		} finally {
		    copied_gc.dispose();
		}
		entry = glyphs.next(entry.key_);
	    }
	} catch (NullPointerException nex) {
	}

	// The repaint area has been repainted
	repaint_area_ = null;
    }

    /**
       Moves a glyph to be displayed in front of the other glyphs.
    */
    public void toFront(DGlyph glyph)
    {
	synchronized(this) {
	    if (glyph == z_order_top_
		|| glyphs_.get(glyph.id_) == null) {
		return;
	    }
	    if (glyph == z_order_bottom_) {
		z_order_bottom_ = glyph.z_order_above_;
	    }
	    try {
		glyph.z_order_below_.z_order_above_ = glyph.z_order_above_;
	    } catch (NullPointerException ex) {
	    }
	    try {
		glyph.z_order_above_.z_order_below_ = glyph.z_order_below_;
	    } catch (NullPointerException ex) {
	    }
	    // glyph is not the top here, so z_order_top_ is non-null and the glyph goes one above it.
	    glyph.z_pos_ = z_order_top_.z_pos_ + 1;
	    glyph.z_order_below_ = z_order_top_;
	    glyph.z_order_above_ = null;
	    z_order_top_.z_order_above_ = glyph;
	    z_order_top_ = glyph;
	}

	if (!dont_request_repaint_) {
	    container_.repaintArea(glyph.bounds_);
	}
    }
    
    /**
       Lowers a glyph below all overlapping glyphs in this container.
    */
    public void toBack(DGlyph glyph)
    {
	synchronized(this) {
	    if (glyph == z_order_bottom_
		|| glyphs_.get(glyph.id_) == null) {
		return;
	    }
	    if (glyph == z_order_top_) {
		z_order_top_ = glyph.z_order_below_;
	    }
	    try {
		glyph.z_order_below_.z_order_above_ = glyph.z_order_above_;
	    } catch (NullPointerException ex) {
	    }
	    try {
		glyph.z_order_above_.z_order_below_ = glyph.z_order_below_;
	    } catch (NullPointerException ex) {
	    }
	    // The new bottom gets one less than the old bottom, so z_pos_ can become negative.
	    glyph.z_pos_ = z_order_bottom_.z_pos_ - 1;
	    glyph.z_order_below_ = null;
	    glyph.z_order_above_ = z_order_bottom_;
	    z_order_bottom_.z_order_below_ = glyph;
	    z_order_bottom_ = glyph;
	}

	if (!dont_request_repaint_) {
	    container_.repaintArea(glyph.bounds_);
	}
    }
    
    /**
       Returns the first glyph of the entry following the supplied
       glyph's y-coordinate in the y-ordered tree, or null if there
       is none.
    */
    public DGlyph nextGlyph(DGlyph glyph)
    {
	
	DMultiValIntDictEntry entry = glyphs_by_y_start_.next(glyph.bounds().y);
	if (entry != null) {
	    return (DGlyph)(entry.values_.getAllData()[0]);
	} else {
	    return null;
	}
    }

    /**
       Called by the ensuing glyph after its layer is changed.
    */
    void layerChanged(DGlyph glyph, int layer)
    {
	if (!dont_request_repaint_) {
	    container_.repaintArea(glyph.bounds_);
	}
    }
    
    /**
       Called by the ensuing glyph before it changes its position.
       Adds the current bounds to the repaint area and removes the
       glyph from the y-ordered tree.
    */
    synchronized void movingGlyph(DGlyph glyph)
    { 
	
	Rectangle rect = glyph.bounds_;
	
	if (repaint_area_ == null) {
	    repaint_area_ = new Rectangle(rect.x,rect.y,
					  rect.width, rect.height);
	} else {
	    repaint_area_ = repaint_area_.union(rect);
	}

	removeFromTree(glyphs_by_y_start_, rect.y, glyph);

    }
    
    /**
       Called when a move of the glyph is over. Reinserts the glyph
       in the y-ordered tree and requests a repaint of the affected
       area.
       */
    void glyphMoved(DGlyph glyph)
    {
	synchronized(this) {
	    Rectangle bounds = glyph.bounds_;
	    glyphs_by_y_start_.put(bounds.y, glyph);
	    // Relies on movingGlyph having been called first; otherwise repaint_area_ may be null
	    // here.
	    repaint_area_ = repaint_area_.union(bounds);
	} // end synchronized scope

	if (!dont_request_repaint_) {
	    container_.repaintArea(repaint_area_);
	}
    }
    
    /**
       Called by the ensuing glyph before it changes its size.
       Adds the current bounds to the repaint area.
    */
    synchronized void resizingGlyph(DGlyph glyph)
    {
	Rectangle rect = glyph.bounds_;
	
	if (repaint_area_ == null) {
	    repaint_area_ = new Rectangle(rect.x,rect.y,
					  rect.width, rect.height);
	} else {
	    repaint_area_ = repaint_area_.union(rect);
	}

    }

    /**
       Called when a resize of the glyph is over. Requests a repaint
       of the affected area.
       */
    void glyphResized(DGlyph glyph)
    {
	synchronized(this) {

	    // Relies on resizingGlyph having been called first, which makes repaint_area_ non-null.
	    repaint_area_ = repaint_area_.union(glyph.bounds_);

	} // end synchronized scope

	if (!dont_request_repaint_) {
	    container_.repaintArea(repaint_area_);
	}
    }

    /**
       Called by the ensuing glyph before it changes its shape.
       Adds the current bounds to the repaint area and removes the
       glyph from the y-ordered tree.
       */
    synchronized void reshapingGlyph(DGlyph glyph)
    {
	Rectangle rect = glyph.bounds_;
	
	if (repaint_area_ == null) {
	    repaint_area_ = new Rectangle(rect.x,rect.y,
					  rect.width, rect.height);
	} else {
	    repaint_area_ = repaint_area_.union(rect);
	}

	removeFromTree(glyphs_by_y_start_, rect.y, glyph);

    }
    
    /**
       Called when a reshape of the glyph is over. Reinserts the glyph
       in the y-ordered tree and requests a repaint of the affected
       area.
       */
    void glyphReshaped(DGlyph glyph)
    {
	synchronized(this) {
	    Rectangle bounds = glyph.bounds_;
	    glyphs_by_y_start_.put(bounds.y, glyph);
	    // Relies on reshapingGlyph having been called first, which makes repaint_area_ non-null.
	    repaint_area_ = repaint_area_.union(bounds);
	} // end synchronized scope

	if (!dont_request_repaint_) {
	    container_.repaintArea(repaint_area_);
	}
    }

    /**
       Removes the object stored under the key in the tree; the whole
       entry is dropped when it holds fewer than two objects.
       */
    protected void removeFromTree(DMultiValIntDict tree, int key, Object obj)
    {
	
	DObjectBuffer elements = tree.get(key);
	try {
	    // An entry with one object is removed by key without checking that the object matches. A
	    // missing key returns quietly.
	    if (elements.count() < 2) {
		tree.remove(key);
		return;
	    }
	} catch (NullPointerException ex) {
	    return;
	}
	elements.remove(obj);
    }

    public DSingleValIntDictEntry firstInContainer()
    {
	return glyphs_.first();
    }

    public DSingleValIntDictEntry nextInContainer(int key)
    {
	return glyphs_.next(key);
    }

    public DGlyph getBottommostGlyph()
    {
	// Throws NullPointerException when the tree is empty.
	return (DGlyph)(glyphs_by_y_start_.last().values_.first());
    }

    public DGlyph getGlyphBelow(DGlyph glyph)
    {
	// Throws NullPointerException when no later entry exists; the same holds for getGlyphAbove
	// with no earlier entry.
	return (DGlyph)(glyphs_by_y_start_.next(glyph.bounds_.y).values_.first());
    }

    public DGlyph getGlyphAbove(DGlyph glyph)
    {
	return (DGlyph)(glyphs_by_y_start_.previous(glyph.bounds_.y).values_.first());
    }

}
