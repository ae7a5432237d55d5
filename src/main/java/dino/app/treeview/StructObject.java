/*
 * A StructObject is one node of a tree drawn on a TreeCanvas. Each constructor registers the node
 * in the canvas's descr_tree_ under goid_, places it relative to its parent and sets its icons and
 * label from its description. Both constructors also widen the panel's virtual_width_ when the
 * node reaches past it. hit sorts a mouse point into one of the zone constants, paint draws the
 * node's row, and updateDisplay moves the node and re-keys it in the canvas's y_tree_. setLabel
 * and setTextWidth keep text_width_ and width_ in step with label_, using STD_WIDTH when no font
 * metrics can be had.
 */
package dino.app.treeview;

import dino.awt.image.DDitheredImageFilter;
import dino.datastruct.buffer.DObjectBuffer;
import dino.datastruct.dict.DDictDuplicateKeyException;
import dino.net.DDescription;
import dino.util.DHTMLStringConverter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;

public class StructObject extends DocumentObject
{
    static final Color SELECTED_BACK_COLOR = new Color(1,1,130);
    static final Color SELECTED_TEXT_COLOR = Color.white;
    static final Color UNSELECTED_BACK_COLOR = TreeCanvas.BACKGROUND;
    static final Color UNSELECTED_TEXT_COLOR = Color.black;
    static final Color BLINKING_BACK_COLOR = Color.white;
    static final Color BLINKING_TEXT_COLOR = new Color(140,140,140);
    
    /**
     * Values for type_; setImageTypeLabelTextWidth only assigns COLLECTION or DOCUMENT, and NOTSET
     * equals type_'s starting value of -1.
     */
    static final int COLLECTION = 0;
    static final int DOCUMENT = 1;
    static final int IMAGE = 2;
    static final int NOTSET = -1;

    /**
     * Zone codes returned by hit: MISSED means outside the row, and HIT means inside the row but
     * in none of the named zones.
     */
    static final int MISSED = 0;
    static final int BOX = 1;
    static final int ICON = 2;    
    static final int TEXT = 3;    
    static final int INFO = 4;
    static final int HIT = 5;
    
    /**
     * Text width in pixels used whenever measuring the label throws a NullPointerException, such
     * as when no graphics context exists yet.
     */
    static final int STD_WIDTH = 150;

    TreeCanvas canvas_;
    /**
     * Always STRING_X_OFFSET + text_width_ after a label is measured; added to x_ to grow the
     * panel's virtual width.
     */
    int width_;
    int text_width_;

    public String label_ = " ";

    boolean selected_ = false;
    boolean selBeforeMouseDown_ = false;
	boolean opened_ = false;
	public boolean open_requested_ = false;
    public int open_message_id_;
    boolean temp_ = false;
    boolean kids_changed_ = false;
    
    int move_copy_ = -1;
    int x_;
	int y_;
    int level_ = -1;
    int type_ = -1;
    
    Image closed_image_;
    Image image_;
    Image dithered_image_;
    Image info_;

    // tree structure
    StructObject parent_;
    StructObject last_child_;   
    /**
     * Raised by each child constructor and multiplied by Y_GAP to stack children below this node.
     */
    int number_of_kids_;
    
    /**
     * Root constructor: makes this node the canvas root and current node, selected, at level 0 and
     * at INITX/INITY.
     */
    public StructObject(DDescription mydescr, TreeCanvas canvas)
{
	super(mydescr);
		
		canvas_ = canvas;
		canvas.descr_tree_.put(goid_,this);

		canvas.root_ = this;
		canvas.actuell_ = this;
	canvas.root_ = this;

	selected_ = true;
	level_ = 0;
	x_ = canvas.INITX;
	y_ = canvas.INITY;
	setImageTypeLabelTextWidth();

// For example, x_ 10 and width_ 200 give 210, which replaces a smaller panel width; the width only
// ever grows here.
int virtual_width = x_+width_;
if(virtual_width > canvas_.treeviewpanel_.virtual_width_)
		canvas_.treeviewpanel_.virtual_width_ = virtual_width; 
       
	}
    
