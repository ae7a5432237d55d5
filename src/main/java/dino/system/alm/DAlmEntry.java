/*
 * Record kept for one glyph: the glyph, the container it goes into, an id, a container name, a
 * destination, a window and an applet, which toString prints on one line.
 */
package dino.system.alm;

import dino.applet.DApplet;
import dino.awt.DWindow;
import dino.glyph.DGlyph;

class DAlmEntry{
  DGlyph glyph_;
  int spomId_;
  DAlmContainerGlyph dest_;
  String containerName_;
  int destination_;
  DWindow frame_;
  DApplet applet_;
  DAlmEntry according_;
  
  /**
   * Stores each argument in the field of the same name; the fields have no modifier, so classes in
   * this package read them directly.
   */
  DAlmEntry(
      DGlyph glyph,DAlmContainerGlyph dest, int spomId, 
      String containerName, int destination, DWindow frame, 
      DApplet applet, DAlmEntry according){
    glyph_=glyph;
    dest_=dest;
    spomId_=spomId;
    containerName_=containerName;
    destination_=destination;
    frame_=frame;
    applet_=applet;
  }

  public String toString(){
    return "Entry glyph: "+glyph_+" id: "+spomId_+
    " container: "+dest_+" containername: "+containerName_+
    " dest: "+destination_+" frame: "+frame_+" applet: "+applet_;
  }
  
}
