/*
 * Builds GUI pages from template files and checks the widgets DGuiTemplate creates and where it
 * places them. Page gathers action and ENTER-key arguments in a blocking queue, so the test can
 * wait for events raised by real clicks and key presses in a shown frame. The second test checks
 * that an explorer or list whose tree file is missing does not stop the widgets after it from
 * being built.
 */
package dino.gui.template;

import static org.junit.Assert.*;

import dino.awt.DFrame;
import dino.event.DEvent;
import dino.glyph.DContainerGlyph;
import dino.glyph.DGlyph;
import dino.gui.DGuiEditField;
import dino.gui.DGuiImage;
import dino.gui.DGuiObject;
import dino.gui.DGuiText;
import dino.gui.firstgen.DGuiImageButton;
import dino.gui.firstgen.DGuiTextButton;
import dino.system.oma.DApplicLauncherTest;
import dino.util.DProperties;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class DGuiTemplateTest {

  /** The page: it receives the actions of the page's widgets. */
  static class Page extends DContainerGlyph {
    final BlockingQueue<Object> actions_ = new LinkedBlockingQueue<Object>();

    public void action(DEvent evt, Object arg) {
      // The argument of the event is queued, for example the button that raised it.
      actions_.add(evt.arg_);
    }

    /** An edit field delivers its content with an ENTER key event. */
    public void keyDown(DEvent evt, int key) {
      if (key == DEvent.ENTER)
        actions_.add(evt.arg_);
    }
  }

  /** A template file with that text. */
  static File template(String text) throws Exception {
    File template = File.createTempFile("page", ".htm");
    FileWriter out = new FileWriter(template);
    out.write(text);
    out.close();
    return template;
  }

  static DGlyph at(DContainerGlyph container, int x, int y) {
    // Finds the glyph at the given point in the container's own coordinates, or null where there
    // is none.
    return container.getGlyphContainerHandler().locate(x, y);
  }

  @Test
  public void buildsThePageAndAButtonInAnAreaReachesThePage() throws Exception {
    // Markup before <template>, including the textbutton at 0,0, must be skipped. The assertNull
    // at 5,5 checks that.
    File template = template("<b>skipped</b><textbutton id=9 posx=0 posy=0 text=\"before the template\">\n<template>\n"
        + "<text posx=10 posy=10 width=200 height=30 text=\"Title\" fontname=\"Dialog\" style=\"bold\" color=\"0 0 0\">\n"
        + "<textbutton id=1 posx=10 posy=50 width=100 height=30 text=\"Next\" action=\"next.htm\">\n"
        + "<imagebutton id=2 posx=120 posy=50 width=80 height=30 image=\"site/images/button.gif\" action=\"img\">\n"
        + "<area posx=200 posy=100 width=180 height=100>\n"
        + "<image id=6 posx=100 posy=10 width=40 height=40 image=\"site/images/picture.gif\">\n"
        + "<textbutton id=7 posx=10 posy=50 width=100 height=30 text=\"In area\" action=\"inarea\" remove=\"6\">\n"
        + "</area>\n");
    Page page = new Page();
    new DGuiTemplate(template.getPath(), new DProperties()).create(page);

    assertTrue(at(page, 20, 20) instanceof DGuiText);
    assertTrue(at(page, 20, 60) instanceof DGuiTextButton);
    assertTrue(at(page, 130, 60) instanceof DGuiImageButton);
    assertNull(at(page, 5, 5));
    // Children of the area are placed relative to it. The image at 100,10 inside the area at
    // 200,100 is found by asking the area for the point 110,20.
    DContainerGlyph area = (DContainerGlyph) at(page, 205, 105);
    assertTrue(at(area, 110, 20) instanceof DGuiImage);
    DGlyph inArea = at(area, 20, 60);

    DFrame frame = new DFrame("template");
    frame.show();
    frame.resize(400, 300);
    // The page is put into a shown frame before the clicks and keys, which act on widgets on the
    // screen.
    frame.addGlyph(page, 0, 0, 400, 300, 0, 3);
    DGuiEditField field = new DGuiEditField("", 20, null, page);
    page.addGlyph(field, 10, 250, 200, 30, 5, 3);
    DApplicLauncherTest.click(inArea);
    Object button = page.actions_.poll(5, TimeUnit.SECONDS);
    // The click on the button inside the area must reach the page, with the button itself as the
    // action argument.
    assertSame(inArea, button);
    Object[] info = (Object[]) ((DGuiObject) button).getAdditionalInfo();
    // The additional info holds the button's action followed by its remove attribute.
    assertEquals("inarea", info[0]);
    assertEquals("6", info[1]);

    // the edit field: a click gives it the focus, keys edit it, ENTER delivers its content
    DApplicLauncherTest.click(field);
    Robot robot = new Robot();
    for (int key : new int[] { KeyEvent.VK_O, KeyEvent.VK_K, KeyEvent.VK_ENTER }) {
      // Waits for pending events before each key so the keys reach the focused field in order.
      // Without shift the typed text is "ok".
      robot.waitForIdle();
      robot.keyPress(key);
      robot.keyRelease(key);
    }
    assertEquals("ok", page.actions_.poll(5, TimeUnit.SECONDS));
    frame.dispose();
  }

  @Test
  public void anExplorerOrListWithoutItsTreeFileLeavesTheRestOfThePage() throws Exception {
    // Both widgets name the same missing tree file. The button below them must still be created.
    File template = template("<template>\n<explorer id=9 posx=0 posy=0 width=200 height=100 file=\"no/such/tree.txt\" root=\"book.htm\">\n"
        + "<list id=10 posx=200 posy=0 width=200 height=100 file=\"no/such/tree.txt\" root=\"book.htm\">\n"
        + "<textbutton id=1 posx=10 posy=150 width=100 height=30 text=\"After\" action=\"next.htm\">\n");
    Page page = new Page();
    new DGuiTemplate(template.getPath(), new DProperties()).create(page);
    assertTrue(at(page, 20, 160) instanceof DGuiTextButton);
  }
}
