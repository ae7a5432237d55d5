/*
 * Wraps a DDescription and derives three values from its attributes: a numeric document type, a
 * flag for the CollectionHead presentation hint, and a 64-bit id parsed from the GOid attribute.
 * The constructor computes all three once. The string constants are the attribute names and values
 * the checks compare against, and the DOCTYPE codes are what checkDocType returns. getGoid splits
 * the GOid into two fixed-position hexadecimal fields and reads each with parseInt, which works in
 * base 16 on any platform. toString delegates to the description and guards against re-entry.
 */
package dino.app.treeview;

import dino.net.DDescription;

public class DocumentObject {

  public DDescription description_;
  /**
   * One of the DOCTYPE codes below, set from checkDocType in the constructor.
   */
  public int doctype_ = DOCTYPE_UNKNOWN;
  public boolean presentation_flag_ = false;
  /**
   * The high 32 bits come from the first GOid field and the low 32 bits from the second; it stays
   * 0 if parsing fails.
   */
  public long goid_;

  public final static String OBJECT_ID = new String("ObjectID");
  public final static String DOCUMENT_TYPE = new String("DocumentType");
  public final static String COLLECTION_TYPE = new String("CollectionType");
  public final static String PROTOCOL_TYPE = new String("Protocol");
  public final static String AUTHOR = new String("Author");
  public final static String TIME_CREATED = new String("TimeCreated");
  public final static String TIME_MODIFIED = new String("TimeModified");
  public final static String TITLE = new String("Title");
  public final static String NAME = new String("Name");
  public final static String SUBDOCS = new String("Subdocs");
  public final static String KEYWORDS = new String("Keywords");
  public final static String MIME_TYPE = new String("MimeType");
  public final static String DATAT_TYPE = new String("DataT");
  public final static String AUTHORSHIP = new String("Authorship");
  public final static String PRESENTATION_HINTS = new String("PresentationHints");

  public final static String COLLECTION_STR = new String("collection");
  public final static String ALTERNATIVECLUSTER_STR = new String("AlternativeCluster");
  public final static String CLUSTER_STR = new String("Cluster");
  public final static String MULTICLUSTER_STR = new String("MultiCluster");
  public final static String SEQUENCE_STR = new String("Sequence");
  public final static String TEXT_STR = new String("text");
  public final static String SOUND_STR = new String("Sound");
  public final static String POSTSCRIPT_STR = new String("PostScript");
  public final static String PDF_STR = new String("PDF");
  public final static String SCENE_STR = new String("Scene");
  public final static String IMAGE_STR = new String("Image");
  public final static String MOVIE_STR = new String("Movie");
  public final static String CGI_STR = new String("CGI");
  public final static String GENERIC_STR = new String("Generic");
  public final static String PROGRAM_STR = new String("Program");
  public final static String REMOTE_STR = new String("Remote");
  public final static String FTP_STR = new String("ftp");
  public final static String TELNET_STR = new String("telnet");
  public final static String HTTP_STR = new String("http");
  public final static String UNKNOWN_STR = new String("unknown");
  public final static String COLLECTION_HEAD = new String("CollectionHead");

  public final static int DOCTYPE_UNKNOWN = 0;
  public final static int DOCTYPE_COLLECTION = 1;
  public final static int DOCTYPE_CLUSTER = 2;
  public final static int DOCTYPE_ALTERNATIVECLUSTER = 3;
  public final static int DOCTYPE_MULTICLUSTER = 4;
  public final static int DOCTYPE_SEQUENCE = 5;
  public final static int DOCTYPE_TEXT = 6;
  public final static int DOCTYPE_IMAGE = 7;
  public final static int DOCTYPE_SOUND = 8;
  public final static int DOCTYPE_POSTSCRIPT = 9;
  public final static int DOCTYPE_SCENE = 10;
  public final static int DOCTYPE_PDF = 11;
  public final static int DOCTYPE_MOVIE = 12;
  public final static int DOCTYPE_CGI = 13;
  public final static int DOCTYPE_GENERIC = 14;
  public final static int DOCTYPE_PROGRAM = 15;
  public final static int DOCTYPE_REMOTE_TELNET = 16;
  public final static int DOCTYPE_REMOTE_FTP = 17;
  public final static int DOCTYPE_REMOTE_HTTP = 18;
  public final static int DOCTYPE_REMOTE_COLLECTION = 19;
  public final static int DOCTYPE_REMOTE_DOCUMENT = 20;
  public final static int DOCTYPE_MSEXCEL = 21;
  public final static int DOCTYPE_MSPOWERPOINT = 22;
  public final static int DOCTYPE_MSWORD = 23;
  /**
   * The number of codes, one more than the highest, DOCTYPE_MSWORD.
   */
  public final static int DOCTYPE_NUM = 24;

  /**
   * True while description_.toString() runs, so a call that leads back here returns an empty
   * string instead of recursing endlessly.
   */
  private boolean inside_toString_ = false;


  public DocumentObject(DDescription descr) {
    description_ = descr;
    doctype_ = checkDocType(descr);
    presentation_flag_ = checkPresenationHints(descr);

    String goid = (String) descr.attr("GOid");
    // Only NumberFormatException is caught here; it is printed and goid_ keeps its default of 0.
    try {
      goid_ = getGoid(goid);

    }
    catch (NumberFormatException e) {
      System.out.println("Number format exception occured in TreeView"+e);
      System.out.println("goid was: "+goid);
    }
  }

  public static boolean checkPresenationHints(DDescription description) {
      // checks whether the presentation hints contain the collection head hint

      String presentaion_hints = (String) description.attr(PRESENTATION_HINTS);
      // A missing attribute gives null, whose indexOf throws, and that case counts as no hint;
      // otherwise the hint may appear anywhere inside the string.
      try {
          if (presentaion_hints.indexOf(COLLECTION_HEAD) == -1) {
              return false;
          } else {
              return true;
          }
      } catch (NullPointerException e) {
          return false;
      }

  }

