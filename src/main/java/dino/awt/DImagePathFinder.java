package dino.awt;

import dino.awt.image.DImageObserver;
import dino.util.DDebug;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * Class that finds and loads images from the codebase or the class path.
 *
 */

class DImagePathFinder {
boolean foundImage_=false;
boolean reallyWait_=true;
boolean waitForImage_ = false;
/**
 * This is static, so the classpath entry that last worked is shared by all finders and tried first
 * next time.
 */
private static String path_;
private Toolkit toolkit_;

public DImagePathFinder (boolean waitForImage){
waitForImage_=waitForImage;
   toolkit_ = Toolkit.getDefaultToolkit();
}



/**
  * Tries to load an image from different places.
  * @param imgString Imagefilename
  * @param codeBase Codebase
  */
Image findImage (String imgString, URL codeBase){
  String imgString_orig=imgString;
  String absolutImgString;
  String relativImgString;

  // A null name gives null at once. "/" alone also gives null below.
  if (imgString==null) return null;

  if (DDebug.DEBUG_ON) DDebug.msg("Image before: " + imgString,134217728L,1099511627776L);

  //derive the absolute and the relative form of the image filename
  if (imgString.startsWith("/")) {
     absolutImgString=imgString;
     if (imgString.length()<=1){
	 return null;
     }
     // "/img/a.gif" becomes "img/a.gif" for URLs relative to the codebase, while the leading slash
     // is kept for appending to classpath entries.
     relativImgString=imgString.substring(1,imgString.length());
  }
  else {
     absolutImgString="/"+imgString;
     relativImgString=imgString;
  }

  if (DDebug.DEBUG_ON) DDebug.msg("Image after: " + absolutImgString,134217728L,1099511627776L);


  // do we have a real webbrowser environment ?
  String protocol="file";
  // A null codeBase throws NullPointerException here, which skips the file-codebase step.
  try {
     protocol=codeBase.getProtocol();
     if (protocol.equals("file")) {
        if (DDebug.DEBUG_ON) DDebug.msg("This Protocol is file " + codeBase,134217728L,1099511627776L);
        //there is a file codebase, so getImage() relative to it should work.
      try {
	Image image=toolkit_.getImage(new URL (codeBase,relativImgString));
	if (DDebug.DEBUG_ON) DDebug.msg("Image loaded by codeBase: " + codeBase + " imgstring: " + relativImgString,134217728L,1099511627776L);
      	// With waitForImage_ false, the result of this check depends on DImageObserver.
      	if(new DImageObserver(waitForImage_).waitForImage(image)==true) 
	return image;
      }catch (MalformedURLException e) {}
   }
  }catch (NullPointerException e) {}


  // There is no web page, we are running a filesystem-applet, and we are on our own
  // 1. try the path set from previous images
  // 2. seek the image up in the classpath
  try {
     // Under an applet security manager these reads throw SecurityException, and the search goes
     // on to the codebase fallback.
     String classpath=System.getProperty("java.class.path");
     if (DDebug.DEBUG_ON) DDebug.msg("CLASSPATH:" + classpath,134217728L,1099511627776L);
     String pathSeperator=System.getProperty("path.separator");

     if (DDebug.DEBUG_ON) DDebug.msg("PATH_SEPERATOR:" + pathSeperator,134217728L,1099511627776L);
     String path;
     //try the old path from previous image
     if ((path=getOldPath())!=null) {
              try {
                 // Builds "file:" plus a classpath entry plus the absolute name, e.g. "file:lib"
                 // plus "/a.gif".
                 Image image=toolkit_.getImage(new URL ("file:"+path+absolutImgString));
                  if(new DImageObserver(waitForImage_).waitForImage(image)==true) {
		     if (DDebug.DEBUG_ON) DDebug.msg("Found at old path: " + path + " Image: " + absolutImgString,134217728L,1099511627776L);
		     return image;
                  }
               } catch (MalformedURLException e) {}
     }

     // Entries are tried in classpath order. The first hit is stored for later lookups.
     StringTokenizer tok=new StringTokenizer(classpath,pathSeperator);
     while ((tok.hasMoreTokens())) {
        path=tok.nextToken();
        try {
	Image image=toolkit_.getImage(new URL ("file:"+path+absolutImgString));
	  if(new DImageObserver(waitForImage_).waitForImage(image)==true) {
	     //remember this path for the next images
	     pathFound(path);
	     if (DDebug.DEBUG_ON) DDebug.msg("default path set to:" + path + " Image: " + absolutImgString,134217728L,1099511627776L);
	     return image;
	  }
        }
	catch (MalformedURLException e) {}
      }
if (DDebug.DEBUG_ON) DDebug.msg("No Image found for image: " + absolutImgString,134217728L,1099511627776L);
    } catch (SecurityException e) {
	if (DDebug.DEBUG_ON) DDebug.msg("Applet not local",134217728L,1099511627776L);
    }
    catch (NullPointerException e) {
	if (DDebug.DEBUG_ON) DDebug.msg("Applet not local",134217728L,1099511627776L);
       }


    if (DDebug.DEBUG_ON) DDebug.msg("This Protocol is not file" + codeBase,134217728L,1099511627776L);
    try {
    // The last resort uses the name exactly as given against the codebase. A null codeBase ends
    // here with a null result.
    Image image=toolkit_.getImage(new URL (codeBase,imgString_orig));
    // Only blocking finders reject an image that fails to load. Otherwise the image is returned
    // unchecked.
    if (waitForImage_){
        if(new DImageObserver(waitForImage_).waitForImage (image)!=true) return null;
    }
    else {
    if (DDebug.DEBUG_ON) DDebug.msg("Image loaded by codeBase: " + codeBase + " imgstring: " + imgString,134217728L,1099511627776L);
    }
    return image;}
    catch(MalformedURLException e) {}
    return null;
}


private String getOldPath(){
return path_;
}
private void pathFound(String path){
     path_=path;

}


}
