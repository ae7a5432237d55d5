package dino.awt;

import dino.net.DUrl;
import dino.util.DDebug;

import java.awt.Image;
import java.net.MalformedURLException;
import java.net.URL;

/**
 *Class to get images.
 * The important method is loadImage, which looks for an image at the
 * codebase and up in the class path.
 */

public class DToolkit {


/**
 * Load an image.
 * @param img image filename
 * @param codeBase Codebase 
 * @return the image, null if it cannot be loaded. The image will be seeked 
 * as far up in the class path as possible.
 */
        public static Image loadImage(String img,URL codeBase) {
          if (DDebug.DEBUG_ON) DDebug.msg("loadImage entered",134217728L,1099511627776L);
	  // false means this finder does not block while loading.
	  DImagePathFinder imagepathfinder=new DImagePathFinder(false);
	  return  imagepathfinder.findImage(img,codeBase);
        }


/**
 * Load an image.
 * @param img image filename
 * @param codeBase Codebase 
 * @return the image, null if it cannot be loaded. The image will be seeked 
 * as far up in the class path as possible.
 */
        public static Image loadImage(String img,DUrl codeBase) {
          if (DDebug.DEBUG_ON) DDebug.msg("loadImage entered",134217728L,1099511627776L);
          URL url;
	  try {
	      // If the URL is malformed, the search goes on with a null codebase, so only the
	      // classpath is searched.
	      url = codeBase.url();
	  } catch (MalformedURLException e) {url=null;}
	  DImagePathFinder imagepathfinder=new DImagePathFinder(false);
	  return  imagepathfinder.findImage(img,url);
        }


/**
 * Load an image. dont returns from this method until image is loaded.
 * @param img image filename
 * @param codeBase Codebase 
 * @return the image, null if it cannot be loaded. The image will be seeked 
 * as far up in the class path as possible.
 */
        public static Image loadImageBlocking(String img,URL codeBase) {
          if (DDebug.DEBUG_ON) DDebug.msg("loadImage entered",134217728L,1099511627776L);
	  // true makes the finder wait and return null for images that fail to load.
	  DImagePathFinder imagepathfinder=new DImagePathFinder(true);
	  return  imagepathfinder.findImage(img,codeBase);
        }


/**
 * Load an image-array.
 * @param img array with image filename strings
 * @param codeBase Codebase 
 * @return the images, an entry is null if it cannot be loaded. The images will be seeked as far up in the class path as possible.
 */
        public static Image[] loadImage(String[] img,URL codeBase) {
          // The result lines up with the input by index. An image that cannot be found leaves null
          // at its index.
          Image[] images=new Image[img.length];
	  for (int count=0;count<img.length;count++) {
          images[count]=loadImage(img[count],codeBase);}
          if (DDebug.DEBUG_ON) DDebug.msg("LoadImg: " + images.length,134217728L

,1099511627776L);
          return images;}


/**
 * Load an image-array.
 * @param img array with image filename strings
 * @param codeBase Codebase
 * @return the images, an entry is null if it cannot be loaded. The images will be seeked as far up in the class path as possible.
 */
        public static Image[] loadImage(String[] img,DUrl codeBase) {
          URL url;
	  try {
	      // A malformed codebase URL becomes null and is applied to every entry.
	      url = codeBase.url();
	  } catch (MalformedURLException e) {url=null;}
	  return  loadImage(img,url);}



/**
 * Load an image-array. dont returns from this method until image is loaded.
 * @param img array with image filename strings
 * @param codeBase Codebase 
 * @return the images, an entry is null if it cannot be loaded. The images will be seeked as far up in the class path as possible.
 */
        public static Image[] loadImageBlocking(String[] img,URL codeBase) {
          // Images load one after another, each blocking until it finishes.
          Image[] images=new Image[img.length];
	  for (int count=0;count<img.length;count++) {
          images[count]=loadImageBlocking(img[count],codeBase);}
          if (DDebug.DEBUG_ON) DDebug.msg("LoadImg: " + images.length,134217728L
,1099511627776L);
          return images;}
 


}  // class DToolkit
