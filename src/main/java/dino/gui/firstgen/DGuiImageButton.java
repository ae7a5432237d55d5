/*
 * An image button whose active look is generated rather than supplied. The active image, or the
 * neutral image when none is given, is run through a DGuiImageButtonActiveFilter that shades it by
 * region. doPaint picks the image by context, sizes the button to the image plus a one-pixel
 * border, and passes the inner size to the filter whenever it resizes.
 */
package dino.gui.firstgen;

import dino.event.DComponent;
import dino.gui.DGuiButton;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageObserver;

public class DGuiImageButton extends DGuiButton implements ImageObserver {

  public static int update_frequency_ = 100;
  public static int frame_width_ = 3;
  public static Color std_border_ = Color.black;
  public static Color std_dark_shadow_ = Color.black;
  public static int hor_press_move_ = 2;
  public static int vert_press_move_ = 2;

  Color border_;
  Color dark_shadow_;
  Image neutral_img_;
  Image active_img_;
  /**
   * One filter is shared by every active image this button generates, so the size set in doPaint
   * applies to all of them.
   */
  DGuiImageButtonActiveFilter active_filter_;

  public DGuiImageButton(Image neutral_img, Image active_img, int gui_id,
			     DComponent action_receiver) {
	super(gui_id, null, action_receiver);

    neutral_img_ = neutral_img;
    border_ = std_border_;
    dark_shadow_ = std_dark_shadow_;

	// The constructor's filter is kept so its size can be updated on resize; setImages reuses it.
	active_filter_ = new DGuiImageButtonActiveFilter(frame_width_);

    // When no active image is given, the neutral image is filtered instead.
    if ( active_img != null ) {
      active_img_ = Toolkit.getDefaultToolkit().createImage
        (new FilteredImageSource(active_img.getSource(), active_filter_));
    }
    else {
      active_img_ = Toolkit.getDefaultToolkit().createImage
        (new FilteredImageSource(neutral_img.getSource(), active_filter_));
    }
  }

  /**
   * Unlike the constructor's handling of colors, the neutral image is replaced even when the
   * argument is null. A null active image again means the filtered neutral image.
   */
  public void setImages(Image neutral_img, Image active_img) {
    neutral_img_ = neutral_img;

    if (active_img != null)
      active_img_ = Toolkit.getDefaultToolkit().createImage(
        new FilteredImageSource(active_img.getSource(), 
         active_filter_)
      );
    else
      active_img_ = Toolkit.getDefaultToolkit().createImage(
        new FilteredImageSource(neutral_img_.getSource(),
         active_filter_)
      );

	paint();
  }
  
  public void setColors(Color border, Color dark_shadow) {
    if (border != null)
      border_ = border;
    if (dark_shadow != null)
      dark_shadow_ = dark_shadow;
    paint();
  }
  
  protected void contextChanged() {
    paint();
  }
  
  public void doPaint(Graphics gc) {
    Image img_to_draw;
		int img_flags;
		int real_width, real_height;

    switch (context()) {
      case 3 :
      case 4 :
      case 5 :
				img_to_draw = active_img_;
				break;
      default :
				img_to_draw = neutral_img_;
				break;
    }

		img_flags = Toolkit.getDefaultToolkit().checkImage(img_to_draw, -1, -1, this);

		if ((img_flags & ImageObserver.WIDTH) != 0 && 
			    (img_flags & ImageObserver.HEIGHT) != 0) {

      // The frame here is one pixel on each side: a 40x20 image gives a 42x22 button, and the
      // filter receives 40x20.
      real_width = img_to_draw.getWidth(this)+2;
      real_height = img_to_draw.getHeight(this)+2;

      if (real_width != bounds_.width ||
          real_height != bounds_.height) {
				active_filter_.setImageSize(real_width-2, real_height-2);
				resize(real_width, real_height, 1);
	    }
      else {
	    // Context 5 draws the image shifted by the press offsets and shades the uncovered left and
	    // top strips. Every other context draws it at (1,1).
	    if (context() == 5) {
	    	gc.translate(hor_press_move_, vert_press_move_);
		
		  	gc.drawImage(img_to_draw, 1, 1, this);

		  	gc.translate(-hor_press_move_, -vert_press_move_);

		  	gc.setColor(dark_shadow_);
		  	gc.fillRect(
          1, 1, hor_press_move_, bounds_.height-1
		  	);
      	gc.fillRect(
					1, 1, bounds_.width, vert_press_move_
		  	);
		  }
			else
				gc.drawImage(img_to_draw, 1, 1, this);
					 
    	// Once the size fits, the border is drawn in every context.
    	gc.setColor(border_);

			gc.drawRect(0, 0, bounds_.width-1, bounds_.height-1);
      }
    }
    else if (img_flags == 0) {
      // Flags of 0 mean loading has not begun, so this starts it with the button as observer.
      Toolkit.getDefaultToolkit().prepareImage(
		  	img_to_draw, -1, -1, this
      );
    }		
  }

  /**
   * Synchronized, unlike the flat button's version. It repaints on a complete image or on a
   * partial one whose row y+1 is a multiple of 100, and keeps notifications coming until ALLBITS
   * or ABORT.
   */
  public synchronized boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
		if ((infoflags & ALLBITS) != 0 || 
			  (((infoflags & SOMEBITS) != 0 || (infoflags & FRAMEBITS) != 0) &&
				(y+1) % update_frequency_ == 0))
      paint();
	
		return (infoflags & (ALLBITS | ABORT)) == 0;
  }

}
