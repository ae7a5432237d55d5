/*
 * Starts the treeview on a collection the server lacks, then waits up to 10 seconds for the
 * warning text and 5 more for its window, which must show the server's "object not found" message.
 */
package dino.app.treeview;

import static org.junit.Assert.*;

import dino.system.protocol.HwtpStub;
import org.junit.Test;

public class TreeViewErrorTest {

  @Test
  public void aWrongRootUrlShowsTheWarning() throws Exception {
    HwtpStub stub = new HwtpStub(HwtpStub.sampleFolder());
    try {
      TreeViewTest.start(stub.url("nothing"));
      InfoFrame warning = TreeView.instance_.warning_frame_;
      for (int i = 0; i < 200 && !warning.text_.contains("object not found"); i++)
        Thread.sleep(50);
      assertTrue(warning.text_, warning.text_.contains("object not found"));
      for (int i = 0; i < 100 && !warning.isShowing(); i++)
        Thread.sleep(50);
      assertTrue(warning.isShowing());
    } finally {
      stub.stop();
    }
  }
}
