package dino.system.alm;

import dino.glyph.DGlyph;
import dino.system.oma.DSystemMessage;
import dino.util.DProperties;

public abstract class DAlmMessage extends DSystemMessage {
  public static final int NOTHING = 0;
  public static final int WINDOW = 1;
  public static final int NEWWINDOW = 2;
  public static final int BROWSER = 3;
  public static final int MAXDEST = 3;
  /**
   * key for the layout of the application
   */
  public static final String LAYOUT ="DINO.SYSTEM.ALM.APPLICATION:LAYOUT";
  /**
   * key for the name of the container that will contain the content of the application
   */
  public static final String APPLICATION_CONTAINER_NAME
  ="DINO.SYSTEM.ALM.APPLICATION:CONTAINERNAME";
  /**
   * key for the name of the container that will contain the content of the applet
   */
  public static final String APPLET_CONTAINER_NAME
  ="DINO.SYSTEM.ALM.APPLET:CONTAINERNAME";
  /**
   * name of the ALM's default container
   */
  public static final String DEFAULT_CONTAINER_NAME = "DEFAULT_CONTAINER";

  /**
   * Receiver id read once, when the class loads, from the property named after DMsgRegisterAlm.
   */
  private static int ID = new DProperties ().getInt (
      "dino.system.alm.DMsgRegisterAlm");

  /**
   * Returns the default-ID of this <code>DAlmMessage</code>'s receiver, that
   * is always the ID of a <code>DAlm</code> returned from a
   * <code>DMsgRegisterAlm</code>.
   * @return  the default-ID of the <code>DAlmMessage</code>'s receiver
   */
  public final int defaultReceiver() {
    return ID;
  }

  /**
   * Returns the <code>DGlyph</code> instance contained in this
   * <code>DAlmMessage</code>.
   * @return the <code>DGlyph</code> instance contained in this
   * <code>DAlmMessage</code>
   */
  public abstract DGlyph getGlyph();



}
