package dino.app.treeview.messages;

import dino.app.treeview.TreeView;
import dino.gui.DGuiFake;
import dino.net.DUrl;
import dino.system.messages.DMsgAddDisplay;
import dino.system.messages.DMsgShowDocument;
import dino.system.oma.DMessageReceiver;
import dino.system.oma.DRegisterMessage;
import dino.system.oma.DSpom;
import dino.util.DDebug;

import java.awt.Container;

/**
 * This is the message which is to be used at the
 * hosting VM to ask it to create a treeview SPOM object.
 *
 * @see dino.system.oma.DSpom
 */
public class Create extends DRegisterMessage
{
   /** we need this reference for the rest of the init()
   */
   private TreeView reference_;

   /** DUrl of the root collection
   */
   private DUrl root_collection_URL_;

   /** in which kind of window-frame shall the treeview be shown
   */
   private int layout_;

    /** this is used to send messages to the newly created spom
    */
    private DSpom     spom_;

   /** we need this message for talking with the DSystemVm and the
       DSystemManager
   */
   private DMsgAddDisplay displayMsg_;

    /** should the toplevel be shown after the treeview has been created?
	the relevant message will be set by the Methode getShowMsg in init()
	and send there
    */
    private DMsgShowDocument showMsg_;

    /** saves flags of the DMsgShowDocument, which comes after the DisplayMsg
     */
    private static int lastShowFlags_;

   // -----------------------------------------------------------------

   /** Creates the treeview for the given SPOM.
   */
   public DMessageReceiver action(DSpom spom)
   {   
      // Kept for init(), which sends through the same SPOM.
      this.spom_ = spom;

      if (DDebug.DEBUG_ON)
      	DDebug.msg("in action Create TV:", 
      		1152921504606846976L, 274877906944L);

    // a fresh new treeview please:
    reference_ = TreeView.newInstance(spom,getProperties());
    // With no treeview created, the start page is still shown, reusing the flags saved by the last
    // successful init().
    if (reference_ == null)
    {
      // ok, we have to do it ourselves:!
      showMsg_ = getShowMsg(null);
      if (showMsg_ != null)
      {
        showMsg_.setFlags(lastShowFlags_);
        try
        {
          spom_.send(showMsg_,0,0,null);
        }
        catch( Exception E )
        {}
      }
    }
    
    // A null result means no receiver; init() then must not be called, since it dereferences
    // reference_.
    return reference_;
   }
      
   // -----------------------------------------------------------------
   
   /** second stage of the creation
   */
   public void init()
   {
     // The treeview must be initialised before its display panel is wrapped and sent.
     reference_.init();
     displayMsg_ = getDisplayMsg(reference_.display_panel_);
     spom_.send(displayMsg_,0,0,null);

     // The show message goes after the display message so the document opens in a window that
     // already exists.
     showMsg_ = getShowMsg(displayMsg_);
     if (showMsg_ != null)
     {
       // save flags for later use
       lastShowFlags_ = showMsg_.flags();
       spom_.send(showMsg_,0,0,null);
     }       
   }

   /** builds the DMsgAddDisplay for adding the treeview to the groupleader
     */
   private DMsgAddDisplay getDisplayMsg( Container cont)
   {
     String layout;
     try
     {
       layout = getProperties().getProperty("layout");
     }
     catch(NullPointerException e)
     {
       layout = "WINDOW";
     }
     return new DMsgAddDisplay(new DGuiFake(cont,-1,null), layout, null);
   }

   /** builds the DMsgShowDocument for showing first document in treeview
     */ 
   private DMsgShowDocument getShowMsg(DMsgAddDisplay displayMsg)
   {
      try
      {
        DMsgShowDocument showMsg = new DMsgShowDocument(getProperties().getDUrl("startpage"));
	// When the display message targets destination 3, the start page is shown with flag 8.
	if ((displayMsg != null) && (displayMsg.getDestination() == 3))
	    showMsg.setFlags(8);

        return showMsg;
      }
      catch (Exception e)
      {
        // A missing or bad startpage property yields null, and no show message is sent.
        return null;
      } 
   }
} // end class Create
