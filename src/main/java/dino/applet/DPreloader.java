/*
 * Loads a fixed list of classes in a background thread and shows progress as a percentage label or
 * a bar, plus a status line. init reads display options through DProperties and builds one of four
 * layouts, depending on whether a button and a caption label are wanted. start launches loading
 * when autostart is set, and the optional button switches between startMasterThread and
 * stopMasterThread. run walks the list, calls Class.forName on each entry and updates the labels,
 * the bar and the static loadpercentage_. Because started_ and loadpercentage_ are static,
 * progress and the started flag are shared by every instance of this class in the same class
 * loader.
 */
package dino.applet;

import dino.lang.DThread;
import dino.util.DProperties;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;

/**
 * The applet is itself the Runnable given to the loading thread, so run works directly on this
 * instance's labels and bar.
 */
public class DPreloader extends Applet  implements Runnable {

    /**
     * Non-null only while a loading thread is active; run checks it before each class, so setting
     * it to null is what makes loading stop.
     */
    private DThread masterThread_;
    private Label text_;
    private Label text1_;
    private Button button_;
    /**
     * Always created and always updated by run, even when the layout shows text1_ instead.
     */
    private DPreloaderBar bar_;
    private DProperties properties_;
    private boolean autostart_;
    private Font font_;
    /**
     * Static: once any instance has launched a load, startMasterThread refuses to start another
     * until init or the Start button resets it to false.
     */
    private static boolean started_ = false;
    /**
     * Highest percentage reached so far, static, so a new instance's label and bar begin at the
     * progress an earlier instance left.
     */
    private static int loadpercentage_ = 0;
    /**
     * The button label doubles as state: handleEvent treats a STOP label as "loading is running".
     */
    private static final String START = "Start Loading";
    private static final String STOP = "Stop Loading";
    /**
     * Static counter that gives each loading thread a distinct name suffix.
     */
    private static int threadcount_ = 0;

    /**
     * Property keys read through DProperties in init and setMyFont.
     */
    public static final String FONT = "DINO.APPLET.PRELOADER:FONT";
    public static final String FONTSIZE = "DINO.APPLET.PRELOADER:FONTSIZE";
    public static final String FONTSTYLE = "DINO.APPLET.PRELOADER:FONTSTYLE";
    public static final String BG_COLOR = "DINO.APPLET.PRELOADER:BG_COLOR";
    public static final String AUTOSTART = "DINO.APPLET.PRELOADER:AUTOSTART";
    public static final String SHOWBUTTON = "DINO.APPLET.PRELOADER:SHOWBUTTON";
    public static final String BARCOLOR = "DINO.APPLET.PRELOADER:BARCOLOR";
    public static final String BAR = "DINO.APPLET.PRELOADER:BAR";
    public static final String LABEL = "DINO.APPLET.PRELOADER:LABEL";

