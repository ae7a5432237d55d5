/*
 * Runs a browser applet that shows one shared explorer glyph with a search button and a home
 * button above it. The explorer, the search dialog, the last chosen location and a pending
 * disposal alarm are static, so every instance of the applet shares them. When the display
 * property is on, start creates the explorer on first use or reattaches the existing one, and stop
 * detaches it and arms an alarm that disposes it after a period. When the display property is off,
 * start navigates to the stored location or the start page. Selections and button clicks reach
 * action, which either opens the search frame or stores a location through showDocument.
 */
package dino.app.powerbox;

import dino.applet.DApplet;
import dino.awt.DFrame;
import dino.event.DEvent;
import dino.glyph.DGlyph;
import dino.glyph.DGlyphContainer;
import dino.gui.DGuiArrangeManager;
import dino.gui.DGuiObject;
import dino.gui.firstgen.DGuiFlatImageButton;
import dino.gui.firstgen.DGuiStandardSlider;
import dino.util.timer.DAlarm;
import dino.util.timer.DAlarmable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 *  Applet für den Powerbox Explorer.<br>
 *
 *  Es wird erst ein neuer Explorer erstellt, wenn das erste mal im Browser
 *  auf diese Seite zugegriffen wird, ansonsten wird ein alter genutzt.<br>
 *
 *  @see PBXExplorer
 */
public class PBXExplorerApplet extends DApplet {
    /**
     * GUI ids given to the two buttons, the explorer and the search list; action switches on them
     * to tell the sources apart.
     */
    public static final int SEARCH_ID = 1000;
    public static final int HOME_ID = 1001;
    public static final int EXPLORER_ID = 1002;
    public static final int SEARCHLIST_ID = 1003;

    /**
     * Static so one explorer outlives single applet instances; it is null until the first
     * displaying start and again after dispose.
     */
    private static PBXExplorer explorer_;
    private static PBXSearchGlyph search_dialog_;
    /**
     * Location resolved by showDocument; start of a non-display instance opens it in its own
     * frame, using the start page while it is null.
     */
    private static URL currentLocation_;
    /**
     * Disposal alarm armed by stop; start quits and clears it, so a quick return keeps the
     * existing explorer.
     */
    private static DAlarm alarm_;
    /**
     * Glyph placed by the one-argument addGlyph; while it is non-null, further calls to that
     * method do nothing until removeGlyph clears it.
     */
    private DGlyph glyph_;
    private DGuiFlatImageButton search_button_;
    private DGuiFlatImageButton home_button_;
    private boolean display_;
    /**
     * False after dInit and set true by the first start, so only the second and later starts of
     * the same instance load the FRAME page in the whole window.
     */
    private boolean reload_; // soll die komplette Seite wieder geladen werden ?

    /** Es wird das Property uebergeben (bool-Wert), das angibt,
     *  ob der Explorer angezeigt wird, oder ob auf die entsprechende
     *  Seite entweder zur&uuml;ckgesprungen werden soll, oder ein Link
     *  zur aktuell angeklickten Seite gesetzt werden soll.<br>
     */
    public static final String DISPLAY = "powerbox.display";
    public static final String PERIOD = "powerbox.period";
    public static final String FRAME = "powerbox.frame";
    public static final String STARTPAGE = "powerbox.startpage";

    /**
     * Runs when the alarm from stop expires and drops the shared explorer through the static
     * dispose.
     */
    class PBXExplorerAlarm implements DAlarmable {
	public final void alarm(DAlarm alarm) {
	    PBXExplorerApplet.dispose();
	}
    }

    public PBXExplorerApplet() {
	super(120L);
    }
    // Das Applet kann mehrfach initialisiert werden.
    // Deshalb braucht jede Instanz eine Zahl.

    int cur_applet_ = tot_count_++;
    
    /**
     * The display flag is read once here; reload_ is reset so the first start does not reload the
     * page.
     */
    public void dInit() {
	display_ = properties_.getBoolean(DISPLAY);


	reload_ = false;
    }

