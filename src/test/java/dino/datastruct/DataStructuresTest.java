/*
 * Exercises the byte and object fifos, the int and object buffers, the on-disk index and the stack
 * through their public calls. Fifo tests cover delimiter reads, blocking reads that wait for later
 * puts, wake-ups between competing readers or writers, and reads after the fifo's storage wraps.
 * Threads put data late or block in a wait. The helper blocked makes sure a thread is really
 * waiting before the test goes on, so each wake-up is tested and not a lucky ordering.
 */
package dino.datastruct;

import static org.junit.Assert.*;

import dino.datastruct.buffer.DIntBuffer;
import dino.datastruct.buffer.DObjectBuffer;
import dino.datastruct.fifo.DByteFifo;
import dino.datastruct.fifo.DFifoEmptyException;
import dino.datastruct.fifo.DObjectFifo;
import dino.datastruct.index.DIndex;
import dino.datastruct.index.DIndexStringKey;
import dino.datastruct.index.DIndexStringObject;
import dino.datastruct.misc.DStack;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.Test;

public class DataStructuresTest {

  @Test
  public void fifoDelimiterReadsStopAtTheDelimiter() throws Exception {
    DByteFifo fifo = new DByteFifo();
    // The two-byte delimiter must match as a whole. The lone '\n' after x does not end the read,
    // so the first line is "x\n\r\n" and "YZ" stays behind.
    fifo.put("x\n\r\nYZ".getBytes());
    assertEquals("x\n\r\n", new String(fifo.get("\r\n")));
    fifo.put("ab\r\ncd".getBytes());
    // The leftover "YZ" and the new bytes read as one line, so "cd" is left in the fifo.
    assertEquals("YZab\r\n", new String(fifo.get("\r\n", 100)));
    // a non-blocking fifo holding no whole line has none to give
    fifo.get(2);
    fifo.put("A".getBytes());
    try {
      // With blocking reads off, the missing '\n' makes the read throw DFifoEmptyException instead
      // of waiting.
      fifo.get((byte) '\n');
      fail("no line in the fifo");
    } catch (DFifoEmptyException e) {
    }
  }