    /**
     * Child constructor: one X_GAP right of the parent; with parent y 40, two existing kids and
     * Y_GAP 20, the new third child gets y 40 + 3*20 = 100.
     */
    public StructObject(StructObject parent, DDescription mydescr, TreeCanvas canvas)
	{
		super(mydescr);
       
		canvas_ = canvas;
       int X_GAP = canvas_.X_GAP;
       int Y_GAP = canvas_.Y_GAP;
		canvas.descr_tree_.put(goid_,this);
	
		parent_ = parent;

		level_ = parent_.level_+1;
		x_ = parent_.x_ + X_GAP;
		// Incrementing first puts the first child one Y_GAP below the parent rather than on its
		// row.
		parent_.number_of_kids_ += 1;
		y_ = parent_.y_ + parent_.number_of_kids_*Y_GAP;
	
		setImageTypeLabelTextWidth();

int virtual_width = x_+width_;
if(virtual_width > canvas_.treeviewpanel_.virtual_width_)
		canvas_.treeviewpanel_.virtual_width_ = virtual_width; 
       }

 

    /**
     * Chooses the icon by doctype_, falling back to icons[0] when that slot is null, then sets
     * type_ and the label.
     */
    void setImageTypeLabelTextWidth()
    {    
       Image[] icons = TreeViewPanel.docicon_;
       Image[] dithered_icons = TreeViewPanel.dithered_docicon_;

		image_ = icons[doctype_];
    
    if(image_ == null)
		image_ = icons[0];
    
    	closed_image_ = image_;

	dithered_image_ = dithered_icons[doctype_];
    
    if(dithered_image_ == null)
    	{
        	try
        	{
                // The dithered icon is stored back into the shared static array, so later nodes
                // with the same doctype_ reuse it instead of building it again.
                dithered_icons[doctype_] = dithered_image_ = 
            Toolkit.getDefaultToolkit().createImage( new FilteredImageSource (image_.getSource(), new DDitheredImageFilter(Color.white)));
        	}
        	
        	catch(NullPointerException e){}
    	}

        info_ = TreeViewPanel.info_;
    
	String doc_type=(String)description_.attr(DocumentObject.DOCUMENT_TYPE);
	// Any document type other than COLLECTION_STR is treated as DOCUMENT.
	if(doc_type.equals(DocumentObject.COLLECTION_STR))
		type_ = COLLECTION;
	else
		type_ = DOCUMENT;
       
	setLabel(canvas_.language_);
    }
    
    /**
     * Takes the first TITLE value; when there are several, it looks for one tagged with the given
     * language and uses that instead. On any exception it falls back to NAME, then OBJECT_ID.
     */
    public void	 setLabel(String language)
	{
		try	
		{
	
		DObjectBuffer titles = description_.allAttr(DocumentObject.TITLE);
		label_ = (String)titles.getAllData()[0];
           
		// ignore language tags which might be included
		label_ = label_.substring(label_.indexOf(":") + 1);                 
		label_ = DHTMLStringConverter.HTMLToLatin1(label_);
                        
		try {
                    text_width_ = canvas_.offGraphics_.getFontMetrics().stringWidth(label_);
                }
                catch(NullPointerException e){text_width_ = STD_WIDTH;}
                    
                width_ = canvas_.STRING_X_OFFSET + text_width_ ;  

		int count = titles.count(); 
	
		// With a single title, the first title already chosen is final.
		if( count == 1)	return; 
			
		Object[] strings = titles.getAllData();
	
		// Scans from the last title down to index 0 and stops at the first match, so the last
		// matching title in buffer order wins.
		while(count-- > 0)		
        		{
			String parse_string = (String)strings[count];
			int start_index = parse_string.indexOf(language + ":");
	
			if( start_index == -1 )continue;
	
			try
			{
				// Skips three characters from the match, as for a two-character code plus colon:
				// "en:Hello" with language "en" yields "Hello".
				label_=parse_string.substring(start_index+3);                     
				label_ = DHTMLStringConverter.HTMLToLatin1(label_);

		try {
                    text_width_ = canvas_.offGraphics_.getFontMetrics().stringWidth(label_);
                }
                catch(NullPointerException e){text_width_ = STD_WIDTH;}
                    
                width_ = canvas_.STRING_X_OFFSET + text_width_ ;   
				break;
			}
			catch(StringIndexOutOfBoundsException e){continue;}
		}
		
		return;
		}
		
		catch(Exception e)	
		{ 
		
		label_ = (String)description_.attr(DocumentObject.NAME);

		try {
                    text_width_ = canvas_.offGraphics_.getFontMetrics().stringWidth(label_);
                }
                catch(NullPointerException e1){text_width_ = STD_WIDTH;}
                    
		// When NAME is present the method returns here and width_ is not recomputed.
		if(label_ != null)	return;
			
			label_ = (String)description_.attr(DocumentObject.OBJECT_ID);
			
		try {
                    text_width_ = canvas_.offGraphics_.getFontMetrics().stringWidth(label_);
                }
                catch(NullPointerException e1){text_width_ = STD_WIDTH;}
                    
			if(label_ == null)	label_ = "";
		
			// On the OBJECT_ID path text_width_ always ends at 0, so width_ equals
			// STRING_X_OFFSET.
			text_width_ = 0;
                width_ = canvas_.STRING_X_OFFSET + text_width_ ;   
		}
	}