    /**
     * Sets the static layout, colour and font defaults of the arrange manager, flat buttons and
     * sliders, then places the explorer and loads its index. It is called only when start has just
     * built a new explorer.
     */
    private void initExplorer() {
	DGuiArrangeManager.init_x_ = 10;
	DGuiArrangeManager.init_y_ = 10;
	DGuiArrangeManager.x_gap_ = 20;
	DGuiArrangeManager.y_gap_ = 22;
	DGuiArrangeManager.width_ = 800;
	DGuiArrangeManager.height_ = 20;
	DGuiArrangeManager.slider_width_ = 15;
	DGuiArrangeManager.slider_vert_min_ = 0;
	DGuiArrangeManager.slider_vert_max_ = 500;
	DGuiArrangeManager.slider_vert_pagesize_ = 300;
	DGuiArrangeManager.slider_vert_linesize_ = 30;
	DGuiArrangeManager.background_ = new Color(168,212,232);
	DGuiArrangeManager.text_color_ = Color.black;
	DGuiArrangeManager.line_color_ = Color.black;
	DGuiArrangeManager.active_color_ = new Color(220,255,255);
	DGuiArrangeManager.pending_color_ = new Color(255,192,192);
	DGuiArrangeManager.font_ = new Font("Helvetica",Font.PLAIN,14);
	DGuiArrangeManager.window_type_ = 1;
	
	DGuiArrangeManager.tree_ = null;
	DGuiArrangeManager.list_ = null;
	DGuiArrangeManager.box_x_ = 3;
	DGuiArrangeManager.box_y_ = 9;
	DGuiArrangeManager.box_width_ = 15;
	DGuiArrangeManager.box_height_ = 15;
	DGuiArrangeManager.info_x_ = 15;
	DGuiArrangeManager.info_y_ = 5;
	DGuiArrangeManager.image_x_ = 15;
	DGuiArrangeManager.image_y_ = 0;
	DGuiArrangeManager.string_x_ = 44;
	DGuiArrangeManager.string_y_ = 17;
	DGuiArrangeManager.string_rect_x_ = 45;
	DGuiArrangeManager.string_rect_y_ = 2;
	DGuiArrangeManager.string_rect_width_gap_ = 10;
	DGuiArrangeManager.string_rect_height_gap_ = 5;
	DGuiArrangeManager.sortorder_ = 30;
	// A border width of 0 and a border colour equal to the background make the image buttons blend
	// into the panel.
	DGuiFlatImageButton.frame_width_ = 0;
	DGuiFlatImageButton.std_border_ = DGuiArrangeManager.background_;

	DGuiStandardSlider.std_bg_ = new Color(115,126,160);
	DGuiStandardSlider.std_dark_ = new Color(85,96,130);
	DGuiStandardSlider.std_medium_ = new Color(115,126,160);
	DGuiStandardSlider.std_bright_ = new Color(145,156,190);
	DGuiStandardSlider.std_neutral_ = new Color(100,96,140);
	// The explorer is placed before its index loads; an IOException from init is only printed and
	// start carries on.
	addGlyph(explorer_);
	try {
	    explorer_.init("main.idx",getProperties().getDocumentBase(),"powerbox");
	} catch (IOException e) {e.printStackTrace();}
    }

