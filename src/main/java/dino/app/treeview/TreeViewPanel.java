/*
 * Builds an AWT panel that puts a TreeCanvas in the centre, with a vertical scrollbar to the east
 * and a horizontal one to the south, and holds static icon images and size constants for drawing
 * the tree. The constructor first copies images from BrowserMediaTracker into the static fields
 * and measures box and image sizes from the loaded icons. Only then does it create the canvas and
 * give it this panel as parent. Scroll events are not applied here: handleEvent only flags the
 * canvas, while updateScrollbars recomputes the vertical extent from the canvas's row count and
 * pushes the canvas offsets and last known size into both scrollbars.
 */
package dino.app.treeview;

import dino.system.oma.DSpom;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Scrollbar;

/**
 * This panel is used to display the treeview.
 */
public class TreeViewPanel extends Panel
{
    
    /**
     * Size reported by preferredSize; the four-argument constructor overwrites both with the
     * requested width and height.
     */
    int FRAME_WIDTH  = 300;
    int FRAME_HEIGHT = 600;
    
    /**
     * Scrollable extents in pixels; updateScrollbars recomputes the height from the tree but
     * leaves the width at its constructed value.
     */
    int virtual_width_    = 1;
    int virtual_height_   = 1;

    final static Color SCROLL_BAR_COLOR = Color.lightGray;

    public final static String TREEVIEW = "Hyperwave Explorer";
    public final static String SEARCH   = "Search";

    public final static int   LABEL_SIZE = 18;
    
    /**
     * These icons are static, so every panel shares them, and each new panel reassigns them from
     * BrowserMediaTracker in getIcons.
     */
    static Image plus_icon_;
    static Image minus_icon_;
    static Image info_;
    static Image open_coll_icon_;
    static Image closed_coll_icon_;
    static Image text_icon_;
    static Image unknown_icon_;

    /**
     * Each docicon_ slot holds the icon for one kind of entry, and getIcons fills all 24 slots.
     */
    static Image [] docicon_           = new Image[24];
    static Image [] dithered_docicon_  = new Image[24];

    /**
     * Defaults used when the icon sizes cannot be read; the constructor replaces them, for all
     * panels, with the measured sizes of the plus and open-collection icons.
     */
    public static int BOX_HEIGHT = 9;
    public static int BOX_WIDTH  = 9;

    public static int INFO_HEIGHT = 12;
    public static int INFO_WIDTH  = 11;
    
    public static int IMAGE_HEIGHT = 18;
    public static int IMAGE_WIDTH  = 18;

    Dimension  virtual_size_ = new Dimension(virtual_width_, virtual_height_);

    private TreeCanvas treeview_canvas_;

    Scrollbar hbar_;
    Scrollbar vbar_;

    boolean enable_hbar_abs_scroll_   = true;
    boolean enable_vbar_abs_scroll_   = true;

    boolean enable_hbar_increment_   = true;
    boolean enable_vbar_increment_   = true;

    boolean enable_hbar_repeat_      = false;
    boolean enable_vbar_repeat_      = false;

    TreeView treeview_;

    //-----------------------------------------------------------------------------------

    /** Constructor
     */
    public TreeViewPanel(DSpom spom, TreeView treeview, int width, int height) 
    {
	this(spom, treeview);
	// Runs after the delegated constructor, so the scrollbars and page increments were already
	// built with the field defaults of 1; the new extents take effect through updateScrollbars and
	// preferredSize.
	virtual_width_   = width;
	FRAME_WIDTH      = width;
	virtual_height_  = height;
	FRAME_HEIGHT     = height;
    }

    //-----------------------------------------------------------------------------------

