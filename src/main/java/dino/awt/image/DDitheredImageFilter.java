/*
 * Overwrites every second column of each delivered pixel block with one fixed colour and passes
 * the changed array to the consumer, while single-pixel filterRGB calls return colours unchanged.
 */
package dino.awt.image;

import java.awt.Color;
import java.awt.image.ColorModel;
import java.awt.image.RGBImageFilter;

public class DDitheredImageFilter extends RGBImageFilter {

  Color every_other_pixel_color_;

  public DDitheredImageFilter(Color every_other_pixel_color) {
    every_other_pixel_color_ = every_other_pixel_color;
  }

  public int filterRGB(int x, int y, int rgb) {
    return rgb;
  }


  // overwrites every other pixel of each row with the dither colour
  public void filterRGBPixels(int x, int y, int w, int h, int pixels[], int off, int scansize) {
    int period = 2;
    int i = off;
    for (int h_index = 0; h_index < h; h_index++) {
      // The start column comes from the block's first row y, so y=3 starts writing at column 1.
      int x_start = y % period;
      i += x_start;
      for (int w_index = x_start; w_index < w; w_index += period) {
	pixels[i] = every_other_pixel_color_.getRGB();
	i += period;
      }
      i += scansize - w;
    }
    consumer.setPixels(x, y, w, h, ColorModel.getRGBdefault(), pixels, off, scansize);
  }

}
