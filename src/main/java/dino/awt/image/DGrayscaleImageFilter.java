package dino.awt.image;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

public class DGrayscaleImageFilter extends RGBImageFilter {

  int bg_;
  float hue_;
  float sat_;
  float bright_scale_;
  float bright_off_;

  public DGrayscaleImageFilter(float hue, float sat, float bright_scale, float bright_off, Color bg) {
    hue_ = hue;
    sat_ = sat;
    bright_scale_ = bright_scale;
    bright_off_ = bright_off;
    bg_ = bg.getRGB();
  }

  public int filterRGB(int x, int y, int rgb) {
    // Pixels exactly equal to the background colour, alpha included, pass through unchanged.
    if (bg_ == rgb) return bg_;
    Color in = new Color(rgb);
    float hsb[] = Color.RGBtoHSB(in.getRed(), in.getGreen(), in.getBlue(), null);
    // Only brightness and alpha survive from the input; hue and saturation are replaced, and the scaled
    // brightness is not clamped to 0..1.
    return (rgb & 0xff000000) | (Color.HSBtoRGB(hue_, sat_, hsb[2] * bright_scale_ + bright_off_) & 0x00ffffff);
  }

}