  @Test(timeout = 5000)
  public void blockingDelimiterReadsSeeDataThatArrivesLater() throws Exception {
    final DByteFifo fifo = new DByteFifo();
    fifo.blockingRead(true);
    fifo.put("first\n".getBytes());
    assertEquals("first\n", new String(fifo.get((byte) '\n')));
    // The delimiter read starts before the put from the other thread, so it must block until the
    // bytes arrive about 200 ms later.
    putLater(fifo, "second\n\r\nnext");
    assertEquals("second\n", new String(fifo.get((byte) '\n')));
    assertEquals("\r\n", new String(fifo.get("\r\n")));
    putLater(fifo, "\r\n");
    // Takes the "next" left over from the earlier put, so the following read has to wait for the
    // late "\r\n".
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

  /** Starts the thread and waits, within a bound, until it blocks in a wait. */
  static Thread blocked(Thread thread) throws Exception {
    thread.start();
    for (int i = 0; i < 500 && thread.getState() != Thread.State.WAITING; i++)
      Thread.sleep(10);
    assertEquals(Thread.State.WAITING, thread.getState());
    return thread;
  }

  /** Takes one object from the fifo; result_ holds it, or the exception. */
  static class Taker extends Thread {
    final DObjectFifo fifo_;
    Object result_;

    Taker(DObjectFifo fifo) {
      fifo_ = fifo;
    }

    public void run() {
      try {
        // The result is read by the test only after join, which makes the write visible to it.
        result_ = fifo_.get();
      } catch (Exception e) {
        result_ = e;
      }
    }
  }

  @Test(timeout = 10000)
  public void aReaderWaitingForAWholeLineIsWokenAfterAnotherReaderTookAByte() throws Exception {
    final DByteFifo fifo = new DByteFifo();
    fifo.blockingRead(true);
    fifo.put("x".getBytes());
    final String[] line = new String[1];
    // The reader blocks because the fifo holds "x" but no '\n'.
    Thread reader = blocked(new Thread() {
      public void run() {
        try {
          line[0] = new String(fifo.get((byte) '\n'));
        } catch (Exception e) {
        }
      }
    });
    // Another reader takes the 'x' the blocked reader was waiting on. The later put must still
    // wake the blocked reader, and it must get "line\n" without the taken byte.
    assertEquals('x', fifo.get());
    fifo.put("line\n".getBytes());
    reader.join(5000);
    assertEquals("line\n", line[0]);
  }

  @Test(timeout = 30000)
  public void anObjectFifoWakesEveryBlockedReaderAndWriter() throws Exception {
    DObjectFifo fifo = new DObjectFifo();
    fifo.blockingRead(true);
    Taker a = (Taker) blocked(new Taker(fifo)), b = (Taker) blocked(new Taker(fifo));
    fifo.put("one");
    // Waits until one taker has finished with "one", so "two" goes to the other. Which taker gets
    // which object is free, hence the set comparison.
    for (int i = 0; i < 500 && a.isAlive() && b.isAlive(); i++)
      Thread.sleep(10);
    fifo.put("two");
    a.join(5000);
    b.join(5000);
    assertEquals(new HashSet<Object>(Arrays.asList("one", "two")), new HashSet<Object>(Arrays.asList(a.result_, b.result_)));
    // complete ends every blocked reader
    a = (Taker) blocked(new Taker(fifo));
    b = (Taker) blocked(new Taker(fifo));
    fifo.complete(true);
    a.join(5000);
    b.join(5000);
    assertTrue(a.result_ instanceof IOException && b.result_ instanceof IOException);
    // a writer waiting for room for three is woken after another writer took the last slot
    final DObjectFifo full = new DObjectFifo();
    full.blockingWrite(true);
    // After 31 puts one slot is left, too few for the writer's three objects.
    for (int i = 0; i < 31; i++)
      full.put(Integer.valueOf(i));
    Thread writer = blocked(new Thread() {
      public void run() {
        try {
          full.put(new Object[] {"a", "b", "c"});
        } catch (IOException e) {
        }
      }
    });
    // Takes the last slot. get(3) then frees three, and the waiting writer must be woken to fill
    // them, giving 32 - 3 + 3 = 32.
    full.put("last");
    full.get(3);
    writer.join(5000);
    assertEquals(32, full.count());
  }

  @Test
  public void aFullOrEmptiedFifoReadFromTheMiddleTakesPutsAfterItIsLaidOutAgain() throws Exception {
    DObjectFifo objects = new DObjectFifo();
    // Puts 0..31, takes 0 after the 32nd put, then puts 32. The fifo holds 1..32 with its front
    // already advanced by one.
    for (int i = 0; i < 33; i++) {
      objects.put(Integer.valueOf(i));
      if (i == 31)
        objects.get();
    }
    objects.quickPeek();
    assertEquals(Integer.valueOf(1), objects.get());
    objects.put("after quickPeek");
    objects.setLength(32);
    objects.get();
    objects.put("after setLength");
    // With 32 objects held, the last one put is the 32nd returned.
    assertEquals("after setLength", objects.get(32)[31]);
    DObjectFifo emptied = new DObjectFifo(64);
    // Forty put/get pairs leave the fifo empty with its front advanced 40 places before it is
    // shrunk.
    for (int i = 0; i < 40; i++) {
      emptied.put(Integer.valueOf(i));
      emptied.get();
    }
    emptied.setLength(1);
    emptied.put("after shrinking");
    assertEquals("after shrinking", emptied.get());
    DByteFifo bytes = new DByteFifo();
    // Same sequence for bytes: 32 zeros, one taken, then one more, so the fifo is full with its
    // front advanced. After setLength the last byte put must be last in a read of 32.
    bytes.put(new byte[32]);
    bytes.get();
    bytes.put((byte) 1);
    bytes.setLength(32);
    bytes.get();
    bytes.put((byte) 2);
    assertEquals(2, bytes.get(32)[31]);
  }

  @Test
  public void anEmptyIntBufferKeepsItsCursorAtTheStart() {
    DIntBuffer empty = new DIntBuffer();
    // The cursor is set to 3 on a buffer with no elements.
    empty.offset(3);
    DIntBuffer buf = new DIntBuffer(new int[] {7});
    // Appending an empty buffer adds nothing. The assert after it checks that the empty buffer's
    // cursor ends at 0, not at 3.
    buf.append(empty);
    assertEquals(1, buf.count());
    assertEquals(0, empty.offset());
  }

  @Test
  public void indexHoldingAnEmptyValueReopens() throws Exception {
    File dir = Files.createTempDirectory("idx").toFile();
    String base = dir + "/i";
    DIndex index = new DIndex(4, base, null, 1024, 100, 10, new DIndexStringKey(""), new DIndexStringObject(""));
    index.put(new DIndexStringKey("empty"), new DIndexStringObject(""));
    index.put(new DIndexStringKey("full"), new DIndexStringObject("value"));
    index.flush();
    // A new DIndex on the same base path reads what flush wrote. The empty value must come back as
    // "" and must not disturb the neighbouring entry.
    index = new DIndex(4, base, null, 1024, 100, 10, new DIndexStringKey(""), new DIndexStringObject(""));
    assertEquals("", ((DIndexStringObject) index.get(new DIndexStringKey("empty")).first()).value_);
    assertEquals("value", ((DIndexStringObject) index.get(new DIndexStringKey("full")).first()).value_);
  }

  @Test
  public void removeAtTheEndMovesTheCursorBackOnce() {
    DObjectBuffer buf = new DObjectBuffer(16);
    for (int i = 0; i < 8; i++)
      buf.append(Integer.valueOf(i));
    buf.offset(8);
    // Removing an element before the cursor moves the cursor back by exactly one, from 8 to 7.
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