    /** Constructor
     */
    public TreeViewPanel(DSpom  spom, TreeView treeview) 
    {
	setLayout(new BorderLayout());
	setBackground(SCROLL_BAR_COLOR);

	getIcons();

	try 
	{
	    // try to set correct height of box
	    int tmp = 0;
	    // Image.getHeight and getWidth return -1 while the size is not yet known, so only positive
	    // values replace the defaults; a null icon throws, the exception is swallowed, and every
	    // size not yet probed keeps its default.
	    tmp = plus_icon_.getHeight(this);
	    if (tmp >0)
		BOX_HEIGHT = tmp;
	    tmp = plus_icon_.getWidth(this);
	    if (tmp >0)
		BOX_WIDTH = tmp;
	    // try to set correct height of image
	    tmp = open_coll_icon_.getHeight(this);
	    if (tmp >0)
		IMAGE_HEIGHT = tmp;
	    tmp = open_coll_icon_.getWidth(this);
	    if (tmp >0)
		IMAGE_WIDTH = tmp;
	}
	catch (NullPointerException e) 
	{
	}

	// With TreeView.isIE4_ set, the maximum is the full virtual extent; otherwise it starts at 0
	// and updateScrollbars later sets it to the extent minus the visible size.
	if ( TreeView.isIE4_ ) 
	{  
	    // Set the lastitem parameter of scrollbar to virtual_width or 
	    // virtual_height for IE
	    hbar_ = new Scrollbar(Scrollbar.HORIZONTAL, 0, virtual_width_,  0, virtual_width_);
	    vbar_ = new Scrollbar(Scrollbar.VERTICAL  , 0, virtual_height_, 0, virtual_height_);
	}
	else
	{
	    hbar_ = new Scrollbar(Scrollbar.HORIZONTAL, 0, virtual_width_,  0, 0);
	    vbar_ = new Scrollbar(Scrollbar.VERTICAL  , 0, virtual_height_, 0, 0);
        }

	//
	// initialize components
	//
	treeview_canvas_ = new TreeCanvas(spom, treeview);
	treeview_canvas_.setParent(this);
	treeview_canvas_.setIcons();

	//
	// line increments follow the spacing of the tree canvas
	//
	hbar_.setLineIncrement(treeview_canvas_.X_GAP);
	vbar_.setLineIncrement(treeview_canvas_.Y_GAP);

	// Page steps use the virtual extents as they stand at this point, which are still the field
	// defaults.
	hbar_.setPageIncrement(virtual_width_);
	vbar_.setPageIncrement(virtual_height_);

	//
	// entsprechende Komponenten ins Layout packen
	//
	add("East" , vbar_);         // Scrollbalken ostwaerts 
	add("South", hbar_);         // Scrollbalken gen Sueden
	add("Center", treeview_canvas_);  // Darstellungskomponente in die Mitte legen.
    }

    //-----------------------------------------------------------------------------------

    public TreeCanvas treecanvas()
    {
	return treeview_canvas_;
    }

    //-----------------------------------------------------------------------------------

    public void setTreeView(TreeView treeview)
    {
	treeview_ = treeview;
    }

    //-----------------------------------------------------------------------------------

    public TreeView getTreeView()
    {
	return treeview_;
    }


    //-----------------------------------------------------------------------------------

    /** Initialize the images.
     */
    private void getIcons()
    {
	// get the tracker
	BrowserMediaTracker.newInstance();
	plus_icon_               = BrowserMediaTracker.plus_;
	minus_icon_              = BrowserMediaTracker.minus_;
	info_                    = BrowserMediaTracker.info_;
	open_coll_icon_          = BrowserMediaTracker.coll_open_;
	closed_coll_icon_        = BrowserMediaTracker.coll_closed_;
	text_icon_               = BrowserMediaTracker.text_;
	unknown_icon_            = BrowserMediaTracker.unknown_;

        //
        // docicon_ is an array of icons: 
        //
	docicon_[0]   = BrowserMediaTracker.unknown_;
	docicon_[1]   = BrowserMediaTracker.coll_closed_;

	docicon_[2]   = BrowserMediaTracker.cluster_;
	docicon_[3]   = BrowserMediaTracker.alternative_cluster_;
	docicon_[4]   = BrowserMediaTracker.multicluster_;
	docicon_[5]   = BrowserMediaTracker.sequence_;

	docicon_[6]   = BrowserMediaTracker.text_;
	docicon_[7]   = BrowserMediaTracker.image_;
	docicon_[8]   = BrowserMediaTracker.audio_;
	docicon_[9]   = BrowserMediaTracker.postscript_;
	docicon_[10]  = BrowserMediaTracker.scene_;  // panoramic view
	docicon_[11]  = BrowserMediaTracker.pdf_;
	docicon_[12]  = BrowserMediaTracker.movie_;  // Bild+Text, Applet, Video

	docicon_[13]  = BrowserMediaTracker.cgi_;
	docicon_[14]  = BrowserMediaTracker.generic_;
	docicon_[15]  = BrowserMediaTracker.program_;

	docicon_[16]  = BrowserMediaTracker.telnet_;
	docicon_[17]  = BrowserMediaTracker.ftp_;
	docicon_[18]  = BrowserMediaTracker.www_;
	docicon_[19]  = BrowserMediaTracker.hgicoll_;
	docicon_[20]  = BrowserMediaTracker.hgidoc_;
	docicon_[21]  = BrowserMediaTracker.msexcel_;
	docicon_[22]  = BrowserMediaTracker.mspowerpoint_;
	docicon_[23]  = BrowserMediaTracker.msword_;
    }

