package dino.system.oma;

import static org.junit.Assert.*;

import dino.system.messages.DMsgKill;
import dino.system.messages.DMsgKilled;
import dino.system.messages.DMsgRcvGrab;
import dino.system.messages.DMsgSystemInfo;
import dino.system.messages.DMsgUnlinkRcvGrab;
import dino.util.DProperties;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;

public class DSpomTest {

  /** An application that records what it receives; replies with the final flag 0x10000 also go to replies_. */
  public static class Probe extends DRegisterMessage implements DMessageReceiver, DMessageGrabbing {
    /**
     * Volatile: action sets it on the spom's thread, and the test thread reads it.
     */
    public volatile DSpom spom_;
    final BlockingQueue<DMessage> got_ = new LinkedBlockingQueue<DMessage>();
    final BlockingQueue<DMessage> grabbed_ = new LinkedBlockingQueue<DMessage>();
    public final BlockingQueue<DMessage> replies_ = new LinkedBlockingQueue<DMessage>();

    public DMessageReceiver action(DSpom spom) {
      spom_ = spom;
      return this;
    }

    public void gotObject(DMessage msg, DMessageInfo info) {
      got_.add(msg);
      if ((info.flags() & 0x10000) != 0)
        replies_.add(msg);
    }

    /** Sends msg to the system and waits for its final reply. */
    public <T extends DMessage> T ask(T msg) throws InterruptedException {
      spom_.send(msg, 0, 0, null);
      DMessage reply = replies_.poll(20, TimeUnit.SECONDS);
      // The final reply is expected to be the very object that was sent.
      assertSame(msg, reply);
      return msg;
    }

    public boolean reallyGrab(DMessage msg, DMessageInfo info) {
      grabbed_.add(msg);
      return true;
    }

    int spomId() throws InterruptedException {
      // Waits up to 500 × 10 ms = 5 s for action to be called; a spom that is still missing after
      // that fails on getId.
      for (int i = 0; spom_ == null && i < 500; i++)
        Thread.sleep(10);
      return spom_.getId();
    }

    <T extends DMessage> T next(Class<T> type) throws InterruptedException {
      // Messages of other types taken on the way are dropped from got_.
      return take(got_, type);
    }

    /** Asks the first spom for the system info; it answers after the requests sent to it before, so they are carried out. */
    DMsgSystemInfo systemInfo() throws InterruptedException {
      spom_.send(new DMsgSystemInfo(), 0, 0, null);
      DMsgSystemInfo info = next(DMsgSystemInfo.class);
      assertNotNull(info);
      return info;
    }

    /** Grabs what b receives, once the first spom has linked the grab. */
    void grabReceivesOf(Probe b) throws InterruptedException {
      spom_.send(new DMsgRcvGrab(b.spomId(), DGrabbingMessage.ALWAYS), 0, 0, this);
      // The system info answer comes after the grab request, so by then the grab is linked.
      systemInfo();
      assertNotNull(take(grabbed_, DMsgRcvGrab.class));
    }
  }

  /** A probe whose id is fixed by a property. */
  public static class FixedProbe extends Probe {
  }

  public static class Ping extends DMessage {
  }

  /** A grabber whose callback throws on a Ping. */
  public static class ThrowingProbe extends Probe {
    public boolean reallyGrab(DMessage msg, DMessageInfo info) {
      if (msg instanceof Ping)
        throw new IllegalStateException("grab failed");
      return super.reallyGrab(msg, info);
    }
  }

