/*
 * Fetches the collection tree below the root URL breadth-first and records it in index containers.
 * gettingRoot requests the root's description and queues it, and queryChildren drains the queue.
 * For each description, gettingChildren assigns a local id, indexes its title words, fetches and
 * queues any unseen children of a collection, and then stores the object in the structure index.
 * Each request is sent under this object's monitor, and the caller waits until gotObject calls
 * notify on the reply; the results are then read from the sent message itself.
 */
package dino.app.localdb;

import dino.datastruct.buffer.DObjectBuffer;
import dino.datastruct.index.DIndexStringKey;
import dino.datastruct.index.DIndexStringObject;
import dino.net.DDescription;
import dino.system.messages.DMsgAddDisplay;
import dino.system.messages.DMsgGetChildren;
import dino.system.messages.DMsgGetDescription;
import dino.system.oma.DMessage;
import dino.system.oma.DMessageInfo;
import dino.system.oma.DSpom;
import dino.system.opa.DServerMessage;
import dino.util.DErrorObject;
import dino.util.DProperties;

import java.io.IOException;
import java.net.MalformedURLException;

public class HWCollStruct
{
private LDBIndexContainer ldb_coll_struct_idx_;
private LDBIndexContainer ldb_title_idx_;

private DSpom spom_;
private LDBFileMgr file_mgr_;
private int got_description_count_;

private String hw_root_url_;