    /**
     * Names relative to the "dino." package; run loads them in this order, and each entry is one
     * equal step of progress whether it loads or fails.
     */
    String[] classes = {
        "applet.DApplet",
        "gui.DEvtMappingButtonNeutralize",
        "event.DEvent",
        "gui.DEvtMappingButtonAction",
        "gui.DEvtMappingButtonOnHold",
        "gui.DButtonEventMapper",
        "event.DEventTargetInfo",
        "gui.DEvtMappingButtonPress",
        "gui.DEvtMappingButtonActivate",
        "awt.event.DEventMapSortable",
        "gui.DEventMapper",
        "event.DComponent",
        "gui.DEvtMappingDeclareNotHandled",
        "gui.DEventMapping",
        "awt.DFrame",
        "glyph.DGlyphContainerHandler",
        "awt.glyph.DGlyphZPosSortable",
        "glyph.DGlyphContainer",
        "glyph.DDragAndDropGlyph",
        "glyph.DGlyph",
        "awt.widgets.DExplanationWindow",
        "awt.widgets.DTextualButtonExplanation",
        "awt.widgets.DTextButtonRep",
        "awt.widgets.DTextButton",
        "awt.widgets.DImageButtonRep",
        "awt.widgets.DImageButton",
        "gui.DGuiButtonObject",
        "awt.DButtonRep",
        "awt.image.DImageObserver",
        "awt.image.DImageStriper",
        "awt.image.DGrayscaleImageFilter",
        "awt.image.DDitheredImageFilter",
        "gui.DGuiObject",
        "gui.firstgen.DGuiImageButton",
        "glyph.graphics.DGraphicsHelpers",
        "awt.DToolkit",
        "awt.DButton",
        "awt.DButtonExplanation",
        "gui.firstgen.DGuiImageButtonActiveFilter",
        "awt.DButtonEventArg",
        "awt.DCanvas",
        "gui.firstgen.DGuiTextButton",
        "gui.DGuiButton",
        "util.timer.DAlarm",
        "util.timer.DAlarmable",
        "datastruct.dict.DDictDuplicateKeyException",
        "util.dict.DDictEntry",
        "util.dict.DDictionary",
        "util.DDebug",
        "util.DIntSortable",
        "util.DSortable",
        "util.DProperties",
        "util.DStringSortable",
        "util.DFormatterResult",
        "util.misc.DLongSortable",
        "util.DHTMLStringConverter",
        "util.DFormatter",
        "util.DConstants",
        "util.DStatusObject",
        "datastruct.fifo.DByteFifo",
        "datastruct.buffer.DObjectBuffer",
        "datastruct.fifo.DFifoEmptyException",
        "datastruct.buffer.DByteBuffer",
        "datastruct.fifo.DObjectFifo",
        "datastruct.misc.DStack",
        "datastruct.buffer.DIntBuffer",
        "datastruct.index.DIndexStringKey",
        "datastruct.index.DIndexObject",
        "datastruct.index.DIndexStringObject",
        "datastruct.index.DIndexPrefixStringKey",
        "datastruct.index.DIndexNodeCacheObject",
        "datastruct.index.DIndex",
        "datastruct.index.DIndexEntry",
        "datastruct.index.DIndexKey",
        "net.DUrl",
        "serialize.DSerializable",
        "serialize.DSerializeFifo",
        "io.DRandomAccessFile",
        "lang.DSecurityException",
        "lang.DSystem",
        "lang.DException",
        "lang.DThread",
        "lang.DSecurityManager",
        "system.oma.DMessageWrapper",
        "system.messages.DMsgUnlinkRcvGrab",
        "system.oma.DSystemMessage",
        "system.oma.DMessage",
        "system.messages.DMsgSendGrab",
        "system.messages.DMsgAppRegistered",
        "system.oma.messages.DDinoRemoteIfc",
        "system.oma.messages.DMsgUnlinkMyRcvGrabbers",
        "system.messages.DMsgRcvGrab",
        "system.messages.DMsgKilled",
        "system.oma.messages.DMsgSpomInfo",
        "system.oma.DRegisterMessage",
        "system.oma.messages.DMsgUnlinkMySendGrabbers",
        "system.messages.DMsgKill",
        "system.messages.DMsgUnlinkSendGrab",
        "system.oma.messages.DSyncMessage",
        "system.messages.DMsgQuit",
        "system.oma.DGrabbingMessage",
        "system.messages.DMsgShutdown",
        "system.messages.DMsgShowStatus",
        "system.oma.messages.DAppMessage",
        "system.oma.messages.DMsgError",
        "system.oma.messages.DMsgObject",
        "system.oma.messages.DMsgRegisterDino",
        "system.oma.DNoGrabbing",
        "system.oma.DCommCenter",
        "system.oma.DMessageReceiver",
        "system.oma.DMessageGrabbing",
        "system.oma.DMessaging",
        "system.oma.DMessageSecurityManager",
        "system.oma.DMessageSecurityException",
        "system.oma.DOmaRegisterException",
        "system.oma.DMessageDescription",
        "system.oma.DSessionInfo",
        "system.oma.DMessageSecurityLevels",
        "system.oma.DSynchronous",
        "system.oma.DAppInfo",
        "system.oma.DSpom",
        "system.oma.DDino",
        "system.oma.DDinoFinalizeIfc",
        "system.opa.DCommandObject",
        "system.protocol.DTranslateInstance",
        "system.protocol.DCommandInstance",
        "system.messages.DMsgDelete",
        "net.DDescription",
        "system.opa.DServerMessage",
        "system.opa.DMsgRegisterOpa",
        "system.messages.DMsgGetParents",
        "system.messages.DMsgGetOutAnchors",
        "net.DDocument",
        "system.opa.messages.DMsgGetInRefDocuments",
        "system.messages.DMsgGetDocument",
        "system.messages.DMsgGetDescription",
        "datastruct.misc.DSearchQueryTree",
        "system.messages.DMsgSearch",
        "system.opa.messages.DMsgIdentify",
        "system.messages.DMsgMisc",
        "system.opa.messages.DMsgGetOutRefDocuments",
        "system.opa.messages.DMsgGetInAnchors",
        "system.messages.DMsgMove",
        "system.messages.DMsgUnlink",
        "system.messages.DMsgGetChildren",
        "system.messages.DMsgRefCopy",
        "system.opa.DOpa",
        "system.protocol.DReceiveFifo",
        "system.protocol.DHandlerReturnValueIfc",
        "util.DErrorObject",
        "system.opa.DAbstractionLayer",
        "system.protocol.DProtocolHandshakeState",
        "system.protocol.DPacket",
        "system.protocol.hwtp.hwtp10.DHWTPHeader",
        "system.protocol.hwtp.hwtp10.DMsgGetChildrenCommandHandler",
        "system.protocol.hwtp.hwtp10.DMsgGetOutAnchorsCommandHandler",
        "system.protocol.hwtp.hwtp10.DMsgRefCopyCommandHandler",
        "system.protocol.hwtp.hwtp10.DMsgGetOutRefDocumentsCommandHandler",
        "system.protocol.hwtp.hwtp10.DFieldsCreater",
        "system.protocol.hwtp.hwtp10.DMsgIdentifyCommandHandler",
        "system.protocol.hwtp.hwtp10.DMsgGetDescriptionCommandHandler",
        "system.protocol.hwtp.hwtp10.DMsgUnlinkCommandHandler",
        "system.protocol.hwtp.hwtp10.DMsgGetInAnchorsCommandHandler",
        "system.protocol.hwtp.hwtp10.DMsgMoveCommandHandler",
        "system.protocol.hwtp.hwtp10.DMsgGetDocumentCommandHandler",
        "system.protocol.hwtp.hwtp10.DMsgDeleteCommandHandler",
        "system.protocol.hwtp.hwtp10.DMsgGetParentsCommandHandler",
        "system.protocol.hwtp.hwtp10.DMsgGetInRefDocumentsCommandHandler",
        "system.protocol.hwtp.DHTTPHeader",
        "system.protocol.hwtp.DLowLevelProtocolHandler",
        "system.protocol.http.DHighLevelProtocolMasterHandler",
        "system.protocol.DGeneralErrorText",
        "system.protocol.DHighLevelProtocolDefaultHandler",
        "system.protocol.DHighLevelProtocolHandler",
        "system.protocol.DLowLevelHandlerIfc",
        "system.protocol.DOpaError",
        "system.protocol.DSynchronousLowLevelHandler",
        "system.alm.DMsgDisplayChanged",
        "system.messages.DMsgRemoveDisplay",
        "system.messages.DMsgAddDisplay",
        "system.alm.DMsgRegisterAlm",
        "system.messages.DMsgShowDialog",
        "system.alm.DAlmMessage",
        "system.alm.DAlm",
        "system.alm.DAlmAppletPanel",
        "system.applet.DStartDinosApplet",
        "system.applet.DDinoContextApplet",
        "applet.DPreloader",
        "system.applet.DStopDinosApplet",
        "system.applet.DStartDinosThread",
        "applet.DPreloaderBar",
        "system.applet.DStartDinosParams",
        "system.applet.DAppRegistered",
        "system.messages.DMsgGetBrowserLocation",
        "system.messages.DMsgShowDocument",
        "system.messages.DMsgBrowserLocation",
        "system.bcm.DBcm",
        "app.treeview.DocumentObject",
        "app.treeview.StructAVLTree",
        "app.treeview.InfoFrame",
        "app.treeview.messages.Create",
        "app.treeview.TextFrame",
        "app.treeview.AttributesFrame",
        "app.treeview.TreeCanvas",
        "app.treeview.InfoDialog",
        "app.treeview.DescriptionAVLTree",
        "app.treeview.TreeView",
        "app.treeview.StructObject",
        "app.treeview.TreeViewPanel",
        "app.treeview.DeleteDialog",
        "app.treeview.BrowserMediaTracker",
        "app.treeview.DDialog",
        "app.localmap.LocalMapPanel",
        "app.localmap.LocalMapIcons",
        "app.localmap.LocalMap",
        "app.localmap.PictureButton",
        "app.localmap.DocumentNode",
        "app.localmap.OptionPanel",
        "app.treeview.BrowserMediaTracker",
        "app.localmap.LayoutNode",
        "app.localmap.InfoDialog",
        "app.localmap.LocalMapCanvas",
        "app.localmap.messages.DMsgRegisterLocalMap",
        "app.localmap.Graph",
        "app.localmap.MarginPanel"
    };


