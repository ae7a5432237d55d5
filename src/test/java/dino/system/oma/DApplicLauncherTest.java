package dino.system.oma;

import static org.junit.Assert.*;

import dino.glyph.DGlyph;
import dino.glyph.DGlyphContainer;
import dino.system.alm.DAlm;
import java.awt.AWTEvent;
import java.awt.Frame;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;

public class DApplicLauncherTest {

  /** The glyph of the Test application at x, y in the layout manager's window, once it is there. */
  public static DGlyph glyphInAlmWindow(int x, int y) throws InterruptedException {
    return glyphInAlmWindow(x, y, dino.app.test.Test.class);
  }

  /** The glyph at x, y in the layout manager's window that belongs to an application of that class. */
  public static DGlyph glyphInAlmWindow(int x, int y, Class<?> application) throws InterruptedException {
    // Up to 100 tries at 50 ms, about 5 s, to allow the window and the application to appear; null
    // if they never do.
    for (int i = 0; i < 100; i++) {
      for (Window w : Window.getWindows()) {
        // Matched by class name.
        if (w.isShowing() && w.getClass().getName().equals("dino.system.alm.DAlmFrame")) {
          DGlyph g = ((DGlyphContainer) w).getGlyphContainerHandler().locate(x, y);
          // Descends to the innermost glyph at the point.
          while (g instanceof DGlyphContainer && ((DGlyphContainer) g).getGlyphContainerHandler().locate(x, y) != null)
            g = ((DGlyphContainer) g).getGlyphContainerHandler().locate(x, y);
          // Accepted if the glyph or one of its parents is an instance of the application class.
          if (in(g, application))
            return g;
        }
      }
      Thread.sleep(50);
    }
    return null;
  }

  /** The window that holds the glyph. */
  static Window windowOf(DGlyph glyph) {
    Object window = glyph;
    // The glyph must sit inside a window; the walk follows parents until it reaches one.
    while (!(window instanceof Window))
      window = ((DGlyph) window).parent();
    return (Window) window;
  }

  /** The middle of the glyph in its window's coordinates. */
  static java.awt.Point middle(DGlyph glyph) {
    java.awt.Rectangle b = glyph.bounds();
    // Bounds are in the parent's coordinates. For example, bounds 10, 50, 100, 30 give the middle
    // 60, 65 before conversion to the frame.
    return dino.glyph.graphics.DGraphicsHelpers.toFrameCoords(b.x + b.width / 2, b.y + b.height / 2, glyph.parent());
  }

  /** A click with the mouse in the middle of the glyph, made once its window takes the mouse there. */
  public static void click(DGlyph glyph) throws Exception {
    final Window window = windowOf(glyph);
    // The listener runs on the event thread while the test thread reads the point.
    final AtomicReference<java.awt.Point> reported = new AtomicReference<java.awt.Point>();
    AWTEventListener listener = new AWTEventListener() {
      public void eventDispatched(AWTEvent e) {
        if (e.getSource() == window && e.getID() == MouseEvent.MOUSE_MOVED)
          reported.set(((MouseEvent) e).getPoint());
      }
    };
    Toolkit.getDefaultToolkit().addAWTEventListener(listener, AWTEvent.MOUSE_MOTION_EVENT_MASK);
    Robot robot = new Robot();
    // a window that has just opened may not take the mouse yet, and a glyph can change its size when
    // first painted: move onto the middle until the window, once idle, reports the move at the middle
    java.awt.Point p = middle(glyph);
    for (int i = 0; i < 100 && !p.equals(reported.get()); i++) {
      java.awt.Point at = window.getLocationOnScreen();
      // Stepping one pixel to the left first makes the second move a real move, so a MOUSE_MOVED
      // is reported even if the mouse was already there.
      robot.mouseMove(at.x + p.x - 1, at.y + p.y);
      robot.mouseMove(at.x + p.x, at.y + p.y);
      robot.waitForIdle();
      p = middle(glyph);
    }
    // Removed before the assert, so a failure leaves no listener behind.
    Toolkit.getDefaultToolkit().removeAWTEventListener(listener);
    assertEquals("the window never took the mouse there", p, reported.get());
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
    // If several launcher frames exist, the last one found is used.
    for (Frame f : Frame.getFrames())
      if (f instanceof DApplicLauncher)
        launcher = (DApplicLauncher) f;
    assertTrue(launcher.isShowing());
    DGlyph exit = glyphInAlmWindow(30, 62);
    assertNotNull(exit);
    assertNotNull(glyphInAlmWindow(150, 140));

    // EXIT ends the application and its window goes, the launcher's button starts it again once the
    // shut down layout manager, which lets go of its instance after disposing the window, is gone
    Window window = windowOf(exit);
    click(exit);
    // The layout manager's private static instance is read to see when it has let go.
    Field alm = DAlm.class.getDeclaredField("instance_");
    alm.setAccessible(true);
    // Waits up to 200 × 50 ms = 10 s for both the window and the instance to be gone.
    for (int i = 0; i < 200 && (window.isDisplayable() || alm.get(null) != null); i++)
      Thread.sleep(50);
    assertFalse(window.isDisplayable());
    launcher.action((dino.event.DEvent) null, null);
    DGlyph again = glyphInAlmWindow(30, 62);
    assertNotNull(again);
    // A different glyph shows that a new instance of the application was started.
    assertNotSame(exit, again);
  }
}