  public static int checkDocType(DDescription description) {
    String documenttype = (String) description.attr(DOCUMENT_TYPE);
    // Every comparison is exact and case-sensitive. A collection without a CollectionType is a
    // plain collection, and an unrecognised CollectionType falls through to DOCTYPE_UNKNOWN.
    if (documenttype.equals(COLLECTION_STR)) {
      String collectiontype = (String) description.attr(COLLECTION_TYPE);
      if (collectiontype == null)
        return DOCTYPE_COLLECTION;
      else if (collectiontype.equals(ALTERNATIVECLUSTER_STR))
        return DOCTYPE_ALTERNATIVECLUSTER;
      else if (collectiontype.equals(CLUSTER_STR))
        return DOCTYPE_CLUSTER;
      else if (collectiontype.equals(MULTICLUSTER_STR))
        return DOCTYPE_MULTICLUSTER;
      else if (collectiontype.equals(SEQUENCE_STR))
        return DOCTYPE_SEQUENCE;
    }
    else {
      if (documenttype.equals(TEXT_STR)) {
        return DOCTYPE_TEXT;
      }
      else if (documenttype.equals(IMAGE_STR))
        return DOCTYPE_IMAGE;
      else if (documenttype.equals(SOUND_STR))
        return DOCTYPE_SOUND;
      else if (documenttype.equals(POSTSCRIPT_STR))
        return DOCTYPE_POSTSCRIPT;
      else if (documenttype.equals(SCENE_STR))
        return DOCTYPE_SCENE;
      else if (documenttype.equals(PDF_STR))
        return DOCTYPE_PDF;
      else if (documenttype.equals(MOVIE_STR))
        return DOCTYPE_MOVIE;
      else if (documenttype.equals(CGI_STR))
        return DOCTYPE_CGI;
      else if (documenttype.equals(GENERIC_STR))
        return DOCTYPE_GENERIC;
      else if (documenttype.equals(PROGRAM_STR))
        return DOCTYPE_PROGRAM;

      else if (documenttype.equals(REMOTE_STR)) {
        // For remote documents the Protocol attribute selects telnet, ftp or http; any other
        // protocol is classed by its DataT and MimeType.
        String protocoltype = (String) description.attr(PROTOCOL_TYPE);
        if (protocoltype.equals(TELNET_STR)) {
          return DOCTYPE_REMOTE_TELNET;
        }
        else if (protocoltype.equals(FTP_STR)) {
          return DOCTYPE_REMOTE_FTP;
        }
        else if (protocoltype.equals(HTTP_STR)) {
          return DOCTYPE_REMOTE_HTTP;
        }
        else {
          String datat_type = (String) description.attr(DATAT_TYPE);
          String mimetype = (String) description.attr(MIME_TYPE);
          // An empty DataT or MimeType marks a remote collection; when both are non-empty the
          // result is a remote document.
          if (datat_type.length() == 0 || mimetype.length() == 0)
            return DOCTYPE_REMOTE_COLLECTION;
          else
            return DOCTYPE_REMOTE_DOCUMENT;
        }
      }

    }
    // Reached for any unmatched document type and for an unrecognised collection type.
    return DOCTYPE_UNKNOWN;
  }

  public String toString() {
    String string;
    if (!inside_toString_) {
      inside_toString_ = true;
      string = description_.toString();
      inside_toString_ = false;
    } else {
      string = "";

    }
    return string;
  }

  public static long getGoid(String goid) throws NumberFormatException {
    int major, minor;

  	// system independent parseInt (32-Bit signed)
  	major = parseInt(goid.substring(2, 10));
  	// The first field is characters 2 through 9 and the second is characters 13 through 20, eight
  	// hex digits each, so each field fills exactly 32 bits.
  	minor = parseInt(goid.substring(13, 21));

    // Masking minor with 0xFFFFFFFFL stops sign extension: a minor of -1 becomes
    // 0x00000000FFFFFFFF instead of filling the high word, and it is then ORed under major shifted
    // left by 32.
    return ((long) major << 32 | (minor & 0xFFFFFFFFL));
  }


  ///////////////////////////////////////////////////////////////////////////////
  //
  //	parseInt
  //
  ///////////////////////////////////////////////////////////////////////////////

  public static int parseInt(String s) throws NumberFormatException  {
    // Reads the string as hexadecimal with an optional leading '-', and letters of either case
    // count from 10 upward, so "1A" gives 1*16+10 = 26.
    if (s == null)  {
       throw new NumberFormatException("null");
    }
    int result = 0;
    boolean negative = false;
    int i = 0;
    int max = s.length();
    if (max > 0)  {
      if (s.charAt(0) == '-')  {
        negative = true;
        i++;
      }
      while (i < max)  {
        char ch = s.charAt(i++);
        int digit = 0;
        if (ch >= '0' && ch <= '9')
          digit = ch - '0';
        else if (ch >= 'A' && ch <= 'Z') {
           digit = ch - 'A' + 10;
        } else if (ch >= 'a' && ch <= 'z') {
           digit = ch - 'a' + 10;
        }
        if (digit < 0)
          throw new NumberFormatException(s);
        // Beyond eight digits the value wraps in 32-bit int arithmetic, so "FFFFFFFF" yields -1,
        // which lets getGoid carry a full 32-bit field.
        result = (result * 16) + digit;
      }
      if (negative)
        return -result;
      else
        return result;
    } else {
      // An empty string throws, while a lone "-" has no digits and returns 0.
      throw new NumberFormatException(s);
    }
  }


}
