/*
 * Shows a description's attributes as a two-column table of read-only text fields in an AWT frame,
 * with twelve name/value rows per page. The constructors build every panel, button and row field
 * once. setAttributes flattens a description into the parallel vectors attributes_ and values_,
 * and setPanel copies one page of them into the reused fields and enables or disables the page
 * buttons. handleEvent steps pages through currentPage_, hides the frame on Close or window
 * destroy, and on Edit sends a show-document message through the spom. showAttributes sets a new
 * description and also toggles the frame's visibility.
 */
package dino.app.treeview;

import dino.datastruct.dict.DMultiValDictEntry;
import dino.net.DDescription;
import dino.net.DUrl;
import dino.system.messages.DMsgShowDocument;
import dino.system.oma.DSpom;
import dino.util.DHTMLStringConverter;
import dino.util.DProperties;
import dino.util.DSortable;
import dino.util.DStringSortable;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.net.MalformedURLException;
import java.util.Vector;

/** 
 * A frame that lists the attributes and values of a description page by
 * page, with Prev/Next Page buttons and Edit and Close buttons.
 */

public class AttributesFrame extends Frame {

  /**
   * Carries the Edit message; it is null when the frame was built without a spom, and then Edit
   * does nothing.
   */
  private DSpom spom_;
  /**
   * File name of the shown description, used to build the Edit URL; it is null until setAttributes
   * runs.
   */
  private String name_;
  private String goid_;

  private Button   ok_;
  private Button   edit_;
  private Button   pgUp_;
  private Button   pgDn_;

  /**
   * Row fields for the two columns, MAX_COUNT of each, created in the constructor and refilled by
   * setPanel on every page change.
   */
  private TextField[]   attributecache_;
  private TextField[] valuecache_;

  private Panel  attributePanel_;
  private Panel   valuePanel_;
  private Panel leftTextPanel_;
  private Panel rightTextPanel_;

  private Font     font_;
  private Font     fontB_;

  private Color    color_;
  private Color   colorB_;


  /**
   * Parallel lists: element i of attributes_ is the key whose value is element i of values_, and a
   * key with several values appears once per value.
   */
  private Vector   attributes_=new Vector();
  private int      max_attribute_length_;

  private Vector         values_=new Vector();
  private int      max_value_length_;

  /**
   * Number of name/value pairs gathered by the last setAttributes call.
   */
  private int                 count_;
  /**
   * showAttributes compares this by identity to tell a repeat request for the same description
   * from a new one.
   */
  private DDescription    showndescr_;

  private static int TAB = 30;
  private static int GAP = 18;


  int width_ = 200;
  int height_ = 200;
  int maxwidth_ = 600;
  int maxheight_ = 450;
  int BUTTON_X_, BUTTON_Y_;
  static int BUTTON_HEIGHT = 22;
  static int BUTTON_WIDTH = 50;
  static int HEADER_HEIGHT = 23;

  private static int MAX_LENGTH=80;
  /**
   * Rows per page; it sizes the row field arrays and drives the page arithmetic in setPanel.
   */
  private static int MAX_COUNT=12;

  /**
   * The page this frame shows; the Prev and Next buttons step from this value.
   */
  private int currentPage_;

  public static String STR_ATTRIBUTE  = "Attribute";
  public static String STR_VALUE      = "Value";
  public static String STR_CLOSE      = "Close";
  public static String STR_EDIT      = "Edit";  
  /**
   * Appended to the shown file name to form the Edit URL relative to the document base.
   */
  public final static String ACTIONEDIT = ";internal&action=editattributes.action";

  /**
    * @param header_background NULL means to use default background 
    * @param content_background NULL means to use default background 
    */
   public AttributesFrame(String str, DSpom spom,Color header_background, Color content_background) {
          // The delegated constructor already packs and shows the frame, so spom_ is assigned only
          // after the frame is visible.
          this(str,header_background,content_background);
    spom_ = spom;
  }

