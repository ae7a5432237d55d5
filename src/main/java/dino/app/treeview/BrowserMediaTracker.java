/*
 * Loads the tree view's icons once and publishes them as static Image fields. getImages fetches
 * four image files from an icons folder relative to a document base. A DImageStriper cuts three of
 * those files into a fixed number of pieces, and each piece is assigned by position to a named
 * field; the fourth file is used whole. A static flag makes every call after the first return at
 * once, and a lazily created shared instance is available through newInstance.
 */
package dino.app.treeview;

import dino.awt.DToolkit;
import dino.awt.image.DImageStriper;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

/** Track loading of images needed by the tree view.  These images
 *  come from image files that are split into single icons.
 */

public class BrowserMediaTracker
 {

  /**
   * File names joined to FILE_PREFIX; the order they are listed in getImages decides which index
   * of the loaded array each one takes.
   */
  final static String treeviewIconsFile_ = "treeviewIcons.gif";
  final static String treeviewFile_      = "treeview.gif";
  final static String plusMinusFile_     = "plusMinus.gif";
  final static String infoFile_          = "info.gif";
  
final static String FILE_PREFIX = "icons/";

  /**
   * Set at the start of the first getImages call, so that later calls return immediately.
   */
  static boolean alreadyGotImages_;
  protected static BrowserMediaTracker browserMediaTracker_;
  protected Toolkit toolkit_;
  protected String imagePath_;
  protected Image plusMinus_, treeviewIcons_, treeview_;
  protected int count_;

  public static Image plus_;
  public static Image minus_;
  public static Image  alternative_cluster_;
  public static Image  audio_;
  public static Image  cgi_;
  public static Image  cluster_;
  public static Image  coll_open_;
  public static Image  coll_closed_;
  public static Image  ftp_;
  public static Image  generic_;
  public static Image  hgicoll_;
  public static Image  hgidoc_;
  public static Image  image_;
  public static Image  movie_;
  public static Image  msexcel_;
  public static Image  mspowerpoint_;
  public static Image  msword_;
  public static Image  multicluster_;
  public static Image  pdf_;
  public static Image  postscript_;
  public static Image  program_;
  public static Image  scene_;
  public static Image  sequence_;
  public static Image  telnet_;
  public static Image  text_;
  public static Image  unknown_;
  public static Image  www_;
  public static Image exit_;
  public static Image exit_gray_;
  public static Image search_;
  public static Image tree_;
  public static Image identify_;
  public static Image info_;

  /** All access to this class will be static.  Construction 
   *  is trivial.
   */
  protected BrowserMediaTracker() {}

  /** This is a singleton class so access should be through this
   *  static method.
   */
  public synchronized static BrowserMediaTracker
    newInstance() {

    // The first call creates the shared instance and later calls return it; the method is
    // synchronized so that two threads cannot each create one.
    if ( browserMediaTracker_ == null ) {
      browserMediaTracker_ =   
        new BrowserMediaTracker();
    }

    return browserMediaTracker_;
  }

  
  /**
    * loads the icon files relative to the given document base and splits
    * them into the single images; later calls do nothing.
    */
  public synchronized static void getImages(URL docBase) {


      if(alreadyGotImages_)
          return;

      // The flag is set before loading, so a failed load is never retried and the icon fields stay
      // null.
      alreadyGotImages_ = true;

      String[] images ={FILE_PREFIX+treeviewFile_, 
			      FILE_PREFIX+treeviewIconsFile_,
			      FILE_PREFIX+plusMinusFile_,
			      FILE_PREFIX+infoFile_
			     };
      // img[0] to img[3] follow the order of the images array: treeview, treeview icons,
      // plus/minus, info.
      Image[] img= DToolkit.loadImage(images,docBase);
      // When loading returns null, the method stops without assigning any icon.
      if(img==null) {
        return;
      }

      DImageStriper treeviewTracker = 
         new DImageStriper(img[0]);

      // The piece counts 3, 25 and 2, and the index of each assignment, must match the order of
      // icons inside each file; a wrong count or order puts the wrong icon in a field.
      Image[] treeviewImages = treeviewTracker.getImages(3);
      exit_     = treeviewImages[0];
      identify_ = treeviewImages[1];
      tree_     = treeviewImages[2];

      DImageStriper treeIconsTracker = 
         new DImageStriper(img[1]);

      // Indices 0 to 24 fill the 25 fields in the order the icons appear in the file.
      Image[] treeIconsImages = treeIconsTracker.getImages(25);
      alternative_cluster_ = treeIconsImages[0];
      audio_              = treeIconsImages[1];
      cgi_                = treeIconsImages[2];
      cluster_            = treeIconsImages[3];
      coll_open_          = treeIconsImages[4];
      coll_closed_        = treeIconsImages[5];
      ftp_                = treeIconsImages[6];
      generic_            = treeIconsImages[7];
      hgicoll_            = treeIconsImages[8];
      hgidoc_             = treeIconsImages[9];
      image_              = treeIconsImages[10];
      movie_              = treeIconsImages[11];
      msexcel_            = treeIconsImages[12];
      mspowerpoint_       = treeIconsImages[13];
      msword_             = treeIconsImages[14];
      multicluster_       = treeIconsImages[15];
      pdf_                = treeIconsImages[16];
      postscript_         = treeIconsImages[17];
      program_            = treeIconsImages[18];
      scene_              = treeIconsImages[19];
      sequence_           = treeIconsImages[20];
      telnet_             = treeIconsImages[21];
      text_               = treeIconsImages[22];
      unknown_            = treeIconsImages[23];
      www_                = treeIconsImages[24];


      DImageStriper plusMinusTracker = 
         new DImageStriper(img[2]);

      Image[] plusMinusImages = plusMinusTracker.getImages(2);
      // The first piece of the file becomes minus and the second becomes plus.
      minus_ = plusMinusImages[0];
      plus_  = plusMinusImages[1];

      // The info icon is a single image and is used without splitting.
      info_ = img[3];
}
}
