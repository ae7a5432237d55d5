/*
 * Draws a button as an image inside a frame frame_width_ pixels wide, showing the active image in
 * contexts 3, 4 and 5. doPaint first sizes the button to the image plus the frame and paints only
 * once the bounds match. While the image size is unknown it starts loading the image, and
 * imageUpdate repaints as pixels arrive.
 */
package dino.gui.firstgen;

import dino.event.DComponent;
import dino.glyph.graphics.DGraphicsHelpers;
import dino.gui.DGuiButton;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

public class DGuiFlatImageButton extends DGuiButton implements ImageObserver {

  public static int update_frequency_ = 200;
  public static int frame_width_ = 3;
  public static Color std_border_ = Color.black;
  public static Color std_dark_shadow_ = Color.black;
  public static Color std_light_shadow_ = new Color(112, 112, 112);
  public static Color std_fg_ = Color.black;
  /**
   * Distance the frame and image move right and down while the button is pressed.
   */
  public static int hor_press_move_ = 2;
  public static int vert_press_move_ = 2;

  Color border_;
  Color fg_;
  Color dark_shadow_;
  Color light_shadow_;
  Image neutral_img_;
  Image active_img_;

  public DGuiFlatImageButton(Image neutral_img, Image active_img, int gui_id,
			     DComponent action_receiver) {
	super(gui_id, null, action_receiver);

    neutral_img_ = neutral_img;
    active_img_ = active_img;
    border_ = std_border_;
    dark_shadow_ = std_dark_shadow_;
    light_shadow_ = std_light_shadow_;
	fg_ = std_fg_;
  }

  /**
   * A null argument keeps the current image or color, both here and in setColors, and both methods
   * repaint.
   */
  public void setImages(Image neutral_img, Image active_img) {
	if (neutral_img != null)
      neutral_img_ = neutral_img;
	if (active_img != null)
      active_img_ = active_img;
	paint();
  }
  
  public void setColors(Color border, Color dark_shadow, Color light_shadow, Color fg) {
	if (border != null)
      border_ = border;
	if (dark_shadow != null)
	  dark_shadow_ = dark_shadow;
	if (light_shadow != null)
      light_shadow_ = light_shadow;
	if (fg != null)
      fg_ = fg;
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

	// Width and height of -1 check the image at its own size, with this button notified as loading
	// proceeds.
	img_flags = Toolkit.getDefaultToolkit().checkImage(img_to_draw, -1, -1, this);

	if ((img_flags & ImageObserver.WIDTH) != 0 && 
        (img_flags & ImageObserver.HEIGHT) != 0) {

      // For example, a 40x20 image with a 3-pixel frame needs a 46x26 button.
      real_width = img_to_draw.getWidth(this)+(2*frame_width_);
      real_height = img_to_draw.getHeight(this)+(2*frame_width_);

      if (real_width != bounds_.width ||
          real_height != bounds_.height) {
		// When the size is wrong, this pass only resizes and draws nothing.
		resize(real_width, real_height, 1);
	  }
      else {
	    // Context 0 fills the whole area with fg_ and insets the image by the frame. Contexts 3
	    // and 4 draw a 3D frame around the filled interior instead.
	    if (context() == 0) {
		  gc.setColor(fg_);

		  gc.fillRect(0, 0, real_width, real_height);

		  gc.drawImage(img_to_draw, frame_width_, frame_width_, this);
        }
	    else if (context() == 3 ||
				 context() == 4) {
		  DGraphicsHelpers.draw3DFrame
  	         (gc, 0, 0, real_width, real_height, frame_width_, 
		  	  dark_shadow_, light_shadow_, true);

		  gc.setColor(fg_);

		  gc.fillRect(
            frame_width_, frame_width_, real_width-2*frame_width_,
            real_height-2*frame_width_
		  );

		  gc.drawImage(img_to_draw, frame_width_, frame_width_, this);
        }
	    else if (context() == 5) {
	      // While pressed, the frame, fill and image are drawn shifted by the press offsets. The
	      // left and top strips this uncovers are then filled with the dark shadow.
	      gc.translate(hor_press_move_, vert_press_move_);
		
		  DGraphicsHelpers.draw3DFrame
			 (gc, 0, 0, real_width, real_height, frame_width_, 
			  dark_shadow_, light_shadow_, true);

		  gc.setColor(fg_);
		  
		  gc.fillRect(
            frame_width_, frame_width_, real_width-2*frame_width_, real_height-2*frame_width_
		  );
		
		  gc.drawImage(img_to_draw, frame_width_, frame_width_, this);

		  gc.translate(-hor_press_move_, -vert_press_move_);

		  gc.setColor(dark_shadow_);
		  gc.fillRect(
            1, 1, hor_press_move_, bounds_.height-1
		  );
      	  gc.fillRect(
            1, 1, bounds_.width, vert_press_move_
		  );
		}
					 
        // In any context other than 0, 3, 4 and 5, this border is the only thing drawn.
        gc.setColor(border_);

	    gc.drawRect(0, 0, bounds_.width-1, bounds_.height-1);
      }
    }
    else if (img_flags == 0) {
      // Flags of 0 mean loading has not begun, so it is started here. Partial flags without a
      // known size just wait for imageUpdate.
      Toolkit.getDefaultToolkit().prepareImage(
		  img_to_draw, -1, -1, this
      );
    }		
  }

  public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
	// A repaint follows a complete image, or a partial one whose row y+1 is a multiple of
	// update_frequency_. Returning true asks for updates until the image is complete or aborted.
	if ((infoflags & ALLBITS) != 0 || 
		(((infoflags & SOMEBITS) != 0 || (infoflags & FRAMEBITS) != 0) &&
		(y+1) % update_frequency_ == 0))
      paint();
	
	return (infoflags & (ALLBITS | ABORT)) == 0;
  }

}
