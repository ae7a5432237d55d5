// A short applet host: Java 17 has no appletviewer and no browser plug-in, so this example does
// the browser's part for the project's applets and no more. It reads the <applet> tags of a page
// with the project's own DSGMLTagParser and shows each applet in a frame.
// Run on the built classes: java -cp "target/classes:target/lib/*" examples/AppletHost.java <page.html>

import dino.util.DSGMLTag;
import dino.util.DSGMLTagParser;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.*;

@SuppressWarnings("removal")
public class AppletHost implements AppletContext {
  /**
   * One context serves every applet, including those on pages opened through showDocument or
   * frames, so getApplet and getApplets see the applets of all opened pages.
   */
  static final AppletHost CONTEXT = new AppletHost();
  final List<Applet> applets_ = new ArrayList<>();

  public static void main(String[] args) throws Exception {
    CONTEXT.open(new File(args[0]).getAbsoluteFile().toURI().toURL());
  }

  /** Shows the applets of a page, each in a frame of its own, and the pages of its frames. */
  void open(URL page) throws Exception {
    System.out.println("AppletHost: opening " + page);
    // The folder of the page, with a trailing slash: file:/x/site/index.html gives file:/x/site/.
    // It is both document base and code base.
    URL base = new URL(page, ".");
    try (InputStream in = new FileInputStream(new File(page.toURI()))) {
      DSGMLTagParser parser = new DSGMLTagParser(in);
      Map<String, String> params = null;
      DSGMLTag applet = null;
      // params is null outside an <applet> tag, so a <param> outside one is ignored. An applet
      // starts only at its </applet>, after all its params are in, and one with no </applet> never
      // starts.
      for (DSGMLTag tag = parser.get(); tag != null; tag = parser.get()) {
        if (tag.type_ != DSGMLTag.TAG)
          continue;
        if (tag.value_.equals("applet")) {
          applet = tag;
          params = new HashMap<>();
        } else if (tag.value_.equals("param") && params != null)
          params.put(tag.attr("name").toLowerCase(), tag.attr("value"));
        else if ((tag.value_.equals("frame") || tag.value_.equals("iframe")) && tag.attr("src") != null)
          open(new URL(page, tag.attr("src")));
        else if (tag.value_.equals("/applet") && applet != null) {
          start(applet, params, base);
          applet = null;
          params = null;
        }
      }
    }
  }

  void start(DSGMLTag tag, Map<String, String> params, URL base) throws Exception {
    String code = tag.attr("code");
    // "Foo.class" becomes "Foo"; 6 is the length of ".class".
    if (code.endsWith(".class"))
      code = code.substring(0, code.length() - 6);
    int width = Integer.parseInt(tag.attr("width"));
    int height = Integer.parseInt(tag.attr("height"));
    Applet applet = (Applet) Class.forName(code).getConstructor().newInstance();
    Frame frame = new Frame(code);
    // The stub is set before init, so getParameter works inside init. Names are lowercased here
    // and at the put, so parameter names match in any case.
    applet.setStub(new AppletStub() {
      public boolean isActive() { return true; }
      public URL getDocumentBase() { return base; }
      public URL getCodeBase() { return base; }
      public String getParameter(String name) { return params.get(name.toLowerCase()); }
      public AppletContext getAppletContext() { return CONTEXT; }
      public void appletResize(int w, int h) { applet.setPreferredSize(new Dimension(w, h)); frame.pack(); }
    });
    frame.add(applet);
    applet.setPreferredSize(new Dimension(width, height));
    frame.pack();
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        applet.stop();
        applets_.remove(applet);
        frame.dispose();
      }
    });
    // The applet is listed before init so getApplet finds it from init on. init runs before the
    // frame shows and start after, in the order a browser uses.
    applets_.add(applet);
    applet.init();
    frame.setVisible(true);
    applet.start();
  }

  public void showDocument(URL url) {
    showDocument(url, "_self");
  }

  /** A local page is shown as a browser would show it, with its applets; anything else is printed. */
  public void showDocument(URL url, String target) {
    System.out.println("AppletHost: showDocument " + url + " target " + target);
    String file = url.getPath().toLowerCase();
    if (url.getProtocol().equals("file") && (file.endsWith(".html") || file.endsWith(".htm")) && new File(url.getPath()).exists()) {
      try {
        // Rebuilt from protocol, host and path with query, which drops any #anchor.
        open(new URL(url.getProtocol(), url.getHost(), url.getFile()));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public void showStatus(String status) {
    System.out.println("AppletHost: status " + status);
  }

  public AudioClip getAudioClip(URL url) {
    return null;
  }

  public Image getImage(URL url) {
    return Toolkit.getDefaultToolkit().getImage(url);
  }

  public Applet getApplet(String name) {
    for (Applet a : applets_)
      if (name.equals(a.getParameter("name")))
        return a;
    return null;
  }

  public Enumeration<Applet> getApplets() {
    // A copy, so closing a window while the enumeration is read does not change it.
    return Collections.enumeration(new ArrayList<>(applets_));
  }

  public void setStream(String key, InputStream stream) {
  }

  public InputStream getStream(String key) {
    return null;
  }

  public Iterator<String> getStreamKeys() {
    return Collections.emptyIterator();
  }
}