    /**
     * Re-measures the current label with a given graphics context, for example once the canvas can
     * supply one.
     */
    public void setTextWidth(java.awt.Graphics gc)
	{
		try {
                    text_width_ = gc.getFontMetrics().stringWidth(label_);
		}
		
                catch(NullPointerException e){text_width_ = STD_WIDTH;}

		width_ = canvas_.STRING_X_OFFSET + text_width_ ;   
	}
    
    void updateDisplay(int x, int y)
	{
		// The old y key is removed first so y_tree_ keeps mapping a row's y to the node drawn
		// there.
		canvas_.y_tree_.remove(y_);
                
		x_ = x; y_ = y;
	
		// On a duplicate key the existing entry stays, and this node is left without an entry in
		// y_tree_.
		try{ canvas_.y_tree_.put(y_,this); }
	
		catch(DDictDuplicateKeyException e){}
	
int virtual_width = x + width_;
if(virtual_width > canvas_.treeviewpanel_.virtual_width_)
		canvas_.treeviewpanel_.virtual_width_ = virtual_width; 
	}
	
	
	/**
	 * Classifies a mouse point against this row. The outer bounds are inclusive; the inner zones
	 * are exclusive and tested in order text, icon, box, info, so where zones overlap the earlier
	 * one wins.
	 */
	public int hit(int mx, int my)
	{	
		int x, y, IMAGE_X_OFFSET, IMAGE_Y_OFFSET, STRING_X_OFFSET, STRING_Y_OFFSET,
		INFO_X_OFFSET, INFO_Y_OFFSET, BOX_X_OFFSET, BOX_Y_OFFSET, INSET;
		
		/* check if mouse coords in area of current Object */
		x = x_; y = y_;
		STRING_X_OFFSET = canvas_.STRING_X_OFFSET;
		
		if( !(my >= y && my <= y + canvas_.Y_GAP && 
			mx >= x && mx <= x + STRING_X_OFFSET + text_width_ ))
			return MISSED ;
			
		STRING_Y_OFFSET = canvas_.STRING_Y_OFFSET;
		INSET = canvas_.INSET;
	
		/* text was hit */
		if( mx > x + STRING_X_OFFSET &&
			mx < (x + STRING_X_OFFSET + text_width_) &&
			my > y + STRING_Y_OFFSET - canvas_.TEXT_HEIGHT - INSET&&
			my < y + STRING_Y_OFFSET + INSET)
				return TEXT;
	
		/* Image was hit */
		IMAGE_X_OFFSET = canvas_.IMAGE_X_OFFSET;
		IMAGE_Y_OFFSET = canvas_.IMAGE_Y_OFFSET;
	
		if( mx > x + IMAGE_X_OFFSET &&
			mx < (x + IMAGE_X_OFFSET + canvas_.IMAGE_WIDTH) &&
			my > y + IMAGE_Y_OFFSET &&
			my < y + IMAGE_Y_OFFSET + canvas_.IMAGE_HEIGHT)
				return ICON;
	
		
			
		/* BOX area was hit */
		BOX_X_OFFSET = canvas_.BOX_X_OFFSET;
		BOX_Y_OFFSET = canvas_.BOX_Y_OFFSET;
	
		if( mx > x + BOX_X_OFFSET &&
			mx < (x + BOX_X_OFFSET + canvas_.BOX_WIDTH) &&
			my > y + BOX_Y_OFFSET &&
			my < y + BOX_Y_OFFSET + canvas_.BOX_HEIGHT)
				return BOX;
	
		/* INFO area was hit */
		INFO_X_OFFSET = canvas_.INFO_X_OFFSET;
		INFO_Y_OFFSET = canvas_.INFO_Y_OFFSET;
	
		if( mx > x + INFO_X_OFFSET &&
			mx < (x + INFO_X_OFFSET + canvas_.INFO_WIDTH) &&
			my > y + INFO_Y_OFFSET &&
			my < y + INFO_Y_OFFSET + canvas_.INFO_HEIGHT)
				return INFO;
			
		return HIT;
	}


