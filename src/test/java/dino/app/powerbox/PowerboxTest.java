/*
 * Checks the powerbox book tree, its full-text and title searches, and its explorer on small files
 * written to temporary folders in ISO-8859-1, the encoding the umlaut checks rely on. book writes
 * two pages and a tree file made of blocks separated by blank lines. Each block holds a type, a
 * title, an id and one more line, and a collection's block then lists the ids of its children.
 */
package dino.app.powerbox;

import static org.junit.Assert.*;

import dino.app.fulltext.FTCreateIndex;
import dino.datastruct.dict.DSingleValDict;
import dino.gui.DGuiArrangeManager;
import dino.gui.DGuiContainerVis;
import dino.net.DUrl;
import dino.util.DStringSortable;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import org.junit.Test;

public class PowerboxTest {

  static void write(File file, String text) throws Exception {
    file.getParentFile().mkdirs();
    FileOutputStream out = new FileOutputStream(file);
    out.write(text.getBytes("ISO-8859-1"));
    out.close();
  }

  /** A book tree file and its two pages, ISO-8859-1, with absolute ids under dir/book. */
  static File book(File dir) throws Exception {
    String book = dir + "/book";
    write(new File(book + "/a.htm"), "<html><head><title>Applets</title></head><body><h1>Applets</h1><p>Ein Applet l\u00e4uft.</p></body></html>");
    write(new File(book + "/b.htm"), "<html><body><p>Gr\u00f6\u00dfen und Ma\u00dfe</p></body></html>");
    File idx = new File(dir, "main.idx");
    // The collection powerbox lists a.htm and b.htm after the book line, which is why its entry
    // counts two children below.
    write(idx, "collection\nB\u00fccher\npowerbox\n" + book + "\n" + book + "/a.htm\n" + book + "/b.htm\n\n"
        + "text/html\nApplets\n" + book + "/a.htm\n" + book + "\n\n"
        + "text/html\nGr\u00f6\u00dfen und Ma\u00dfe\n" + book + "/b.htm\n" + book + "\n\n");
    return idx;
  }

  @Test
  public void theBookTreeFileIsParsedWithItsUmlauts() throws Exception {
    File dir = Files.createTempDirectory("pbx").toFile();
    PBXCreateTree tree = new PBXCreateTree(book(dir).getPath(), null);
    tree.parse();
    PBXTreeEntry root = (PBXTreeEntry) tree.tree_.get(new DStringSortable("powerbox"));
    assertEquals("B\u00fccher", root.title_);
    assertEquals(1, root.type_);
    assertEquals(2, root.getNumberOfChildren());
    assertEquals("Gr\u00f6\u00dfen und Ma\u00dfe", ((PBXTreeEntry) tree.tree_.get(new DStringSortable(dir + "/book/b.htm"))).title_);
  }

  @Test(timeout = 20000)
  public void aTitleLongerThanTheBufferAndALastEntryWithoutItsBlankLineAreParsed() throws Exception {
    File idx = new File(Files.createTempDirectory("pbx").toFile(), "main.idx");
    // A 5000-character title, and a last entry with no blank line after it, so parse must close
    // that entry at the end of the file; the timeout fails the test if parse never returns.
    String title = new String(new char[5000]).replace('\0', 'x');
    write(idx, "collection\n" + title + "\npowerbox\nbook\nlast\n\ntext/html\nLast\nlast\nbook\n");
    PBXCreateTree tree = new PBXCreateTree(idx.getPath(), null);
    tree.parse();
    assertEquals(title, ((PBXTreeEntry) tree.tree_.get(new DStringSortable("powerbox"))).title_);
    assertEquals("Last", ((PBXTreeEntry) tree.tree_.get(new DStringSortable("last"))).title_);
  }

  @Test
  public void theFullTextIndexFindsEveryWordTheLastOfARunIncluded() throws Throwable {
    File dir = Files.createTempDirectory("pbx").toFile();
    // FTCreateIndex gets the tree file, the folder of the pages and the folder it writes to; the
    // search then opens that index by its name under dir.
    FTCreateIndex.main(new String[] { book(dir).getPath(), dir + "/book", dir + "/ft_index" });
    PBXFtSearch search = new PBXFtSearch("ft_index", new DUrl(dir.toURI().toURL()));
    DSingleValDict found = search.findWords("applets", false, null, false, null);
    assertEquals(1, found.count());
    assertTrue(found.get(new DStringSortable(dir + "/book/a.htm")) != null);
    // umlauts are indexed in their two-letter form, and the last word of a run is there too
    assertEquals(1, search.findWords("laeuft", false, null, false, null).count());
    // Maße, the last word of b's text, is found as masse.
    assertEquals(1, search.findWords("masse", false, null, false, null).count());
    String copy = new String(Files.readAllBytes(new File(dir, "book/a.htm.indexed").toPath()), "ISO-8859-1");
    // Indexing also leaves a copy of each page beside it with the suffix .indexed, and a's copy
    // must carry this anchor.
    assertTrue(copy, copy.contains("<A NAME=\"$ft_0_ft$\"></A>"));
  }

  @Test
  public void theTitleSearchFindsTitlesByThePrefixOfTheirWords() throws Exception {
    File dir = Files.createTempDirectory("pbx").toFile();
    File idx = book(dir);
    PBXSearchGlyph glyph = new PBXSearchGlyph(1);
    glyph.init(idx.getName(), new DUrl(dir.toURI().toURL()), false);
    // Typing g and r makes the query gr; of the three titles only "Größen und Maße" has a word
    // starting with it, so the result reads 1 Eintrag.
    glyph.first_item_.edit('g', 0);
    glyph.first_item_.edit('r', 0);
    glyph.action(null, glyph.start_search_);
    java.lang.reflect.Field text = dino.gui.DGuiText.class.getDeclaredField("text_");
    text.setAccessible(true);
    assertEquals("1 Eintrag", text.get(glyph.search_result_));
  }

  @Test
  public void anOpenedChapterWithoutPagesLeavesTheTreeDrawn() throws Exception {
    File idx = new File(Files.createTempDirectory("pbx").toFile(), "main.idx");
    // The chapter is a collection with no child lines, so opening it gives an open container with
    // nothing under it.
    write(idx, "collection\nBook\npowerbox\nbook\nchapter\n\ncollection\nEmpty chapter\nchapter\npowerbox\n\n");
    PBXTest frame = new PBXTest();
    PBXExplorer explorer = new PBXExplorer(0, null, frame);
    frame.addGlyph(explorer, 5, 15, 690, 480, 6, 0);
    explorer.init(idx.getPath(), null, "powerbox");
    PBXTreeEntry chapter = (PBXTreeEntry) explorer.data_tree_.get(new DStringSortable("chapter"));
    assertTrue(((DGuiContainerVis) chapter.getAllVisualizations().first()).openContainer());
    // The test passes if painting the whole arranged tree into an offscreen image throws nothing.
    DGuiArrangeManager.tree_.doPaint(new BufferedImage(700, 500, BufferedImage.TYPE_INT_RGB).getGraphics());
  }
}