    public void init()
    {
        // Every option below is read from this object, so it must exist before setMyFont is first
        // called.
        properties_ = new DProperties(this);
        Color color = properties_.getColor(BG_COLOR);
        if (color != null)
            setBackground(color);
        else setBackground(Color.white);
        Color barcolor = properties_.getColor(BARCOLOR);
        // Red is used when no bar color is configured.
        if (barcolor == null) barcolor = Color.red;
        autostart_ = properties_.getBoolean(AUTOSTART);
        // With autostart on and loading not yet complete, the shared started_ flag is cleared so
        // that start() launches a fresh thread instead of only showing "Classes loaded".
        if (autostart_ && loadpercentage_ < 100) started_ = false;

        setMyFont(this);

        boolean addButtons = properties_.getBoolean(SHOWBUTTON);
        text_ = new Label("Press start to preload classes");
        setMyFont(text_);
        text_.setBackground(getBackground());
        // Shows the shared loadpercentage_, so a newly created applet reflects earlier progress
        // rather than zero.
        text1_ = new Label((new StringBuffer(String.valueOf(loadpercentage_)))
                            .append(" % loaded")
                            .toString()
                          );
        setMyFont(text1_);
        text1_.setBackground(getBackground());
        bar_ = new DPreloaderBar();
        bar_.setBackground(getBackground());
        bar_.setForeground(color);
        bar_.setBarColor(barcolor);
        bar_.setPercentage(loadpercentage_);
        // Chooses whether the bar or the percentage label is placed in the layout.
        boolean isBar = properties_.getBoolean(BAR);

        String labeltext = properties_.getProperty(LABEL);
        // Button layout: an optional centred caption row, then a row holding the bar or percentage
        // in the centre with the button at the east, then the status line; the grid has 3 rows
        // with a caption and 2 without.
        if (addButtons) {
            if(labeltext != null && labeltext.length() != 0) {
                setLayout(new GridLayout(3,1));
                Label labeli = new Label(labeltext,Label.CENTER);
                labeli.setBackground(getBackground());
                setMyFont(labeli);
                add(labeli);
            } else {
                setLayout(new GridLayout(2,1));
            }
            Panel panel = new Panel();
            panel.setLayout(new BorderLayout());
            if(isBar)panel.add("Center", bar_);
            else panel.add("Center",text1_);
            // button_ is only created in this branch, which is why later code checks it for null.
            button_ = new Button(START);
            button_.setBackground(getBackground());
            setMyFont(button_);
            panel.add("East", button_);

            add(panel);
            add(text_);

        } else {
               // Without a button, button_ stays null and loading can only begin through autostart
               // in start().
               if(labeltext != null && labeltext.length() != 0) {
                   setLayout(new GridLayout(3,1));
                   Label labeli = new Label(labeltext);
                   labeli.setBackground(getBackground());
                   setMyFont(labeli);
                   add(labeli);
                   if(isBar)add(bar_);
                   else add(text1_);
                   add(text_);
               } else {
                   setLayout(new GridLayout(2,1));
                   if(isBar)add(bar_);
                   else add(text1_);
                   add(text_);
               }
           }
        // Lays out the components added above before the first paint.
        validate();
        repaint();
    }

