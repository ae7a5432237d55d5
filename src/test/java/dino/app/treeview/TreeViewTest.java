/*
 * Drives the treeview against an HTTP server on the sample folder. start launches it through a
 * Create message, and child polls the canvas's description tree for an entry. The test moves,
 * copies and unlinks entries, checking both the tree and the server's files.
 */
package dino.app.treeview;

import static org.junit.Assert.*;

import dino.app.treeview.messages.Create;
import dino.datastruct.dict.DMultiValLongDictEntry;
import dino.system.oma.DSpom;
import dino.system.protocol.HwtpStub;
import dino.util.DProperties;
import java.io.File;
import org.junit.Test;

public class TreeViewTest {

  /** Starts the treeview as a launcher does, on root.url; returns its canvas once the root shows. */
  public static TreeCanvas start(String rootUrl) throws Exception {
    DProperties properties = new DProperties();
    properties.setProperty("root.url", rootUrl);
    Create create = new Create();
    create.setArgs(new Object[] { properties });
    DSpom.register(create);
    // Waits up to 10 seconds for the single instance and its display panel.
    for (int i = 0; i < 200 && (TreeView.instance_ == null || TreeView.instance_.display_panel_ == null); i++)
      Thread.sleep(50);
    return ((TreeViewPanel) TreeView.instance_.display_panel_).treecanvas();
  }

  /** The tree object with that label under parent, once it is there (null if it does not come). */
  static StructObject child(TreeCanvas canvas, StructObject parent, String label, boolean present) throws Exception {
    for (int i = 0; i < 200; i++) {
      StructObject found = null;
      // The scan holds the monitor of descr_tree_, so it does not iterate while other code
      // synchronized on the same tree changes it.
      synchronized (canvas.descr_tree_) {
        for (DMultiValLongDictEntry e = canvas.descr_tree_.first(); e != null; e = canvas.descr_tree_.next(e.key_))
          for (Object o : e.values_.getAllData())
            if (o != null && ((StructObject) o).parent_ == parent && label.equals(((StructObject) o).label_))
              found = (StructObject) o;
      }
      // With present true this returns once the entry shows; with present false it returns null
      // once the entry is gone; after 200 tries of 50 ms the test fails.
      if ((found != null) == present)
        return found;
      Thread.sleep(50);
    }
    fail(label + (present ? " does not show" : " still shows"));
    return null;
  }

  static void waitFor(File file, boolean exists) throws Exception {
    for (int i = 0; i < 200 && file.exists() != exists; i++)
      Thread.sleep(50);
    assertEquals(file.getPath(), exists, file.exists());
  }

  @Test
  public void showsTheRootExpandsMovesTwiceAndUnlinksACopy() throws Exception {
    HwtpStub stub = new HwtpStub(HwtpStub.sampleFolder());
    try {
      TreeCanvas canvas = start(stub.url("root"));
      for (int i = 0; i < 200 && (canvas.root_ == null || !canvas.isShowing()); i++)
        Thread.sleep(50);
      StructObject root = canvas.root_;
      assertEquals("root", root.label_);
      canvas.openCollection(root);
      StructObject a = child(canvas, root, "Page A", true);
      StructObject b = child(canvas, root, "Page B", true);
      StructObject sub = child(canvas, root, "sub", true);
      canvas.openCollection(sub);
      child(canvas, sub, "Page C", true);
      File folder = new File(stub.folder_, "root");

      canvas.sendMoveMessage(a, sub);
      waitFor(new File(folder, "sub/a.htm"), true);
      assertFalse(new File(folder, "a.htm").exists());
      child(canvas, root, "Page A", false);
      // the moved entry keeps the description it had, and moves again
      canvas.sendMoveMessage(child(canvas, sub, "Page A", true), root);
      waitFor(new File(folder, "a.htm"), true);
      assertFalse(new File(folder, "sub/a.htm").exists());

      // A reference copy leaves b.htm in root and adds sub/b.htm.
      canvas.sendRefCopyMessage(b, sub);
      waitFor(new File(folder, "sub/b.htm"), true);
      assertTrue(new File(folder, "b.htm").exists());
      // unlinking the copy removes the copy, not the original
      canvas.reallySendRefDeleteMessage(new StructObject[] { child(canvas, sub, "Page B", true) });
      waitFor(new File(folder, "sub/b.htm"), false);
      child(canvas, sub, "Page B", false);
      assertTrue(new File(folder, "b.htm").exists());
      child(canvas, root, "Page B", true);
    } finally {
      stub.stop();
    }
  }
}
