package dino.system.alm;

import dino.glyph.DContainerGlyph;
import dino.glyph.DGlyph;
import dino.glyph.DGlyphContainer;
import dino.util.DDebug;

/**
 * Container that is attached to its parent only while it holds at least one glyph.
 */
class DAlmContainerGlyph extends DContainerGlyph {
  private int destination_;
  public static final int APPLICATION_LAYER          = 1;
  public static final int DALMCONTAINERFLAGS  = 0;
  private DGlyphContainer myParent_;
  private int glyphCount_;

  /**
   * Constructs a container glyph that adds itself to its parent when
   * the first glyph is added.
   * @param destination the destination of the container
   * @param myParent the parent container
   */
  public DAlmContainerGlyph (int destination, DGlyphContainer myParent) {
    destination_=destination;
    myParent_=myParent;
  }
  /**
   * Adds a glyph to this container.
   *
   * @param glyph a glyph to be added
   * @param index the index passed on to the container
   */
  public void addGlyph (DGlyph glyph, int index) {
    if (DDebug.DEBUG_ON) DDebug.msg("*************** AlmContainerGlyph: step 00: addGlyph", 256L, 137438953472L);
    // The first glyph added hooks this container into its parent, at index 0.
    if (glyphCount_==0) {
      myParent_.addGlyph(this,0);
    }
    // Each child is sized to this container's whole bounds on the application layer.
    super.addGlyph(glyph,0,0,bounds_.width,bounds_.height,APPLICATION_LAYER,index);
    glyphCount_++;
  }
  /**
   * Removes a glyph from this container.
   * @see addGlyph
   * @param glyph a glyph to be removed
   */
  public void removeGlyph (DGlyph glyph) {
    // When the count drops to zero, the container takes itself out of its parent again; adds and
    // removes must be paired.
    glyphCount_--;
    super.removeGlyph(glyph);
    if (glyphCount_==0) {
      myParent_.removeGlyph(this);
    }
  }
}
