/*
 * Runs the hwtp client against HwtpStub, a separate server process over a fresh copy of the sample
 * folder, which holds root with a.htm, b.htm and sub/c.htm. A new stub and probe are made before
 * each test, and the stub is stopped after it. Requests are the hwtp message types sent through
 * the probe's ask. Replies carry numbered descriptions whose Name attributes names joins into one
 * string. The tests read descriptions, children, parents and out-anchors, fetch a document, move,
 * copy, unlink and delete while checking the folder on disk, expect errors for unknown objects,
 * and reconnect after the server restarts on the same port.
 */
package dino.system.protocol;

import static org.junit.Assert.*;

import dino.net.DDescription;
import dino.system.messages.*;
import dino.system.oma.DSpomTest;
import dino.system.opa.DOpaHttpTest;
import dino.system.opa.DServerMessage;
import java.io.File;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HwtpTest {
  /**
   * One test replaces this with a restarted stub, so stop always ends the stub in use.
   */
  HwtpStub stub_;
  DSpomTest.Probe app_;

  @Before
  public void start() throws Exception {
    stub_ = new HwtpStub(HwtpStub.sampleFolder());
    app_ = DSpomTest.start(new DSpomTest.Probe());
  }

  @After
  public void stop() {
    stub_.stop();
  }

  DDescription at(String path) throws Exception {
    return new DDescription(stub_.url(path));
  }

  /**
   * Names are joined by single spaces with the last one trimmed; a reply with no descriptions
   * gives "".
   */
  static String names(DServerMessage msg) {
    StringBuffer names = new StringBuffer();
    for (int i = 0; i < msg.retDescriptionSize(); i++)
      names.append(msg.retDescription(i).attr("Name")).append(' ');
    return names.toString().trim();
  }

  @Test
  public void descriptionsChildrenParentsAndAnchors() throws Exception {
    // A directory is described as a collection.
    DMsgGetDescription root = app_.ask(new DMsgGetDescription(at("root")));
    assertEquals("collection", root.retDescription(0).attr("DocumentType"));
    DMsgGetChildren children = app_.ask(new DMsgGetChildren(at("root")));
    // The stub sorts children, which fixes this order.
    assertEquals("root/a.htm root/b.htm root/sub", names(children));
    // The title is taken from the page's title element, not from its file name.
    assertEquals("Page A", children.retDescription(0).attr("Title"));
    assertEquals("text/html", children.retDescription(0).attr("MimeType"));
    // a returned description is asked for again by its GOid
    DMsgGetChildren sub = app_.ask(new DMsgGetChildren(children.retDescription(2)));
    assertEquals("root/sub/c.htm", names(sub));
    // The parent of sub/c.htm is root/sub.
    assertEquals("root/sub", names(app_.ask(new DMsgGetParents(sub.retDescription(0)))));
    // a.htm links to b.htm and sub/c.htm, and the stub resolves those hrefs against a.htm's own
    // folder.
    assertEquals("root/b.htm root/sub/c.htm", names(app_.ask(new DMsgGetOutAnchors(at("root/a.htm")))));
  }

  @Test
  public void getDocument() throws Exception {
    DMsgGetDocument doc = app_.ask(new DMsgGetDocument(at("root/sub/c.htm")));
    String text = "<html><head><title>Page C</title></head><body>Gamma</body></html>";
    assertEquals("text/html", doc.retDescription().attr("Content-type"));
    // The expected text's own length is how many bytes are read.
    assertEquals(text, DOpaHttpTest.read(doc.retDocument(), text.length()));
  }

  @Test
  public void moveReferenceCopyUnlinkAndDelete() throws Exception {
    // The changes are checked on disk in the stub's folder, not only through replies.
    File root = new File(stub_.folder_, "root");
    DDescription a = app_.ask(new DMsgGetDescription(at("root/a.htm"))).retDescription(0);
    DDescription sub = app_.ask(new DMsgGetDescription(at("root/sub"))).retDescription(0);
    DDescription rootDescription = app_.ask(new DMsgGetDescription(at("root"))).retDescription(0);
    // After the move, a.htm must be in sub and gone from root.
    assertNull(app_.ask(new DMsgMove(a, rootDescription, sub)).error());
    assertTrue(new File(root, "sub/a.htm").exists());
    assertFalse(new File(root, "a.htm").exists());
    // the moved object keeps its GOid
    assertEquals("root/sub/a.htm", names(app_.ask(new DMsgGetDescription(a))));

    DDescription b = app_.ask(new DMsgGetDescription(at("root/b.htm"))).retDescription(0);
    // A reference copy leaves b.htm in root and adds a copy under sub.
    assertNull(app_.ask(new DMsgRefCopy(b, rootDescription, sub)).error());
    assertTrue(new File(root, "sub/b.htm").exists());
    assertTrue(new File(root, "b.htm").exists());
    // the name is taken in the destination now: an error, and the connection goes on
    assertEquals("the destination holds that name already", app_.ask(new DMsgRefCopy(b, rootDescription, sub)).error().errorMessage());

    // Unlinking from root removes root's b.htm.
    assertNull(app_.ask(new DMsgUnlink(b, rootDescription)).error());
    assertFalse(new File(root, "b.htm").exists());
    // Deleting sub removes the directory with all it holds, including the moved a.htm.
    assertNull(app_.ask(new DMsgDelete(sub)).error());
    assertFalse(new File(root, "sub").exists());
  }

  @Test
  public void anUnknownObjectAnswersAnError() throws Exception {
    // The stub's error for a name it cannot find.
    DMsgGetChildren msg = app_.ask(new DMsgGetChildren(at("root/nothing")));
    assertEquals(-1, msg.error().errorInt());
    assertEquals("object not found", msg.error().errorMessage());
    // A missing document is fetched as a plain GET, which the stub answers with 404; only the
    // presence of an error is checked.
    assertNotNull(app_.ask(new DMsgGetDocument(at("root/nothing.htm"))).error());
  }

  @Test
  public void aRestartedServerIsAskedOnANewConnection() throws Exception {
    // The description is taken before the restart, so its GOid was handed out by the old process.
    DDescription sub = app_.ask(new DMsgGetDescription(at("root/sub"))).retDescription(0);
    stub_.stop();
    // Waiting for the old process to end frees the port before the new stub binds it with the same
    // folder.
    stub_.process_.waitFor();
    stub_ = new HwtpStub(stub_.folder_, stub_.port_);
    // the request that finds the connection closed fails, the next one opens a new connection
    assertNotNull(app_.ask(new DMsgGetChildren(sub)).error());
    // The restarted stub rebuilds its GOids from the names, so the earlier GOid still finds
    // root/sub.
    assertEquals("root/sub/c.htm", names(app_.ask(new DMsgGetChildren(sub))));
  }
}
