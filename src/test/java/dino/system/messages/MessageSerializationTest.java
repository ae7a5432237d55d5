/*
 * Round-trips values through DSerializeFifo. A DMsgShowDocument must come back with every part of
 * its URL and its flags. An empty string must keep its place among the strings written. Each test
 * writes a further string after the value under test, so that a read taking too many or too few
 * bytes shows up.
 */
package dino.system.messages;

import static org.junit.Assert.*;

import dino.net.DUrl;
import dino.serialize.DSerializeFifo;
import org.junit.Test;

public class MessageSerializationTest {

  @Test
  public void showDocumentComesBackWithItsUrlAndFlags() throws Exception {
    DSerializeFifo fifo = new DSerializeFifo();
    DMsgShowDocument sent = new DMsgShowDocument(new DUrl("http://example.org:8080/a/b.html"));
    sent.setFlags(DMsgShowDocument.DISPLAY);
    fifo.writeObject(sent);
    fifo.writeBytes("next");
    DMsgShowDocument back = (DMsgShowDocument) fifo.readObject();
    assertEquals("http", back.dUrl().protocol_);
    assertEquals("example.org", back.dUrl().host_);
    assertEquals(8080, back.dUrl().port_);
    assertEquals("/a/b.html", back.dUrl().file_);
    assertEquals("http://example.org:8080/a/b.html", back.dUrl().toString());
    assertEquals(DMsgShowDocument.DISPLAY, back.flags());
    // Reading the message must consume exactly its own bytes, leaving the next string whole.
    assertEquals("next", fifo.readLine());
  }

  @Test
  public void emptyStringKeepsItsPlace() throws Exception {
    DSerializeFifo fifo = new DSerializeFifo();
    fifo.writeBytes("");
    fifo.writeBytes("after");
    assertEquals("", fifo.readLine());
    assertEquals("after", fifo.readLine());
  }
}
