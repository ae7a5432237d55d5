package dino.datastruct;

import static org.junit.Assert.*;

import dino.datastruct.buffer.DObjectBuffer;
import dino.datastruct.fifo.DByteFifo;
import dino.datastruct.fifo.DFifoEmptyException;
import dino.datastruct.index.DIndex;
import dino.datastruct.index.DIndexStringKey;
import dino.datastruct.index.DIndexStringObject;
import dino.datastruct.misc.DStack;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class DataStructuresTest {

  @Test
  public void fifoDelimiterReadsStopAtTheDelimiter() throws Exception {
    DByteFifo fifo = new DByteFifo();
    fifo.put("x\n\r\nYZ".getBytes());
    // A read ends after the whole delimiter and includes it. A lone "\n" does not end a "\r\n"
    // read.
    assertEquals("x\n\r\n", new String(fifo.get("\r\n")));
    fifo.put("ab\r\ncd".getBytes());
    assertEquals("YZab\r\n", new String(fifo.get("\r\n", 100)));
    // a non-blocking fifo holding no whole line has none to give
    fifo.get(2);
    fifo.put("A".getBytes());
    try {
      fifo.get((byte) '\n');
      fail("no line in the fifo");
    } catch (DFifoEmptyException e) {
    }
  }

  @Test(timeout = 5000)
  public void blockingDelimiterReadsSeeDataThatArrivesLater() throws Exception {
    final DByteFifo fifo = new DByteFifo();
    // Blocking reads wait for data that putLater sends 200 ms later.
    fifo.blockingRead(true);
    fifo.put("first\n".getBytes());
    assertEquals("first\n", new String(fifo.get((byte) '\n')));
    putLater(fifo, "second\n\r\nnext");
    assertEquals("second\n", new String(fifo.get((byte) '\n')));
    // "\r\n" is already there and comes at once. get(4) then drops "next", and the last read waits
    // for the later "\r\n".
    assertEquals("\r\n", new String(fifo.get("\r\n")));
    putLater(fifo, "\r\n");
    fifo.get(4);
    assertEquals("\r\n", new String(fifo.get("\r\n")));
  }

  /** Puts the text into the fifo from another thread, a moment later. */
  static void putLater(final DByteFifo fifo, final String text) {
    new Thread() {
      public void run() {
        try {
          Thread.sleep(200);
          fifo.put(text.getBytes());
        } catch (Exception e) {
        }
      }
    }.start();
  }

  @Test
  public void indexHoldingAnEmptyValueReopens() throws Exception {
    File dir = Files.createTempDirectory("idx").toFile();
    String base = dir + "/i";
    DIndex index = new DIndex(4, base, null, 1024, 100, 10, new DIndexStringKey(""), new DIndexStringObject(""));
    index.put(new DIndexStringKey("empty"), new DIndexStringObject(""));
    index.put(new DIndexStringKey("full"), new DIndexStringObject("value"));
    index.flush();
    // Reopened from its files after flush; the empty value must come back as "".
    index = new DIndex(4, base, null, 1024, 100, 10, new DIndexStringKey(""), new DIndexStringObject(""));
    assertEquals("", ((DIndexStringObject) index.get(new DIndexStringKey("empty")).first()).value_);
    assertEquals("value", ((DIndexStringObject) index.get(new DIndexStringKey("full")).first()).value_);
  }

  @Test
  public void removeAtTheEndMovesTheCursorBackOnce() {
    DObjectBuffer buf = new DObjectBuffer(16);
    for (int i = 0; i < 8; i++)
      buf.append(Integer.valueOf(i));
    // Offset 8 is past the last of 8 elements. Removing 3 moves the cursor to 7.
    buf.offset(8);
    buf.remove(3);
    assertEquals(7, buf.offset());
  }

  @Test
  public void stackPopRemovesTheTop() {
    DStack stack = new DStack();
    stack.push("a");
    stack.push("b");
    stack.push("c");
    assertEquals("c", stack.pop());
    assertEquals("b", stack.pop());
    assertEquals(1, stack.count());
  }
}
