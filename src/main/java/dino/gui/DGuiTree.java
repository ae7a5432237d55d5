package dino.gui;

import dino.datastruct.dict.DDictDuplicateKeyException;
import dino.datastruct.dict.DMultiValDict;
import dino.datastruct.dict.DMultiValDictEntry;
import dino.datastruct.dict.DSingleValDict;
import dino.datastruct.dict.DSingleValDictEntry;
import dino.datastruct.dict.DSingleValIntDict;
import dino.datastruct.dict.DSingleValIntDictEntry;
import dino.event.DComponent;
import dino.event.DEvent;
import dino.glyph.DGlyph;
import dino.gui.firstgen.DGuiStandardSlider;
import dino.util.DDebug;

import java.awt.Graphics;
import java.awt.Point;

/**
*
*  The GUI representation of a Dino tree structure. It might also be seen as a controller class.
*
*  @see DGuiPresentationObject
*/
public class DGuiTree extends DGuiObject implements DGuiPresentationObject {
    
    
    /**
     *  The standard event mapper for this tree.
     */
    public static DEventMapper standard_event_mapper_ = new DTreeEventMapper();
    
    
    /**
     * The event code 600 is the same one the presentation-area and scrollbar mappers key their
     * actions on. Every other field is zero or null.
     */
    private static final DEvent TREE_EVENT = new DEvent(600,
                                                        null,
                                                        null,
                                                        0,
                                                        0,
                                                        0,
                                                        0,
                                                        0L,
                                                        0L,
                                                        0,
                                                        null,
                                                        null,
                                                        null);
    
    
    /**
     *  The GUI tree area object. This may be a frame, a scroll pane or anything else.
     */
    protected DGuiPresentationAreaObject tree_area_;
    
    
    /**
     *  The currently "active" element; Whatever that means exactly is defined in each concrete
     *  subclass. The main purpose, however, is to possess a glyph reference to a glyph on the
     *  tree.
     */
    protected DGuiComponentVisObject active_element_;
    
    
    /**
     *  The root element of this tree, i.e. the element where all building starts.
     */
    protected DGuiComponentVisObject root_element_;
    
    
    /**
     *  A boolean value indicating if an update of data is required during the sequential painting
     *  of the glyphs in the document.
     */
    protected boolean need_to_update_ = false;
    
    
    /**
     *  The last element of the tree.
     */
    protected DGuiComponentVisObject last_;
    
    
    /**
     *  The last visible element of the tree.
     */
    protected DGuiComponentVisObject last_visible_;
    
    
    /**
     *  Constructor.
     *
     *  @param  gui_id  The GUI identificator of this object.
     *  @param  event_mapper  The event mapper to use; the standard event mapper if null.
     *  @param  action_receiver  The registered action receiver, the object which has to receive
     *                           the programmed actions.
     *  @param  tree_area  The GUI element which harbours this GUI Tree view.
     */
    public DGuiTree(int gui_id,
                    DEventMapper event_mapper,
                    DComponent action_receiver,
                    DGuiPresentationAreaObject tree_area) {
        // The superclass is built first because the event mapper and action receiver fields below
        // are inherited from it.
        super(gui_id);
        // A null mapper falls back to the shared static standard mapper, so every tree built this
        // way shares one DTreeEventMapper instance.
        this.event_mapper_ = event_mapper != null ? event_mapper : standard_event_mapper_;
        this.action_receiver_ = action_receiver;
        this.tree_area_ = tree_area;
    }
    
