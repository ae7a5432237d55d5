package dino.app.localdb;

import dino.lang.DThread;
import dino.system.messages.DMsgAddDisplay;
import dino.system.oma.DMessageReceiver;
import dino.system.oma.DRegisterMessage;
import dino.system.oma.DSpom;
import dino.util.DProperties;

/**
 * Registers the application with the DSpom, shows its panel and then runs init on a thread of its
 * own.
 */
public class CreateLDBMake extends DRegisterMessage implements Runnable
{
private CreateLDB application_;
private DSpom mySpom_;
public CreateLDBMake (String[] argv)
{
for (int i = 0; i < argv.length; i++) {
	String a = argv[i];
	int x = a.indexOf ('=');
	// Arguments without '=' or starting with '=' are ignored; a repeated key keeps its last value.
	if (x > 0) {
		properties_.setProperty (a.substring (0, x), a.substring (x + 1));
		}
	}
}

private DProperties properties_ = new DProperties ();
private DThread my_thread_;

/*
	start main thread
 */
public DMessageReceiver action (DSpom spom)
{
mySpom_ = spom;
try {
	application_ = new CreateLDB (spom, properties_);
	}
 catch (Throwable exc) {
	System.err.println ("CreateLDBMake:" + "\n");
	exc.printStackTrace (System.err);
	// Without the application the run ends here, as init ends it on success and failure (main
	// waits for that).
	System.exit (0);
	return null;
	}

// my thread should be started in init() of my application
// because there could be some action needed in init()
// like allocating displays, etc
return application_;
}

public void run ()
{ // my main method
application_.init ();
}

public void init ()
{
String layout;
try {
	layout = getProperties ().getProperty ("layout");
	} catch (NullPointerException exc) {
		layout = "WINDOW";
		}
mySpom_.send (new DMsgAddDisplay (application_.panel_, layout, "Create - LDB"), 0, 0, null);
// set the new thread running
my_thread_ = new DThread (this);
// init has to run on a separate thread because it blocks in wait until the display message comes
// back.
my_thread_.start ();
}
}
