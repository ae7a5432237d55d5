package dino.awt.image;

import dino.util.DDebug;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

public class DImageObserver implements ImageObserver { 

  // this is to debug which observer was running

  private static int count = 1000;
  private int  count_;

  /**
   * Cleared by imageUpdate once a result is known, so waitForImage never waits after the answer
   * has already arrived.
   */
  boolean reallyWait_ = true;
  boolean waitForImage_;
  boolean foundImage_;



  Toolkit toolkit_;


  /**
   * @param waitForImage set to true if you want waitForImage to actually wait
   */
  public DImageObserver(boolean waitForImage) {
    waitForImage_ = waitForImage;
    toolkit_ = Toolkit.getDefaultToolkit();
    foundImage_ = false;
    count_ = count++;
  }

  /**
   * By default, the observer does not cause a wait, but the image will
   * get started. Use with imageUpdate for best effect.
   */
  public DImageObserver() {
    waitForImage_ = false;
    toolkit_ = Toolkit.getDefaultToolkit();
    foundImage_ = false;
    count_ = count++;

  }

  /**
   * Convenience for default tasks. Returns true if it successfully found the image
   */
  public static boolean waitForImage(boolean waitForImage, Image img) {
    return (new DImageObserver(waitForImage)).waitForImage(img);
  }

  /**
   * @return false once no further updates are needed,
   * and true to keep receiving them.
   */
  public synchronized boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {

    if (DDebug.DEBUG_ON) DDebug.msg("ImageUpdate in Observer "+count_ + " Thread "+Thread.currentThread()+"ImageObserver flags: " + flags + " x:  " + x + " y:  " + y + " w:  " + w + " h:  " + h, 134217728L, 1099511627776L);

    // handle error cases
    if ((flags & (ImageObserver.ABORT | ImageObserver.ERROR))!= 0) {
      foundImage_ = false;
      reallyWait_ = false;
      notify();
      return false;
    }

    // handle a complete image
    if ((flags & ImageObserver.ALLBITS) != 0) {
      foundImage_ = true;
      reallyWait_ = false;
      notify();
      return false;
    }

    // if we have partial information and we are supposed to wait,
    // tell us we have the image. We will get another message when the
    // image is really complete
    if ((flags & (ImageObserver.HEIGHT | ImageObserver.PROPERTIES | ImageObserver.SOMEBITS | ImageObserver.WIDTH | ImageObserver.FRAMEBITS)) != 0) {
      // With waitForImage_ set, partial data marks the image found but does not notify, so a
      // waiting caller stays blocked until ALLBITS or an error.
      if (waitForImage_) {
	if (DDebug.DEBUG_ON) DDebug.msg("WaitForImage  in Observer "+count_ + " is set true", 134217728L, 1099511627776L);
	foundImage_ = true;
	reallyWait_ = false;
	if (DDebug.DEBUG_ON) DDebug.msg("*********** return true in  in Observer "+count_ + " imageUpdate", 134217728L, 1099511627776L);
	return true;
      }
      // we have partial information, but we don't care, because
      // we did not ask to be told
      else {
	foundImage_ = true;
	reallyWait_ = false;
	notify();
	return false;
      }
    }

    // we get here with all zeros during the actual pixel grabbing process.
    // we want to keep ready for that.
    if (DDebug.DEBUG_ON) DDebug.msg("*********** return true in  in Observer "+count_ + " imageUpdate", 134217728L, 1099511627776L);
    return true;
  }

  /** waitForImage determines if the image is ready */
  public synchronized boolean waitForImage(Image img) {

    // if there is no image and no observer was ever attached, the
    // observer will never be notified.

    if (DDebug.DEBUG_ON) DDebug.msg("waiting in Observer "+count_, 134217728L, 1099511627776L);

    int check1;
    // try waiting for this thread directly
    try {

      if (DDebug.DEBUG_ON) DDebug.msg("WaitForImage  in Observer "+count_ +" Thread "+Thread.currentThread(), 134217728L, 1099511627776L);
      reallyWait_ = true;
      check1 = toolkit_.checkImage(img, -1, -1, this);

      if ( check1 == 0 ){
	toolkit_.prepareImage(img, -1, -1, this);
      } else {
	// The checkImage flags are fed through imageUpdate so an already loaded or failed image sets
	// reallyWait_ false and skips the wait; the coordinates are placeholders.
	if ( reallyWait_ = imageUpdate(img, check1, 99, 99, 99, 99)) {
	  toolkit_.prepareImage(img, -1, -1, this);
	}
      }

      if (DDebug.DEBUG_ON) DDebug.msg("before call  in Observer "+count_ + " to image update with check "+check1, 134217728L, 1099511627776L);
      // wait() releases this monitor so the loader thread can enter imageUpdate and notify; if no
      // update ever arrives, this blocks forever.
      if (reallyWait_) wait();

      if (DDebug.DEBUG_ON) DDebug.msg("after wait in Observer "+count_, 134217728L, 1099511627776L);

    } catch (InterruptedException ex) {
    }

    return foundImage_;

  }

}
