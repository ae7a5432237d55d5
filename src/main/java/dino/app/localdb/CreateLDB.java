/*
 * Drives the local-database build. The constructor creates the panel, the file manager and the two
 * fetch phases, and gotObject handles incoming messages. init blocks until the display reply
 * arrives, then runs the structure phase and the document phase in turn. gotObject routes every
 * other message by the file manager's working part: part 1 goes to HWCollStruct and part 2 to
 * LDBFetchDoc. main registers a CreateLDBMake built from the arguments and then waits, leaving
 * init to end the process with System.exit.
 */
package dino.app.localdb;

import dino.system.messages.DMsgAddDisplay;
import dino.system.oma.DMessage;
import dino.system.oma.DMessageInfo;
import dino.system.oma.DMessageReceiver;
import dino.system.oma.DSpom;
import dino.util.DDebug;
import dino.util.DProperties;

import java.io.IOException;

public class CreateLDB implements DMessageReceiver
{
static String DEFAULT_LDB_DIR = "localdb";
private static String DEFAULT_STRUCTURE_PROTOCOL = "hwtp";
static String DEFAULT_FETCH_PROTOCOL = "http";
static String FETCH_PROTOCOL = "fetch_protocol";
static int DEFAULT_FETCH_PORT = 80;
static String FETCH_PORT = "fetch_port";
private static int DEFAULT_STRUCTURE_PORT = 80;
static String DEFAULT_CONFIG_FILE = "config.htm";
final static String PROP_FILE = "ldbini.htm";

public LDBPanel panel_;

private DSpom spom_;
private HWCollStruct hw_coll_struct_;
private LDBFetchDoc fetch_doc_;
private LDBFileMgr file_mgr_;
private DProperties properties_;
private boolean displayed_;

public CreateLDB (DSpom spom, DProperties properties) throws IOException, LDBException
{
spom_ = spom;
properties_ = properties;
panel_ = new LDBPanel (spom_, properties);
// Made here, before any message can reach gotObject.
file_mgr_ = new LDBFileMgr (properties_);
hw_coll_struct_ = new HWCollStruct (spom_, file_mgr_, properties_);
fetch_doc_ = new LDBFetchDoc (spom_, file_mgr_, properties_);
}

public void init ()
{
try {
	synchronized (this) {
		// Blocks until gotObject receives the DMsgAddDisplay reply, so no fetching starts before
		// the display exists.
		while (!displayed_) {
			try { wait (); }
			catch (InterruptedException exc) { }
			}
		}
	// Set before each phase begins, so replies arriving during that phase reach the matching
	// handler in gotObject.
	file_mgr_.setWorkingPart (1);
	System.out.println ("Fetching: " + file_mgr_.hwtp_root_url_ + "...");
	hw_coll_struct_.getStructure ();
	System.out.println ("PART 1 FINISHED !!!!!");
	file_mgr_.setWorkingPart (2);
	fetch_doc_.getAndParseDocs ();
	file_mgr_.finish ();
	System.out.println ("Local Database creation finished successfuly !");
	}
 catch (LDBException exc) {
	exc.printStackTrace ();
	System.out.println ("Fatal Error in fetching the HW-Collection Structure !");
	}
 catch (IOException exc) {
	exc.printStackTrace ();
	System.out.println ("Fatal Error in fetching the HW-Collection Structure !");
	}
// Reached after success and after either caught failure.
System.exit (0);
}

public static void main (String[] args)
{
// CreateLDBMake reads the arguments as key=value pairs and skips any argument with no '=' or with
// '=' as its first char.
if (args.length == 0) {
	System.out.println ("Parameter missing!\nSyntax: LDBMake "+"  root_url=Server-root-url-to-start-download"
		+ "   [ldbdir=Local-Data-Base-Directory-Root-Name]"
		+ "   [config_file=Configuration-File]" + " \n\n"+"Defaults:\n"
		+ "  ldbdir=" + DEFAULT_LDB_DIR + "\n" + "  param=" + DEFAULT_CONFIG_FILE
		+ "\n\n");
	return;
	}

	// *** DEBUG-OPTIONS
DDebug.DEBUG_ON = false;
DDebug.DEBUG_ON = true;
DDebug.setDebugLevel (0L);
DDebug.addDebugLevel (1152921504606846976L);
DDebug.addDebugLevel (524288L);
DDebug.setDebugGroup (0L);
DDebug.addDebugGroup (1099511627776L);
DDebug.setDebugOption (4611686018427387904L);
CreateLDBMake ldbmake = new CreateLDBMake (args);

DSpom.register (ldbmake);
// The system's threads are daemon threads: main waits here until init ends the run with
// System.exit.
try { Thread.currentThread ().join (); }
catch (InterruptedException exc) { }

}

public void gotObject (DMessage mes, DMessageInfo mi)
{
if (mes instanceof DMsgAddDisplay) {
	synchronized (this) {
		// Setting the flag under the monitor lets init's wait loop see it even when the reply
		// comes before init starts waiting.
		displayed_ = true;
		notify ();
		}
	}
else {
	try {
		System.err.println (file_mgr_.getWorkingPart ());
		// A working part other than 1 or 2 drops the message. An LDBException from a handler is
		// reported here and not passed on.
		switch (file_mgr_.getWorkingPart ()) {
			case 1:
				hw_coll_struct_.gotObject (mes, mi);
				break;
			case 2:
				fetch_doc_.gotObject (mes, mi);
				break;
			}
		}
	 catch (LDBException exc) { System.err.println ("FATAL ERROR IN gotObject() of CreateLDB"); }
		}
}
}
