/*
 * Message asking for a glyph to be shown, carrying the glyph, an optional partner glyph, a
 * destination code and a container name. Every constructor sets all four fields. A destination
 * given as text goes through getDestination(String), one given as a number is range-checked, and a
 * null container name becomes DEFAULT_CONTAINER_NAME.
 */
package dino.system.messages;

import dino.glyph.DGlyph;
import dino.system.alm.DAlmMessage;
import dino.util.DProperties;

public class DMsgAddDisplay 
  extends DAlmMessage 
{

  public static final int NOTHING = 0; // put display_ to nowhere - not recommended

  public static final int WINDOW = 1; // put display_ to a new WINDOW (dino.glyph.DWindow) and appllication root window

  public static final int NEWWINDOW = 2; // put display to a new window (java.awt.Frame)

  public static final int BROWSER = 3; // put display into a browser view

  /**
   * Upper bound for the int constructor's range check.
   */
  private static final int MAXDEST = 3; // the largest value
  
  /**
   * Property key whose value the DProperties constructor passes in as the textual destination.
   */
  public static final String LAYOUT = "DINO.SYSTEM.ALM.APPLICATION:LAYOUT";

  public static final String APPLICATION_CONTAINER_NAME = "DINO.SYSTEM.ALM.APPLICATION:CONTAINERNAME";

  public static final String APPLET_CONTAINER_NAME = "DINO.SYSTEM.ALM.APPLET:CONTAINERNAME";


  public static final String DEFAULT_CONTAINER_NAME = "DEFAULT_CONTAINER";

  private int destination_;
   
  private String containerName_;

  private DGlyph glyph_;

  private DGlyph partner_;

  public DMsgAddDisplay () {
       
    this (null, WINDOW, null);
  }

  public DMsgAddDisplay(DGlyph glyph) {
        
    this(glyph, WINDOW, null);
  }

  public DMsgAddDisplay(DGlyph glyph, String destination) {

    this(glyph, destination, null);
  }

  public DMsgAddDisplay(DGlyph glyph, int destination) {

    this(glyph, destination, null);
  }

        
  /**
   * The text is turned into a code here and then stored, so only WINDOW, NEWWINDOW or BROWSER can
   * result.
   */
  public DMsgAddDisplay(DGlyph glyph, String destination, String containerName) {

    glyph_ =  glyph;

    destination_ = getDestination(destination);

    containerName_ = (containerName == null) ? DEFAULT_CONTAINER_NAME : containerName;
 
    partner_ = null;
  }

  public DMsgAddDisplay(DGlyph glyph, int destination, String containerName) {

    glyph_        =  glyph;
        
    containerName_ = (containerName == null) ? DEFAULT_CONTAINER_NAME : containerName;

    // Accepts only 1 to MAXDEST, so NOTHING (0), negatives and 4 all become WINDOW.
    if(destination < WINDOW || destination > MAXDEST)
      destination_ = WINDOW;
    else
      destination_ = destination;

    partner_ = null;
  }
 
  /**
   * The partner form always uses WINDOW and the default container name.
   */
  public DMsgAddDisplay(DGlyph glyph, DGlyph partner) {

    glyph_        = glyph;

    partner_      = partner;

    destination_  = WINDOW;

    containerName_= DEFAULT_CONTAINER_NAME;
  }

  /**
   * properties must not be null; LAYOUT supplies the destination text and
   * APPLICATION_CONTAINER_NAME the container name, and a null for either falls back to WINDOW or
   * DEFAULT_CONTAINER_NAME.
   */
  public DMsgAddDisplay(DGlyph glyph, DProperties properties) {
    this(glyph, properties.getProperty(LAYOUT), properties.getProperty(APPLICATION_CONTAINER_NAME));
  }
  

  public int getDestination() {

    return destination_;
  }

  public DGlyph getPartner() {

    return partner_;
  }

  public DGlyph getGlyph() {

    return glyph_;
  }

  public String getContainerName() {
        
    return containerName_;
  }

  /**
   * Maps text to a destination code ignoring case and surrounding blanks, so " newWindow " gives
   * NEWWINDOW; null, "WINDOW", "NOTHING" and any unknown word give WINDOW.
   */
  public int getDestination(String destination) {

    if(destination == null) {

      return  WINDOW; // DEFAULT
    }

    destination = destination.toUpperCase().trim();
        
    if (destination.equals("NEWWINDOW")) {

      return  NEWWINDOW;
    } 
 
    if (destination.equals("BROWSER")) {

      return  BROWSER;
    } 
 
    return  WINDOW; 
  }   

}
