/*
 * Checks assorted utilities: the SGML tag parser's handling of comments, trailing text and
 * attributes, HTML entity conversion to Latin-1, fixed-length hex round trips for negative
 * numbers, and the rescheduling of an alarm whose period changes.
 */
package dino.util;

import static org.junit.Assert.*;

import dino.util.timer.DAlarm;
import dino.util.timer.DAlarmable;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

public class UtilTest {

  @Test
  public void commentWithGreaterThanInsideEndsAtItsClose() {
    DSGMLTagParser parser = new DSGMLTagParser(
        new ByteArrayInputStream("<!-- a -- with > inside --><b>text".getBytes()));
    assertEquals(DSGMLTag.COMMENT, parser.get().type_);
    DSGMLTag tag = parser.get();
    assertEquals(DSGMLTag.TAG, tag.type_);
    assertEquals("b", tag.value_);
  }

  @Test
  public void textAfterTheLastTagIsTheLastToken() {
    DSGMLTagParser parser = new DSGMLTagParser(new ByteArrayInputStream("<p>end</p> last words".getBytes()));
    assertEquals("p", parser.get().value_);
    assertEquals("end", parser.get().value_);
    assertEquals("/p", parser.get().value_);
    DSGMLTag last = parser.get();
    assertEquals(DSGMLTag.TEXT, last.type_);
    assertEquals(" last words", last.value_);
    // After the trailing text the parser returns null.
    assertNull(parser.get());
  }

  @Test
  public void anAttributeWithoutValueLeavesTheNextPairWhole() {
    DSGMLTag tag = new DSGMLTagParser(new ByteArrayInputStream("<img ismap src=pic.gif alt = Bild>".getBytes())).get();
    assertEquals("", tag.attr("ismap"));
    assertEquals("pic.gif", tag.attr("src"));
    // The value with spaces around "=" is still read, and it comes back lower-cased.
    assertEquals("bild", tag.attr("alt"));
  }

  @Test
  public void entitiesBecomeLatin1() {
    assertEquals("a\u00e4b\u00f6c", DHTMLStringConverter.HTMLToLatin1("a&auml;b&ouml;c"));
    assertEquals("\u00c4rger", DHTMLStringConverter.HTMLToLatin1("&Auml;rger"));
    // A bare "&" followed by a space is not an entity and stays as it is.
    assertEquals("Fragen & Antworten zu \u00e4lteren Kapiteln",
        DHTMLStringConverter.HTMLToLatin1("Fragen & Antworten zu &auml;lteren Kapiteln"));
  }

  @Test
  public void negativeHexValuesReadBack() {
    StringBuffer buf = new StringBuffer();
    DFormatter.appendFixedLengthHexRep(buf, -5);
    DFormatter.appendFixedLengthHexRep(buf, -5L);
    assertEquals(Integer.valueOf(-5), DFormatter.getFixedLengthHexInt(buf, 0).value_);
    // The long is read at position 8, so the int must take exactly eight characters even for a
    // negative value.
    assertEquals(Long.valueOf(-5L), DFormatter.getFixedLengthHexLong(buf, 8).value_);
  }

  @Test
  public void anAlarmWhosePeriodChangesWaitsOutTheNewPeriod() throws Exception {
    final List<DAlarm> fired = Collections.synchronizedList(new ArrayList<DAlarm>());
    DAlarmable receiver = new DAlarmable() {
      public void alarm(DAlarm alarm) { fired.add(alarm); }
    };
    DAlarm changed = new DAlarm(60000, receiver, false);
    DAlarm reference = new DAlarm(300, receiver, false);
    long end = System.currentTimeMillis() + 10000;
    // Every 10 ms the 60-second alarm's period is set to 50 seconds. The 300 ms alarm must fire
    // while the changed one stays silent, which a changed alarm would break if it fired right away
    // or on a stale time. The loop stops once the reference fires, or after ten seconds.
    while (!fired.contains(reference) && System.currentTimeMillis() < end) {
      changed.changePeriod(50000);
      Thread.sleep(10);
    }
    assertEquals(Collections.singletonList(reference), new ArrayList<DAlarm>(fired));
    changed.quit();
  }
}
