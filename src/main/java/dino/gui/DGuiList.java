/*
 * A single-column list glyph: component visuals become child glyphs at rows spaced
 * DGuiArrangeManager.y_gap_ apart, added one at a time by row index or in bulk from a multi-value
 * dictionary. After bulk changes, setLastElement finds the bottommost child and passes its bottom
 * edge to the presentation area, so the vertical slider's span covers the list. Slider moves come
 * back through scroll() as absolute glyph scrolling. Rows after a given element can be shifted up
 * or down, and siblings reached from the root element can be enabled or disabled together through
 * their context.
 */
package dino.gui;

import dino.datastruct.dict.DDictDuplicateKeyException;
import dino.datastruct.dict.DMultiValDict;
import dino.datastruct.dict.DMultiValDictEntry;
import dino.datastruct.dict.DSingleValIntDict;
import dino.datastruct.dict.DSingleValIntDictEntry;
import dino.event.DComponent;
import dino.glyph.DGlyph;
import dino.gui.firstgen.DGuiStandardSlider;

import java.awt.Graphics;
import java.awt.Point;

/**
   does not accept multiple-column input yet. All is arranged in a single column.
 */
public class DGuiList extends DGuiObject implements DGuiPresentationObject {

    /**
     * Shared default mapper, used by the constructor when a null mapper is passed in.
     */
    public static DEventMapper standard_event_mapper_ = new DListEventMapper();

    /**
     * Area whose sliders setLastElement resizes and scroll() reads positions from.
     */
    protected DGuiPresentationAreaObject list_area_;
    protected DGuiComponentVisObject active_element_;
    protected DGuiComponentVisObject root_element_;
    /**
     * Bottommost child as last found by setLastElement.
     */
    protected DGuiComponentVisObject last_;
    protected DGuiComponentVisObject last_visible_;


    public DGuiList(int id, DEventMapper event_mapper, DComponent action_receiver_, DGuiPresentationAreaObject list_area) {
        super(id);
        event_mapper_ = (event_mapper != null) ? event_mapper : standard_event_mapper_;
        this.action_receiver_ = action_receiver_;
        this.list_area_ = list_area;
    }


    public int id() {
        return id_;
    }

    public void addToPresentation(DGuiContainerVisObject container, DGuiComponentVisObject gui_obj, int placing) {
        //     todo: write this !
    }

    /**
     * A null object is ignored. Row index placing gives y = init_y_ + placing*y_gap_; e.g. with
     * init_y_ 10 and y_gap_ 30, placing 2 gives y 70. The slider span is not updated here.
     */
    public void addToPresentation(DGuiComponentVisObject gui_obj, int placing) {
        if (gui_obj == null) return;

        addGlyph((DGuiComponentVis)gui_obj , DGuiArrangeManager.init_x_, DGuiArrangeManager.init_y_ + placing*DGuiArrangeManager.y_gap_, DGuiArrangeManager.width_, DGuiArrangeManager.height_, 61, 3);
    }


    /**
     * Hides the element before detaching it from the list.
     */
    public void removeFromPresentation(DGuiComponentVisObject gui_obj) {
        gui_obj.setVisible(false);
        removeGlyph((DGuiComponentVis)gui_obj);
    }


    public void setActiveElement(DGuiComponentVisObject active) {
        active_element_ = active;
    }

    public void fill(DMultiValDict _active) {

        DMultiValDict active = _active;
        // An empty dictionary returns at once, so setLastElement and the slider update are
        // skipped.
        if (active.count() == 0) return;

        DMultiValDictEntry currEntry = active.first();
        // Running row counter across all entries, so every value gets the next free row in the
        // order of entries, then values within an entry.
        int it = 0;
        while (currEntry != null) {
            for (int j=0; j<currEntry.values_.count(); j++) {

                addGlyph((DGuiComponentVis)(currEntry.values_.getAllData())[j],
                         DGuiArrangeManager.init_x_,
                         DGuiArrangeManager.init_y_ + (it++)*DGuiArrangeManager.y_gap_,
                         DGuiArrangeManager.width_,
                         DGuiArrangeManager.height_,
                         61,
                         3);
            }
            currEntry = active.next(currEntry.key_);
        }
        // Resizes the vertical slider to the new bottom of the list.
        setLastElement();
    }


    /**
     * Removes every value of every entry from the list. The remaining rows keep their positions,
     * and an empty dictionary again skips the slider update.
     */
    public void clear(DMultiValDict _active) {

        DMultiValDict active = _active;
        if (active.count() == 0) return;

        DMultiValDictEntry currEntry = active.first();
        while (currEntry != null) {
            for (int j=0; j<currEntry.values_.count(); j++) {
                // todo This or
                // todo setDeleted() ???
                removeGlyph((DGuiComponentVis)(currEntry.values_.getAllData())[j]);
            }
            currEntry = active.next(currEntry.key_);
        }
        setLastElement();
    }

    public void setRootElement(DGuiComponentVisObject root_element) {
        root_element_ = root_element;
    }

    public DGuiComponentVisObject getRootElement() {
        return root_element_;
    }


    public void setLastElement() {
        try{
            // No child makes last_ null, so the bounds() call below throws NullPointerException,
            // which is handled by a span of 0. If the cast fails, last_ keeps its old value.
            last_ = (DGuiComponentVisObject)getGlyphContainerHandler().getBottommostGlyph();
            Point off = getGlyphContainerHandler().offset();
            // Bottom edge of the last child, corrected by the container's scroll offset; e.g. y
            // 250, height 30, offset y 0 gives 280.
            list_area_.updateSliders(((DGuiComponentVis)last_).bounds().y -off.y+ ((DGuiComponentVis)last_).bounds().height);
        }
        catch(NullPointerException e) {
            list_area_.updateSliders(0);
        }
        catch(ClassCastException e){}
    }