	// queue collecting the collections to get
private DObjectBuffer collections_;

private static final char [] DEFAULT_WORD_DELIMITER =
  { '(', ')', '[', ']', '/', '*', '-', '+', '=', '#', '$', '%', '.', ',', '-',
    ';', ':', '"', '?', '!', '|', '&', '\r', '\n', ' ', '\t' };
private static final char [] DEFAULT_WORD_IGNORERS = null;

private HWCollStruct () { }

public HWCollStruct (DSpom spom, LDBFileMgr fm, DProperties ps)
	throws IOException, LDBException
{
spom_ = spom;
file_mgr_ = fm;

collections_ = new DObjectBuffer (32);

// These are the structure index, keyed by local id, and the title word index. indexWord does
// nothing when the Title container is null.
ldb_coll_struct_idx_ = fm.getIndexContainer ("_LDBCollStruct_");
ldb_title_idx_ = fm.getIndexContainer ("Title");
hw_root_url_ = fm.hwtp_root_url_;
}

void getStructure () throws LDBException
{
if (file_mgr_.getWorkingPart () != 1) {
	System.err.println ("Collection Structure has already been fetched!");
	return;
	}
gettingRoot ();
}

private void gettingRoot () throws LDBException
{
DServerMessage mes = null;
try {
	System.out.println ("Now getting Root Collection: " + hw_root_url_ + "' ...");
	mes = new DMsgGetDescription (new DDescription (hw_root_url_));
	} catch (MalformedURLException exc) {
		throw new LDBException ("The Root URL is not valid (" + hw_root_url_ + ")");
		}
// Sending while holding the monitor stops gotObject's notify, which needs the same monitor, from
// running on another thread before wait releases it.
synchronized (this) {
	spom_.send (mes, 0, 0, null);
	try { wait (); } catch (InterruptedException exc) { }
	}

DErrorObject err = mes.error ();
if (err != null)
	throw new LDBException ("Could not get Root (" + err + ")");
if (mes.retDescriptionSize () != 1)
	throw new LDBException ("Got more than 1 description on root request");
DDescription desc = mes.retDescription (0);

if (desc.error () != null)
	throw new LDBException ("An Error accured in root Collection (error)");

System.out.println ("Received Root Collection: " + hw_root_url_);
collections_.append (desc);

queryChildren ();
}

private void queryChildren () throws LDBException
{
DDescription next_desc;
// remove(0) takes the oldest entry and returns null once the queue is empty. Children appended
// during the loop are handled by the same loop, which gives the breadth-first order.
while ((next_desc = (DDescription) collections_.remove (0)) != null)
  gettingChildren (next_desc);
}

/**
 * Fetches desc's children and adds their local ids to ldb_obj. A child with no local id yet gets a
 * new one and is queued, while an already mapped child is only linked, so a shared child or a
 * cycle is fetched once.
 */
private void getChildren (DDescription desc, LDBObject ldb_obj) throws LDBException
{
System.out.println ("Now getting Children of: " + desc.file () + "' ...");
DServerMessage mes = new DMsgGetChildren (desc);

synchronized (this) {
	spom_.send (mes, 0, 0, null);
	try { wait (); } catch (InterruptedException exc) { }
	}
if (mes.error () != null)
	throw new LDBException ("Could not get Children of " + desc.file () + " (" + mes.error () + ")");

  // children of a sequence collection get numbered file names
boolean seq = false;
// Any NullPointerException while reading CollectionType leaves seq false. For a Sequence named
// "Tour", the third child's file becomes "/Tour;internal&seq=3".
try {
	String type = (String) ldb_obj.getAttribute ("CollectionType").first ();
	if (type.equals ("Sequence"))
		seq = true;
	} catch (NullPointerException exc) { }

for (int i = 0; i < mes.retDescriptionSize (); ++i) {
	DDescription child = mes.retDescription (i);
	if (seq) {
		String seq_name = (String) ldb_obj.getAttribute ("Name").first ();
		child.file ("/" + seq_name + ";internal&seq=" + (i + 1));
		}

	String mime_type = (String) child.attr ("MimeType");
	// For example, "/x.gif" becomes "/x.gif;internal&action=image.action". Both rewrites happen
	// before the id lookup, so the lookup and the mapping receive the rewritten child.
	if (mime_type != null && mime_type.equals ("image/gif")) {
		child.file (child.file () + ";internal&action=image.action");
		}

	String collid = file_mgr_.getFromHWToLDBId (child);
	if (collid == null) {
		collections_.append (child);
		collid = file_mgr_.nextLDBId (file_mgr_.getMimeType (child));
		new DIndexStringKey (collid);
		file_mgr_.addToMappingTrees (child, collid);
		}
	ldb_obj.addChild (collid);
	}
}

/**
 * Returns early when desc already has a local id and an entry in the structure index. Otherwise
 * the object is stored only after getChildren, so the stored entry already lists every child id.
 */
private void gettingChildren (DDescription desc) throws LDBException
{
DIndexStringKey key;
String collid = file_mgr_.getFromHWToLDBId (desc);
if (collid == null) {
	collid = file_mgr_.nextLDBId (file_mgr_.getMimeType (desc));
	key = new DIndexStringKey (collid);
	file_mgr_.addToMappingTrees (desc, collid);
	}
else {
	key = new DIndexStringKey (collid);
	try {
		Object exists = ldb_coll_struct_idx_.index_.get (key);
		if (exists != null) return;
		} catch (IOException exc) {
			System.err.println ("FATAL ERROR: Exception in HWCollStruct.gettingChildren() ("
				+ exc + ")");
			}
	}

LDBObject ldb_coll = new LDBObject (desc);
indexWord ((String) desc.attr ("Title"), collid);
if (isCollection (desc))
	getChildren (desc, ldb_coll);
try {
	ldb_coll_struct_idx_.index_.put (key, ldb_coll);
	} catch (IOException exc) {
		System.err.println ("FATAL ERROR: Exception in HWCollStruct.gettingChildren() (" + exc + ")");
		}
}

private boolean isCollection (DDescription desc)
{
String doc_type = (String) desc.attr ("DocumentType");
// A description without DocumentType is treated as a leaf. Cluster types are treated
// as leaves, and their children are not fetched.
if ("collection".equals (doc_type)) {
	String collection_type = (String) desc.attr ("CollectionType");
	if (collection_type != null &&
		(collection_type.equals ("AlternativeCluster") ||
		collection_type.equals ("Cluster") ||
		collection_type.equals ("MultiCluster")))
		return false;
	else
		return true;
	}
else
	return false;
}

/**
 * Puts each word of the title s, lower-cased, into the Title index under the local id uuid_url,
 * once; words of one character are left out, as in the full-text index.
 */
private void indexWord (String s, String uuid_url)
{
if (s == null || ldb_title_idx_ == null)
	return;
int start = 0;
// Running one step past the end makes the end of s act as a delimiter. "Art (Modern)" yields "art"
// and "modern", and the empty pieces between adjacent delimiters fail the length check.
for (int i = 0; i <= s.length (); ++i) {
	if (i < s.length () && !isDelimiter (s.charAt (i)))
		continue;
	String word = s.substring (start, i).toLowerCase ();
	start = i + 1;
	if (word.length () <= 1)
		continue;
	DIndexStringKey key = new DIndexStringKey (word);
	try {
		// A word can map to several ids, so scanning its current values stops uuid_url from being
		// added twice.
		DObjectBuffer ids = ldb_title_idx_.index_.get (key);
		boolean indexed = false;
		for (int j = 0; ids != null && j < ids.count (); ++j)
			if (((DIndexStringObject) ids.getAllData ()[j]).value_.equals (uuid_url))
				indexed = true;
		if (!indexed)
			ldb_title_idx_.index_.put (key, new DIndexStringObject (uuid_url));
		} catch (IOException exc) {
			System.err.println ("FATAL ERROR: Exception in HWCollStruct.indexWord() (" + exc + ")");
			}
	}
}

private boolean isDelimiter (char c)
{
for (int i = 0; i < DEFAULT_WORD_DELIMITER.length; ++i)
	if (c == DEFAULT_WORD_DELIMITER[i])
		return true;
return false;
}

void gotObject (DMessage message, DMessageInfo mi) throws LDBException
{
if (message instanceof DMsgAddDisplay) {
	gettingRoot ();
	return;
	}

if (message instanceof DMsgGetDescription) {
	// A reply is acted on only when bit 0x10000 of the info flags is set; otherwise it is ignored.
	if ((mi.flags () & 0x10000) == 0)
		return;
	DErrorObject err = ((DMsgGetDescription)message).error ();
	synchronized (this) {
		notify ();
		}
	// The waiting thread checks the same error on its own. When this method is called from
	// CreateLDB.gotObject, the throw is reported there.
	if (err != null)
		throw new LDBException (err.toString ());
	return;
	}
if (message instanceof DMsgGetChildren) {
	if ((mi.flags () & 0x10000) == 0)
		return;
	DErrorObject err = ((DMsgGetChildren)message).error ();
	synchronized (this) {
		notify ();
		}
	if (err != null)
		throw new LDBException (err.toString ());
	return;
	}
}

}
