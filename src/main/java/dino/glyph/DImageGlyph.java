package dino.glyph;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

/**
   Simple class for displaying an image in a container.
*/

public class DImageGlyph extends DGlyph implements ImageObserver {

    /**
       While the image is loading, a repaint is done for rows whose
       y-coordinate is a multiple of this value.
    */
    public static int update_frequency_ = 20;

    /**
       The image attached to the glyph.
    */
    Image img_;

    
    /**
       Constructs a glyph associated with the supplied image.
    */
    public DImageGlyph(Image img)
    {
	img_ = img;
    }

    
    /**
       Assigns the ensuing glyph to another image.
    */
    public void setImage(Image img)
    {
	img_ = img;
	paint();
    }


    /**
       Draws the image once its dimensions are known and match the
       glyph bounds; otherwise requests a resize or starts loading
       the image.
    */
    public void doPaint(Graphics gc)
    {
	// Is the image parsed?
	int img_flags = Toolkit.getDefaultToolkit().checkImage(img_,-1,-1, this);
	
        // The width and height flags come from checkImage; until both are set the size is unknown.
        if ((img_flags & ImageObserver.HEIGHT) != 0 
            && (img_flags & ImageObserver.WIDTH) != 0) {
	    // Two extra pixels give a one-pixel border on every side, which is why the image is drawn
	    // at (1,1).
	    int real_width = img_.getWidth(this) + 2;
	    int real_height = img_.getHeight(this) + 2;
	    if (real_width == bounds_.width && real_height == bounds_.height) {
		gc.drawImage(img_, 
			     1, 
			     1, 
			     this);
	    } else {
		// Parsing the image dimensions completed: request resizing
		resize(real_width, real_height, 1);
	    }
	} else if (img_flags == 0) {
	    // Start loading the image
	    Toolkit.getDefaultToolkit().prepareImage(img_,-1,-1, this);
	} else {
	    // Do nothing: the image is in the process of being parsed 
	    // at the moment
	}
    }

    /**
       Implements the ImageObserver interface. Repaints the glyph
       when the image is complete and periodically while it loads.
    */
    public synchronized boolean imageUpdate(Image img,
                                       int infoflags, int x, int y, 
                                       int width, int height) 
    {

	if ((infoflags & ALLBITS) != 0) {
	    // Parsing is completed: repaint the image
	    paint();
	} else if ((infoflags & (SOMEBITS | FRAMEBITS)) != 0) {
	    // Parsing is in process
	    if ((y % update_frequency_) == 0) {
		paint();
	    }
	}
	// No further updates once the image is complete or aborted
        return (!((infoflags & (ALLBITS | ABORT)) != 0 ));
   }


}