    //-----------------------------------------------------------------------------------

    public boolean handleEvent(Event e) 
    {
        // Each scroll event is only recorded on the canvas through scroll_requested_ and is
        // consumed by returning true, so it goes no further up the hierarchy; all other events get
        // the default Panel handling.
        switch(e.id) 
	{
	case Event.SCROLL_LINE_DOWN:
	case Event.SCROLL_LINE_UP:
	case Event.SCROLL_PAGE_DOWN:
	case Event.SCROLL_PAGE_UP:
	case Event.SCROLL_ABSOLUTE:
	    treeview_canvas_.scroll_requested_ = true;
	    break;
	default:
	    return super.handleEvent(e);
        }
        return true;
    }

    //-----------------------------------------------------------------------------------

    /**
     *  Just used to clear the display
     */
    public void clear()
    {
	treeview_canvas_.clear();
    }

    //-----------------------------------------------------------------------------------

    public Dimension preferredSize() 
    {
        // Returns the frame size, 300 by 600 unless the four-argument constructor supplied others.
        return new Dimension(FRAME_WIDTH, FRAME_HEIGHT);
    }

    //-----------------------------------------------------------------------------------

    /** reposition the Scrollbars
     */
    public void updateScrollbars() 
    {
        try
	{
	    // Height is rows times the row gap plus the top offset and a trailing gap; if y_tree_ is
	    // null the exception is swallowed and the previous height stays.
	    virtual_height_ = treeview_canvas_.y_tree_.count() * treeview_canvas_.Y_GAP + TreeCanvas.INITY + treeview_canvas_.END_GAP;
	}
        catch (NullPointerException e) 
	{
	}
	// The canvas's last recorded size serves as the visible area.
	int w = treeview_canvas_.oldwidth_;
	int h = treeview_canvas_.oldheight_;
	
        // Beim ersten Aktualisieren sind die Icons uebernommen,
        // aber unter w32 stimmt die Groesse der frame_ (treeview_canvas) noch nicht :-((( 
	
	// Ignore to small (reals suspicious) Values
	if ((h > 1) && (w > 1)) 
	{
	    // Keeps the extent at least as tall as the view: a tree needing 500 pixels in a 600-pixel
	    // view becomes 600, so the non-isIE4_ branch sets a maximum of 0 and nothing scrolls.
	    if ( virtual_height_ < h )  // damit der border nicht verloren geht
		virtual_height_ = h;
	    
	    // Both branches pass the canvas offsets as current values and the visible size as the
	    // thumb; with an extent of 1000 and a view of 400, the isIE4_ branch passes maximum 1000
	    // and the other branch passes 600.
	    if ( TreeView.isIE4_ )                            
	    {
		// IE4:
		hbar_.setValues(treeview_canvas_.offsetx_, w, 0,                 virtual_width_);
		vbar_.setValues(treeview_canvas_.offsety_, h, 0,                 virtual_height_);
	    }
	    else
	    {
		// not IE:
		hbar_.setValues(treeview_canvas_.offsetx_, w, 0,                 virtual_width_  - w);
		vbar_.setValues(treeview_canvas_.offsety_, h, 0,                 virtual_height_ - h);
	    }
	}
    }
}
