/*
 * Alm message asking to show a glyph as a dialog with a title; the one-argument form uses an empty
 * title and the protected no-argument form leaves both fields null.
 */
package dino.system.messages;

import dino.glyph.DGlyph;
import dino.system.alm.DAlmMessage;

public class DMsgShowDialog 
  extends DAlmMessage 
{

  private String title_;

  private DGlyph glyph_;

  protected DMsgShowDialog () {

  }

  public DMsgShowDialog(DGlyph glyph) {

    this(glyph, "");
  }

  public DMsgShowDialog(DGlyph glyph, String title) {

    glyph_ =  glyph;

    title_ = title;
  }

  public String title() {

    return title_;
  }

  public DGlyph getGlyph() {

    return glyph_;
  }
}
