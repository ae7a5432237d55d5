/*
 * Starts DPreloader with autostart through TestHost, checks its class list against the build, and
 * waits for its label to report that loading has finished.
 */
package dino.applet;

import static org.junit.Assert.*;

import dino.system.bcm.TestHost;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class DPreloaderTest {

  static boolean exists(String name) {
    try {
      // Names in the list are relative to the dino package; any Throwable, a linkage error
      // included, counts as absent.
      Class.forName("dino." + name);
      return true;
    } catch (Throwable e) {
      return false;
    }
  }

  /** Whether a class of that simple name is anywhere in the build. */
  static boolean existsSomewhere(File dir, String simpleName) {
    for (File f : dir.listFiles())
      if (f.isDirectory() ? existsSomewhere(f, simpleName) : f.getName().equals(simpleName + ".class"))
        return true;
    return false;
  }

  @Test
  public void loadsEveryClassOfItsListThatExists() throws Exception {
    Map<String, String> params = new HashMap<String, String>();
    params.put("PROP0", "dino.applet.preloader.autostart=true");
    DPreloader preloader = new TestHost().start(new DPreloader(), params);
    for (String name : preloader.classes)
      assertTrue(name, exists(name) || !existsSomewhere(new File("target/classes/dino"), name.substring(name.lastIndexOf('.') + 1)));
    java.lang.reflect.Field field = DPreloader.class.getDeclaredField("text_");
    field.setAccessible(true);
    java.awt.Label text = (java.awt.Label) field.get(preloader);
    for (int i = 0; i < 200 && !"All Classes Loaded".equals(text.getText()); i++)
      Thread.sleep(50);
    assertEquals("All Classes Loaded", text.getText());
  }
}