    /**
     * Applet lifecycle hook; with autostart off, nothing loads until the Start button is pressed.
     */
    public void start()
    {
        if(autostart_) startMasterThread();
    }

    /**
     * Builds the font once from the properties and caches it in font_, so every component gets the
     * same Font object.
     */
    private void setMyFont(Component c) {
        if(font_ == null) {
            String fontname =properties_.getProperty(FONT);
            if(fontname == null)fontname = "Dialog";
            int fontsize = properties_.getInt(FONTSIZE);
            // Sizes outside 1 to 800, including a missing value that reads as 0 or less, fall back
            // to 12.
            if(fontsize < 1 || fontsize > 800) fontsize = 12;
            String fontstylestr = properties_.getProperty(FONTSTYLE);
            int fontstyle;
            if(fontstylestr == null)fontstyle = Font.PLAIN;
            else {
                // Case-insensitive match; only ITALIC or BOLD are recognised, and any other text
                // gives a plain font.
                fontstylestr = fontstylestr.toUpperCase();
                if(fontstylestr.equals("ITALIC")) fontstyle = Font.ITALIC;
                else if(fontstylestr.equals("BOLD")) fontstyle = Font.BOLD;
                else fontstyle = Font.PLAIN;
            }
            font_ = new Font(fontname,fontstyle,fontsize);
        }
        c.setFont(font_);
    }

