package dino.gui;

import dino.event.DComponent;
import dino.glyph.DGlyph;
import dino.gui.firstgen.DGuiStandardSlider;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;

/**
   The Body for a DGuiPresentationObject

   Represents the window in which a DGuiPresentationObject gets its view.
   May have sliders as children if needed.
   DGuiPresentationObject is the container for visual elements.

   This object doesn't arrange the visual elements !

   It is a structuring class for the GUI, where the body
   for visuals is placed. Not much more to say.

 **/
public class DGuiPresentationArea extends DGuiObject implements DGuiPresentationAreaObject, ImageObserver {
    /**
     * Same partial-load repaint throttle as DGuiImage: repaints when (y + 1) is a multiple of this
     * value.
     */
    public static int update_frequency_ = 10000; // stupid hack to avoid flickering: limit updates based on this number

    public static DEventMapper standard_event_mapper_ = new DPresentationAreaEventMapper();

    protected DGuiPresentationObject presentation_;
    protected DGuiStandardSlider hor_slider_;
    protected DGuiStandardSlider vert_slider_;


    public DGuiPresentationArea(int id, DEventMapper event_mapper, DComponent action_receiver) {
        super(id);
        event_mapper_ = (event_mapper != null) ? event_mapper : standard_event_mapper_;
        action_receiver_ = action_receiver;
    }


    public void addPresentation(DGuiPresentationObject presentation) {
        if (presentation == null) return;
        presentation_ = presentation;
        // The presentation fills the area minus a slider-width strip at the right and bottom.
        addGlyph((DGuiObject)presentation_,
                 0,
                 0,
                 bounds().width-DGuiArrangeManager.slider_width_,
                 bounds().height-DGuiArrangeManager.slider_width_,
                 61,
                 3);
    }

    public void removePresentation(DGuiPresentationObject presentation) {
        if (presentation == null) return;
        presentation_ = null;
        // Removes the passed object even if it differs from presentation_, which is cleared either
        // way.
        removeGlyph((DGlyph)presentation);
    }


    public void addSliders(DGuiStandardSlider hor_slider, DGuiStandardSlider vert_slider) {
        // Sliders already set are kept, and the new ones are ignored. Both are added again on
        // every call, even when already present.
        if(hor_slider_ == null)hor_slider_ = hor_slider;
        if(vert_slider_ == null)vert_slider_ = vert_slider;

        addGlyph(hor_slider_,
                 0,
                 bounds().height-DGuiArrangeManager.slider_width_,
                 bounds().width-DGuiArrangeManager.slider_width_,
                 DGuiArrangeManager.slider_width_,
                 61,
                 3);

        addGlyph(vert_slider_,
                 bounds().width-DGuiArrangeManager.slider_width_,
                 0,
                 DGuiArrangeManager.slider_width_,
                 bounds().height-DGuiArrangeManager.slider_width_,
                 61,
                 3);
    }


    public DGuiStandardSlider getHorizontalSlider() {
        return hor_slider_;
    }

    public DGuiStandardSlider getVerticalSlider() {
        return vert_slider_;
    }


    public DGuiPresentationObject getPresentation() {
        return presentation_;
    }


    public void setHorizontalSliderValues(int min, int max, int pagesize, int linesize) {
        if(hor_slider_ != null)
            {
                hor_slider_.span(min, max);
                hor_slider_.pageSize(pagesize);
                hor_slider_.lineSize(linesize);
            }
    }


    public void setVerticalSliderValues(int min, int max, int pagesize, int linesize) {
        if(vert_slider_ != null)
            {
                vert_slider_.span(min, max);
                vert_slider_.pageSize(pagesize);
                vert_slider_.lineSize(linesize);
            }
    }


    public void updateSliders(int presentation_height) {
        int new_max = presentation_height; // these are the bounds of the slider, not to be confused with bounds of the presentation !!
        // The span never goes below the visible height. For example, content 50 in a 200-high view
        // gives a max of 200.
        if (presentation_height <= ((DGuiObject)presentation_).bounds().height)
            new_max = ((DGuiObject)presentation_).bounds().height; // the area in which the objects may move is ~ the size of the presentation.
        // Throws NullPointerException when no presentation or vertical slider has been added.
        vert_slider_.span(vert_slider_.min(), new_max);
    }


    public void doPaint(Graphics gc) {
        gc.setColor(DGuiArrangeManager.background_);
        gc.fillRect(0, 0, bounds().width, bounds().height);
    }


    public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
        if (((infoflags & ImageObserver.ALLBITS) != 0)
            || (((infoflags & (ImageObserver.SOMEBITS | ImageObserver.FRAMEBITS)) != 0) && ((y + 1) % update_frequency_ == 0)))
            // this stupid hack on above line is to avoid GUI overspecification: redrawing painfully long if several of these were requested
            paint();
        return true; // don't stop updating
    } // end of imageUpdate(Image, int, int, int, int, int)


}
