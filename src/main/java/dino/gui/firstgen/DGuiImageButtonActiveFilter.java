/*
 * Filters each pixel by keeping its hue and saturation and recomputing only its brightness, which
 * gives an image a lit, raised look. A left band up to frame_width_ wide uses the bright-band
 * factors and a right band uses the dark-band factors, and both taper toward the top and bottom
 * corners. Other pixels use the bright, medium or dark factors for the top quarter, the middle
 * half or the bottom quarter. Pixels darker than is_dark_ get scale plus offset, the rest get
 * scale only, and the result is capped at 1.
 */
package dino.gui.firstgen;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

public class DGuiImageButtonActiveFilter extends RGBImageFilter {
  public static float std_bright_scale_ = (float) 1.0;
  public static float std_medium_scale_ = (float) 0.9;
  public static float std_dark_scale_ = (float) 0.8;
  public static float std_bright_offset_ = (float) 0.35;
  public static float std_medium_offset_ = (float) 0.30;
  public static float std_dark_offset_ = (float) 0.00;
  public static float std_bright_poly_scale_ = (float) 1.00;
  public static float std_dark_poly_scale_ = (float) 0.50;
  public static float std_bright_poly_offset_ = (float) 0.50;
  public static float std_dark_poly_offset_ = (float) 0.00;
  public static float std_is_dark_ = (float) 0.5; 

  int frame_width_;
  int img_width_;
  int img_height_;

  /**
   * These fields are copied from the std_ statics at construction, so changing a static affects
   * only filters made afterwards.
   */
  public float bright_scale_;
  public float medium_scale_;
  public float dark_scale_;
  public float bright_offset_;
  public float medium_offset_;
  public float dark_offset_;
  public float bright_poly_scale_;
  public float dark_poly_scale_;
  public float bright_poly_offset_;
  public float dark_poly_offset_;
  public float is_dark_;

  public DGuiImageButtonActiveFilter(int frame_width) {
    frame_width_ = frame_width;

    bright_scale_ = std_bright_scale_;
    medium_scale_ = std_medium_scale_;
    dark_scale_ = std_dark_scale_;
    bright_offset_ = std_bright_offset_;
    medium_offset_ = std_medium_offset_;
    dark_offset_ = std_dark_offset_;
    bright_poly_scale_ = std_bright_poly_scale_;
    dark_poly_scale_ = std_dark_poly_scale_;
    bright_poly_offset_ = std_bright_poly_offset_;
    dark_poly_offset_ = std_dark_poly_offset_;
    is_dark_ = std_is_dark_;
  }
  
  /**
   * Synchronized with filterRGB, so a size change cannot take effect while a pixel's zone tests
   * are running.
   */
  public synchronized void setImageSize(int width, int height) {
    img_width_ = width;
    img_height_ = height;
  }

  public synchronized int filterRGB(int x, int y, int rgb) {
    // new Color(rgb) ignores the alpha byte and HSBtoRGB returns alpha 255, so every output pixel
    // is opaque.
    Color in = new Color(rgb);
    float[] hsb = Color.RGBtoHSB(in.getRed(), in.getGreen(), in.getBlue(), null);
    float value = (float) 0.0;
    int upper_edge = img_height_/4;
    int lower_edge = 3*img_height_/4;
    boolean value_set = false;

	// Example of the left-band taper with frame 3 and height 40 (edges 10 and 30): at y=5 the band
	// is x<=1, at y=35 it is x<=2, and from row 10 to 30 it is x<=3.
	if (x <= frame_width_ &&
	    ((y >= upper_edge &&
		  y <= lower_edge) ||
		((y < upper_edge) &&
		 x <= frame_width_*y/upper_edge) ||
		((y > lower_edge) &&
		 x <= frame_width_-(frame_width_*(y-lower_edge)/upper_edge)))) {
	  value_set = true;
	  if (hsb[2] < is_dark_)
        value =
		  Math.min(1.0f, hsb[2]*bright_poly_scale_+bright_poly_offset_);
      else
		value =
		  Math.min(1.0f, hsb[2]*bright_poly_scale_);
	}
	// The right band mirrors the left. This test runs second, so a pixel in both bands ends with
	// the dark-band value.
	if (x >= img_width_-frame_width_ &&
	         ((y >= upper_edge &&
	      	   y <= lower_edge) ||
		      ((y < upper_edge) &&
		       x >= img_width_-(frame_width_*y/upper_edge)) ||
		      ((y > lower_edge) &&
		       x >= img_width_-frame_width_+(frame_width_*(y-lower_edge)/upper_edge)))) {
	  value_set = true;
  	  if (hsb[2] < is_dark_)
        value =
		  Math.min(1.0f, hsb[2]*dark_poly_scale_+dark_poly_offset_);
      else
		value =
		  Math.min(1.0f, hsb[2]*dark_poly_scale_);
	}

    // For example, brightness 0.4 in the top quarter becomes 0.4*1.0+0.35=0.75, and brightness 0.8
    // in the bottom quarter becomes 0.8*0.8=0.64.
    if (!value_set) {		
      if (y <= img_height_/4) {
        if (hsb[2] < is_dark_)
          value =
  	   	    Math.min(1.0f, hsb[2]*bright_scale_+bright_offset_);
        else
		  value =
	        Math.min(1.0f, hsb[2]*bright_scale_);
      }
	  else if (y <= 3*img_height_/4) {
		if (hsb[2] < is_dark_)
	      value =
			Math.min(1.0f, hsb[2]*medium_scale_+medium_offset_);
		else
		  value =
		    Math.min(1.0f, hsb[2]*medium_scale_);
      }
      else {
	    if (hsb[2] < is_dark_)
          value =
		    Math.min(1.0f, hsb[2]*dark_scale_+dark_offset_);
        else
		  value =
		    Math.min(1.0f, hsb[2]*dark_scale_);
	  }
	}

    return Color.HSBtoRGB(hsb[0], hsb[1], value);
  }
}
