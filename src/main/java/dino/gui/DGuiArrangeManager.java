package dino.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.image.ImageObserver;

/**
 * Singleton holding the layout parameters, colors and images
 * used in rendering a tree of elements.
 */

public class DGuiArrangeManager
{
	/**
	 * Values for window_type_.
	 */
	public final static int		ONE_PART	= 1;
	public final static int		TWO_PARTS	= 2;
	/**
	 * Values for sortorder_, spaced in steps of ten.
	 */
	public final static int		STRUCTURE_KEY	= 10;
	public final static int		ALPHABETICAL	= 20;
	public final static int		SEQUENCE_KEY	= 30;

	// ids to access the windows of tree representation
	public final static int		AREA_ID		= 100;
	public final static int		TREE_ID		= 101;
	public final static int		LIST_ID		= 102;
	public final static int		ELEMENT_VIS	= 103;
	public final static int		VERT_SLIDER	= 104;
	public final static int		HOR_SLIDER	= 105;
	public final static int		TEXTFIELD_ID	= 110;

	/** Font used in rendering nodes in tree. */
	final static Font		FONT		= new Font("Helvetica", Font.PLAIN, 14);

	/** Parameters used in rendering a tree representation */
	final static int		INIT_X		= 15;
	final static int		INIT_Y		= 15;
	/**
	 * Vertical spacing between tree rows, 4 pixels more than the row height of 30.
	 */
	final static int		Y_GAP		= 34;
	final static int		X_GAP		= 20;
	final static int		WIDTH		= 800;
	final static int		HEIGHT		= 30;

	/** Parameters used to render a vertical slider */
	final static int		SLIDER_WIDTH	= 20;
	final static int		SLIDER_VERT_MIN	= 0;
	/**
	 * With a page size of 300 and a line size of 30, one page is ten lines.
	 */
	final static int		SLIDER_VERT_MAX	= 500;
	final static int		SLIDER_VERT_PAGESIZE	= 300;
	final static int		SLIDER_VERT_LINESIZE	= 30;

	/** Parameters used in rendering a tree representation */
	final static Color		BACKGROUND	= Color.black;
	final static Color		TEXT_COLOR	= Color.white;
	/**
	 * Active color has each RGB channel 60 lower than the line color.
	 */
	final static Color		LINE_COLOR	= new Color(120, 136, 224);
	final static Color		ACTIVE_COLOR	= new Color(60, 76, 164);
	final static Color		PENDING_COLOR	= Color.red;

	/** Parameters used in rendering a box for a node in the tree. */
	final static int		BOX_X		= 3;
	final static int		BOX_Y		= 9;
	final static int		BOX_WIDTH	= 15;
	final static int		BOX_HEIGHT	= 15;
	final static int		INFO_X		= 15;
	final static int		INFO_Y		= 5;
	final static int		IMAGE_X		= 15;
	final static int		IMAGE_Y		= 0;
	/**
	 * The text starts 5 pixels right of its rectangle at 45.
	 */
	final static int		STRING_X	= 50;
	final static int		STRING_Y	= 20;
	final static int		STRING_RECT_X	= 45;
	final static int		STRING_RECT_Y	= 2;
	final static int		STRING_RECT_WIDTH_GAP	= 10;
	final static int		STRING_RECT_HEIGHT_GAP	= 5;

	/** Our instance of this class. Singleton. */
	protected static DGuiArrangeManager	arrange_manager_ = null;

	/** A standard image observer used for any window that wants to use it. */
	public static ImageObserver	image_observer_ = null;

	/** Images to show open/closed state of element. */
	public static Image		open_, closed_;

	/** Images for the element types */
	public static Image		image_;
	public static Image		video_;
	public static Image		plus_;
	public static Image		minus_;
	public static Image		alternative_cluster_;
	public static Image		audio_;
	public static Image		cgi_;
	public static Image		cluster_;
	public static Image		coll_open_;
	public static Image		coll_closed_;
	public static Image		ftp_;
	public static Image		generic_;
	public static Image		hgicol_;
	public static Image		hgidoc_;
	public static Image		msexcel_;
	public static Image		mspowerpoint_;
	public static Image		msword_;
	public static Image		multicluster_;
	public static Image		pdf_;
	public static Image		postscript_;
	public static Image		program_;
	public static Image		scene_;
	public static Image		sequence_;
	public static Image		telnet_;
	public static Image		text_;
	public static Image		unknown_;
	public static Image		www_;

	/** State of arrangement manager. */
	public static int		init_x_ = INIT_X;
	public static int		init_y_ = INIT_Y;
	public static int		x_gap_ = X_GAP;
	public static int		y_gap_ = Y_GAP;
	public static int		width_ = WIDTH;
	public static int		height_ = HEIGHT;

	public static int		slider_width_ = SLIDER_WIDTH;
	public static int		slider_vert_min_ = SLIDER_VERT_MIN;
	public static int		slider_vert_max_ = SLIDER_VERT_MAX;
	public static int		slider_vert_pagesize_ = SLIDER_VERT_PAGESIZE;
	public static int		slider_vert_linesize_ = SLIDER_VERT_LINESIZE;

	public static Color		background_ = BACKGROUND;
	public static Color		text_color_ = TEXT_COLOR;
	public static Color		line_color_ = LINE_COLOR;
	public static Color		active_color_ = ACTIVE_COLOR;
	public static Color		pending_color_ = PENDING_COLOR;
	public static Font		font_ = FONT;

	/** window layout type (ONE_PART or TWO_PARTS) */
	public static int		window_type_ = ONE_PART;
	// References to the canvasses holding the tree and
	// the list (only used if TWO_PARTS desired)
	public static DGuiTree		tree_ = null;
	public static DGuiList		list_ = null;

	/** Parameters used in rendering a box for a node in the tree */
	public static int		box_x_ = BOX_X;
	public static int		box_y_ = BOX_Y;
	public static int		box_width_ = BOX_WIDTH;
	public static int		box_height_ = BOX_HEIGHT;
	public static int		info_x_ = INFO_X;
	public static int		info_y_ = INFO_Y;
	public static int		image_x_ = IMAGE_X;
	public static int		image_y_ = IMAGE_Y;
	public static int		string_x_ = STRING_X;
	public static int		string_y_ = STRING_Y;
	public static int		string_rect_x_ = STRING_RECT_X;
	public static int		string_rect_y_ = STRING_RECT_Y;
	public static int		string_rect_width_gap_ = STRING_RECT_WIDTH_GAP;
	public static int		string_rect_height_gap_ = STRING_RECT_HEIGHT_GAP;

	/** Sort order of elements */
	public static int		sortorder_ = ALPHABETICAL;

	/**
	 * Protected so that instances come through newInstance.
	 */
	protected DGuiArrangeManager()
	{
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized DGuiArrangeManager newInstance()
	{
		if (arrange_manager_ == null)
			arrange_manager_ = new DGuiArrangeManager();

		return arrange_manager_;
	}
}