  /**
    * uses default background color.
    */
  public AttributesFrame(String str, DSpom spom) {
          this(str,null,null);
    spom_ = spom;
  }
  
  /**
  * uses default background color.
  */
  public AttributesFrame(String str) {
          this(str,null,null);
  }

  /**
    * @param header_background NULL means to use default background 
    * @param content_background NULL means to use default background 
    */
  public AttributesFrame(String str, Color header_background,Color content_background) {

    super(str);
    setResizable(true);
    
    color_ = content_background;
    colorB_ = header_background;

    // A null colour falls back to a fixed default built from packed red, green and blue
    // components.
    if(color_ == null)
      color_=new Color(243<<16|173<<8|50);
    if(colorB_ == null)
      colorB_=new Color(243<<16|202<<8|129);

    fontB_=new Font("TimesRoman",Font.BOLD,14);
    font_=new Font("TimesRoman",Font.PLAIN,14);
  
    setLayout(new BorderLayout());
    setBackground(colorB_);

    // p holds the attribute column on the west and the value column in the center; each column is
    // a header, with a blank spacer label, above a one-column grid of row fields.
    Panel p = new Panel();
    p.setLayout(new BorderLayout());
    p.setBackground(colorB_);

    leftTextPanel_ = new Panel();
    leftTextPanel_.setLayout(new BorderLayout());
    leftTextPanel_.setBackground(colorB_);

    Panel toppanel = new Panel();
    toppanel.setBackground(colorB_);
    toppanel.setLayout(new GridLayout(0,1));

    Label blabel = new Label();
    blabel.setBackground(colorB_);
    toppanel.add(blabel);

    Label label = new Label(STR_ATTRIBUTE,Label.CENTER);
    label.setFont(fontB_);
    label.setBackground(colorB_);
    toppanel.add(label);

    leftTextPanel_.add("North",toppanel);
  
    attributePanel_ = new Panel();
    attributePanel_.setBackground(color_);
    attributePanel_.setFont(font_);
    attributePanel_.setLayout(new GridLayout(0,1));

    leftTextPanel_.add("Center",attributePanel_);

    rightTextPanel_ = new Panel();
    rightTextPanel_.setLayout(new BorderLayout());
    rightTextPanel_.setBackground(colorB_);

    toppanel = new Panel();
    toppanel.setBackground(colorB_);
    toppanel.setLayout(new GridLayout(0,1));

    blabel = new Label();
    blabel.setBackground(colorB_);
    toppanel.add(blabel);

    label = new Label(STR_VALUE,Label.CENTER);
    label.setFont(fontB_);
    label.setBackground(colorB_);
    toppanel.add(label);

    rightTextPanel_.add("North",toppanel);
  
    valuePanel_ = new Panel();
    valuePanel_.setBackground(color_);
    valuePanel_.setFont(fontB_);
    valuePanel_.setLayout(new GridLayout(0,1));

    rightTextPanel_.add("Center",valuePanel_);

    p.add("West",leftTextPanel_);
    p.add("Center",rightTextPanel_);

    // w stacks three rows under the table: the page buttons separated by blank labels, the Edit
    // and Close buttons between blank labels, and one blank label as bottom spacing.
    Panel w = new Panel();
    w.setBackground(colorB_);
    w.setLayout(new GridLayout(0,1));

    Panel q = new Panel();
    q.setBackground(colorB_);
    q.setLayout(new GridLayout(1,0));
    q.setFont(fontB_);

    pgUp_ = new Button("Prev Page");
    pgUp_.setBackground(colorB_);
    // Both page buttons start disabled, and setPanel enables each one once the page has a
    // neighbour on that side.
    pgUp_.disable();
    q.add(pgUp_);

    blabel = new Label();
    blabel.setBackground(colorB_);
    q.add(blabel);

    blabel = new Label();
    blabel.setBackground(colorB_);
    q.add(blabel);

    blabel = new Label();
    blabel.setBackground(colorB_);
    q.add(blabel);

    pgDn_=new Button("Next Page");
    pgDn_.setBackground(colorB_);
    pgDn_.disable();
    q.add(pgDn_);

    w.add(q);

    q = new Panel();
    q.setBackground(colorB_);
    q.setLayout(new GridLayout(1,0));
    q.setFont(fontB_);

    blabel = new Label();
    blabel.setBackground(colorB_);
    q.add(blabel);

    blabel = new Label();
    blabel.setBackground(colorB_);
    q.add(blabel);

    edit_ = new Button(STR_EDIT);
    edit_.setBackground(colorB_);
    q.add(edit_);

    ok_ = new Button(STR_CLOSE);
    ok_.setBackground(colorB_);
    q.add(ok_);


    blabel = new Label();
    blabel.setBackground(colorB_);
    q.add(blabel);


    blabel = new Label();
    blabel.setBackground(colorB_);
    q.add(blabel);


    w.add(q);

    blabel = new Label();
    blabel.setBackground(colorB_);
    w.add(blabel);

    currentPage_=0;
    attributecache_=new TextField[MAX_COUNT];
    valuecache_=new TextField[MAX_COUNT];

    // Each row field is added to its column grid in index order, so index i of both arrays is the
    // same visual row.
    for(int i=0;i<MAX_COUNT;i++) {
      TextField t = new TextField();
      t.setBackground(color_);
      t.setEditable(false);
      attributecache_[i]=t;
      attributePanel_.add(t);
      t = new TextField();
      t.setBackground(color_);
      t.setEditable(false);
      valuecache_[i]=t;
      valuePanel_.add(t);
    }

    // Twenty characters are placed in the first attribute field before pack() lays out the frame;
    // setPanel replaces the text once attributes are set.
    attributecache_[0].setText("12345678901234567890");

    add("Center",p);
    add("South",w);

    pack();

    show();
  }

