/*
 * Builds a local database by running CreateLDB in a child JVM against an HTTP server on the sample
 * folder, then checks what the run printed and what its index folders hold. build and run are also
 * used by the other localdb tests; index opens an index folder and value fetches the first value
 * of a key. By the creation order noted in the first test, idx_03 maps a server path to a local
 * id, idx_04 maps a GOid to it, idx_02 holds the collection structure by local id and idx_00 holds
 * the full-text words.
 */
package dino.app.localdb;

import static org.junit.Assert.*;

import dino.datastruct.index.DIndex;
import dino.datastruct.index.DIndexStringKey;
import dino.datastruct.index.DIndexStringObject;
import dino.system.protocol.HwtpStub;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class CreateLDBTest {

  /** Runs CreateLDB as its users do, in the folder dir; returns what it printed. */
  public static String run(File dir, String rootUrl) throws Exception {
    // Standard error is merged into the log, so the returned text carries CreateLDB's messages
    // from both streams; it is read back as ISO-8859-1 to match the -Dfile.encoding the child runs
    // with.
    File log = new File(dir, "run.log");
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=ISO-8859-1",
        "-cp", new File("target/classes").getAbsolutePath() + File.pathSeparator + new File("target/lib").getAbsolutePath() + "/*",
        "dino.app.localdb.CreateLDB", "root_url=" + rootUrl).directory(dir).redirectErrorStream(true)
        .redirectOutput(log).start();
    // The run must end within 120 seconds or the test fails here; the exit code is not checked,
    // and callers judge success by the printed text.
    assertTrue(p.waitFor(120, java.util.concurrent.TimeUnit.SECONDS));
    return new String(Files.readAllBytes(log.toPath()), "ISO-8859-1");
  }

  static DIndex index(File dir, String name) throws Exception {
    return index(dir, name, new DIndexStringObject(""));
  }

  static DIndex index(File dir, String name, dino.datastruct.index.DIndexObject template) throws Exception {
    return new DIndex(LDBFileMgr.DEFAULT_TREE_ORDER, new File(dir, "localdb/indices/" + name + "/i").getPath(), null,
        LDBFileMgr.DEFAULT_TREE_MIN_PAGESIZE, 100, LDBFileMgr.DEFAULT_TREE_CACHESIZE, new DIndexStringKey(""),
        template);
  }

  static String value(DIndex index, String key) throws Exception {
    return ((DIndexStringObject) index.get(new DIndexStringKey(key)).first()).value_;
  }

  /** A database built by CreateLDB from the sample folder; used by the localdb tests too. */
  public static File build(HwtpStub stub, String collection) throws Exception {
    // base ends in a slash so that the link written into a.htm is absolute; run gets base without
    // that slash, as the collection's root_url.
    String base = "http://127.0.0.1:" + stub.port_ + "/" + collection + "/";
    HwtpStub.write(new File(stub.folder_, collection + "/a.htm"), "<html><head><title>Page A</title></head><body>Alpha words <a href=\"" + base + "b.htm\">to Beta</a></body></html>");
    File dir = Files.createTempDirectory("ldb").toFile();
    new File(dir, "ldb_temp").mkdir();
    // CreateLDB reads its list of indexes from ldb_temp/config.htm in its working folder, so each
    // run folder gets a copy of the project's config.
    Files.copy(new File("site/ldb_temp/config.htm").toPath(), new File(dir, "ldb_temp/config.htm").toPath());
    String out = run(dir, base.substring(0, base.length() - 1));
    assertTrue(out, out.contains("Local Database creation finished successfuly"));
    return dir;
  }

  @Test
  public void buildsTheDatabaseAndRewritesLinksAndASecondRunBuildsIntoIt() throws Exception {
    HwtpStub stub = new HwtpStub(HwtpStub.sampleFolder());
    try {
      File dir = build(stub, "root");
      // config order: text/html, Title, then _LDBCollStruct_, _HWId-LDBId_, _HWGOId-LDBId_
      String a = value(index(dir, "idx_03"), "/root/a.htm");
      String b = value(index(dir, "idx_03"), "/root/b.htm");
      assertNotNull(value(index(dir, "idx_03"), "/root/sub/c.htm"));
      // the stand-in makes a GOid from the name
      assertEquals(a, value(index(dir, "idx_04"), String.format("0x00000001 0x%08x", "root/a.htm".hashCode())));
      assertNotNull(index(dir, "idx_02", new LDBObject()).get(new DIndexStringKey(a)));
      // The body of a holds Alpha in its text and Beta only in its link text; both words,
      // lowercased, must yield a as their first value.
      assertEquals(a, value(index(dir, "idx_00"), "alpha"));
      assertEquals(a, value(index(dir, "idx_00"), "beta"));
      // the rewritten link leads from the copy of a to the copy of b
      File copy = new File(dir, "localdb/doc/" + a);
      String page = new String(Files.readAllBytes(copy.toPath()));
      // The rewritten link is read between HREF= and the link text and then resolved against the
      // copy's folder, so it must be an unquoted path relative to that copy.
      String href = page.substring(page.indexOf("HREF=") + 5, page.indexOf(">to Beta"));
      assertTrue(new String(Files.readAllBytes(new File(copy.getParentFile(), href).toPath())).contains("Beta words"));
      assertTrue(new File(dir, "localdb/doc/" + value(index(dir, "idx_03"), "/root/sub/c.htm")).exists());

      // A second run into the same folder must keep the local id that a got the first time.
      String again = run(dir, "http://127.0.0.1:" + stub.port_ + "/root");
      assertTrue(again, again.contains("Local Database creation finished successfuly"));
      assertEquals(a, value(index(dir, "idx_03"), "/root/a.htm"));
    } finally {
      stub.stop();
    }
  }

  @Test
  public void aServerErrorEndsTheRunWithItsMessage() throws Exception {
    HwtpStub stub = new HwtpStub(HwtpStub.sampleFolder());
    try {
      File dir = Files.createTempDirectory("ldb").toFile();
      new File(dir, "ldb_temp").mkdir();
      Files.copy(new File("site/ldb_temp/config.htm").toPath(), new File(dir, "ldb_temp/config.htm").toPath());
      String out = run(dir, "http://127.0.0.1:" + stub.port_ + "/nothing");
      // A root_url naming a collection the server lacks makes the run print the server's message
      // and stop before the success line.
      assertTrue(out, out.contains("object not found"));
      assertFalse(out.contains("finished successfuly"));
    } finally {
      stub.stop();
    }
  }

  @Test
  public void withoutAFullTextIndexForHtmlTheRunFailsInsteadOfSkippingThePages() throws Exception {
    HwtpStub stub = new HwtpStub(HwtpStub.sampleFolder());
    try {
      File dir = Files.createTempDirectory("ldb").toFile();
      // A config naming only the Title index leaves no full-text index for text/html, and the run
      // must report this as an error.
      HwtpStub.write(new File(dir, "ldb_temp/config.htm"), "<index name=\"Title\">\n");
      String out = run(dir, "http://127.0.0.1:" + stub.port_ + "/root");
      assertTrue(out, out.contains("No HTML filter"));
      assertFalse(out.contains("finished successfuly"));
    } finally {
      stub.stop();
    }
  }
}
