/*
 * Alm message naming the glyph whose display is to be removed; the no-argument form holds null.
 */
package dino.system.messages;

import dino.glyph.DGlyph;
import dino.system.alm.DAlmMessage;

public class DMsgRemoveDisplay 
  extends DAlmMessage 
{

  private DGlyph glyph_;

  public DMsgRemoveDisplay() {
        
    this(null);
  }

  public DMsgRemoveDisplay(DGlyph glyph) {

    glyph_ =  glyph;
  }

  public DGlyph getGlyph() {

    return glyph_;
  }
}
