/*
 * Starts DLauncher in TestHost and a Probe application through DSpom, then sends DMsgShowDocument.
 * Through the host's shown_ queue of "url target" strings, it checks where the document is shown
 * in the no-frames mode and in the frames mode.
 */
package dino.system.bcm;

import static org.junit.Assert.*;

import dino.net.DUrl;
import dino.system.messages.DMsgGetBrowserLocation;
import dino.system.messages.DMsgShowDocument;
import dino.system.oma.DSpomTest;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class DBcmTest {

  @Test
  public void noFramesShowsTheDocumentOnTopAndKnowsTheLocation() throws Exception {
    TestHost host = new TestHost();
    host.start(new DLauncher(), DLauncherTest.props("dino.system.bcm.no_frames=true"));
    DSpomTest.Probe app = DSpomTest.start(new DSpomTest.Probe());
    app.spom_.send(new DMsgShowDocument(new DUrl("http://127.0.0.1/page.html")), 0, 0, null);
    // Without frames, the document goes straight to _top.
    assertEquals("http://127.0.0.1/page.html _top", host.shown_.poll(10, TimeUnit.SECONDS));
    DMsgGetBrowserLocation location = new DMsgGetBrowserLocation();
    app.spom_.send(location, 0, 0, null);
    // The location arrives some time after the send, so it is polled for up to 5 seconds.
    for (int i = 0; i < 100 && location.getLocation() == null; i++)
      Thread.sleep(50);
    assertEquals("/page.html", location.getLocation().file_);
  }

  @Test
  public void framesModeLoadsTheFramePagesAndShowsTheDocumentInTheContext() throws Exception {
    TestHost host = new TestHost();
    host.start(new DLauncher(), DLauncherTest.props("dino.system.bcm.applet_type=1"));
    DSpomTest.Probe app = DSpomTest.start(new DSpomTest.Probe());
    DMsgShowDocument show = new DMsgShowDocument(new DUrl("http://127.0.0.1/page.html"));
    show.setFlags(8);
    app.spom_.send(show, 0, 0, null);
    String frame = host.shown_.poll(10, TimeUnit.SECONDS);
    // In frames mode the first page shown is app_frame.html, not the document; the document
    // reaches _self only after the frame applets have started.
    assertTrue(frame, frame.endsWith("site/app_frame.html _top"));
    // the host shows the frame pages: their display, helper and context applets start
    host.start(new DLauncher(), DLauncherTest.props("dino.system.bcm.applet_type=4"));
    host.start(new DLauncher(), DLauncherTest.props("dino.system.bcm.applet_type=2"));
    host.start(new DLauncher(), DLauncherTest.props("dino.system.bcm.applet_type=8"));
    assertEquals("http://127.0.0.1/page.html _self", host.shown_.poll(10, TimeUnit.SECONDS));
  }
}
