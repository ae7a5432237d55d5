/*
 * Tests the launcher applet by hosting it in TestHost: each test starts a launcher with parameters
 * built by props, triggers it through action or drives inProgress directly, then checks what
 * follows. RecordingLauncher copies every inProgress change into a queue. With that queue the
 * first test can wait for busy and then not busy before it looks for the started application's
 * glyph in the layout manager's window. The last test checks that a class name with no class
 * behind it makes the launcher show the fault page through the host.
 */
package dino.system.bcm;

import static org.junit.Assert.*;

import dino.glyph.DGlyph;
import dino.gui.firstgen.DGuiTextButton;
import dino.system.oma.DApplicLauncherTest;
import java.awt.EventQueue;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class DLauncherTest {

  /** A launcher that records when it is busy launching. */
  public static class RecordingLauncher extends DLauncher {
    /**
     * A blocking queue lets the test thread wait, with a timeout, for each busy change in the
     * order they were recorded.
     */
    final BlockingQueue<Boolean> progress_ = new LinkedBlockingQueue<Boolean>();

    void inProgress(boolean set) {
      // The superclass runs first, so a value in the queue is seen only after the launcher has
      // made that state change itself.
      super.inProgress(set);
      progress_.add(set);
    }
  }

  /**
   * Values are numbered from zero: props("x", "y") gives PROP0=x and PROP1=y, and no arguments
   * gives an empty map. TestHost upper-cases the parameter name it is asked for, so a request for
   * "prop1" finds "y".
   */
  static Map<String, String> props(String... values) {
    Map<String, String> params = new HashMap<String, String>();
    for (int i = 0; i < values.length; i++)
      params.put("PROP" + i, values[i]);
    return params;
  }

  @Test
  public void theButtonStartsTheApplicationAndTheFeedbackComesBack() throws Exception {
    TestHost host = new TestHost();
    RecordingLauncher launcher = host.start(new RecordingLauncher(), props(
        "dino.system.bcm.launcher.application=dino.app.test.messages.MakeTest",
        "dino.system.bcm.launcher.template=" + new File("site/testpage.htm").toURI()));
    launcher.action((dino.event.DEvent) null, null);
    // The first recorded change must be busy within five seconds, which shows the action began a
    // launch.
    assertEquals(Boolean.TRUE, launcher.progress_.poll(5, TimeUnit.SECONDS));
    Boolean busy;
    // Repeated busy values are skipped. The loop stops on the first false, or on null after ten
    // quiet seconds, which the next assertion rejects.
    while ((busy = launcher.progress_.poll(10, TimeUnit.SECONDS)) == Boolean.TRUE)
      ;
    assertEquals(Boolean.FALSE, busy);
    assertNotNull(DApplicLauncherTest.glyphInAlmWindow(30, 62));
  }

  @Test
  public void anApplicationAddedBeforeTheLaunchEndsStaysShown() throws Exception {
    final DLauncher launcher = new TestHost().start(new DLauncher(), props());
    final DGlyph application = new DGuiTextButton("application", 0, launcher);
    // on the event thread, which also paints the launcher
    EventQueue.invokeAndWait(() -> {
      launcher.inProgress(true);
      launcher.addGlyph(application, 0);
      launcher.inProgress(false);
    });
    // The glyph added while busy must still be found at 1, 1 after busy is cleared.
    assertSame(application, launcher.getGlyphContainerHandler().locate(1, 1));
  }

  @Test
  public void aClassThatDoesNotExistShowsTheFaultPage() throws Exception {
    TestHost host = new TestHost();
    RecordingLauncher launcher = host.start(new RecordingLauncher(), props(
        "dino.system.bcm.launcher.application=dino.app.NoSuchApplication",
        "dino.system.bcm.launcher.faultpage=faultpage.html"));
    launcher.action((dino.event.DEvent) null, null);
    // The one-argument showDocument records "url _self", and the fault page name resolves against
    // the site/ document base.
    String shown = host.shown_.poll(5, TimeUnit.SECONDS);
    assertTrue(shown, shown.endsWith("site/faultpage.html _self"));
  }
}
