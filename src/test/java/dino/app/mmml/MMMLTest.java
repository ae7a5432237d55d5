/*
 * Drives an MMML page through DSpom. A template file names a first page with a button; clicking it
 * loads a second page and removes the glyphs listed in the button's remove attribute. ids lists
 * the gui ids of the glyphs the page currently holds, walking its glyph container from first to
 * next.
 */
package dino.app.mmml;

import static org.junit.Assert.*;

import dino.datastruct.dict.DSingleValIntDictEntry;
import dino.glyph.DGlyph;
import dino.gui.DGuiObject;
import dino.system.oma.DApplicLauncherTest;
import dino.system.oma.DSpom;
import dino.util.DProperties;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class MMMLTest {

  static File page(String text) throws Exception {
    File file = File.createTempFile("page", ".htm");
    FileWriter out = new FileWriter(file);
    // Every page file begins with a template line, followed by the glyph lines it is given.
    out.write("<template>\n" + text);
    out.close();
    return file;
  }

  static List<Integer> ids(MMML page) {
    List<Integer> ids = new ArrayList<Integer>();
    for (DSingleValIntDictEntry e = page.getGlyphContainerHandler().firstInContainer(); e != null;
        e = page.getGlyphContainerHandler().nextInContainer(e.key_))
      ids.add(((DGuiObject) e.value_).guiId());
    return ids;
  }

  @Test
  public void aButtonLoadsTheNextPageAfterRemovingItsGlyphs() throws Exception {
    File second = page("<text id=11 posx=20 posy=20 width=200 height=30 text=\"Second\" fontname=\"Dialog\" style=\"bold\" color=\"255 255 255\">\n");
    File first = page("<text id=1 posx=20 posy=20 width=200 height=30 text=\"First\" fontname=\"Dialog\" style=\"bold\" color=\"255 255 255\">\n"
        + "<textbutton id=2 posx=20 posy=80 width=160 height=30 text=\"Next\" action=\"" + second + "\" remove=\"1 2\">\n"
        + "<textbutton id=3 posx=20 posy=130 width=160 height=30 text=\"Stays\">\n");
    DProperties properties = new DProperties();
    properties.setProperty("dino.system.bcm.launcher.template", first.getPath());
    properties.setProperty("dino.system.bcm.launcher.bg_color", "#204060");
    DMsgRegisterMMML register = new DMsgRegisterMMML();
    register.setArgs(new Object[] { properties });
    DSpom.register(register);

    DGlyph next = null;
    // The point 60,95 lies inside button 2, which spans x 20 to 180 and y 80 to 110; the loop
    // waits up to 5 seconds for the page to show it.
    for (int i = 0; i < 100 && !((next = DApplicLauncherTest.glyphInAlmWindow(60, 95, MMML.class)) instanceof DGuiObject); i++)
      Thread.sleep(50);
    MMML page = (MMML) next.parent();
    assertEquals(2, ((DGuiObject) next).guiId());
    assertTrue(ids(page).contains(1));
    DApplicLauncherTest.click(next);
    for (int i = 0; i < 100 && !ids(page).contains(11); i++)
      Thread.sleep(50);
    List<Integer> ids = ids(page);
    // Button 3 has no remove list, so it stays beside the second page's text 11, while the listed
    // ids 1 and 2 are gone.
    assertTrue(ids.toString(), ids.contains(11) && ids.contains(3));
    assertFalse(ids.toString(), ids.contains(1) || ids.contains(2));
  }
}
