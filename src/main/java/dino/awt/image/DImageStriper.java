/*
 * Cuts a horizontal strip image into equal-width frames, each a crop filter over the strip's image
 * source. The one-argument getImages first waits on the strip's loading, reads its width and
 * height, then delegates to the sized version.
 */
package dino.awt.image;

import dino.util.DDebug;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;

public class DImageStriper {

  private Image imageStrip_;

  public DImageStriper(Image imageStrip) {
    imageStrip_ = imageStrip;
  }

  public Image [] getImages(int imagesInStrip, int width, int height) {
    if (imageStrip_ == null) return null;
    
    if (imagesInStrip <= 0) return null;

    // Integer division drops any remainder: width 100 with 3 images gives 33-pixel frames, leaving
    // the last column uncropped.
    int img_width = width / imagesInStrip;

    Image image[] = new Image[imagesInStrip];
    CropImageFilter filter;
    
    Toolkit toolkit;

    for (int i=0; i<imagesInStrip; i++) {
      filter = new CropImageFilter(i*img_width, 0, img_width, height);
      toolkit = Toolkit.getDefaultToolkit();
      image[i] = toolkit.createImage(new FilteredImageSource(imageStrip_.getSource(), filter));
      if (DDebug.DEBUG_ON)
	DDebug.msg("Image["+i+"]: " +image[i], 1152921504606846976L, 1099511627776L);
    }

    return image;
  }

  public Image [] getImages(int imagesInStrip) {
    if (imageStrip_ == null) return null;
    DImageObserver.waitForImage(true, imageStrip_);
    int width = imageStrip_.getWidth(null);
    int height = imageStrip_.getHeight(null);
    
    return getImages(imagesInStrip, width, height);
    
  }

}
