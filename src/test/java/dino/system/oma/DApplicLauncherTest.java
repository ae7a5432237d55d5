package dino.system.oma;

import static org.junit.Assert.*;

import dino.glyph.DGlyph;
import dino.glyph.DGlyphContainer;
import java.awt.Frame;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import org.junit.Test;

public class DApplicLauncherTest {

  /** The glyph of the Test application at x, y in the layout manager's window, once it is there. */
  public static DGlyph glyphInAlmWindow(int x, int y) throws InterruptedException {
    return glyphInAlmWindow(x, y, dino.app.test.Test.class);
  }

  /** The glyph at x, y in the layout manager's window that belongs to an application of that class. */
  public static DGlyph glyphInAlmWindow(int x, int y, Class<?> application) throws InterruptedException {
    for (int i = 0; i < 100; i++) {
      for (Window w : Window.getWindows()) {
        if (w.isShowing() && w.getClass().getName().equals("dino.system.alm.DAlmFrame")) {
          DGlyph g = ((DGlyphContainer) w).getGlyphContainerHandler().locate(x, y);
          while (g instanceof DGlyphContainer && ((DGlyphContainer) g).getGlyphContainerHandler().locate(x, y) != null)
            g = ((DGlyphContainer) g).getGlyphContainerHandler().locate(x, y);
          if (in(g, application))
            return g;
        }
      }
      Thread.sleep(50);
    }
    return null;
  }

  /** A click with the mouse in the middle of the glyph. */
  public static void click(DGlyph glyph) throws Exception {
    Object window = glyph;
    while (!(window instanceof Window))
      window = ((DGlyph) window).parent();
    java.awt.Point at = ((Window) window).getLocationOnScreen();
    java.awt.Rectangle b = glyph.bounds();
    java.awt.Point p = dino.glyph.graphics.DGraphicsHelpers.toFrameCoords(b.x + b.width / 2, b.y + b.height / 2, glyph.parent());
    Robot robot = new Robot();
    robot.mouseMove(at.x + p.x, at.y + p.y);
    robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
  }

  static boolean in(DGlyph glyph, Class<?> application) {
    for (Object g = glyph; g instanceof DGlyph; g = ((DGlyph) g).parent())
      if (application.isInstance(g))
        return true;
    return false;
  }

  @Test
  public void launcherStartsTheTestApplicationAndItsButtonStartsItAgain() throws Exception {
    File props = File.createTempFile("launcher", ".htm");
    FileWriter out = new FileWriter(props);
    out.write("<param name=\"prop1\" value=\"dino.system.bcm.launcher.application=dino.app.test.messages.MakeTest\">\n"
        + "<param name=\"prop2\" value=\"dino.system.bcm.launcher.template="
        + new File("site/testpage.htm").toURI() + "\">\n");
    out.close();
    DApplicLauncher.main(new String[] { props.getPath() });

    DApplicLauncher launcher = null;
    for (Frame f : Frame.getFrames())
      if (f instanceof DApplicLauncher)
        launcher = (DApplicLauncher) f;
    assertTrue(launcher.isShowing());
    DGlyph exit = glyphInAlmWindow(30, 62);
    assertNotNull(exit);
    assertNotNull(glyphInAlmWindow(150, 140));

    // EXIT ends the application, the launcher's button starts it again
    click(exit);
    Thread.sleep(1000);
    launcher.action((dino.event.DEvent) null, null);
    DGlyph again = glyphInAlmWindow(30, 62);
    assertNotNull(again);
    assertNotSame(exit, again);
  }
}