    public DGuiComponentVisObject getLastElement() {
        return last_;
    }

    public void setLastVisibleElement() {
        // todo write me !
    }

    public DGuiComponentVisObject getLastVisibleElement() {
        return last_visible_;
    }


    public DGuiComponentVisObject getActiveElement() {
        return active_element_;
    }


    public void moveDownNextElements(DGuiComponentVisObject lower_bound, int steps) {
        // Collects the glyphs that follow lower_bound in container order.
        DSingleValIntDict comparedList = getAllComponentsBelow((DGuiComponentVis)lower_bound);
        // down from lower_bound !
        try{
            // lower_bound is keyed by this list's own y, not its own; if that key is already
            // taken, it is left out and not moved.
            comparedList.put(bounds().y, lower_bound); // add finally
        }
        catch(DDictDuplicateKeyException e){}

        // Walks from the entry last() returns back through previous(), moving each glyph by
        // steps*y_gap_; e.g. steps 2 with y_gap_ 30 moves each by 60.
        DSingleValIntDictEntry entry = comparedList.last();
        while (entry != null) {
            ((DGuiComponentVis)entry.value_).move(0, steps*DGuiArrangeManager.y_gap_, 1);
            entry = comparedList.previous(entry.key_);
        }

    }

    public void moveUpNextElements(DGuiComponentVisObject lower_bound, int steps) {
        DSingleValIntDict comparedList = getAllComponentsBelow((DGuiComponentVis)lower_bound);
        // down from lower_bound !
        try{
            comparedList.put(bounds().y, lower_bound); // add finally
        }
        catch(DDictDuplicateKeyException e){}

        // Same set as in moveDownNextElements, walked forward from first() and moved by
        // -steps*y_gap_.
        DSingleValIntDictEntry entry = comparedList.first();
        while (entry != null) {
            ((DGuiComponentVis)entry.value_).move(0, -steps*DGuiArrangeManager.y_gap_, 1);
            entry = comparedList.next(entry.key_);
        }
    }

    public void scroll(DGuiStandardSlider source_slider) {
        try{
            // Scrolls to the negated positions of both sliders, pairing the moved slider with the
            // other one's current position; e.g. horizontal at 20 and vertical moved to 90 gives
            // scrollGlyphsAbsolute(-20, -90). Nothing happens if the other slider is null or the
            // id is neither 104 nor 105.
            switch(source_slider.guiId()) {
            case 104: // vertical slider moved
                if (list_area_.getHorizontalSlider() != null)
                    scrollGlyphsAbsolute( - list_area_.getHorizontalSlider().sliderPos(), - source_slider.sliderPos());
                break;

            case 105: // horizontal slider moved
                if (list_area_.getVerticalSlider() != null)
                    scrollGlyphsAbsolute( - source_slider.sliderPos(), - list_area_.getVerticalSlider().sliderPos());
                break;
            }
        }
        catch(ClassCastException e){}
    }


    public void dragOver() {
        // todo
    }

    public void dragEnd() {
        // todo
    }


    public void dropped(DGuiComponentVisObject in_object) {
        // todo: can work for the drag and drop support !
    }

    /**
     * Starting at root_element_ and following nextGlyph, sets context 1 on each glyph except
     * component. Glyphs before the root in container order are untouched.
     */
    public void disableAllOthers(DGuiComponentVisObject component) {
        DGuiObject curr = (DGuiComponentVis)root_element_;
        while (curr != null) {
            if (curr != component)curr.changeContext((short) 1);
            curr = (DGuiComponentVis)getGlyphContainerHandler().nextGlyph(curr);
        }
    }

    /**
     * Same walk as disableAllOthers, setting context 0 instead.
     */
    public void enableAllOthers(DGuiComponentVisObject component) {
        DGuiObject curr = (DGuiComponentVis)root_element_;
        while (curr != null) {
            if (curr != component)curr.changeContext((short) 0);
            curr = (DGuiComponentVis)getGlyphContainerHandler().nextGlyph(curr);
        }
    }

    /**
     * Fills the whole list area with the shared background colour.
     */
    public void doPaint(Graphics gc) {
        gc.setColor(DGuiArrangeManager.background_);
        gc.fillRect(0, 0, bounds().width, bounds().height);
    }

    //
    // Private helpers
    //

    private DSingleValIntDict getAllComponentsBelow(DGuiComponentVis test_in) {
        DSingleValIntDict comparedList = new DSingleValIntDict();
        // Starts after test_in in container order, not by y position.
        DGlyph currentGlyph = (DGuiComponentVis)getGlyphContainerHandler().nextGlyph(test_in);
        while (currentGlyph != null) {
            // todo: the y key may collide; perhaps just add in given order and don't use the integer key
            try{
                // Each following glyph is keyed by its y. When two share a y, the duplicate-key
                // exception keeps the first and drops the later one.
                comparedList.put(currentGlyph.bounds().y, currentGlyph);
            }
            catch(DDictDuplicateKeyException e){}

            currentGlyph =
                (DGuiComponentVis)getGlyphContainerHandler().nextGlyph(currentGlyph);
        }
        return comparedList;
    }


    public DGuiPresentationAreaObject getPresentationArea() {
        return list_area_;
    }

} // end of class DGuiList
