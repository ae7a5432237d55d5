/*
 * Maps MIME type strings to file-name extensions using a dictionary that fillTree fills once, when
 * the class is loaded. ext lowercases the given type before the lookup and falls back to ".ukn"
 * when no entry matches. showTable prints the entries by starting at the first key and moving to
 * each following one. All members are static and the constructor is private, so the class is never
 * instantiated.
 */
package dino.app.localdb.ldbutil;

import dino.datastruct.dict.DDictDuplicateKeyException;
import dino.datastruct.dict.DSingleValDict;
import dino.datastruct.dict.DSingleValDictEntry;
import dino.util.DStringSortable;

public class DMimeType {
  /**
   * Filled during class initialization, so the table is ready before any call to ext or showTable.
   */
  static DSingleValDict tree_ = fillTree();

  private DMimeType() {

  }

  /**
   * Each key is a MIME type string wrapped in DStringSortable, and each value is an extension with
   * its leading dot. Several types share an extension, such as .tar, .avi, .wav, .aif, .rgb and
   * .tex, because only the keys have to be unique.
   */
  private static DSingleValDict fillTree() {
    DSingleValDict tree = new DSingleValDict();
    try {
      tree.put(new DStringSortable("application/fractals"),
          ".fif"); //fractal appl
      tree.put(new DStringSortable("application/mac-binhex40"),
          ".hqx"); //mac text form
      // Maps to the empty string instead of being left out, so ext returns "" for this type rather
      // than ".ukn".
      tree.put(new DStringSortable("application/octet-stream"),
          ""); //everything
      tree.put(new DStringSortable("application/pdf"),
          ".pdf"); // adobe pdf
      tree.put(new DStringSortable("application/postscript"),
          ".ps"); //postscript
      tree.put(new DStringSortable("application/rtf"),
          ".rtf"); //rtf
      tree.put(new DStringSortable("application/x-compress"),
          ".z"); // unix compressed
      tree.put(new DStringSortable("application/x-compressed"),
          ".tgz");
      tree.put(new DStringSortable("application/x-csh"),
          ".csh"); //csh
      tree.put(new DStringSortable("application/x-dvi"),
          ".dvi"); // dvi
      tree.put(new DStringSortable("application/x-gtar"),
          ".tar");
      tree.put(new DStringSortable("application/x-gzip"),
          ".gz"); // unix gzip
      tree.put(new DStringSortable("application/x-javascript"),
          ".js");
      tree.put(new DStringSortable("application/x-latex"),
          ".tex");
      tree.put(new DStringSortable("application/x-msdownload"),
          ".exe");
      tree.put(new DStringSortable("application/x-perl"),
          ".pl");
      tree.put(new DStringSortable("application/x-sh"),
          ".sh"); // sh
      tree.put(new DStringSortable("application/x-stuffit"),
          ".sit");
      tree.put(new DStringSortable("application/x-tar"),
          ".tar");
      tree.put(new DStringSortable("application/x-tcl"),
          ".tcl");
      tree.put(new DStringSortable("application/x-tex"),
          ".tex");
      tree.put(new DStringSortable("application/x-troff-man"),
          ".man");
      tree.put(new DStringSortable("application/x-zip-compressed"),
          ".zip");

      tree.put(new DStringSortable("audio/aiff"),
          ".aif");
      tree.put(new DStringSortable("audio/basic"),
          ".au"); // basic sound
      tree.put(new DStringSortable("audio/wav"),
          ".wav"); // wave sound
      tree.put(new DStringSortable("audio/x-aiff"),
          ".aif");
      tree.put(new DStringSortable("audio/x-mpeg"),
          ".mpa");
      tree.put(new DStringSortable("audio/x-pn-realaudio-plugin"),
          ".rpm");
      tree.put(new DStringSortable("audio/x-pn-realaudio"),
          ".ram");
      tree.put(new DStringSortable("audio/x-wav"),
          ".wav");

      tree.put(new DStringSortable("image/gif"),
          ".gif");
      tree.put(new DStringSortable("image/ief"),
          ".ief"); //image
      tree.put(new DStringSortable("image/jpeg"),
          ".jpg");
      tree.put(new DStringSortable("image/rgb"),
          ".rgb");
      tree.put(new DStringSortable("image/tiff"),
          ".tif");
      tree.put(new DStringSortable("image/x-cmu-raster"),
          ".ras");
      tree.put(new DStringSortable("image/x-jg"),
          ".art");
      tree.put(new DStringSortable("image/x-MS-bmp"),
          ".bmp");
      tree.put(new DStringSortable("image/x-photo-cd"),
          ".pcd");
      tree.put(new DStringSortable("image/x-png"),
          ".png");
      tree.put(new DStringSortable("image/x-portable-anymap"),
          ".pnm");
      tree.put(new DStringSortable("image/x-portable-bitmap"),
          ".pbm");
      tree.put(new DStringSortable("image/x-portable-graymap"),
          ".pgm");
      tree.put(new DStringSortable("image/x-portable-pixmap"),
          ".ppm");
      tree.put(new DStringSortable("image/x-rgb"),
          ".rgb");
      tree.put(new DStringSortable("image/x-xbitmap"),
          ".xbm");
      tree.put(new DStringSortable("image/x-xpixmap"),
          ".xpm");
      tree.put(new DStringSortable("image/x-xwindowdump"),
          ".xwd");
      tree.put(new DStringSortable("text/css"),
          ".css");
      tree.put(new DStringSortable("text/html"),
          ".htm");
      tree.put(new DStringSortable("text/plain"),
          ".txt"); // text
      tree.put(new DStringSortable("video/avi"),
          ".avi"); //video
      tree.put(new DStringSortable("video/mpeg"),
          ".mpg");
      tree.put(new DStringSortable("video/quicktime"),
          ".qt"); // quicktime
      tree.put(new DStringSortable("video/x-msvideo"),
          ".avi"); //microsoft -avi
      tree.put(new DStringSortable("video/x-sgi-movie"),
          ".mov"); //-movie
      tree.put(new DStringSortable("dino/gui-template"),
          ".tpl");

    } catch (DDictDuplicateKeyException e) {
      // A duplicate key stops the whole run of puts at that point, because the catch is outside
      // them, so every later entry is missing from the returned table. The error is only printed,
      // not rethrown.
      System.err.println("Table error " + e);
    }
    return tree;
  }

  /** Public Interface **/
  public static String ext(String mime) {
    // Lowercases the argument first, so "TEXT/PLAIN" finds "text/plain" and yields ".txt". A null
    // argument throws NullPointerException from toLowerCase.
    String extension = (String) tree_.get(new DStringSortable(mime.toLowerCase()));
    // A type with no entry, for example "foo/bar", gives the marker ".ukn" instead of null.
    if (extension == null)
      return ".ukn";
    else
      return extension;
  }

  /**
   * Takes the first entry, then repeatedly asks for the entry after the previous key, and prints
   * each pair as key -> 'extension'. An empty extension prints as ''.
   */
  public static void showTable() {
    System.out.println("Current known Mime-Types:");
    DStringSortable key;
    for (DSingleValDictEntry entry = tree_.first(); entry != null; entry = tree_.next(key)) {
      Object value = entry.value_;
      // The key is declared outside the loop because the for-update passes it to next to find the
      // following entry.
      key = (DStringSortable) entry.key_;
      System.out.println(String.valueOf(key) + " -> '" + value + "'");
    }
  }

}
