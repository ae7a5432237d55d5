/*
 * Rewrites link attributes of HTML tags so that links into the mirrored web root point at local
 * database copies. convert picks the attributes to check by tag name. checkAnchor acts only on
 * absolute links whose protocol, host and port match http_root_url_. It looks up the link's file
 * in the file manager's mapping trees and replaces the attribute value on a hit. Script and applet
 * tags only raise a warning, and links not yet in the database stay unchanged.
 */
package dino.app.localdb;

import dino.net.DDescription;
import dino.system.messages.DMsgGetDescription;
import dino.system.oma.DSpom;
import dino.util.DErrorObject;
import dino.util.DSGMLTag;

import java.net.MalformedURLException;
import java.net.URL;

public class SGMLLinkEditor {

    private LDBFileMgr file_mgr_;
    private LDBIndexContainer hw_to_ldb_id_idx_;
    private LDBFetchDoc    fetch_doc_;
    private String         http_root_url_;
    private DSpom          spom_;

    private SGMLLinkEditor() {
    }

    /**
     * The collaborators are read once here; a later change to file_mgr.http_root_url_ is not seen
     * by this editor.
     */
    public SGMLLinkEditor(LDBFileMgr file_mgr,LDBFetchDoc fetch_doc) {

        file_mgr_           = file_mgr;
        fetch_doc_          = fetch_doc;
        hw_to_ldb_id_idx_   = file_mgr_.getIndexContainer("_HWId-LDBId_"); 
        http_root_url_      = file_mgr_.http_root_url_;
        spom_               = fetch_doc.spom_;
    }

    /*************************************************************/
    //
    //  rules to convert links in certain tags to LDB ids
    //
    /*************************************************************/

    public DSGMLTag convert(DSGMLTag tag) {

       // tag.value_ is compared exactly, so tag names must be lower case; form and any tag not
       // listed here come back untouched.
       if (tag.value_.equals("body")) {
           checkAnchor(tag,"background");
       }
       else if (tag.value_.equals("img")) {
           checkAnchor(tag,"src");
           checkAnchor(tag,"usemap");
           checkAnchor(tag,"lowsrc");
       }
       else if (tag.value_.equals("a")) {
           checkAnchor(tag,"href");
       }
       else if (tag.value_.equals("area")) {
           checkAnchor(tag,"href");
       }

       else if (tag.value_.equals("meta")) {
           checkAnchor(tag,"url");
       }
       else if (tag.value_.equals("embed")) {
           checkAnchor(tag,"url");
       }
       else if (tag.value_.equals("form")) {
           // form tags are left unchanged
       }
       else if (tag.value_.equals("base")) {
           checkAnchor(tag,"href");
       }
       else if (tag.value_.equals("script")) {
           checkScript(tag);
       }
       else if (tag.value_.equals("frame")) {
           checkAnchor(tag,"src");
       }
       else if (tag.value_.equals("link")) {
           checkAnchor(tag,"href");
       }
       else if (tag.value_.equals("applet")) {
           checkApplet(tag);
       }
       return tag; 
    }
    
    private final DSGMLTag checkAnchor(DSGMLTag tag, String tag_of_interrest) {
       String hw_dest    = tag.attr(tag_of_interrest);
       // A tag without the attribute is returned as is.
       if (hw_dest == null) {
           return tag;
       }
       String hw_filename = null;
       try {
           // check whether Link URL refers current Webroot (only http)
           URL url = new URL(hw_dest);
           // getFile keeps the path and query but not the fragment.
           hw_filename = url.getFile();

           URL ht_url = new URL(http_root_url_);
           URL hw_url = new URL(ht_url.getProtocol(),
                                ht_url.getHost(),
                                ht_url.getPort(),
                                hw_filename);
           System.err.println(new StringBuffer().append("SRC:").append(hw_url).toString() );
           System.err.println(new StringBuffer().append("DESTINATION:").append(url).toString() );
           if (!url.sameFile(hw_url)) {
               // the link does not relate to current HW
               return tag;
           }
       } catch (MalformedURLException e) {
           // the link was relative and is left unchanged
           return tag;
       }
       // substitute hw_url with its ldb_url
       // check whether already indexed, if so make the changes
       //  search Index for ldb_id
       System.err.println(new StringBuffer().append("checking Link...: ").append(hw_dest).toString());
       System.err.println(new StringBuffer().append("checking Link...: ").append(hw_filename).toString());
       // The mapping trees are keyed by the file with its leading "/", as getFile gives it.
       String ldb_id = file_mgr_.getFromMappingTrees(hw_filename);
       if (ldb_id != null) {
           System.err.println("already indexed in LDB");
           // The copies lie in doc/NNN/NNN/: the link goes up to the database and down to the copy.
           tag.attr(tag_of_interrest,LDBFileMgr.BASE_HREF+LDBFileMgr.FILEBASE_DOC+ldb_id);
       }
       else {
           System.err.println(new StringBuffer().append("not yet indexed in LDB, hw_dest: ").append(hw_dest).toString());
       }
       return tag;
    }

    /**
     * Sends a DMsgGetDescription through spom_ and blocks in wait() on this editor's monitor; it
     * resumes only when another thread calls notify or notifyAll on this object, and an interrupt
     * just ends the wait. Returns null for a malformed name or a message error; a description
     * carrying its own error is still returned after it is logged.
     */
    private DDescription getDescription(String file_name) throws LDBException {

        DMsgGetDescription msg = null;

        try {
            System.out.println(new StringBuffer().append("Now getting Document: ").append(file_name).append("' ...").toString());
            msg = new DMsgGetDescription(new DDescription(file_name));
        } catch (MalformedURLException e) {
            System.err.println(new StringBuffer().append("The Document URL is not valid (").append(file_name).append(")").toString());
            return null;
        }
        synchronized (this) {
            spom_.send(msg, 0, 0, null);
            try {
                wait();
            } 
            catch (InterruptedException e) { ;}
        }

        // check error
        DErrorObject error = msg.error();
        if (error != null) {
            System.err.println(new StringBuffer().append("Could not get Document (").append(file_name).append(") Error: (").append(error).append(")").toString());
            return null;
        }
      
        // check description
        DDescription description = msg.retDescription(0);
        error = description.error();
        if (error != null) {
            System.err.println(new StringBuffer().append("An Error accured in Document (").append(file_name).append(") Error: (").append(error).append(")").toString());
        }

        System.out.println(new StringBuffer().append("Received Document: ").append(file_name).toString());
        return description;
    }
    /**
     * Script and applet tags are both returned unchanged after a warning.
     */
    private DSGMLTag checkScript(DSGMLTag tag) {
        System.err.println("WARNING: Script tags are not supported yet");

        return tag;
    }
    private DSGMLTag checkApplet(DSGMLTag tag) {
        System.err.println("WARNING: Applet tags are not supported yet");

        return tag;
    }
}
