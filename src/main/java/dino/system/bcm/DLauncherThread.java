/*
 * Runs launches for a DLauncher on its own thread. run loops, starting the application whenever
 * start_ is set and otherwise blocking in myWait until launch or stop notifies it. With autostart,
 * start_ is already true at construction, so the first pass launches. A launch instantiates the
 * message class named by the application property and hands it to DBcm. If that fails, the fault
 * page is shown and the launcher's button is restored.
 */
package dino.system.bcm;

import dino.lang.DThread;
import dino.system.oma.DRegisterMessage;
import dino.util.DDebug;
import dino.util.DProperties;

import java.net.MalformedURLException;
import java.net.URL;

class DLauncherThread
    extends DThread {

    private DLauncher launcher_;
    private DProperties properties_;
    private boolean start_;
    private boolean stopped_;

    private static int threadNr_ = 1;
    private static synchronized int nextNr() {
	return threadNr_++;
    }

    private DLauncherThread() {
	start_ = false;
	stopped_ = false;
    }

    public DLauncherThread(DLauncher launcher, DProperties properties) {
	super("DLauncherThread Nr.:"+nextNr());

	launcher_ = launcher;
	properties_ = properties;
	start_ = properties.getBoolean(DLauncher.AUTOSTART);
	stopped_ = false;

	if (DDebug.DEBUG_ON)
	    DDebug.msg("Creating Thread in DLauncher is: "+Thread.currentThread(),
	    		       68719476736L,
			       137438953472L);

    }

    public void run() {

	// start_ is checked before any wait, so an autostart launch needs no notify.
	do {
	    if (start_) startApplication();
	} while (!myWait());

	if (DDebug.DEBUG_ON)
	    DDebug.msg("Will now stop launcher thread",
	    		       68719476736L,
			       137438953472L);
    }

    private synchronized boolean myWait() {
	// A stop that arrived before the wait ends the loop at once instead of blocking forever, and a
	// launch that arrived before it is carried out at once.
	if (stopped_ || start_) return stopped_;
	try {
	    if (DDebug.DEBUG_ON)
		DDebug.msg("Before wait in laucher thread: "+Thread.currentThread(),
	    		       68719476736L,
			       137438953472L);
	    wait();
	    if (DDebug.DEBUG_ON)
		DDebug.msg("After wait in launcher thread: "+Thread.currentThread(),
	    		       68719476736L,
			       137438953472L);
	} catch (InterruptedException e) {
	}
	// Reached after a notify or an interrupt; false loops back to check start_ again.
	return stopped_;
    }

    synchronized void launch() {
	start_ = true;
	notify();
    }

    public synchronized void stop() {
	stopped_ = true;
	notify();
    }

    private void startApplication() {

	if (DDebug.DEBUG_ON)
		DDebug.msg("Entered startApplication",
	    		       68719476736L,
			       137438953472L);

	Object[] arg = new Object[2];
	arg[0] = properties_;
	arg[1] = launcher_;

	// Also switches to the loading layer here, because autostart launches do not pass through
	// DLauncher.action.
	launcher_.inProgress(true);

	DRegisterMessage msg = null;
	try {
	    Class create_msg_class;
	    // A missing property, an unknown class or a failed instantiation throws here and leaves
	    // msg null.
	    create_msg_class = Class.forName(properties_.getProperty(DLauncher.APP));
	    msg = (DRegisterMessage)create_msg_class.newInstance();
	} catch (Exception e) {
	    if (DDebug.DEBUG_ON)
		DDebug.msg("Exception when creating CreateMsg "+e,
		    		68719476736L,
				137438953472L);
	}
	// On success the launcher stays in progress until applicationLoaded clears it.
	if (msg!=null) {
	    msg.setArgs(arg);
	    DBcm.dinosaur(this, msg);
	} else {
	    URL url;
	    try {
	    	url = properties_.getDUrl(DLauncher.FAULTPAGE).url();
		launcher_.getAppletContext().showDocument(url);
	    } catch (MalformedURLException e) {
	    } catch (NullPointerException e) {
	    }
	    // Nothing was launched, so the start button is shown again.
	    launcher_.inProgress(false);
	}

	// Cleared only after the attempt, so the next myWait blocks until another launch call.
	start_ = false;

    }

    void applicationLoaded(DRegisterMessage createMsg) {
	launcher_.inProgress(false);

	if (DDebug.DEBUG_ON)
	    DDebug.msg("**********\n*************\napplication Loaded: "+createMsg,
	    		       68719476736L,
			       137438953472L);
    }

    protected void finalize() {
    }

}