    /**
     * The parameter shadows the field, hence this.glyph_. The glyph is first detached from any
     * other container, then laid out from y 45, under the 46-pixel button row; an applet of
     * 600x400 gives a 600x355 area, and a size of zero or less falls back to 100, giving 100x55.
     */
    private synchronized void addGlyph(DGlyph glyph_) {
	if (this.glyph_==null) {
	    try {
		DGlyphContainer container=glyph_.parent();
		if (container!=null && container!=this) container.removeGlyph(glyph_);
	    } catch(Exception e) { e.printStackTrace(); }
	    Dimension size = getSize();
	    addGlyph(glyph_,0,45,(size.width<=0)?100:size.width,
		     ((size.height<=0)?100:size.height)-45,61,0);
	    this.glyph_ = glyph_;
	}
    }
    /**
     * Clearing glyph_ lets the next addGlyph(DGlyph) place a glyph again; stop uses this to detach
     * the explorer.
     */
    public synchronized void removeGlyph(DGlyph glyph) {
	super.removeGlyph(glyph);
	glyph_ = null;
    }
    public void start() {
	if (display_) {
	    if (reload_) {
		try {
		    getAppletContext().showDocument(properties_.getDUrl(FRAME).url(),
						    "_top");
		} catch (Exception e) {e.printStackTrace();}
	    }
	    reload_=true;
	    // The lock is the class object because the guarded fields are static and shared by all
	    // instances; stop and the static synchronized dispose use the same lock.
	    synchronized(getClass()) {
		if (alarm_!=null) {
		    alarm_.quit();
		    alarm_ = null;
		}
		if (explorer_==null) {
		    explorer_= new PBXExplorer(EXPLORER_ID,null,this);
		    // my_applet_ is set again on reuse, so the shared explorer and search dialog always
		    // refer to the most recently started instance.
		    explorer_.my_applet_ = this;
		    initExplorer();
		    // Button images are resolved against the document base; on MalformedURLException the
		    // buttons stay null.
		    if (search_button_ == null || home_button_ == null) {
			Toolkit tk = Toolkit.getDefaultToolkit();
			try {
			    Image im1 = tk.getImage(new URL(getProperties().getDocumentBase().url(),
							    "icons/suchestarten.gif"));
			    search_button_ = new DGuiFlatImageButton(im1,im1,SEARCH_ID,this);
			    Image im2 = tk.getImage(new URL(getProperties().getDocumentBase().url(),
							    "icons/startseite.gif"));
			    home_button_ = new DGuiFlatImageButton(im2,im2,HOME_ID,this);
			} catch (MalformedURLException e) {
			    e.printStackTrace();
			}
		    } 
		    // Each button is detached from an earlier parent before being placed at x 0 and x 92,
		    // each 89x46.
		    if (search_button_.parent()!=null)
			search_button_.parent().removeGlyph(search_button_);
		    if (home_button_.parent()!=null)
			home_button_.parent().removeGlyph(home_button_);
		    addGlyph(search_button_,0,0,89,46,SEARCH_ID,0);
		    addGlyph(home_button_,92,0,89,46,HOME_ID,0);
		    // The search glyph is built only together with a new explorer and is reused afterward;
		    // it loads the same main.idx.
		    search_dialog_ = new PBXSearchGlyph(SEARCHLIST_ID);
		    search_dialog_.my_applet_ = this;
		    search_dialog_.init("main.idx",getProperties().getDocumentBase(),
					false);
		} else {
		    // Reuse path: the explorer already exists, so it is only rebound to this instance and
		    // reattached without reloading its index.
		    explorer_.my_applet_ = this;
		    addGlyph(explorer_);
		    search_dialog_.my_applet_ = this;
		    if (search_button_ == null || home_button_ == null) {
			Toolkit tk = Toolkit.getDefaultToolkit();
			try {
			    Image im1 = tk.getImage(new URL(getProperties().getDocumentBase().url(),
							    "icons/suchestarten.gif"));
			    search_button_ = new DGuiFlatImageButton(im1,im1,SEARCH_ID,this);
			    Image im2 = tk.getImage(new URL(getProperties().getDocumentBase().url(),
							    "icons/startseite.gif"));
			    home_button_ = new DGuiFlatImageButton(im2,im2,HOME_ID,this);
			} catch (MalformedURLException e) {
			    e.printStackTrace();
			}
		    } 
		    if (search_button_.parent()!=null)
			search_button_.parent().removeGlyph(search_button_);
		    if (home_button_.parent()!=null)
			home_button_.parent().removeGlyph(home_button_);
		    addGlyph(search_button_,0,0,89,46,SEARCH_ID,0);
		    addGlyph(home_button_,92,0,89,46,HOME_ID,0);
		} 
	    } 
	} else {
	    try {
		if (currentLocation_!=null) {
		    getAppletContext().showDocument(currentLocation_,
						    "_self");
		}
		else {
		    getAppletContext().showDocument(properties_.getDUrl(STARTPAGE).url(),
						    "_self");
		}
	     
	    } catch(Exception e) { e.printStackTrace(); }
	} 
    }
    /**
     * Only a displaying instance detaches the explorer and arms the disposal alarm; a PERIOD value
     * of -1 is replaced by 100000.
     */
    public void stop() {
	if (display_) {
	    synchronized(getClass()) {
		removeGlyph(explorer_);
		int period = properties_.getInt(PERIOD);
		if (period==-1) period = 100000;
		alarm_ = new DAlarm(period,new PBXExplorerAlarm(),false,
					    explorer_);
	    } 
	} 
    }
    /**
     * Nulling explorer_ makes the next displaying start build and initialise a fresh explorer.
     */
    public static synchronized void dispose() {
	if (explorer_!=null) {
	    explorer_.dispose();
	}
	explorer_ = null;
    }
    /**
     * For example "toplevel.htm" is resolved against the document base and stored, then the FRAME
     * page is loaded into the whole window, so a non-display instance can open the stored location
     * in its start.
     */
    public void showDocument(String location) {
	try {
	    currentLocation_ = new URL(getProperties().getDocumentBase().url(),
				       location);
	    URL url = properties_.getDUrl(FRAME).url();
	    getAppletContext().showDocument(url,"_top");
	} catch(Exception e) { e.printStackTrace(); }
    }
    /**
     * Fills the whole applet with the arrange manager background colour, which initExplorer sets.
     */
    public void doPaint(Graphics graphics) {
	graphics.setColor(DGuiArrangeManager.background_);
	graphics.fillRect(0,0,getSize().width,getSize().height);
    }
    public void action(DEvent event,Object object) {
	switch(((DGuiObject)object).guiId()) {
	    case SEARCH_ID: {
		// If the search dialog already sits in a frame, that frame is raised; otherwise a 640x520
		// frame is built at the screen origin.
		if(search_dialog_.parent() != null) {
		    ((Frame)search_dialog_.parent()).toFront();
		    ((Frame)search_dialog_.parent()).show();
		} else {
		    DFrame search_frame = new DFrame("Markt & Technik Powerbox Suche");
		    search_frame.addGlyph(search_dialog_,10,45,620,460,61,
			3);
		    search_frame.setBackground(new Color(148,192,212));
		    search_frame.resize(640,520);
		    search_frame.show();
		    search_frame.move(0,0);
		    search_frame.show();
		}
		break;
	    } case HOME_ID: {
		showDocument("toplevel.htm");
		break;
	    } case SEARCHLIST_ID:
	      case EXPLORER_ID:
	     {
	      // Explorer and search list items carry an Object[] as additional info whose first
	      // element is the location string; any failure while reading it is printed.
	      try {
		showDocument((String)
			     (((Object[])(((DGuiObject)object).
					  getAdditionalInfo()))[0]));
	      } catch(Exception e) { e.printStackTrace(); }
	} 
	}
    } 
    // variables for showing more than one applet in one
    // frame:
    static int tot_count_ = 0;
}