  public void showAttributes(DDescription descr, String[] omittedattributes) {
    /**
    * for the description already shown the visibility is toggled,
    * otherwise the new description is set and the frame is shown
    */
    if(descr == showndescr_) {
      // A visible frame is hidden and a hidden one is shown again, so two calls with the same
      // description flip visibility.
      if(isVisible()) hide();
      else { 
        hide();
        show(); 
      }
    } else {
      // The rows are refilled even when the frame is already visible, and it stays visible in that
      // case.
      setAttributes(descr, omittedattributes);
      if(!isVisible()) { 
        hide();
        show(); 
      }
    }
  }

  public synchronized void setAttributes(DDescription descr, 
    String[] omittedattributes) {

        int count = 0;
        // Both vectors are emptied first so that pairs from a previously shown description never
        // mix with the new ones.
        attributes_.removeAllElements();
        values_.removeAllElements();

        name_ = descr.file();
        showndescr_ = descr;
				DSortable key;

				// Walks the entries in the description's order; next(key) needs the key of the
				// entry just read, which is why key is assigned at the top of the body.
				for (DMultiValDictEntry attr = descr.first(); attr != null; attr = descr.next(key)) {
          key = attr.key_;
          try {
					  // A key that is not a DStringSortable throws here, and the outer catch skips
					  // that whole key while later keys are still read.
					  String keyname=((DStringSortable)key).toString();
					  Object[] attrvals = attr.values_.getAllData();
						  // A null omittedattributes omits nothing; otherwise a key found in it
						  // adds no rows.
						  if(omittedattributes == null || !inlist(keyname,omittedattributes)) {
								for(int i = 0; i < attr.values_.count();i++) {
                try{
                  String valuestring;
			              // Passwd values are masked, and GOid values are trimmed with inner
			              // spaces turned into underscores, so " ab cd " shows as "ab_cd"; all
			              // other values go through the HTML-to-Latin-1 conversion.
			              if(keyname.equals("Passwd")) {
                    valuestring = "********";
			              } else {
                    valuestring = DHTMLStringConverter.HTMLToLatin1((attrvals[i]).toString());
			              }
			              if(keyname.equals("GOid"))
			                valuestring=valuestring.trim().replace(' ','_');

                  attributes_.addElement(keyname);
                  values_.addElement(valuestring);
                  //** counts attribute value pairs
                  count++;
                } catch(Exception e) {
                  // A value that fails is printed and skipped, so its key loses only that one row.
                  System.err.println(e);
                  e.printStackTrace();
                } 
							}
						}
          }catch(Exception e) {
            System.err.println(e);
            e.printStackTrace();
          }
				}
        count_=count;
				// New content always starts on the first page.
				setPanel(0);
  }

