/*
 * Serves one applet as both its AppletContext and, through an anonymous AppletStub, its stub.
 * start wires the stub, puts the applet in a 600 by 400 frame, calls init before the frame is
 * shown and start after it. Parameters come from the given map under the upper-cased name, and the
 * document and code base are both the absolute site/ folder. Every showDocument call is queued in
 * shown_ as "url target". The remaining context methods answer null or empty.
 */
package dino.system.bcm;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** A minimal applet host of the tests' own: it records what the applets ask it to show. */
@SuppressWarnings("removal")
public class TestHost implements AppletContext {
  /**
   * Tests poll this queue to see which document an applet asked to show.
   */
  public final BlockingQueue<String> shown_ = new LinkedBlockingQueue<String>();

  /** Starts applet with the parameters, in a frame, with the document base site/. */
  public <T extends Applet> T start(final T applet, final Map<String, String> params) throws Exception {
    // Made absolute so that relative names such as faultpage.html resolve under site/ whatever URL
    // base the applet uses.
    final URL base = new File("site/").getAbsoluteFile().toURI().toURL();
    applet.setStub(new AppletStub() {
      public boolean isActive() { return true; }
      public URL getDocumentBase() { return base; }
      public URL getCodeBase() { return base; }
      // Keys are matched upper-cased, so the map must hold upper-case keys such as PROP0.
      public String getParameter(String name) { return params.get(name.toUpperCase()); }
      public AppletContext getAppletContext() { return TestHost.this; }
      public void appletResize(int w, int h) { }
    });
    Frame frame = new Frame();
    frame.add(applet);
    // The applet gets its size before init, so init already sees 600 by 400.
    applet.setSize(600, 400);
    applet.init();
    frame.setSize(600, 400);
    frame.setVisible(true);
    // start follows the frame being shown, as a browser starts an applet once it is on the page.
    applet.start();
    return applet;
  }

  public void showDocument(URL url) { shown_.add(url + " _self"); }
  public void showDocument(URL url, String target) { shown_.add(url + " " + target); }
  public void showStatus(String status) { }
  public AudioClip getAudioClip(URL url) { return null; }
  public Image getImage(URL url) { return null; }
  public Applet getApplet(String name) { return null; }
  public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
  public void setStream(String key, InputStream stream) { }
  public InputStream getStream(String key) { return null; }
  public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
