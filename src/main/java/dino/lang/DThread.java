package dino.lang;

import dino.util.DDebug;
import dino.util.DProperties;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.net.URL;

/**
 * The DThread Class is the Thread class for the dino system.<br>
 * In this implementation this class is nearly the same as
 * the java.lang.Thread class but hands out threads which are
 * created in advance by master threads.<br>
 * <br>
 * The starter thread reads the property DINO.SYSTEM.BCM.CODEBASE
 * to prepare the image "images/dummy.gif" below that codebase.<P>
 *
 * The thread approximately works in the following way.<br>
 * There are two separate
 * master threads. One for high priority threads and one for low
 * priority threads. Each master runs
 * separately and waits while a prepared thread is available.
 * Otherwise it creates a new thread and notifies the waiting
 * constructors, one of which takes the prepared thread and continues.
 *@see java.lang.Thread
 *@see DDebug
 *@see dino.util.DProperties
 */
public class DThread
	implements Runnable, ImageObserver {

	/**
	 * Constant for low priority threads.<br>
	 * <code>false</code>
	 */
	public final static boolean LOW = false;
	/**
	 * Constant for high priority threads.<br>
	 * <code>true</code>
	 */
	public final static boolean HIGH = true;

	private final static String NAME = "DThread Nr.:";
	private final static String STARTERTHREAD = "DThread StarterThread";
	private final static String MASTERTHREADHIGH =
		"DThread MasterThread High";
	private final static String MASTERTHREADLOW =
		"DThread MasterThread Low";
	private static Object synchiHigh_ = new Object();
	private static Object synchiLow_ = new Object();

	private static int threadCount;
	private static DThread masterThreadLow_;
	private static DThread masterThreadHigh_;
	private static DThread starterThread_;
	private static boolean started = false;

	private static Thread nextMasterHigh_;
	private static DThreadTarget nextTargetHigh_;
	private static Thread nextMasterLow_;
	private static DThreadTarget nextTargetLow_;

	private Thread thread_;
	private DThreadTarget dThreadTarget_;
	private Runnable target_;
	private String name_;

	private static synchronized int nextThreadNum() {
		return threadCount++;
	}

	/**
	 * Returns a low priority default thread
	 */
	public DThread() {
		this(null, null, false);
	}

	/**
	 * Returns a default thread.<br>
	 * @param high if true a high priority thread
	 *	  otherwise a low priority thread is returned.
	 */
	public DThread(boolean high) {
		this(null, null, high);
	}

	/**
	 * Returns a low priority thread running the given target.
	 */
	public DThread(Runnable runnable) {
		this(runnable, null, false);
	}

	/**
	 * Returns a thread of the given priority running the given target.
	 */
	public DThread(Runnable runnable, boolean high) {
		this(runnable, null, high);
	}

	/**
	 * Returns a low priority thread with the given name.
	 */
	public DThread(String name) {
		this(null, name, false);
	}

	/**
	 * Returns a thread of the given priority with the given name.
	 */
	public DThread(String name, boolean high) {
		this(null, name, high);
	}

	/**
	 * Returns a low priority thread with the given target and name.
	 */
	public DThread(Runnable runnable, String name) {
		this(runnable, name, false);
	}

	/**
	 * Returns a thread of the given priority with the given target and name.
	 */
	public DThread(Runnable target, String name, boolean high) {
		name_ = name;
		// A null target falls back to this object, so DThreadTarget always gets a non-null
		// runnable and run() below does the dispatch.
		target_ = (target == null) ? this : target;
		init(high);
	}

	private DThread(boolean threadGroup, String name) {
		name_ = name;
		if (threadGroup)
			init(LOW);
		else
			thread_ = new Thread(this, name);
	}

	private void init(boolean high) {
		if (DDebug.DEBUG_ON)
			DDebug.msg(
				"Entering init",
				34359738368L,
				137438953472L);
		// Creation of the starter thread is guarded by the low lock, so only the first constructor
		// from any thread starts it; the started flag is set before the starter runs.
		synchronized (synchiLow_) {
			if (!started) {
				if (DDebug.DEBUG_ON)
					DDebug.msg(
						"Starter Thread was null in init",
						34359738368L,
						137438953472L);
				started = true;
				// The private constructor with false builds a plain Thread and does not call init,
				// so the starter does not wait for a master that does not exist yet.
				starterThread_ = new DThread(false, STARTERTHREAD);
				starterThread_.start();
				if (DDebug.DEBUG_ON)
					DDebug.msg(
						"After Creating Starter Thread in init",
						34359738368L,
						137438953472L);
			}

			if (high == LOW) {
				// Waits until the low master has published a prepared thread; an interrupt is
				// swallowed and the wait simply repeats.
				while (nextMasterLow_ == null) {
					try {
						if (DDebug.DEBUG_ON)
							DDebug.msg(
								"before wait in init" + Thread.currentThread(),
								34359738368L,
								137438953472L);
						synchiLow_.wait();
						if (DDebug.DEBUG_ON)
							DDebug.msg(
								"after wait in init" + Thread.currentThread(),
								34359738368L,
								137438953472L);
					} catch (java.lang.InterruptedException e) {
					}
				} // end while
				if (DDebug.DEBUG_ON)
					DDebug.msg(
						"after while in init" + Thread.currentThread(),
						34359738368L,
						137438953472L);
				// Takes the prepared thread and its target and clears both slots, so each prepared
				// thread is handed to exactly one constructor; notifyAll wakes the master to
				// prepare the next one.
				thread_ = nextMasterLow_;
				nextMasterLow_ = null;
				dThreadTarget_ = nextTargetLow_;
				nextTargetLow_ = null;
				synchiLow_.notifyAll();
				if (DDebug.DEBUG_ON)
					DDebug.msg(
						"after notify in init" + Thread.currentThread(),
						34359738368L,
						137438953472L);
			}
		}
		// The high path takes its own lock and never holds the low lock, so high and low requests
		// do not block each other.
		if (high == HIGH) {
			synchronized (synchiHigh_) {
				while (nextMasterHigh_ == null)
					try {
						if (DDebug.DEBUG_ON)
							DDebug.msg(
								"before wait in init" + Thread.currentThread(),
								34359738368L,
								137438953472L);
						synchiHigh_.wait();
						if (DDebug.DEBUG_ON)
							DDebug.msg(
								"after wait in init" + Thread.currentThread(),
								34359738368L,
								137438953472L);
					} catch (java.lang.InterruptedException e) {
					}
				if (DDebug.DEBUG_ON)
					DDebug.msg(
						"after while in init" + Thread.currentThread(),
						34359738368L,
						137438953472L);
				thread_ = nextMasterHigh_;
				nextMasterHigh_ = null;
				dThreadTarget_ = nextTargetHigh_;
				nextTargetHigh_ = null;
				synchiHigh_.notifyAll();
				if (DDebug.DEBUG_ON)
					DDebug.msg(
						"after notify in init" + Thread.currentThread(),
						34359738368L,
						137438953472L);
			}
		}

		// A given name is prefixed to the pooled thread's own name, for example "worker-DThread
		// Nr.:3".
		if (name_ == null) // setting name
			name_ = thread_.getName();
		else
			name_ = name_ + "-" + thread_.getName();

		// The pooled Thread was built around dThreadTarget_, so setting the target here decides
		// what it runs once started.
		dThreadTarget_.setTarget(target_); // setting target

		if (DDebug.DEBUG_ON)
			DDebug.msg(
				"Created Thread is " + thread_,
				34359738368L,
				137438953472L);
	}

	/**
	 * Starts the thread
	 */
	public synchronized void start() {
		// Starts the pooled Thread, which runs DThreadTarget and then target_; a DThread without a
		// thread does nothing.
		if (thread_ != null)
			thread_.start();
		if (DDebug.DEBUG_ON)
			DDebug.msg(
				"Started Thread is " + thread_,
				34359738368L,
				1099511627776L);
	}

	/**
	 * Runs the given specific target implementation.<br>
	 * The master threads and the starter thread run their own work here.
	 */
	public void run() {
		if (masterThreadLow_ == this) { // is the master Thread
			if (DDebug.DEBUG_ON)
				DDebug.msg(
					"This is the master Thread Low " + this,
					34359738368L,
					137438953472L);
			synchronized (synchiLow_) {
				for (;;) {
					// Holds the low lock for its whole life and releases it only inside wait,
					// which is when constructors can take the prepared thread.
					if (nextMasterLow_ == null) {
						for (;;) {
							// The inner loop runs once per wakeup: it fills the slot, then exits
							// because the slot is no longer null.
							if (nextMasterLow_ != null)
								break;
							nextTargetLow_ = new DThreadTarget();
							nextMasterLow_ =
								new Thread(
									nextTargetLow_,
									NAME + nextThreadNum());
							if (DDebug.DEBUG_ON)
								DDebug.msg(
									"Master Thread created new "
										+ nextMasterLow_,
									34359738368L,
									137438953472L);
							synchiLow_.notifyAll();
						}
						synchiLow_.notify();
						try {
							// Sleeps until a constructor empties the slot and calls notifyAll.
							synchiLow_.wait();
						} // waiting
						catch (InterruptedException e) {
						}
					}
				}
			}
		} // end Master Thread Low == this
		if (masterThreadHigh_ == this) { // is the master Thread
			if (DDebug.DEBUG_ON)
				DDebug.msg(
					"This is the master Thread high " + this,
					34359738368L,
					137438953472L);
			synchronized (synchiHigh_) {
				for (;;) {
					// Same protocol as the low master, using the high lock and slots.
					if (nextMasterHigh_ == null) {
						for (;;) {
							if (nextMasterHigh_ != null)
								break;
							nextTargetHigh_ = new DThreadTarget();
							nextMasterHigh_ =
								new Thread(
									nextTargetHigh_,
									NAME + nextThreadNum());
							if (DDebug.DEBUG_ON)
								DDebug.msg(
									"Master Thread created new "
										+ nextMasterHigh_,
									34359738368L,
									137438953472L);
							synchiHigh_.notifyAll();
						}
						synchiHigh_.notify();
						try {
							synchiHigh_.wait();
						} // waiting, waits inside when nothing to do
						catch (InterruptedException e) {

						}
					}
				}
			}
		} // end Master Thread High == this
		// The starter asks AWT to load an image so that imageUpdate, called back on a toolkit
		// thread, creates the masters.
		if (starterThread_ == this) {
			if (DDebug.DEBUG_ON)
				DDebug.msg(
					"This is the starter Thread" + thread_,
					34359738368L,
					68719476736L);
			// Preparing a dummy image makes imageUpdate create the master threads
			try {
				DProperties props = new DProperties();
				try {
					URL codeBase =
						props.getDUrl("DINO.SYSTEM.BCM.CODEBASE").url();
					if (DDebug.DEBUG_ON)
						DDebug.msg(
							"This is the starter Thread " + codeBase,
							34359738368L,
							137438953472L);
					Toolkit tk = Toolkit.getDefaultToolkit();
					Image img = tk.getImage(new URL(codeBase, "images/dummy.gif"));
					if (DDebug.DEBUG_ON)
						DDebug.msg(
							"This is the starter Thread " + img,
							34359738368L,
							137438953472L);
					int ret;
					// checkImage returning 0 means no loading has begun, so prepareImage is needed
					// to trigger the callbacks.
					if ((ret = tk.checkImage(img, -1, -1, this)) == 0)
						tk.prepareImage(img, -1, -1, this);
				}
				catch (Exception e) {
					System.out.println(
						"Cannot Start Master Thread !!!!!!!!!!\nPruning will occur !!!");
					// When the image cannot be requested, two direct calls create both masters:
					// the first creates only the high master (flags 0 is not 64), the second
					// creates and starts the low one and starts both.
					imageUpdate(null, 0, 0, 0, 0, 0);
					imageUpdate(null, 0, 0, 0, 0, 0);
				}
			}
			catch (Exception e) { // reading properties
				if (DDebug.DEBUG_ON)
					DDebug.msg(
						"The starter Thread is already a main thread.. " + e,
						34359738368L,
						137438953472L);
				// Property reading failed, so the masters are created here directly, each only if
				// still missing.
				if (masterThreadLow_ == null) {
					if (DDebug.DEBUG_ON)
						DDebug.msg(
							"starting new master Thread (not in image update)",
							34359738368L,
							137438953472L);
					masterThreadLow_ = new DThread(false, MASTERTHREADLOW);
					masterThreadLow_.start(); // starting low priority master
				}
				if (masterThreadHigh_ == null) {
					if (DDebug.DEBUG_ON)
						DDebug.msg(
							"starting new master Thread (not in image update)",
							34359738368L,
							137438953472L);
					masterThreadHigh_ = new DThread(false, MASTERTHREADHIGH);
					masterThreadHigh_.start(); // starting high priority master
				}
			}
			// The starter ends itself once the masters exist or are being created by image
			// callbacks.
			starterThread_.stop();
		} else {
			if (target_ != null)
				target_.run();
			else
				if (DDebug.DEBUG_ON)
					DDebug.msg(
						"Nothing to do in run",
						34359738368L,
						137438953472L);
		}
	}

	/**
	 * Image Update Callback for the image starting of the system
	 */
	public synchronized boolean imageUpdate(
		Image img,
		int flags,
		int x,
		int y,
		int w,
		int h) {
		if (DDebug.DEBUG_ON)
			DDebug.msg(
				"ImageUpdate entered in DThread, Thread is "
					+ Thread.currentThread(),
				34359738368L,
				68719476736L);
		if (DDebug.DEBUG_ON)
			DDebug.msg(
				"ImageUpdate entered in DThread, flags are " + flags,
				34359738368L,
				68719476736L);
		// The first callback creates the high master; when flags carry ImageObserver.ERROR (64), no
		// further callback is expected and both masters are created and started now.
		if (masterThreadHigh_ == null) {
			masterThreadHigh_ = new DThread(false, MASTERTHREADHIGH);
			if (DDebug.DEBUG_ON)
				DDebug.msg(
					"ImageUpdate: created master Thread High "
						+ masterThreadHigh_,
					34359738368L,
					137438953472L);
			if ((flags & ERROR) != 0) {
				masterThreadLow_ = new DThread(false, MASTERTHREADLOW);
				masterThreadLow_.start();
				masterThreadHigh_.start();
			}
		} else
			if (masterThreadLow_ == null) {
				masterThreadLow_ = new DThread(false, MASTERTHREADLOW);
				if (masterThreadLow_.getPriority()
					> masterThreadHigh_.getPriority()) {
					DThread hilf = masterThreadHigh_;
					masterThreadHigh_ = masterThreadLow_;
					masterThreadLow_ = hilf;
				}
				masterThreadLow_.start();
				masterThreadHigh_.start();
				if (DDebug.DEBUG_ON)
					DDebug.msg(
						"ImageUpdate: created master Thread Low "
							+ masterThreadLow_,
						34359738368L,
						137438953472L);
			}
		// Returning true asks for more updates, so later callbacks reach the branches above.
		return true;
	}

	/**
	* Stops the thread
	*/
	public void stop() {
		if (thread_ != null)
			thread_.stop();
	}

	/**
	* Stops the thread
	*/
	public synchronized void stop(Throwable o) {
		if (thread_ != null)
			thread_.stop();
	}

	/**
	 * Interrupts the thread
	 */
	public void interrupt() {
		if (thread_ != null)
			thread_.interrupt();
	}

	/**
	 * is the thread interrupted
	 */
	public boolean isInterrupted() {
		if (thread_ != null)
			return thread_.isInterrupted();
		return false;
	}

	/**
	 * Not supported, always throws a NoSuchMethodError.
	 */
	public void destroy() {
		throw new NoSuchMethodError();
	}

	/**
	 * Is the thread alive ?
	 */
	public boolean isAlive() {
		if (thread_ != null)
			return thread_.isAlive();
		return false;
	}

	/**
	 * Suspends the thread
	 */
	public final void suspend() {
		if (thread_ != null)
			thread_.suspend();
	}

	/**
	 * Resumes the thread
	 */
	public final void resume() {
		if (thread_ != null)
			thread_.resume();
	}

	/**
	 * Sets the priority of the thread
	 * @param newPriority	priority as described in java.lang.Thread
	 */
	public final void setPriority(int newPriority) {
		if (thread_ != null)
			thread_.setPriority(newPriority);
	}

	/**
	 * Getting the priority of the thread
	 */
	public final int getPriority() {
		if (thread_ != null)
			return thread_.getPriority();
		// Without a thread the getters report neutral values: priority 0, name null, group null.
		return 0;
	}

	/**
	 * Sets the name of the thread 
	 */
	public final void setName(String name) {
		if (thread_ != null)
			thread_.setName(name);
	}

	/**
	 * Gets the name of the thread 
	 */
	public final String getName() {
		if (thread_ != null)
			return thread_.getName();
		return null;
	}

	/**
	 * Gets the thread group of the thread 
	 */
	public final ThreadGroup getThreadGroup() {
		if (thread_ != null)
			return thread_.getThreadGroup();
		return null;
	}

	/**
	 * Counts the stack frames of the thread 
	 */
	public int countStackFrames() {
		if (thread_ != null)
			return thread_.countStackFrames();
		return 0;
	}

	/**
	 * A millisecond based join
	 * @param millis number of milliseconds to wait
	 */
	public final synchronized void join(long millis)
		throws InterruptedException {
		if (thread_ != null)
			thread_.join(millis);
	}

	/**
	 * A nanosecond based join
	 * @param millis number of milliseconds to wait
	 * @param nanos	number of nanoseconds to wait.
	 */
	public final synchronized void join(long millis, int nanos)
		throws InterruptedException {
		if (thread_ != null)
			thread_.join(millis, nanos);
	}

	/**
	 * joins the thread
	 */
	public final void join() throws InterruptedException {
		// join(0) waits with no time limit.
		join(0);
	}

	/**
	 * Sets the daemon flag of the thread
	 * @param on true if daemon otherwise false
	 */
	public final void setDaemon(boolean on) {
		if (thread_ != null)
			thread_.setDaemon(on);
	}

	/**
	 * Is the thread a daemon thread
	 */
	public final boolean isDaemon() {
		if (thread_ != null)
			return thread_.isDaemon();
		return false;
	}

	/**
	 * Checks the access of the thread
	 */
	public void checkAccess() {
		if (thread_ != null)
			thread_.checkAccess();
	}

	/**
	 * Gets the string representation of the thread which
	 * contains thread group and thread and priority and 
	 * daemon information and name.
	 */
	public String toString() {
		try {
			// getThreadGroup() is null for a missing or ended thread; the resulting
			// NullPointerException selects the second format.
			return "Thread["
				+ name_
				+ ", Prior.:"
				+ getPriority()
				+ ", "
				+ getThreadGroup().getName()
				+ " ,daemon: "
				+ isDaemon()
				+ "]";
		} catch (NullPointerException e) {
			return "Thread["
				+ name_
				+ ", Prior.:"
				+ getPriority()
				+ ", no threadgroup, daemon: "
				+ isDaemon()
				+ "]";
		}
	}
}