    public void paint(Graphics gc)
    {

       	int x, y, IMAGE_X_OFFSET, IMAGE_Y_OFFSET, STRING_X_OFFSET, STRING_Y_OFFSET, TEXT_HEIGHT, INSET;
	Color back;
	Color text;

	x = x_; y = y_; 

	IMAGE_X_OFFSET = canvas_.IMAGE_X_OFFSET; IMAGE_Y_OFFSET = canvas_.IMAGE_Y_OFFSET;

	gc.setColor(TreeCanvas.BACKGROUND);

// Clears from just left of the icon to the right edge of the visible area (offsetx_ plus canvas
// width), one Y_GAP tall, so old text does not show through.
gc.fillRect(x + IMAGE_X_OFFSET - 1, y, canvas_.offsetx_ + canvas_.size().width - (x + IMAGE_X_OFFSET - 1), canvas_.Y_GAP );

	back = UNSELECTED_BACK_COLOR;
	text = UNSELECTED_TEXT_COLOR;
	
	// A temp_ node that is also selected swaps the selection colors: white background with dark
	// blue text.
	if(temp_)                            
            {
	        back = BLINKING_BACK_COLOR;
                text = BLINKING_TEXT_COLOR;
	        if(selected_)
                {back = SELECTED_TEXT_COLOR;text = SELECTED_BACK_COLOR;}
            }
	        
        else if(selected_) {back =SELECTED_BACK_COLOR;text = SELECTED_TEXT_COLOR;}

		TEXT_HEIGHT = canvas_.TEXT_HEIGHT; STRING_X_OFFSET = canvas_.STRING_X_OFFSET;
		STRING_Y_OFFSET = canvas_.STRING_Y_OFFSET; INSET = canvas_.INSET;
	
		gc.setColor(back);

		gc.fillRect(x + STRING_X_OFFSET, y + STRING_Y_OFFSET - TEXT_HEIGHT - INSET,
				text_width_, TEXT_HEIGHT + INSET + INSET);

		gc.setColor(text);
		gc.setFont(canvas_.font_);
		gc.drawString(label_, x + STRING_X_OFFSET, y + STRING_Y_OFFSET);

		try
			{
		        // The info icon is left out while the canvas is in only_navigate_ mode.
		        if(!canvas_.only_navigate_)
		            gc.drawImage(info_, x + canvas_.INFO_X_OFFSET, y + canvas_.INFO_Y_OFFSET, canvas_);

		if(temp_)
		    	gc.drawImage(dithered_image_, x + IMAGE_X_OFFSET, y + IMAGE_Y_OFFSET, canvas_);
		else
		    	gc.drawImage(image_, x + IMAGE_X_OFFSET, y + IMAGE_Y_OFFSET, canvas_);
	}
		catch(NullPointerException e){}
	
		// Collections show a minus box when opened_ and a plus box otherwise; other nodes get a
		// gray line from the box middle to the info icon at CENTER height.
		if(type_ == COLLECTION)
		    {try    {   if(opened_)
                            gc.drawImage(canvas_.minus_icon_, x + canvas_.BOX_X_OFFSET, y + canvas_.BOX_Y_OFFSET, canvas_);
	                
	                    else if(!opened_)
                            gc.drawImage(canvas_.plus_icon_, x + canvas_.BOX_X_OFFSET, y + canvas_.BOX_Y_OFFSET, canvas_);
                    }
                    catch(NullPointerException e){}
                }
		else
		{
	    	gc.setColor(Color.lightGray);
	    	int startx =  x_ + canvas_.BOX_X_OFFSET + canvas_.BOX_WIDTH/2, stopx =  x_ + canvas_.INFO_X_OFFSET,
	    		starty =  y_ + canvas_.CENTER;
	    	gc.drawLine(startx, starty, stopx, starty);
		}
    }

    /**
     * Builds a multi-line debug text; a null parent_ drops the parent lines, and a null
     * last_child_ prints "null".
     */
    public String toString()
	{
		String text = new String();
	
		text += "Object label: " + label_ + "\n";
		try{text += "parent: " + parent_.label_ + "\n";
	    	text += "parent goid: " + parent_.goid_ + "\n";}
		catch(NullPointerException e){}
		text += "y value: " + y_ + "\n" ;
		text += "x value: " + x_ + "\n" ;
		try{text += "last child: " + last_child_.label_ + "\n";}
		
		catch(NullPointerException e){text += "last child: null\n";}
			
		return text;
	}   
		
}
