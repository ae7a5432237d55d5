/*
 * Message for the DAlm that carries an applet and a set of flag bits; add, remove and reallyRemove
 * each test one bit.
 */
package dino.system.alm;

import dino.applet.DApplet;
import dino.glyph.DGlyph;

public class DMsgDisplayChanged extends DAlmMessage {

  private DApplet applet_;
  private int flags_;
  /**
   * The flags are powers of two so they can be combined: REMOVE|REALLYREMOVE is 5, and then both
   * remove() and reallyRemove() return true.
   */
  public static final int REMOVE = 1;
  public static final int ADD = 2;
  public static final int REALLYREMOVE = 4;


  /**
   * Constructors
   */

  public DMsgDisplayChanged() {
    super();
  }


  /**
   * Takes only the applet from msg and replaces its flags with the given ones.
   */
  public DMsgDisplayChanged(DMsgDisplayChanged msg, int flags) {
    applet_ = msg.applet_;
    flags_=flags;
  }

  public DMsgDisplayChanged(DApplet applet, int flags) {
    super();

    flags_=flags;
    applet_=applet;
  }

  public boolean reallyRemove() {
    return (flags_&REALLYREMOVE)!=0;
  }

  /**
   * Always null, because this message carries an applet rather than a glyph.
   */
  public DGlyph getGlyph() {
    return null;
  }

  public DApplet getApplet() {
    return applet_;
  }

  public int getFlags() {
    return flags_;
  }

  public boolean add() {
    return (flags_&ADD)!=0;
  }

  public boolean remove() {
    return (flags_&REMOVE)!=0;
  }

}