    /**
     * Old AWT event model: only the button's action events are acted on, and every event is still
     * passed to the superclass.
     */
    public boolean handleEvent(Event evt)
    {

        if(evt.target == button_ && evt.id == Event.ACTION_EVENT) {
            if(button_.getLabel().equals(STOP)) {
                stopMasterThread();
                text_.setText("Loading Stopped");
            } else {
                // Clearing started_ first lets the button restart loading even after an earlier
                // run finished or was stopped.
                started_ = false;
                startMasterThread();
                text_.setText("Loading Started");
            }

        }
        return super.handleEvent(evt);
    }

    /**
     * Runs on the thread made by startMasterThread; it reaches the completion steps at the end
     * only if the loop is not cut short by masterThread_ being cleared.
     */
    public void run() {

        String classname = null;
        for (int i = 0; i < classes.length; i++) {
            // Stop signal from stopMasterThread: return at once, leaving labels and
            // loadpercentage_ at their last values.
            if (masterThread_ == null) {

                return;
            }

            try {
                classname = (new StringBuffer("dino."))
                    .append(classes[i]).toString();
                text_.setText((new StringBuffer("Loading..."))
                    .append(classname).toString());
                // Class.forName(String) loads and initialises the class; for a class already
                // loaded it just returns it, so repeated runs are cheap.
                Class.forName(classname);

                // update display
                int percentage = ((i+1) * 100) / (classes.length);
                    text1_.setText((new StringBuffer(String.valueOf(percentage)))
                        .append(" % loaded")
                        .toString()
                    );

                    bar_.setPercentage(percentage);

                // Only raises the shared value, so a restarted run that begins again at entry 0
                // does not lower progress shown by other instances.
                if(percentage > loadpercentage_)loadpercentage_ = percentage;
            } catch (ClassNotFoundException e) {
                text_.setText((new StringBuffer("class not found... "))
                    .append(classname).toString());
                System.out.println(
                    (new StringBuffer("Dino Preloader: class not found "))
                    .append(classname)
                    .toString()
                );
            } catch (Throwable e) {
                text_.setText((new StringBuffer("exception for class... "))
                    .append(classname).toString());
                System.out.println(
                    (new StringBuffer("Dino Preloader: exception when loading "))
                    .append(classname)
                    .toString()
                );
            }
        }
        // Reached only when the whole list has been walked, so progress is set to 100 even if some
        // entries failed.
        loadpercentage_ = 100;
        bar_.setPercentage(loadpercentage_);
        text_.setText("All Classes Loaded");
        text1_.setText((new StringBuffer(String.valueOf(loadpercentage_))).append(" % loaded").toString());
        if (button_ != null) button_.setLabel(START);
        // Clears masterThread_ so a later start sees no active thread; started_ stays true, so
        // autostart alone will not reload.
        stopMasterThread();

    }

    /**
     * Applet lifecycle hook; loading is stopped whenever the applet is stopped.
     */
    public void stop()
    {
        stopMasterThread();
    }

    /**
     * Synchronized with stopMasterThread, so the check and assignment of masterThread_ cannot
     * interleave and create two loading threads.
     */
    public synchronized void startMasterThread()
    {
        if (masterThread_ == null) {
            // Loading has already been launched once and started_ was not reset, so only a message
            // is shown.
            if(started_) {
                text_.setText("Classes loaded");
            } else {
                masterThread_ = new DThread(this, new StringBuffer("Preloader Nr.:").append(threadcount_++).toString());
                masterThread_.start();
                // The button switches to "Stop Loading" so the next press goes to
                // stopMasterThread.
                if (button_ != null) button_.setLabel(STOP);
                started_ = true;
            }

        }
    }

    /**
     * Safe to call repeatedly: does nothing when no thread is recorded.
     */
    public synchronized void stopMasterThread()
    {
        if (masterThread_ == null) {
            return;
        }

        // The field is cleared before stop is called on the thread so run's null check sees the
        // stop signal, and a new thread can be started at once.
        DThread help = masterThread_;
        masterThread_ = null;
        if (button_ != null) button_.setLabel(START);
        help.stop();

    }


}
