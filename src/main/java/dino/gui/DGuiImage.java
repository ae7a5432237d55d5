package dino.gui;

import dino.event.DComponent;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

/**
 * Shows an image framed by a 1-pixel border, optionally showing a thumbnail until the full image
 * has loaded.
 */
public class DGuiImage extends DGuiObject implements ImageObserver {
    /**
     * Partial-load repaints happen only when (y + 1) is a multiple of this value. For example,
     * 10000 repaints when row 9999 arrives.
     */
    public static int update_frequency_ = 10000; // stupid hack to avoid flickering: limit updates based on this number
    Image img_;
    Image thumb_;
    public DGuiImage(Image img, Image thumb, int id, DComponent action_receiver) {
	super(id);
	event_mapper_ = new DEventMapper(); // no events mapped
	action_receiver_ = action_receiver; // will receive no events anyways
	img_ = img;
	thumb_ = thumb;
	// Starts loading at natural size, with this object receiving progress through imageUpdate.
	Toolkit.getDefaultToolkit().prepareImage(img_, -1,  -1, this);
	if (thumb_ != null) Toolkit.getDefaultToolkit().prepareImage(thumb_, -1,  -1, this);
    }
    public DGuiImage(Image img, int id, DComponent action_receiver) {
	this(img, null, id, action_receiver);
    }
    public void setImage(Image img) {
	img_ = img;
	Toolkit.getDefaultToolkit().prepareImage(img_, -1,  -1, this);
    }
    public void setThumb(Image thumb) {
	thumb_ = thumb;
	if (thumb != null) Toolkit.getDefaultToolkit().prepareImage(thumb_, -1,  -1, this);
    }

    public void doPaint(Graphics gc) {
	int img_flags = Toolkit.getDefaultToolkit().checkImage(img_, -1, -1, this);
	if ((thumb_ != null) && ((img_flags & ImageObserver.ALLBITS) == 0))
	    { // with thumbnail not all bits of image need to be present
            img_flags = Toolkit.getDefaultToolkit().checkImage(thumb_, -1, -1, null); // no image observer since changes aren't important
            if (((img_flags & ImageObserver.WIDTH) == 0) ||
                ((img_flags & ImageObserver.HEIGHT) == 0)) return;
            // The size comes from img_, not the thumbnail. If img_'s width is still unknown,
            // getWidth returns -1 and the result is 1.
            int real_width = img_.getWidth(null) + 2;
            int real_height = img_.getHeight(null) + 2;
            if ((real_width != bounds_.width) || (real_height != bounds_.height)) {
                // Mode 1 is also used here in relative moves, so this resize triggers a repaint
                // that redraws at the new size.
                resize(real_width, real_height, 1);
                // returning without drawing here, paint() will be called from resize() above anyways
                return;
            }
            // The thumbnail is scaled to the full image area and drawn at 0,0, not inside the
            // border like the full image.
            gc.drawImage(thumb_, 0, 0, real_width - 2, real_height - 2, null);
	} else {
	    if ((img_flags & ImageObserver.ALLBITS) == 0) return;
	    int real_width = img_.getWidth(null) + 2;
	    int real_height = img_.getHeight(null) + 2;
	    if ((real_width != bounds_.width) || (real_height != bounds_.height)) {
		resize(real_width, real_height, 1);
		// returning without drawing here, paint() will be called from resize() above anyways
		return;
	    }
	    gc.drawImage(img_, 1, 1, null);
	}
    } // end of doPaint(Graphics)
    
    public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
        if (((infoflags & ImageObserver.ALLBITS) != 0)
            || (((infoflags & (ImageObserver.SOMEBITS | ImageObserver.FRAMEBITS)) != 0) && ((y + 1) % update_frequency_ == 0)))
            // this stupid hack on above line is to avoid GUI overspecification: redrawing painfully long if several of these were requested
            paint();
        // Returning true keeps update notifications coming until loading ends.
        return true; // don't stop updating
    } // end of imageUpdate(Image, int, int, int, int, int)
} // end of class DGuiImage
