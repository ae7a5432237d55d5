package dino.system.bcm;

import dino.applet.DApplet;
import dino.datastruct.buffer.DObjectBuffer;
import dino.lang.DThread;
import dino.net.DUrl;
import dino.system.alm.DMsgDisplayChanged;
import dino.system.messages.DMsgAppRegistered;
import dino.system.messages.DMsgBrowserLocation;
import dino.system.messages.DMsgGetBrowserLocation;
import dino.system.messages.DMsgKill;
import dino.system.messages.DMsgKilled;
import dino.system.messages.DMsgQuit;
import dino.system.messages.DMsgShowDocument;
import dino.system.messages.DMsgShowStatus;
import dino.system.messages.DMsgShutdown;
import dino.system.oma.DMessage;
import dino.system.oma.DMessageInfo;
import dino.system.oma.DMessageReceiver;
import dino.system.oma.DRegisterMessage;
import dino.system.oma.DSpom;
import dino.util.DDebug;
import dino.util.DProperties;

import java.applet.AppletContext;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

/** <b>BCM controls display of the document.</b>
 * <br>
 * DBcm starts a thread that shows the queued documents:
 * <ul>
 * <li>showThread.</li>
 * </ul>
 */
public class DBcm
    implements DMessageReceiver, Runnable
{
/** Name of the property for setting the top frame document. */
    public static final String FRAME_NAME="dino.system.bcm.frameset.0";

/** Name of the property for setting the helper frame document. */
    public static final String HELPER_NAME="dino.system.bcm.frameset.1";

/** Name of the property for setting a show timeout. */
    public static final String TIMEOUT_NAME="dino.system.bcm.showtimeout";

/** Name of the property for always creating a new window. */
    public static final String OPENWINDOW_NAME="dino.system.bcm.openwindow";

/** Name of the property for forcing plain show in the actual window. */
    public static final String NO_FRAMES="dino.system.bcm.no_frames";

/**
 * If set to true, a starting standard applet does not report its
 * document base as the new browser location once a location is
 * already known.
 */
    public static final String NO_LOCATION_FEEDBACK="dino.system.bcm.no_location_feedback";

/** Default value for document shown inside top frame. */
    public static final String DEFAULT_FRAME_VALUE="app_frame.html";

/** Default value for document shown inside helper frame. */
    public static final String DEFAULT_HELPER_VALUE="app_helper_frame.html";

/** Name of property that specifies the type of an applet. */
    public static final String APPLET_TYPE="dino.system.bcm.applet_type";

/** Constant for the type of a standard applet (flag). */
    static final int STANDARD_APPLET=1;

/** Constant for the type of a helper applet (flag). */
    static final int HELPER_APPLET  =2;

/** Constant for the type of a display applet (flag). */
    static final int DISPLAY_APPLET =4;

/** Constant for the type of a context applet (flag). */
    static final int CONTEXT_APPLET =8;

/** Properties. */
    private static DProperties properties_=new DProperties();

/** Default timeout for responding a show message by the applet. */
    private static int show_timeout=30000;

/** URL of the document containing the top frame set. */
    private static URL frameURL_;

/** URL of the document containing the helper frame set. */
    private static URL helperURL_;

/** Open window or use frames? */
    private static boolean openWindow_;

/** Use frames or not. */
    private static boolean noFrames_;

/** The last document. Points to the last document loaded into one
 *  of the applets that was shown by this class.
 */
    private static URL lastDocument_;

/** The last document. Points to the last document shown by this class. */
    private static URL lastShownDocument_;

/** Flag indicating, that we are running on a Microsoft VM. */
    private static boolean isMicroSchrott_;

/**
 * There can be only one BCM.
 */
    private static DBcm bcm_;

    private DSpom spom_;         // one Spom is always running

/**
 * Bcm is connected with the spom by this id. If the spom has been
 * killed, Bcm has to shutdown. 
 */
    private int spomId_;             

/** All display applets (document shown by them should NOT get a frame around.) */
    private static DObjectBuffer displayApplet_=new DObjectBuffer();

/** All helper applets (document shown by them gets a small frame around them.) */
    private static DObjectBuffer helperApplet_=new DObjectBuffer();

    private static DObjectBuffer standardApplet_=new DObjectBuffer();

// application that are created using dinosaur
    private static Hashtable applicationsUnderCreation_ = new Hashtable();

    private DObjectBuffer showMessages_;

    private DThread showThread_;

    private int flagsAsTheyShouldBe_;

    private DBcm()
    {
    }

/** Creates the single BCM; returns null if there already is one. */
    public static synchronized DBcm newBcm(DSpom spom)
    {
        if (DDebug.DEBUG_ON) DDebug.msg("calling of newInstance in DBcm with spom"+spom,131072L, 1099511627776L);
        
        // Only one BCM may exist. A second call returns null rather than the existing instance, so
        // callers must handle null.
        if (bcm_!=null) return null;

        // The constructor already starts the show thread, so run() can execute before init()
        // finishes.
        bcm_=new DBcm(spom);
        // Display applets that started before any BCM existed were added without a
        // DMsgDisplayChanged being sent, because bcm_ was null then. init sends that message for
        // each of them now.
        bcm_.init();
        return bcm_;
    }

    private void init()
    {
// send EventMsgs for display applets
        synchronized (displayApplet_)
        {
            DApplet applet;
            applet=(DApplet) displayApplet_.first();
            while (applet!=null)
            {
                spom_.send(new DMsgDisplayChanged(applet,2),0,0,null);
                applet=(DApplet) displayApplet_.next();
            }
        }
    }

    private DBcm(DSpom spom)
    {
        spom_=spom;
        spomId_=spom.getId();
        
        showMessages_=new DObjectBuffer();

        if (DDebug.DEBUG_ON) DDebug.msg("Creating Thread in DBcm is: "+Thread.currentThread(),131072L, 1099511627776L);
        showThread_=new DThread(this,"BCM show Thread Nr.: "+threadNr_++);
        showThread_.start();
        
    }
    
    private static int threadNr_=1;


// read the here specified properties
    static
    {
        properties_.setProperty(FRAME_NAME,DEFAULT_FRAME_VALUE);
        properties_.setProperty(HELPER_NAME,DEFAULT_HELPER_VALUE);
        properties_.setGlobalAll();
        noFrames_=false;
        
// setting up micro_schrott
        try
        {
            String vendor;
            vendor=properties_.getProperty("java.vendor").toUpperCase();
            if (vendor.indexOf("MICRO")>=0)
                isMicroSchrott_=true;
            else
                isMicroSchrott_=false;                
        }
        catch (Exception e)
        {
            // If the vendor property is missing or cannot be read, isMicroSchrott_ is set to true.
            isMicroSchrott_=true;
        }
        
    }

    private static synchronized void disposeBcm()
    {
        // will be called when spom gets a shutdown message

        if (bcm_==null) return;

        // Thread.stop ends the show thread wherever it is, including inside a wait. Queued show
        // messages are left unprocessed.
        bcm_.showThread_.stop();
        bcm_.showThread_=null;
        bcm_.spom_=null;
        bcm_=null;
    }

    /**
     * Shows a status message in the context applet. <br>
     * @param status The status to show.
     */
    public static void showStatus(String status)
    {
        try
        {
            String showStatus;
            
            showStatus=status;
            // A missing context causes a NullPointerException, which is caught, so the status is
            // silently dropped.
            getAnyAppletContext().showStatus(showStatus);
        }
        catch (NullPointerException e)
        {
        }
    }

    static void dinosaur(DLauncherThread sender,DRegisterMessage registerMsg)
    {
        // start the launching of the application
        if (bcm_==null)
        {
            // the spom which is very basic to run the application
            // is not yet opened --> we register for a spom
            DSpom.register(new DMsgRegisterBcm());
        }

        // we need to register this here since we get newApp msg quite 
        // soon after the DSpom.register return --> if we do this after
        // registering we don't get the newApp 
        
        // we want to wait for confirmation that the
        // application has been loaded
        try
        {
            // The entry must exist before the application is registered, since DMsgAppRegistered
            // can arrive during DSpom.register. Hashtable rejects a null key or value with a
            // NullPointerException. With the one-argument dinosaur the sender is null, so nothing
            // is stored and no callback happens.
            applicationsUnderCreation_.put(registerMsg,sender);
            if (DDebug.DEBUG_ON) DDebug.msg("in dinosaur --> put",131072L, 137438953472L);
        }
        catch (NullPointerException e)
        {
        }
        catch (ClassCastException e)
        {
        }

        if (DDebug.DEBUG_ON) DDebug.msg("in dinosaur --> after registering the DBcm",131072L, 137438953472L);
            
        try
        {
            // now the spom is ready so we can register the 
            // application to the server
            DSpom.register(registerMsg);
        }
        catch (NullPointerException e)
        {
            System.out.println("NullPointerException in DBcm.dinosaur");
        }
   
        if (DDebug.DEBUG_ON) DDebug.msg("in dinosaur --> after registering the application",131072L, 137438953472L);
    }
       
    /**
     *  Launches an application.
     * @param registerMsg The application to launch.
     */
    public static void dinosaur(DRegisterMessage registerMsg)
    {
        dinosaur(null,registerMsg);
    }

    private void newApp(DMsgAppRegistered msg,DMessageInfo minfo)
    {
        if (DDebug.DEBUG_ON) DDebug.msg("DBcm got newApp Msg",131072L, 1099511627776L);
        
        DRegisterMessage rmsg = msg.registerMsg();
        DLauncherThread thread;
        
        // remove, not get, so each launcher thread is called back at most once, and an unanswered
        // registration never stays in the table.
        thread=(DLauncherThread) applicationsUnderCreation_.remove(rmsg);
        if (thread!=null)
            thread.applicationLoaded(rmsg);
        else
        {
            // application has been started without calling dinosaur
            // or thread calling dinosaur is not waiting for the callback
            if (DDebug.DEBUG_ON) DDebug.msg("DBcm got newApp Msg, but no thread was found",131072L, 1099511627776L);
        }
        
    } 

    public void run()
    {
        DMsgShowDocument showMsg;
        while (true)
        {
            synchronized (showMessages_)
            {
                // The loop re-checks the count after each wakeup, so a spurious or interrupted
                // wakeup never removes from an empty buffer.
                while (showMessages_.count()==0)
                {
                    try
                    {
                        showMessages_.wait();
                    }
                    catch ( InterruptedException e )
                    {
                    }
                }
            
                // Messages are taken from the front, so documents are shown in arrival order.
                showMsg=(DMsgShowDocument)showMessages_.remove(0);
            }
            // This runs outside the lock, so gotObject can keep queueing while a show blocks in
            // one of the waits.
            showDocument(showMsg);
        }
    }    
    
// perform one ShowDocument message
// uses variables:
//     frameURL_ the URL used in the first display frame (NULL if unknown)
//     helperURL_  the URL used in the helper frame (NULL if unknown)

    private void showDocument(DMsgShowDocument msg)
    {
        URL newDocument;
        int flags;
    
        if (DDebug.DEBUG_ON) DDebug.msg("BCM received ShowDocument",131072L, 1099511627776L);
        if (DDebug.DEBUG_ON) DDebug.msg("BCM received ShowDocument, flags are "+msg.flags(),131072L, 1099511627776L);
        
        int currentFlags;
        currentFlags=0;
        
        flags=msg.flags();

        // A present display applet is recorded under the CONTEXT bit, not DISPLAY, so that it can
        // be compared directly with flagsAsTheyShouldBe_.
        if (isDisplay())
            currentFlags=currentFlags|DBcm.CONTEXT_APPLET;
        
        if (isHelper())
            currentFlags=currentFlags|DBcm.HELPER_APPLET;
        
        // flag 0x10: the flags are unknown
        if ((flags&0x10)==0)
        {
            // may be we did not know the flags before
            // may be the flags have changed, so add them
            flagsAsTheyShouldBe_=flagsAsTheyShouldBe_|(flags&DBcm.CONTEXT_APPLET);
            flagsAsTheyShouldBe_=flagsAsTheyShouldBe_|(flags&DBcm.HELPER_APPLET);

            // if we are in context applet mode, we make the helper as well
            
            if ((flagsAsTheyShouldBe_&DBcm.CONTEXT_APPLET)!=0)
                flagsAsTheyShouldBe_=flagsAsTheyShouldBe_|DBcm.HELPER_APPLET;
        }
        else
        {
            // we just know that flags has changed
            flagsAsTheyShouldBe_=0;                     // none
            flagsAsTheyShouldBe_=flagsAsTheyShouldBe_|(flags&DBcm.CONTEXT_APPLET);
            flagsAsTheyShouldBe_=flagsAsTheyShouldBe_|(flags&DBcm.HELPER_APPLET);    

            // if we are in context applet mode, we make the helper as well
            if ((flagsAsTheyShouldBe_&DBcm.CONTEXT_APPLET)!=0)
                flagsAsTheyShouldBe_=flagsAsTheyShouldBe_|DBcm.HELPER_APPLET;
            
        }

        if (DDebug.DEBUG_ON) DDebug.msg("BCM received ShowDocument, flags are "+flags,131072L, 1099511627776L);
    
        
        try
        {
            // try to get the url of the document
            newDocument=msg.dUrl().url();
        
            // if it is an empty document, just take the last one
            if (newDocument==null) newDocument=lastDocument_;
        }
        catch (MalformedURLException e)
        {
            // just take the last document
            newDocument=lastDocument_;
        }
        catch (NullPointerException e)
        {
            newDocument=lastDocument_;
        }
    
        if (DDebug.DEBUG_ON) DDebug.msg("BCM in show Document: "+newDocument,131072L, 1099511627776L);
    
        if (newDocument==null) return;      // nothing to do at all
    
        if (DDebug.DEBUG_ON) DDebug.msg("BCM: flagsAsTheyShouldBe are: "+flagsAsTheyShouldBe_+" current flags are: "+currentFlags,
          131072L, 1099511627776L);;

        boolean equal;        
        equal=false;
        if (DDebug.DEBUG_ON) DDebug.msg("In Bcm: "+newDocument+" && "+lastDocument_,131072L, 1099511627776L);

// only the file parts of the documents are compared
        {
            String ds;
            String ls;
            ds=newDocument.getFile();
            if (DDebug.DEBUG_ON) DDebug.msg("In Bcm: string documentToShow "+ds,131072L, 1099511627776L);;

            ls=(lastDocument_!=null) ? lastDocument_.getFile() : null;
            if (DDebug.DEBUG_ON) DDebug.msg("In Bcm: string lastDocument_ "+ls,131072L, 1099511627776L);;
            
            // String.equals returns false for a null argument, so the very first document is
            // always shown. Only the file part, including any query, is compared, so the same path
            // on another host or protocol counts as equal.
            equal=ds.equals(ls);
        }
        // The request is skipped only when both the document and the applet layout match. A known
        // document that needs a different frame setup is shown again.
        if (equal && (flagsAsTheyShouldBe_==currentFlags))
        {
            // lucky: we did not have to do anything
            if (DDebug.DEBUG_ON) DDebug.msg("BCM in show Document: Same Document and same flags -----> nothing to do",131072L, 1099511627776L);;
            return;
        }
    
        // This is updated before the show is attempted, so a later request for the same document
        // is skipped even if this show failed or found no context.
        lastDocument_=newDocument;

        // flag 1: suppress all frames
        if ((noFrames_) || ((flags&1)!=0))
        {
            // we don't want to see any frames --> plain windows 
            showDocumentPlain(newDocument);
        }
        else
        {
            
            if ((flagsAsTheyShouldBe_ & DBcm.CONTEXT_APPLET)!=0)
            {
                showDocumentWithDisplayApplet(newDocument);
            }
            else
            {
                
                if ((flagsAsTheyShouldBe_ & DBcm.HELPER_APPLET)!=0)
                {
                    showDocumentInHelperFrame(newDocument);
                }
                else
                {
                    showDocumentPlain(newDocument);
                }
            }
        }
    }

// show the document with a normal applet
// assume:  flagsAsTheyShouldBe_ & CONTEXT_APPLET!=0:
// uses variables:
//     frameURL_ the URL used in the first display frame (NULL if unknown)
//     helperURL_  the URL used in the helper frame (NULL if unknown)

    private void showDocumentWithDisplayApplet(URL document)
    {
        if (DDebug.DEBUG_ON) DDebug.msg("DBcm in showDocumentWithDisplayApplet",131072L, 137438953472L);;

    
        AppletContext displayContext;
        AppletContext helperContext;
     
        // Without a known frame set URL nothing is shown, and the method returns before the
        // display and helper waits.
        if (frameURL_==null)
        {
            // we have the problem, that at least there is no
            // frames at the moment --> we don't know the frame URL
            // but we are displayed with a display URL
            // so let us just ignore this request since we
            // know that we somehow are located not that bad, but at
            // least our applet gets displayed
            return;
        }

        // fetch the applet of the first frame
        // if there is one: show in that frame
            
        displayContext=getLastDisplayAppletContext();
        helperContext=getLastHelperAppletContext();
        if (displayContext!=null)
        {
            if (helperContext!=null)
            {
                AppletContext standardContext;
                
                standardContext=getLastStandardAppletContext();
                // The document goes straight into the last standard applet's own frame only when
                // that applet exists, the isMicroSchrott_ flag is off, and no new window is
                // wanted. In every other case the frame sets are reloaded.
                if ((standardContext!=null) && (!isMicroSchrott_) && (!openWindow_))
                {
                    // get the last open standard applet, and show it right here
                    
                    showDocument(document,standardContext,"_self");
                    if (DDebug.DEBUG_ON) DDebug.msg("DBcm shows Doc in showDocumentWithDisplayApplet "+document,131072L, 1099511627776L);;
                    return;
                }
                else
                {
                    // document to be shown in the second frame

                    if (openWindow_)
                    {
                        AppletContext soloHelper;
                        
                        soloHelper=getLastSoloHelperAppletContext();
                        if (soloHelper!=null)
                        {
                            // we have a seperate window exclusiv for this document
                            // so first we have to create this window with the helper frame
                        
                            showFrameDocument(helperURL_,soloHelper,"_top");
                        }
                        else
                        {
                            // we have to create a new window to display
                            // the new helper frame 
                        
                            showFrameDocument(helperURL_,helperContext,"_blank");
                        }
                    }
                    
                    // With isMicroSchrott_ set, the whole top frame set is reloaded instead of
                    // only the helper frame set in the parent.
                    if (isMicroSchrott_)
                    {
                        // we show the document in top, since 
                        // the browser could have missed to break
                        // the references to each frame that should
                        // be substituted
                        
                        showFrameDocument(frameURL_,helperContext,"_top");
                    }
                    else
                    {
                        // HTML compliant way

                        showFrameDocument(helperURL_,helperContext,"_parent");
                    }
                }
            }
            else
            {
                // if there is only the display applet 
                                
                showFrameDocument(frameURL_,getAnyAppletContext(),"_top");
            }
        }
        else
        {
            AppletContext anyContext;

            if (DDebug.DEBUG_ON) DDebug.msg("DBcm in showDocumentWithDisplayApplet before show frame "+frameURL_,131072L, 137438953472L);;

            
            anyContext=getAnyAppletContext();
            if (anyContext==null) return; // something not ok with the runtime system
            
            showFrameDocument(frameURL_,anyContext,"_top");
            
            if (DDebug.DEBUG_ON) DDebug.msg("DBcm in showDocumentWithDisplayApplet after show frame",131072L, 137438953472L);;

        }
        
        // we have to wait only a short while,
        // since the applet is persistent

        waitForDisplay(3000);
        waitForHelper(0);
    }
    
    
// show the helper
// assume:   flagsAsTheyShouldBe_ & CONTEXT_APPLET ==0 
            
// uses variables:
//     helperURL_  the URL used in the helper frame (NULL if unknown)
    private void showDocumentInHelperFrame(URL document)
    {
        AppletContext displayContext;
        
        // With no helper frame URL nothing is shown and no wait happens.
        if (helperURL_==null) return;   // no way too show well
        
        displayContext=getLastDisplayAppletContext();
        if (displayContext!=null)
        {
            // there is a display applet: show the helper URL in it

            showFrameDocument(helperURL_,displayContext,"_top");
        }
        else
        {
            AppletContext helperContext;
            helperContext=getLastHelperAppletContext();
            if (helperContext!=null)
            {
                AppletContext standardContext;
                
                standardContext=getLastStandardAppletContext();
                if (standardContext!=null)
                {
                    // get the last open standard applet, and show it right here
                    
                    showDocument(document,standardContext,"_self");
                    if (DDebug.DEBUG_ON) DDebug.msg("DBcm shows Doc in showDocumentInHelperFrame "+document,131072L, 1099511627776L);;
                }
                else
                {
                    // there is a helper applet running, but no standard
                    // applet: show the helper URL at the same location
                    
                    showFrameDocument(helperURL_,helperContext,"_top");
                }

            }
            else
            {
                // no display or helper applet: show the helper URL
                // in any context

                // (If it happens to be a standard applet
                // just let the load go on, since it might take some time 
                // and we then hang while waiting for the helper which never
                // will come, but does not hurt)
            
                showFrameDocument(helperURL_,getAnyAppletContext(),"_top");
            }
        }

        // The helper wait runs on every path that shows something, including the case where a
        // standard applet showed the document directly.
        waitForHelper(3000);
    }       

// just show the document
    private void showDocumentPlain(URL document)
    {
        
        try
        {
            if (isDisplay()) 
            {
                // getLastDisplayAppletContext may return null. showDocument then does nothing and
                // sends no location message.
                showDocument(document,getLastDisplayAppletContext(),"_top");
                if (DDebug.DEBUG_ON) DDebug.msg("DBcm shows Doc in showDocumentPlain "+document,131072L, 1099511627776L);;

            }
            else
            {
                if (isHelper()) 
                {
                    showDocument(document,getLastHelperAppletContext(),"_top");
                    if (DDebug.DEBUG_ON) DDebug.msg("DBcm shows Doc in showDocumentPlain "+document,131072L, 1099511627776L);;

                }
                else
                {
                    showDocument(document,getAnyAppletContext(),"_top");
                    if (DDebug.DEBUG_ON) DDebug.msg("DBcm shows Doc in showDocumentPlain "+document,131072L, 1099511627776L);;

                }
            }
        }
        catch (Exception e)
        {
        }
    }

    private void showDocument(URL new_document,AppletContext appletContext,String target)
    {
    // show a document in an applet context (and notify DMsgBrowserLocation)

        if (appletContext!=null)
        {
            try
            {
                appletContext.showDocument(new_document,target);
                
                lastShownDocument_=new_document;
                if (DDebug.DEBUG_ON) DDebug.msg("DBcm: lastShownDocument_ set to: "+lastShownDocument_,131072L, 1099511627776L);

                // A browser location message is sent only after the context's showDocument
                // returned without an exception. A DUrl that cannot be built skips the message,
                // but lastShownDocument_ has already been updated.
                spom_.send(new DMsgBrowserLocation(new DUrl(new_document)),-2,0,null);
            }
            catch (MalformedURLException e)
            {
            }
            catch (NullPointerException e)
            {
            }
        }
    }

    private void showFrameDocument(URL new_document_,AppletContext appletContext,String target)
    {
    // show the document in an applet context
    // for http a random suffix is appended to the file

        if (appletContext!=null)
        {
            URL new_document;
            
            new_document=new_document_;
            try
            {
                if (new_document.getProtocol().equals("http"))
                { 
                    int rr;
                    String qs;
                    
                    // For http only, a number from 0 to 9999 is appended to the file, so
                    // "/x/app_frame.html" becomes for example "/x/app_frame.html;4711". This makes
                    // the frame set URL differ on each show. If building the URL throws, the
                    // unchanged URL is shown.
                    rr=(int) (Math.random()*10000);
                    qs=";"+rr;
                    // The new spec is resolved against the old URL; because it starts with the
                    // file path, host and protocol are kept.
                    new_document=new URL(new_document,new_document.getFile()+qs);
                }
            }
            catch (Exception e)
            {
            }
            // Unlike showDocument, this neither records lastShownDocument_ nor sends a location
            // message.
            appletContext.showDocument(new_document,target);
        }
    }
    

    private void waitForHelper(int wait)
    {
        synchronized (helperApplet_)
        {
            try
            {
                // The wait>0 guard matters: Object.wait(0) would block until notified, with no
                // timeout. waitForHelper(0) therefore skips the fixed pause and goes straight to
                // the conditional wait.
                if (wait>0) helperApplet_.wait(wait);
                // If no helper applet has registered yet, the wait lasts up to show_timeout.
                // helperAppletStart's notify ends it early. If the helper never starts, the show
                // thread stalls for the full timeout.
                if (!isHelper()) helperApplet_.wait(show_timeout);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    private void waitForDisplay(int wait)
    {
// this wait is always done after calling showDocument methods
// in order to make sure that the document is really shown
     
        synchronized (displayApplet_)
        {
            try
            {            
                if (wait>0) displayApplet_.wait(wait);
                // Same pattern as waitForHelper. displayAppletStart's notify wakes this wait, so
                // the next queued show is not handled until a display applet exists or the timeout
                // passes.
                if (!isDisplay()) displayApplet_.wait(show_timeout);
            }
            catch (InterruptedException e)
            {
            }
        }
    }
    
    public void gotObject(DMessage msg,DMessageInfo info)
    {   
        if (DDebug.DEBUG_ON) DDebug.msg("!!!!!!!!!!!!!!!!!!!  DBcm got Object !!!!!!!!!!!!!!!!!!! ",131072L, 1099511627776L);
                
        if (msg instanceof DMsgAppRegistered)
        {
            if (DDebug.DEBUG_ON) DDebug.msg("DBcm got Object -- DMsgAppRegistered "+msg,131072L, 1099511627776L);
            
            DMsgAppRegistered msg1;
            msg1=(DMsgAppRegistered) msg;
            newApp(msg1,info);
            return;
        }
        
        if (msg instanceof DMsgShowDocument)
        {
            if (DDebug.DEBUG_ON) DDebug.msg("DBcm got Object -- show Document",131072L, 1099511627776L);
            
            DMsgShowDocument showMsg;
            showMsg=(DMsgShowDocument) msg;
            if (DDebug.DEBUG_ON) DDebug.msg("DBCM show Msg flags are: "+showMsg.flags(),131072L, 1099511627776L);
            
            synchronized (showMessages_)
            {
                showMessages_.append(showMsg);
                showMessages_.notify();
            }
            
            if (DDebug.DEBUG_ON) DDebug.msg("DBcm got Object -- show Document after",131072L, 1099511627776L);

            
            return;
        }

        if (msg instanceof DMsgShowStatus)
        {
            DMsgShowStatus msg1;
            msg1=(DMsgShowStatus) msg;

            showStatus(msg1);
            return;
        }


        if (msg instanceof DMsgGetBrowserLocation)
        {
            DMsgGetBrowserLocation msg1;
            msg1=(DMsgGetBrowserLocation) msg;

            getBrowserLocation(msg1,info);
        }
        else if (msg instanceof DMsgShutdown)
        {            
            // After disposal bcm_ is null, so newBcm can create a new instance, and dinosaur
            // registers a new DMsgRegisterBcm.
            disposeBcm();
        }
        else if (msg instanceof DMsgKilled)
        {
            DMsgKilled msg1;
            msg1=(DMsgKilled) msg;
            
            // Shutdown happens only when the killed component is the spom this BCM was created
            // with. Other kills are ignored.
            if (msg1.getKillId()==spomId_)    // we want only to shutdown
                disposeBcm();            // if the Spom we belong to 
                                         // ended
        }

        else if (msg instanceof DMsgQuit)
        {
            // gracefully close the application
            spom_.send(new DMsgKill(),0,0,null);
        }
    }

    private void showStatus(DMsgShowStatus msg)
    {
        try
        {
            getAnyAppletContext().showStatus(msg.status().toString());
        }
        catch (Exception e)
        {
        }
    }
    
    private void getBrowserLocation(DMsgGetBrowserLocation msg,DMessageInfo info)
    {
        // The caller's message is filled in directly. A location message is also sent to the
        // requester, but only when a location is known and a DUrl can be built from it.
        if (lastDocument_==null)
            msg.setLocation(null);
        else
        {
            try
            {
                DUrl du;
                
                du=new DUrl(lastDocument_);
                msg.setLocation(du);
                spom_.send(new DMsgBrowserLocation(du),info.senderId(),0,null);
            }
            catch (MalformedURLException e)
            {
                msg.setLocation(null);
            }
        }
    }

// assume: buffer must not be empty
    private static DApplet getLastApplet(DObjectBuffer buffer)
    {     
        // The buffer must not be empty.
        return (DApplet) buffer.last();
    }

    
    private boolean isDisplay()
    {
        if (displayApplet_.count()>0)
            return true;
        else
            return false;
    }
    
    private static AppletContext getLastDisplayAppletContext()
    {
// may be there is not last
// or may be is before init or after destruction
        try
        {
            // last() on an empty buffer yields null here, and the resulting NullPointerException
            // becomes a null return.
            return ((DApplet) displayApplet_.last()).getAppletContext();
        }
        catch (NullPointerException e)
        {
            return null;
        }
        
    }

    private boolean isHelper()
    {
        if (helperApplet_.count()>0)
            return true;
        else
            return false;
    }

    private static AppletContext getLastHelperAppletContext()
    {
// may be there is not last
// or may be is before init or after destruction
        try
        {
            return ((DApplet) helperApplet_.last()).getAppletContext();
        }
        catch (NullPointerException e)
        {
            return null;
        }
    }
    
    private static AppletContext getLastSoloHelperAppletContext()
    {
        synchronized (helperApplet_)
        {
            DApplet applet;
            applet=(DApplet) helperApplet_.first();
            while (applet!=null)
            {
                try
                {
                    String solo;
                    
                    // A helper without a SOLO parameter causes a NullPointerException that is
                    // caught, and the applet is skipped. The match ignores case. The first
                    // matching helper in buffer order is returned, not the last.
                    solo=applet.getParameter("SOLO").toUpperCase();
                    if (solo.equals("TRUE"))
                        return applet.getAppletContext();
                }
                catch (Exception e)
                {
                }
                applet=(DApplet) helperApplet_.next();
            }
            return null;
        }
    }

    private static AppletContext getLastStandardAppletContext()
    {
// may be there is not last
// or may be is before init or after destruction
        try
        {
            return ((DApplet) standardApplet_.last()).getAppletContext();
        }
        catch (NullPointerException e)
        {
            return null;
        }
    }
    
    private static AppletContext getAnyAppletContext()
    {
        AppletContext context;
        //  if none of the special applets are running --> just take anyone
        context=getLastStandardAppletContext();
        // The preference order is the last standard applet, then the last display applet, then the
        // last helper. Null means no applet is registered, or the chosen one has no context.
        if (context!=null) return context;

        context=getLastDisplayAppletContext();
        if (context!=null) return context;

        return  getLastHelperAppletContext();
    }
    
    private static void appletStartSettings(DApplet applet,DProperties properties)
    {
        // Applets without properties change no settings. standardAppletStart then treats
        // location feedback as not suppressed.
        if (properties==null) return;

        DUrl furl;        
        furl=properties.getDUrl(FRAME_NAME);
        
        try
        {
            // An explicit property replaces frameURL_ on every applet start. The code-base default
            // is set only once, from the first applet that starts without the property.
            if (furl==null)
            {
                if (frameURL_==null)
                    frameURL_=new URL(applet.getCodeBase(),DEFAULT_FRAME_VALUE);
            }
            else
                frameURL_=furl.url();
            
        }
        catch (MalformedURLException e)
        {
        }

        DUrl hurl;
        hurl=properties.getDUrl(HELPER_NAME);
        
        try
        {
            if (hurl==null)
            {
                if (helperURL_==null)
                    helperURL_=new URL(applet.getCodeBase(),DEFAULT_HELPER_VALUE);
            }
            else
                helperURL_=hurl.url();

        }
        catch (MalformedURLException e)
        {
        }
        
        
        try
        {
            int show;
            show=properties.getInt(TIMEOUT_NAME);
            
            // A timeout is accepted only when it lies strictly between 1000 and 250000 ms. Other
            // values, or a missing or unparsable property, leave the previous value, which starts
            // at 30000.
            if ((show>1000) && (show<250000))
                show_timeout=show;
        }
        catch (Exception e)
        {
        }
        
        // Both flags are overwritten on each applet start, so the most recently started applet's
        // properties decide.
        openWindow_=properties.getBoolean(OPENWINDOW_NAME);
        noFrames_=properties.getBoolean(NO_FRAMES);
    }
    
    
    /**
     * This makes the global BCM aware of a new applet through start().
     * <br>
     * Note, that only one Applet with appletType==CONTEXT_APPLET is
     * allowed per applet context.
     * @param applet The applet that has started.
     * @param appletType The type the applet. Possible values are:
     * <ul>
     * <li>STANDARD_APPLET</li>
     * <li>HELPER_APPLET</li>
     * <li>DISPLAY_APPLET</li>
     * <li>CONTEXT_APPLET</li>
     * </ul>
     */
    public static void appletStart(DApplet applet,
                                   int      appletType)
    {    
        DProperties properties;
        
        properties=applet.getProperties();
        appletStartSettings(applet,properties);
        
        // The type bits are independent, so one applet can register under several roles.
        if ((appletType&DBcm.HELPER_APPLET)!=0)
            helperAppletStart(applet);

        if ((appletType&DBcm.DISPLAY_APPLET)!=0)
            displayAppletStart(applet);

        if ((appletType&DBcm.CONTEXT_APPLET)!=0)
            contextAppletStart(applet);

// if static applet has been startet or nothing has been specified
// this is the fall back

        if ((appletType&DBcm.STANDARD_APPLET)!=0 || appletType==0)
            standardAppletStart(applet,properties);
    }
    

    /** Makes BCM aware of applet being stopped.
     * @see #appletStart
     */
    public static void appletStop(DApplet applet,
                                  int      appletType)
    {    
        if ((appletType&DBcm.HELPER_APPLET)!=0)
            helperAppletStop(applet);

        if ((appletType&DBcm.DISPLAY_APPLET)!=0)
            displayAppletStop(applet);

        if ((appletType&DBcm.CONTEXT_APPLET)!=0)
            contextAppletStop(applet);
// if static applet has been stopped or nothing has been specified
// this is the fall back

        if ((appletType&DBcm.STANDARD_APPLET)!=0 || appletType==0)
            standardAppletStop(applet);
    }

    private static void displayAppletStart(DApplet applet)
    {
        if (DDebug.DEBUG_ON) DDebug.msg("in displayAppletStart",131072L, 1099511627776L);

        synchronized (displayApplet_)
        {
            DBcm bcm;
            bcm=bcm_;
            
            // Appending and notifying under the same lock that waitForDisplay holds wakes a
            // waiting show thread.
            displayApplet_.append(applet);
            displayApplet_.notify();

            if (bcm!=null)
                bcm.spom_.send(new DMsgDisplayChanged(applet,2),0,0,null);
        }
        if (DDebug.DEBUG_ON) DDebug.msg("display applet added, now: "+displayApplet_.count(),131072L, 1099511627776L);

    }

    private static void displayAppletStop(DApplet applet)
    {
        if (DDebug.DEBUG_ON) DDebug.msg("in displayAppletStop",131072L, 1099511627776L);

        synchronized (displayApplet_)
        {
            DBcm bcm;
            
            displayApplet_.remove(applet);

            bcm=bcm_;
            
            if (bcm!=null)
                bcm.spom_.send(new DMsgDisplayChanged(applet,1),0,0,null);
        }
        if (DDebug.DEBUG_ON) DDebug.msg("display applet removed, now: "+displayApplet_.count(),131072L, 1099511627776L);

    }
    
    private static void contextAppletStart(DApplet applet)
    {
        if (DDebug.DEBUG_ON) DDebug.msg("in contextAppletStart",131072L, 1099511627776L);

        URL m1;
        m1=lastDocument_;
        if (m1!=null)
        {
            boolean equal;
            equal=false;
            try
            {
                // If lastShownDocument_ is null, equals throws, the exception is caught, and equal
                // stays false, so the document is shown immediately.
                equal=lastShownDocument_.equals(m1);
            }
            catch (Exception e)
            {
            }
            
            if (DDebug.DEBUG_ON) DDebug.msg("in contextAppletStart is equal = "+equal,131072L, 1099511627776L);;
            
            if (equal)
            {
// we have to make a save delayed attempt
// since there might be an abrupt show in progress because the applets 
// has been thrown out it didn't show in time anyway
                
                new DBcmContextAlarm(applet);
                if (DDebug.DEBUG_ON) DDebug.msg("in contextAppletStart after creating Alarm",131072L, 1099511627776L);;

            }
            else
            {
                if (applet.isValid())
                {
                    if (DDebug.DEBUG_ON) DDebug.msg("in contextAppletStart show Document "+m1,131072L, 1099511627776L);;

                    // This is the immediate path. Here the location message needs a live BCM, but
                    // the show itself does not.
                    applet.getAppletContext().showDocument(m1,"_self");
                    lastShownDocument_=m1;

                    try
                    {
                        DUrl du;
                        
                        du=new DUrl(m1);
                        DBcm bcm;
                        bcm=bcm_;
                        if (bcm!=null)
                            bcm.spom_.send(new DMsgBrowserLocation(du),-2,0,null);
                    }
                    catch (Exception e)
                    {
                    }
                    
                    if (DDebug.DEBUG_ON) DDebug.msg("DBcm: lastShownDocument_ set to: "+lastShownDocument_,131072L, 1099511627776L);

                }
            }
        }
    }
    
    private static void contextAppletStop(DApplet applet)
    {
        if (DDebug.DEBUG_ON) DDebug.msg("in contextAppletStop",131072L, 1099511627776L);
    }
        
    private static void standardAppletStart(DApplet applet,DProperties properties)
    {
        URL  db;
        
        db=applet.getDocumentBase();
        // The applet is appended outside the lock used below, and it is appended even when the
        // location is left alone.
        standardApplet_.append(applet);

        if (DDebug.DEBUG_ON) DDebug.msg("in standardAppletStart",131072L, 1099511627776L);
        
        boolean suppressLocationFeedback;
        
        suppressLocationFeedback=(properties!=null) && properties.getBoolean(NO_LOCATION_FEEDBACK);
        
        synchronized (standardApplet_)
        {
            // The document base becomes the new location when none is known yet, or when feedback
            // is not suppressed and the base differs. A known location with suppression set is
            // never replaced.
            if ((lastDocument_==null) || (!suppressLocationFeedback && (!lastDocument_.equals(db))))
            {
// the document base of the applet becomes the new location
                lastDocument_=db;
                
                standardApplet_.notify();
                
            }
            else
            {
                // already done with that
                standardApplet_.notify();
                // Returning here means no browser location message is sent for an unchanged or
                // suppressed location.
                return;              
            }
        }
            

        try
        {
            DUrl du;
            
            du=new DUrl(db);
            DBcm bcm;
            bcm=bcm_;
            if (bcm!=null)
                bcm.spom_.send(new DMsgBrowserLocation(du),-2,0,null);
        }
        catch (Exception e)
        {
        }

    }

    private static void standardAppletStop(DApplet applet)
    {
        standardApplet_.remove(applet);
    }

    private static void helperAppletStart(DApplet applet)
    {
        synchronized (helperApplet_)
        {
            helperApplet_.append(applet);
            helperApplet_.notify();
        }
        if (DDebug.DEBUG_ON) DDebug.msg("helper applet added, now: "+helperApplet_.count(),131072L, 1099511627776L);
    }
    

    private static void helperAppletStop(DApplet applet)
    {
        synchronized (helperApplet_)
        {
            helperApplet_.remove(applet);
        }
        if (DDebug.DEBUG_ON) DDebug.msg("helper applet removed, now: "+helperApplet_.count(),131072L, 1099511627776L);
    }
    
    static void alarm(DApplet applet)
    {        
        URL m1;
        
        if (DDebug.DEBUG_ON) DDebug.msg("DBcmContextAlarm alarm entered",131072L, 1099511627776L);
        
        try
        {
            if (applet.isValid())
            {
                // lastDocument_ is read when the alarm fires, not when it was created, so any
                // newer location is shown. If it is null, the failure is caught and nothing is
                // recorded.
                m1=lastDocument_;
                if (DDebug.DEBUG_ON) DDebug.msg("DBcmContextAlarm alarm shows "+m1,131072L, 1099511627776L);
                
                applet.getAppletContext().showDocument(m1,"_self");
                lastShownDocument_=m1;
                
                if (DDebug.DEBUG_ON) DDebug.msg("DBcm: lastShownDocument_ set to: "+lastShownDocument_,131072L, 1099511627776L);
            }
        }
        catch (Exception e)
        {            
        }        
    }
}
