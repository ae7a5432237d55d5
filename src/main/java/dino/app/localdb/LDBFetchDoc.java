/*
 * Downloads the documents listed in the hw-to-ldb-id index from the server named by the file
 * manager's root URL and stores each one under the local document directory. getAndParseDocs runs
 * only in the fetching phase and walks that index, calling getDocument for each entry. getDocument
 * sends a DMsgGetDocument through spom_ and blocks on this object's monitor until gotObject,
 * handling the reply, calls notify. The reply's byte fifo is written to a temporary file and
 * checked against its content-length, then run through the HTML filter when the target ends in
 * .htm, and finally moved into place by the file manager.
 */
package dino.app.localdb;

import dino.datastruct.fifo.DByteFifo;
import dino.datastruct.fifo.DFifoEmptyException;
import dino.datastruct.index.DIndexEntry;
import dino.datastruct.index.DIndexStringKey;
import dino.datastruct.index.DIndexStringObject;
import dino.net.DDescription;
import dino.system.messages.DMsgGetDocument;
import dino.system.oma.DMessage;
import dino.system.oma.DMessageInfo;
import dino.system.oma.DSpom;
import dino.system.opa.DServerMessage;
import dino.util.DErrorObject;
import dino.util.DProperties;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class LDBFetchDoc {
    /**
     * A single scratch file under the LDB base directory that each download overwrites, so
     * getDocument calls must not overlap.
     */
    private static final String TMP_NAME = "document.tmp";
    private static final String HTML_EXT = ".htm";
    private static final String TPL_EXT = ".tpl";

    private LDBIndexContainer hw_to_ldb_id_idx_;
    private LDBFileMgr file_mgr_;
    DSpom                   spom_;
    private int got_children_count_;
    private String tmp_name_;
    private LDBFilterHTML html_filter_;
    private String prefix_for_fetching_;


    private LDBFetchDoc() { }


    public LDBFetchDoc(DSpom spom, LDBFileMgr fm, DProperties ldb_config) throws IOException, LDBException {
        hw_to_ldb_id_idx_ = fm.getIndexContainer(LDBFileMgr.HW_TO_LDB_ID_IDX);
        file_mgr_ = fm;
        spom_ = spom;
        try {
            // Only host and port are kept; the path of the root URL is dropped and doc_name is
            // appended as given. getPort() is -1 when the URL names no port, so the port is added
            // only when present.
            URL url = new URL(file_mgr_.http_root_url_);
            prefix_for_fetching_ = "http://" + url.getHost();
            if(url.getPort() > 0) {
                prefix_for_fetching_ = prefix_for_fetching_ + ":" + url.getPort();
            }
        }
        catch(MalformedURLException ex) {
            System.err.println("FATAL ERROR: Should never happen !!!");
        }


        tmp_name_ = fm.getFilebase() + TMP_NAME;
        // HTML_FT_IDX is also the text/html MIME name. Without that index container html_filter_
        // stays null, and getDocument then rejects .htm targets.
        LDBIndexContainer html_filter_container = fm.getIndexContainer(LDBFileMgr.HTML_FT_IDX);
        if(html_filter_container != null) {
            html_filter_ = new LDBFilterHTML(html_filter_container, file_mgr_, this);
        }
    }


    public final void getDocument(String doc_name, String file_name) throws LDBException {
        String url_name = prefix_for_fetching_ + doc_name;
        DServerMessage msg = null;
        try {
            System.err.println("Getting Document: " + url_name + " ...");
            msg = new DMsgGetDocument(new DDescription(url_name));
        }
        catch(MalformedURLException ex) {
            throw new LDBException("Fatal Error: the URL of the Documnent to be fetched is not valid! (" + url_name + ")");
        }

        // Sending while holding the monitor means gotObject cannot signal before wait releases the
        // monitor, because it must also lock this to notify, as long as the reply arrives on
        // another thread.
        synchronized(this) {
            spom_.send(msg, 0, 0, null);
            try {
                wait();
            }
            catch(InterruptedException ex) { }
        }
        if(msg.error() != null) {
            throw new LDBException("Fatal Error: " + msg.error() + " (" + url_name + ")");
        }

        int size;
        try {
            // Any failure here, such as a missing description or a missing or non-numeric
            // content-length, is reported as one LDBException.
            size = Integer.parseInt(((String)msg.retDescription().attr("content-length")).trim());
        }
        catch(Throwable ex) {
            throw new LDBException("Fatal Error: Could not get Content-Type or Content-Length of Document! (" + url_name + ")");
        }
        DByteFifo bf = msg.retDocument().fifo();
        byte ba[] = null;

        try {
            FileOutputStream f_out = new FileOutputStream(tmp_name_);
            boolean keep_getting = true;
            // Drains the fifo in requests of 8192 bytes. Both an IOException and an empty fifo end
            // the loop only when the fifo reports complete; otherwise the download counts as cut
            // short.
            while(keep_getting) {
                try {
                    ba = bf.get(8192);
                    size -= ba.length;
                    f_out.write(ba);
                }
                catch(IOException ex) {
                    if(bf.complete()) {
                        keep_getting = false;
                    }
                    else {
                        throw new LDBException("Fatal Error: Could not get complete Document! (" + url_name + ")");
                    }
                }
                catch(DFifoEmptyException ex) {
                    if(bf.complete()) {
                        keep_getting = false;
                    }
                    else {
                        throw new LDBException("Fatal Error: Could not get complete Document! (" + url_name + ")");
                    }
                }
            }
            f_out.close();
            // size counts down from content-length by each chunk written, so it must end at
            // exactly zero. A length of 20000 with 19000 bytes received leaves 1000 and fails, and
            // extra bytes drive it negative and also fail.
            if(size != 0) {
                throw new LDBException("Fatal Error: " + size + " Bytes not received to complete Document! " + "(" + url_name + ")");
            }

            System.err.println("Downloaded Document sucessfuly ! (" + url_name + ")");

            // Only targets ending in .htm are filtered. The filter reads the temporary file and
            // its output file out_name_ is what gets moved; any other type moves the raw download.
            if(file_name.endsWith(HTML_EXT)) {
                System.err.println("Now parsing Document: " + url_name);
                if(html_filter_ == null) {
                    throw new LDBException("Fatal Error: No HTML filter available to parse Document! (" + url_name + ")");
                }
                html_filter_.filter(tmp_name_, file_name);
                file_mgr_.moveDoc(html_filter_.out_name_, file_name);
            }
            else {
                file_mgr_.moveDoc(tmp_name_, file_name);
            }
        }
        catch(IOException ex) {
            throw new LDBException("Fatal Error: Could not get Document! (" + url_name + ")");
        }
    }


    private void queryDocuments() throws LDBException {
        DIndexEntry          entry = null;
        int                  count = 0;

	    try {
            // After the last key, next gives an entry without a key.
            for (entry = hw_to_ldb_id_idx_.index_.first(); entry != null && entry.key_ != null;
                                               entry = hw_to_ldb_id_idx_.index_.next(entry.key_)) {

                System.err.println("---------- fetching: " + entry.key_);
                ++count;
                // The index key is the document path fetched from the server, and the first value
                // stored under it is the local file name, relative to the document directory.
                getDocument(((DIndexStringKey)entry.key_).toString(),
                            ((DIndexStringObject)entry.value_.first()).value_);


                System.err.println("---------- calling next: " + entry.key_);
            }
	    }
	    catch(NullPointerException ex) {
            throw new LDBException("Fatal Error: Indices are not correct!");
        }
        catch(IOException ex) {
            throw new LDBException("Fatal Error: Indices are not correct!");
        }
 
        System.err.println("fetched " + count + "-----------------------");
    }


    void getAndParseDocs() throws LDBException {
        // Fetching runs only when the file manager's phase is FETCHING_DOCUMNETS; in any other
        // phase the call does nothing.
        if(file_mgr_.getWorkingPart() != LDBFileMgr.FETCHING_DOCUMNETS) {
            return;
        }

        queryDocuments();
    }


    void gotObject(DMessage msg, DMessageInfo msg_info) throws LDBException {
        // Only matching DMsgGetDocument replies wake getDocument; any other message is logged and
        // dropped.
        if(msg instanceof DMsgGetDocument) {
            System.err.println("got a DMsgGetDocument");
            if((msg_info.flags() & 0x10000) == 0) { // ignore messages without flag 0x10000
                return;
            }
 
            DErrorObject e = ((DMsgGetDocument)msg).error();
            synchronized(this) {
                // notify comes before the error check, so the waiting getDocument resumes even on
                // failure and raises its own exception from msg.error().
                notify();
            }
            if(e != null) {
                throw new LDBException(e.toString());
            }
        }
        else {
            System.err.println("message is not a DMsgGetDocument, but: " + msg.getClass().getName() + "\n" + msg);
        }
    }
}
