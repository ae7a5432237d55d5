/*
 * Builds a local database from a stubbed sample folder, then questions it through a started
 * application. It checks description, children and search answers against the known sample. The
 * helper names joins the Name attributes of a reply, separated by single spaces, so each answer
 * can be compared as one string.
 */
package dino.system.protocol.localdb;

import static org.junit.Assert.*;

import dino.app.localdb.CreateLDBTest;
import dino.net.DDescription;
import dino.system.messages.DMsgGetChildren;
import dino.system.messages.DMsgGetDescription;
import dino.system.messages.DMsgSearch;
import dino.system.oma.DSpomTest;
import dino.system.protocol.HwtpStub;
import java.io.File;
import org.junit.Test;

public class LocalDBTest {

  static String names(dino.system.opa.DServerMessage msg) {
    StringBuffer names = new StringBuffer();
    for (int i = 0; i < msg.retDescriptionSize(); i++)
      names.append(msg.retDescription(i).attr("Name")).append(' ');
    return names.toString().trim();
  }

  @Test
  public void aBuiltDatabaseAnswersDescriptionChildrenAndSearch() throws Exception {
    // the category rule of the search takes objects whose Name starts with Inschriften.F
    String collection = "Inschriften.Fund";
    HwtpStub stub = new HwtpStub(HwtpStub.sampleFolder(collection));
    File dir;
    try {
      // The stub is stopped in finally, so a failing build does not leave it running.
      dir = CreateLDBTest.build(stub, collection);
    } finally {
      stub.stop();
    }
    // a database whose path holds "/doc" elsewhere too
    File moved = new File(dir.getParentFile(), "docs-" + dir.getName());
    assertTrue(dir.renameTo(moved));
    dir = moved;
    DSpomTest.Probe app = DSpomTest.start(new DSpomTest.Probe());
    // The localdb URL names the database's absolute path followed by /rootcollection.
    String root = "localdb:" + new File(dir, "localdb").getAbsolutePath() + "/rootcollection";

    DMsgGetDescription description = app.ask(new DMsgGetDescription(new DDescription(root)));
    assertEquals(collection, description.retDescription(0).attr("Name"));
    assertEquals("collection", description.retDescription(0).attr("DocumentType"));

    DMsgGetChildren children = app.ask(new DMsgGetChildren(description.retDescription(0)));
    String names = names(children);
    assertTrue(names, names.contains(collection + "/a.htm") && names.contains(collection + "/sub"));
    // The sub folder must list exactly one child, and the page a.htm none.
    for (int i = 0; i < children.retDescriptionSize(); i++) {
      if (children.retDescription(i).attr("Name").equals(collection + "/sub"))
        assertEquals(collection + "/sub/c.htm", names(app.ask(new DMsgGetChildren(children.retDescription(i)))));
      if (children.retDescription(i).attr("Name").equals(collection + "/a.htm"))
        assertEquals(0, app.ask(new DMsgGetChildren(children.retDescription(i))).retDescriptionSize());
    }

    DMsgSearch search = search(app, root, "alpha", "W");
    assertEquals(collection + "/a.htm", names(search));
    // A search hit must point at a file that exists on disk.
    assertTrue(search.retDescription(0).file(), new File(search.retDescription(0).file()).isFile());
    // the titles are Page A, Page B and Page C
    assertEquals(3, search(app, root, "page", "T").retDescriptionSize());
    assertEquals(0, search(app, root, "alpha", "T").retDescriptionSize());
  }

  static DMsgSearch search(DSpomTest.Probe app, String root, String word, String searchFor) throws Exception {
    DDescription query = new DDescription(root);
    query.attr("SearchQuery", word);
    query.attr("SearchFor", searchFor);
    // Every search is made with the same SearchIn value; only the word and SearchFor vary.
    query.attr("SearchIn", "F");
    return app.ask(new DMsgSearch(query));
  }
}