  /**
   * One 5 s deadline covers all polls. Other types are discarded; null when the deadline passes,
   * since poll with a negative wait returns at once.
   */
  static <T extends DMessage> T take(BlockingQueue<DMessage> queue, Class<T> type) throws InterruptedException {
    long end = System.currentTimeMillis() + 5000;
    DMessage m;
    while ((m = queue.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
      if (type.isInstance(m))
        return type.cast(m);
    }
    return null;
  }

  /**
   * Shared by the tests and emptied after each one, so every probe started is killed once.
   */
  static final List<Probe> started_ = new ArrayList<Probe>();

  public static Probe start(Probe p) throws InterruptedException {
    started_.add(p);
    DSpom.register(p);
    // Waits until the probe has its spom, so callers can send at once.
    p.spomId();
    return p;
  }

  /** The first spom carries out these kills before the next test's registrations, which it gets later. */
  @After
  public void killProbes() {
    for (Probe p : started_)
      p.spom_.send(new DMsgKill(), 0, 0, null);
    started_.clear();
  }

  @Test
  public void idsComeFromPropertiesOrFrom32UpAndTheLastApplicationsDeathShutsDown() throws Exception {
    // The set1 property gives FixedProbe the id 7, which becomes spom id 7 + 16 = 23.
    new DProperties().load(new ByteArrayInputStream(
        ("<param name=\"set1\" value=\"" + FixedProbe.class.getName() + "=7\">").getBytes()));
    Probe fixed = start(new FixedProbe());
    Probe a = start(new Probe());
    Probe b = start(new Probe());
    assertEquals(7 + 16, fixed.spomId());
    assertTrue(a.spomId() >= 32);
    assertTrue(b.spomId() > a.spomId());

    a.spom_.send(new DMsgKill(b.spomId()), 0, 0, null);
    assertEquals(b.spomId(), a.next(DMsgKilled.class).getKillId());
    a.spom_.send(new DMsgKill(), 0, 0, null);
    // with no application left the system spoms are killed too
    DMsgKilled killed;
    // Kills of other spoms may come first; the loop keeps going until fixed's own kill arrives or
    // a wait times out.
    do {
      killed = fixed.next(DMsgKilled.class);
    } while (killed != null && killed.getKillId() != fixed.spomId());
    assertNotNull(killed);
  }

  @Test
  public void sendToOthersAndAll() throws Exception {
    Probe a = start(new Probe());
    Probe b = start(new Probe());
    a.spom_.send(new Ping(), DMessage.OTHERS, 0, null);
    assertNotNull(b.next(Ping.class));
    a.spom_.send(new Ping(), DMessage.ALL, 0, null);
    assertNotNull(a.next(Ping.class));
    assertNotNull(b.next(Ping.class));
    // OTHERS left out the sender, and ALL reached it exactly once.
    assertTrue(a.got_.isEmpty());
  }

  @Test
  public void receiveGrabInterceptsUntilUnlinked() throws Exception {
    Probe a = start(new Probe());
    Probe b = start(new Probe());
    a.grabReceivesOf(b);
    a.spom_.send(new Ping(), b.spomId(), 0, null);
    assertNotNull(take(a.grabbed_, Ping.class));
    a.spom_.send(new DMsgUnlinkRcvGrab(b.spomId()), 0, 0, null);
    a.systemInfo();
    a.spom_.send(new Ping(), b.spomId(), 0, null);
    assertNotNull(b.next(Ping.class));
    // Only the Ping sent after unlinking reaches b; the grabbed one never did.
    assertNull(b.got_.poll());
  }

  @Test
  public void aReceiveGrabberWhoseCallbackThrowsIsUnlinkedFromTheGrabbedSpom() throws Exception {
    Probe a = start(new ThrowingProbe());
    Probe b = start(new Probe());
    a.grabReceivesOf(b);
    // the grabber's thread ends on the throw and asks the first spom to unlink it; Pings sent
    // before that is done are lost with it
    DMessage got = null;
    // Up to 50 tries of 100 ms each, about 5 s, for the unlink to be done.
    for (int i = 0; !(got instanceof Ping) && i < 50; i++) {
      a.spom_.send(new Ping(), b.spomId(), 0, null);
      got = b.got_.poll(100, TimeUnit.MILLISECONDS);
    }
    assertTrue(got instanceof Ping);
  }

  @Test
  public void killWithIdZeroKillsTheSenderAndSystemInfoIsAnswered() throws Exception {
    Probe a = start(new Probe());
    Probe b = start(new Probe());
    DMsgSystemInfo info = b.systemInfo();
    // The info is keyed by spom id.
    assertNotNull(info.getInfo().get(a.spomId()));
    assertNotNull(info.getInfo().get(b.spomId()));
    a.spom_.send(new DMsgKill(), 0, 0, null);
    assertEquals(a.spomId(), b.next(DMsgKilled.class).getKillId());
  }
}