  private synchronized void setPanel(int pagenumber) {
    // Example: with 30 pairs, page 2 gives firstindex 24 and lastindex 36 clipped to 30, so rows 0
    // to 5 are filled and rows 6 to 11 are cleared; Prev is enabled, and Next is disabled because
    // 30 is not below 30.
    int firstindex=pagenumber*MAX_COUNT;
    int lastindex=firstindex+MAX_COUNT;
    if(lastindex>values_.size()) 
      lastindex=values_.size();

    if(pagenumber>0) 
      pgUp_.enable(); 
    else 
      pgUp_.disable();

    // j ends as the last row filled; with no pairs it stays -1 and the second loop clears all
    // twelve rows.
    int j=-1;
    for(int i=firstindex;i<lastindex; i++) {
      String keyname = (String)attributes_.elementAt(i);
      j=i%MAX_COUNT;
      attributecache_[j].setText(keyname);
      String valuestring = (String)values_.elementAt(i);
      valuecache_[j].setText(valuestring);
    }
    for(int i=j+1;i<MAX_COUNT;i++) {
      attributecache_[i].setText("");
      valuecache_[i].setText("");

    }

    if(lastindex<values_.size()) 
      pgDn_.enable(); 
    else 
      pgDn_.disable();
    // currentPage_ is recorded last, so the page buttons step from the page just shown.
    currentPage_ = pagenumber;
   }


  /**
   * A linear scan from the last element down that returns true on the first equal entry; li must
   * not be null, which setAttributes checks before calling.
   */
  public static boolean inlist(String l, String li[]){
    for(int i=li.length;i-- > 0;)
      if(li[i].equals(l)) return true;
    return false;    
  }

	public boolean handleEvent(Event event) {
		if(event.id == Event.WINDOW_DESTROY) {
			hide();
			TreeView.focusTree();
			return true;
		} else if (event.id == Event.ACTION_EVENT) {
			if (event.target == ok_) {
				hide();
				TreeView.focusTree();
				return true;
			} else if (event.target == edit_ ) {
                // Without a spom, or before any description was set, Edit is consumed with no
                // effect.
                if (spom_ != null && name_ != null) { 
			   try {
                    // The document base is read from the global properties each time Edit is
                    // pressed.
                    DProperties properties_=new DProperties();
			     DUrl documentbase = properties_.getDocumentBase();
			     // The file name plus ACTIONEDIT is resolved against the document base.
			     DUrl url = new DUrl(documentbase,name_+ACTIONEDIT);
                     DMsgShowDocument showMsg = new DMsgShowDocument(url);
                     spom_.send( showMsg, 0, 0, null);
			  
                    } catch (MalformedURLException  ex) {
                        // A malformed URL is only printed, and the event is still reported as
                        // handled.
                        System.out.println("Couldn't perform edit " + ex);	
                    }
                }
                return true;
			} else if (event.target == pgUp_) {
				// Prev is enabled only above page zero and Next only while more pairs exist, so
				// these steps stay within the page range.
				setPanel(currentPage_-1);
				return true;
			} else if (event.target == pgDn_) {
				setPanel(currentPage_+1);
				return true;

			}
		}
		// Events not handled here fall through to Frame's default handling.
		return super.handleEvent(event);
	}
}