    /**
     *  Returns the id.
     */
    public int id() { return this.id_; }
    
    
    /**
     *  Initially adds a GUI representation structure to the presentation and registers it
     *  internally.
     *
     *  @param  parent_visualization  The visualiation of the direct parent of the visualization to
     *                                add.
     *  @param  visualization  The visualization to add.
     *  @param  no  The number within the layout. All elements with the same y position
     *  get ascending values (which define the distance between them).
     */
    public void addToPresentation(DGuiContainerVisObject parent_visualization,
                                  DGuiComponentVisObject visualization,
                                  int no) {
        // A null child or a null parent is silently ignored, so no glyph is added and no error is
        // raised.
        if (null == visualization) { return; }
        if (null == parent_visualization) { return; }
        
        // The child is indented one x gap to the right of its parent and placed no y gaps below
        // it. For example, a parent at y 40 with a y gap of 20 and no 3 puts the child at y 100.
        addGlyph((DGuiComponentVis)visualization,
                 ((DGuiComponentVis)parent_visualization).bounds().x + DGuiArrangeManager.x_gap_,
                 ((DGuiComponentVis)parent_visualization).bounds().y +
                     no*DGuiArrangeManager.y_gap_,
                 DGuiArrangeManager.width_,
                 DGuiArrangeManager.height_,
                 61,
                 3);
    }
    
    
    /**
     *  Initially adds a GUI representation structure to the presentation and registers it
     *  internally.
     *
     *  @param  visualization  The new visualization.
     *  @param  no  The number within the layout. All elements with the same y position
     *  get ascending values (which define the distance between them).
     */
    public void addToPresentation(DGuiComponentVisObject visualization, int no) {
        // The two long values are passed unchanged to the debug facility. They are the same in
        // every debug call in this class.
        if (DDebug.DEBUG_ON) { DDebug.msg("in addToPresentation()",
                                          1152921504606846976L,
                                          1099511627776L); }
        if (null == visualization) { return; }
        // Only the first element added without a parent becomes the root. Later calls keep the
        // existing root.
        if (null == this.root_element_) { this.root_element_ = visualization; }
        
        // Top-level elements start at the arrange manager's initial position and are stacked
        // vertically by no.
        addGlyph((DGuiComponentVis)visualization,
                 DGuiArrangeManager.init_x_,
                 DGuiArrangeManager.init_y_ + no*DGuiArrangeManager.y_gap_,
                 DGuiArrangeManager.width_,
                 DGuiArrangeManager.height_,
                 61,
                 3);
        if (DDebug.DEBUG_ON) { DDebug.msg("after addToPresentation()",
                                          1152921504606846976L,
                                          1099511627776L); }
    }
    
    
    /**
     *  Removes a GUI representation structure from the presentation and unregisters it from the
     *  internal data structure.
     *
     *  @param  visualization  The visualization to remove.
     */
    public void removeFromPresentation(DGuiComponentVisObject visualization) {
        // The element is not checked for null, and the root, last and active references are left
        // unchanged.
        removeGlyph((DGuiComponentVis)visualization);
    }
    
    
    /**
     *  Sets the active element.
     *
     *  @param  active  The active element of the tree.
     */
    public void setActiveElement(DGuiComponentVisObject active) {
        this.active_element_ = active;
    }
    
    
    /**
     *  Returns the active element.
     */
    public DGuiComponentVisObject getActiveElement() {
        return this.active_element_;
    }
    
    
    /**
     *  Removes the elements represented by the dict (the key is used for this) from the
     *  presentation.
     *
     *  @param  dict  The dictionary with the elements to remove.
     */
    public void removeElements(DSingleValDict dict) {
        // The count check only skips the loop setup. An empty dict would also end the loop at
        // once, since first() would give null.
        if (0 == dict.count()) { return; }
        
        DSingleValDictEntry dict_entry = dict.first();
        while (null != dict_entry) {
            // The value is looked up again by key instead of being read from the entry.
            DGuiComponentVisObject vis = (DGuiComponentVisObject)dict.get(dict_entry.key_);
            removeGlyph((DGuiComponentVis)vis);
            dict_entry = dict.next(dict_entry.key_);
        }
    }
    
    
    /**
     *  Sets the root element.
     *
     *  @param  root  The root element of the tree.
     */
    public void setRootElement(DGuiComponentVisObject root) {
        this.root_element_ = root;
    }
    
    
    /**
     *  Returns the root element.
     */
    public DGuiComponentVisObject getRootElement() {
        return this.root_element_;
    }
    
    
    /**
     *  Sets the last element to the bottommost glyph and updates the sliders of the tree area.
     */
    public void setLastElement() {
        try {
            // This throws ClassCastException if the bottommost glyph is not a
            // DGuiComponentVisObject, and NullPointerException if there is none. Both are
            // swallowed, so last_ and the sliders may be left unchanged.
            this.last_ = (DGuiComponentVisObject)getGlyphContainerHandler().getBottommostGlyph();
            Point offset = getGlyphContainerHandler().offset();
            // The slider range is the bottom edge of the last element minus the scroll offset. For
            // example, y 380 plus height 20 minus offset y -100 gives 500.
            this.tree_area_.updateSliders(
                              ((DGuiComponentVis)this.last_).bounds().y +
                              ((DGuiComponentVis)this.last_).bounds().height - offset.y);
        } catch (NullPointerException npe) { }
          catch (ClassCastException e) { }
    }
    
    
    /**
     *  Returns the last element in the tree.
     */
    public DGuiComponentVisObject getLastElement() {
        return this.last_;
    }
    
    
    /**
     *  Sets the last visible element. Does nothing here.
     */
    public void setLastVisibleElement() {
    }
    
    
    /**
     *  Returns the last visible element in the tree.
     */
    public DGuiComponentVisObject getLastVisibleElement() {
        return this.last_visible_;
    }
    
    
    /**
     *  If one of the subtrees has changed the size ( visible or hidden components) then the
     *  following subtrees have to be changed. This function changes the positions of the elements
     *  in the following subtrees to get a correct repesentation. Usually called if elements have
     *  been added.
     *
     *  @param  next_components  The parent of the subtree.
     *  @param  subtrees  The number of following elements. (i.e. relations beneath the child
     *                    in highest level)
     */
    public void moveDownNextElements(DGuiComponentVisObject next_components, int subtrees) {
        // All glyphs after next_components are keyed by their y. Two glyphs at the same y keep
        // only the first, so the later one is not moved.
        DSingleValIntDict dict = getAllComponentsBelow((DGuiComponentVis)next_components); 
        // The element is keyed by the tree's own y, not by its own y. If that key is already
        // taken, the element is not added and not moved.
        try { dict.put(this.bounds().y, next_components); } catch (DDictDuplicateKeyException ddke) { }
        
        // Moving runs from the bottom upward, so each glyph moves down into space that has already
        // been cleared.
        DSingleValIntDictEntry dict_entry = dict.last();
        while (null != dict_entry) {
            DGuiComponentVis vis = (DGuiComponentVis)dict_entry.value_;
            // The shift is subtrees times the y gap. For example, 3 subtrees with a gap of 20 move
            // each glyph down 60.
            vis.move(0, subtrees*DGuiArrangeManager.y_gap_, 1);
            dict_entry = dict.previous(dict_entry.key_);
        }
    }
    
    
    /**
     *  If one of the subtrees has changed the size ( visible or hidden components) then the
     *  following subtrees have to be changed. This function changes the positions of the elements
     *  in the following subtrees to get a correct repesentation. Usually called if elements have
     *  been deleted.
     *
     *  @param  next_components  The parent of the subtree.
     *  @param  subtrees  The number of following elements. (i.e. relations beneath the child
     *                    in highest level)
     */
    public void moveUpNextElements(DGuiComponentVisObject next_components, int subtrees) {
        // This is the same collection as in moveDownNextElements, with the same rule that
        // duplicate y keys are dropped.
        DSingleValIntDict dict = getAllComponentsBelow((DGuiComponentVis)next_components); 
        try { dict.put(this.bounds().y, next_components); } catch (DDictDuplicateKeyException ddke) { }
        
        // Moving runs from the top downward, so each glyph moves up into space that has already
        // been cleared.
        DSingleValIntDictEntry dict_entry = dict.first();
        while (null != dict_entry) {
            DGuiComponentVis vis = (DGuiComponentVis)dict_entry.value_;
            vis.move(0, -subtrees*DGuiArrangeManager.y_gap_, 1);
            dict_entry = dict.next(dict_entry.key_);
        }
    }
    
    
    /**
     *  Returns the next glyph in order of painting the tree elements.
     *
     *  @param  visualization  The previous visualization.
     */
    public DGuiComponentVisObject getNext(DGuiComponentVisObject visualization) {
        // getNext, getNextInOnePartTree and getNextInTwoPartTree all give the same result: the
        // next glyph in container order.
        return (DGuiComponentVisObject)getGlyphContainerHandler().nextGlyph((DGlyph)visualization);
    }
    
    
    /**
     *  Returns the next element after the given one.
     *
     *  @param  visualization  The current object.
     */
    public DGuiComponentVisObject getNextInOnePartTree(DGuiComponentVisObject visualization) {
        // This is identical to getNext.
        return (DGuiComponentVisObject)getGlyphContainerHandler().nextGlyph(
                                          (DGlyph)visualization);
    }
    
    
    /**
     *  Returns the next element after the given one.
     *
     *  @param  visualization  The current object.
     */
    public DGuiComponentVisObject getNextInTwoPartTree(DGuiComponentVisObject visualization) {
        // This is identical to getNext.
        return (DGuiComponentVisObject)getGlyphContainerHandler().nextGlyph(
                                          (DGlyph)visualization);
    }
    
    
    /**
     *  Called when an object sends a signal to scroll the glyphs systematically.
     *
     *  @param  source  The slider which has been modified.
     */
    public void scroll(DGuiStandardSlider source) {
        try {
            // the slider's gui id tells which scroll direction it controls
            switch(source.guiId()) {
                // Id 104 drives the vertical position. The horizontal slider's position is kept,
                // and both values are negated to turn slider positions into glyph offsets.
                case 104:
                    if (null != this.tree_area_.getHorizontalSlider()) {
                        this.scrollGlyphsAbsolute(
                                 -this.tree_area_.getHorizontalSlider().sliderPos(),
                                 -source.sliderPos());
                        }
                    break;
                // Id 105 drives the horizontal position, and the vertical slider's current
                // position is kept. Other ids are ignored.
                case 105:
                    if (null != this.tree_area_.getVerticalSlider()) {
                        this.scrollGlyphsAbsolute(
                                 -source.sliderPos(),
                                 -this.tree_area_.getVerticalSlider().sliderPos());
                        }
                    break;
            }
        } catch (ClassCastException cce) { }
    }
    
    
    /**
     *  Every glyph except the given one is disabled and can not receive events.
     *
     *  @param  except  The visualization to leave untouched.
     */
    public void disableAllOthers(DGuiComponentVisObject except) {
        // The walk starts at the root, so glyphs placed before the root in container order are not
        // changed. If there is no root, nothing changes.
        DGuiComponentVis vis = (DGuiComponentVis)this.root_element_;
        while (null != vis) {
            // Context 1 is the disabled context.
            if (vis != except) { vis.changeContext((short) 1); }
            vis = (DGuiComponentVis)getGlyphContainerHandler().nextGlyph(vis);
        }
    }
    
    
    /**
     *  Every glyph except the given one is enabled and can receive events.
     *
     *  @param  except  The visualization to leave untouched.
     */
    public void enableAllOthers(DGuiComponentVisObject except) {
        DGuiComponentVis vis = (DGuiComponentVis)this.root_element_;
        while (null != vis) {
            // Context 0 is the enabled context, the same one the mappers key their default actions
            // on.
            if (vis != except) { vis.changeContext((short) 0); }
            vis = (DGuiComponentVis)getGlyphContainerHandler().nextGlyph(vis);
        }
    }
    
    
    /**
     *  Called if an element is dragged over this tree.
     */
    public void dragOver() { }
    
    
    /**
     *  Called if an element is dragged over and released at this tree.
     */
    public void dragEnd() { }
    
    
    /**
     *  Called if an element is dropped onto this tree.
     *
     *  @param  visualization  The dropped element.
     */
    public void dropped(DGuiComponentVisObject visualization) { }
    
    
    /**
     *  Paints the object. In this case, it paints the small lines between the tree elements, the
     *  boxes are drawn by the glyphs itself.
     *
     *  @param  gc  The graphic context.
     */
    public void doPaint(Graphics gc) {
        // The whole tree area is cleared before the lines are drawn. The boxes are painted later
        // by the glyphs themselves.
        gc.setColor(DGuiArrangeManager.background_);
        gc.fillRect(0, 0, this.bounds().width, this.bounds().height);
        gc.setColor(DGuiArrangeManager.line_color_);
        paintLines(gc, this.root_element_);
    }
    
    
    /**
     *  Recursivly paints the lines of the tree structure.
     *
     *  @param  gc  The graphics context for painting.
     *  @param  visualization  The current (parent) visualization.
     */
    private void paintLines(Graphics gc, DGuiComponentVisObject visualization) {
        if (DDebug.DEBUG_ON) { DDebug.msg("paintLines called !!! " + gc,
                                          1152921504606846976L,
                                          1099511627776L); }
        
        try {
            // A non-container visualization throws ClassCastException here, which is swallowed, so
            // leaves draw no lines. A null root gets past the cast and draws no lines.
            DGuiContainerVis container_vis = (DGuiContainerVis)visualization;
            if (null != container_vis && container_vis.opened()) {
                DMultiValDict sorted_children;
                // Window type 2 draws lines only through container children. Other window types
                // use all children.
                if (DGuiArrangeManager.window_type_ == 2) {
                    sorted_children = container_vis.fetchSortedContainerChildren();
                    } else {
                        sorted_children = container_vis.fetchSortedChildren();
                    }
                DMultiValDictEntry dict_entry = sorted_children.first();
                
                // An open container with no children has no lines to draw.
                if (dict_entry == null) { return; }
                DGuiComponentVis first_vis = (DGuiComponentVis)dict_entry.values_.getAllData()[0];

                DGuiComponentVis last_vis =
                    (DGuiComponentVis)sorted_children.last().values_.getAllData()[0];
                // One vertical line runs through the box centres, from the parent's centre height
                // down to the centre height of the last child.
                gc.drawLine(
                    first_vis.bounds().x+DGuiArrangeManager.box_x_+DGuiArrangeManager.box_width_/2,
                    container_vis.bounds().y+DGuiArrangeManager.box_y_+DGuiArrangeManager.box_height_/2,
                    first_vis.bounds().x+DGuiArrangeManager.box_x_+DGuiArrangeManager.box_width_/2,
                    last_vis.bounds().y+DGuiArrangeManager.box_y_+DGuiArrangeManager.box_height_/2);
                
                DGuiComponentVis vis = null;
                // The scroll offset turns content y into screen y for the visibility test below.
                int y_offset = getGlyphContainerHandler().offset().y;
                while (null != dict_entry) {
                    vis = (DGuiComponentVis)dict_entry.values_.getAllData()[0];
                    // Children are sorted, so once one lies below the visible area all later ones
                    // do too. Returning here also ends this level's recursion early.
                    if (vis.bounds().y + y_offset > this.bounds().height) { return; }
                    if (vis instanceof DGuiContainerVisObject) {
                        paintLines(gc, vis);
                    }
                    dict_entry = sorted_children.next(dict_entry.key_);
                }
            }
        } catch (ClassCastException cce) { }
    }
    
    
    /**
     *  Gets all components of this presentation which follow a certain component, keyed by their
     *  y-position.
     *
     *  @param  visualization  The vis which starts the search for following components.
     */
    private DSingleValIntDict getAllComponentsBelow(DGuiComponentVis visualization) {
        DSingleValIntDict dict = new DSingleValIntDict();
        
        // The start glyph itself is excluded. The collection begins with its successor.
        visualization = (DGuiComponentVis)getGlyphContainerHandler().nextGlyph(visualization);
        while (null != visualization) {
            try { dict.put(visualization.bounds().y, visualization); } catch (DDictDuplicateKeyException ddke) { }
            
            // prepare for the next iteration in the loop
            visualization = (DGuiComponentVis)getGlyphContainerHandler().nextGlyph(visualization);
            }
        return dict;
    }
    
    
    /**
     *  Returns the presentation area of this tree.
     */
    public DGuiPresentationAreaObject getPresentationArea() { return this.tree_area_; }

}

// end class DGuiTree
