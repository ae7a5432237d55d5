package dino.gui.firstgen;

import dino.gui.DGuiArrangeManager;
import dino.gui.DGuiComponentVis;
import dino.gui.DGuiComponentVisObject;
import dino.gui.DGuiContainerVis;
import dino.gui.DStructure;
import dino.util.DStringSortable;

import java.awt.Graphics;
import java.awt.image.ImageObserver;

/**
 *  A class to describe the structure tree object (for use in the tree UI component)
 *	type_ has one of the following values:
 *									     0 - undefined
 *										 1 - collection element
 *                                       2 - image element
 *                                       3 - video element
 *                                       4 - html element
 */
public class DTreeStructEntry extends DStructure {
  /*
   *  number of elements to be allocated to the children_ array.   
   *  Once this array's length is exceeded by num_children_ (number of children),
   *  this array is reallocated twice larger and the previous values stored there.
   */
  static final int MIN_CHILDREN = 5;  

  public int 	 type_;
  public String  title_;
  public String  action_;

  /**
   * Allocated on the first addChild; only the first num_children_ slots are valid.
   */
  protected String[] children_;
  protected int	num_children_;

public DTreeStructEntry() {
  super(null, null, null, null, null);  
}


/**
 *  Adds a subelement to this entry
 *  @param  action		the action string of the subelement to be added to this element
 */
public void addChild(String action) {
  // The array is created lazily, so an entry with no children keeps children_ null.
  if (children_ == null) { // first time we add the child
  	children_ = new String[MIN_CHILDREN];
  }
  // Growth is triggered by the out-of-bounds exception, not by a length check.
  try {
    children_[num_children_] = action;
    num_children_++;
  } catch (ArrayIndexOutOfBoundsException e) { /* array full, grow it */
  	String[] tmp_arr = children_;
  	// Doubling the count: with MIN_CHILDREN 5, the sixth child grows the array to 10 and the
  	// eleventh to 20.
  	children_ = new String[(int)num_children_ * 2];
  	System.arraycopy(tmp_arr, 0, children_, 0, num_children_);	
  	children_[num_children_] = action;
    num_children_++;
  }
}

/**
 *  Gets the number of children of this object
 *  @return			number of this object's children
 */
public int getNumberOfChildren() {
  return num_children_;
}

/**
 *  Gets a subelement of this object
 *  @param  number		the number of the subelement to be returned 
 *  @return				the specified subelement, or null if the argument >=
 *                      the number of actual elements in the tree or < zero.
 */
public String getChild(int number) {
  // Bounds are checked against num_children_ rather than the array length, so unused slots are
  // never returned.
  if (number < 0 || number >= num_children_) {
  	return null;
  }
  return children_[number];
}

  public void paintDraggedVisualization(DGuiComponentVisObject visobject, Graphics gc) { }

  public void paintVisualization(DGuiComponentVisObject visobject, Graphics gc, short status) { 
    DGuiComponentVis visual = (DGuiComponentVis) visobject;
    int swidth = visobject.getStringWidth();
    int sheight= visobject.getStringHeight();

  	// Status values 3, 8 and 9 get the active background highlight behind the label before the
  	// icons and text are drawn.
  	if ((status == 3) || (status == 9) || (status == 8)) {	 			
	  gc.setColor(DGuiArrangeManager.active_color_); 
      gc.fillRect(DGuiArrangeManager.string_rect_x_, DGuiArrangeManager.string_rect_y_, swidth, sheight);
  	}  	
  	paintVisualizationReally(gc, visual, status);
 }

  public void paintPendingVisualization(DGuiComponentVisObject visobject, Graphics gc, short status) {     
    DGuiComponentVis visual = (DGuiComponentVis) visobject;
    int swidth = visobject.getStringWidth();
    int sheight= visobject.getStringHeight();
	  // The pending background is always filled, whatever the status.
	  gc.setColor(DGuiArrangeManager.pending_color_); 
    gc.fillRect(DGuiArrangeManager.string_rect_x_, DGuiArrangeManager.string_rect_y_, swidth, sheight);
    paintVisualizationReally(gc, visual, status);
  }

  private void paintVisualizationReally(Graphics gc, DGuiComponentVis visual, int status) {    
    ((DStringSortable) visual.getStructure().getUniqueID()).toString();
	gc.setColor(DGuiArrangeManager.text_color_);
    // Type 1 marks a collection, which is drawn with a container visual; the cast fails for a
    // visual that is not a DGuiContainerVis.
    if (visual.getStructure().getType() == 1) { // draw the plus/minus tree box and the open folder icon
        DGuiContainerVis cvisual = (DGuiContainerVis) visual;
        // Status 9 draws the opened form even if the container is not actually opened.
        if ((status == 9) || cvisual.opened())
        { // draw the minus sign and the open folder icon
          // The expand box and connecting line appear only in tree presentations; other
          // presentations get just the folder icon.
          if (visual.getPresentation() instanceof dino.gui.DGuiTree) {
	        gc.drawImage(DGuiArrangeManager.minus_, DGuiArrangeManager.box_x_, DGuiArrangeManager.box_y_, 
        	    (ImageObserver) connection_);
          }
	      gc.drawImage(DGuiArrangeManager.open_, DGuiArrangeManager.image_x_, DGuiArrangeManager.image_y_, 
	    	  (ImageObserver) connection_);
        } else // (status != 9 && !cvisual.opened())
        { // draw plus sign and closed folder icon
          if (visual.getPresentation() instanceof dino.gui.DGuiTree) {
  	        gc.drawImage(DGuiArrangeManager.plus_, DGuiArrangeManager.box_x_, DGuiArrangeManager.box_y_, 
    	        (ImageObserver) connection_);
          }
	      gc.drawImage(DGuiArrangeManager.closed_, DGuiArrangeManager.image_x_, DGuiArrangeManager.image_y_, 
	    	  (ImageObserver) connection_);
        }
        if (visual.getPresentation() instanceof dino.gui.DGuiTree) {
	      gc.setColor(DGuiArrangeManager.line_color_);     
          // The line runs from the box's right edge to 2 pixels left of the icon, at the box's
          // vertical middle.
          gc.drawLine(DGuiArrangeManager.box_x_+DGuiArrangeManager.box_width_, 
                   	  DGuiArrangeManager.box_y_+DGuiArrangeManager.box_height_/2,
                   	  DGuiArrangeManager.image_x_-2,
                   	  DGuiArrangeManager.box_y_+DGuiArrangeManager.box_height_/2);     
        }
    } else { // not a collection
         // These type codes (7, 12, 6) differ from the 1 to 4 that the parser assigns, so a parsed
         // image, video or html entry gets no icon here.
         if (visual.getStructure().getType() == 7) {
         	gc.drawImage(DGuiArrangeManager.image_, DGuiArrangeManager.image_x_+2, DGuiArrangeManager.image_y_, (ImageObserver) connection_);
         }
         if (visual.getStructure().getType() == 12) {
         	gc.drawImage(DGuiArrangeManager.video_, DGuiArrangeManager.image_x_+2, DGuiArrangeManager.image_y_, (ImageObserver) connection_);
         }
         if (visual.getStructure().getType() == 6) {
         	gc.drawImage(DGuiArrangeManager.text_, DGuiArrangeManager.image_x_+2, DGuiArrangeManager.image_y_, (ImageObserver) connection_);
         }
         if (visual.getPresentation() instanceof dino.gui.DGuiTree) {
            gc.setColor(DGuiArrangeManager.line_color_);     
            // For leaves the line starts at the box center, since no box is drawn.
            gc.drawLine(DGuiArrangeManager.box_x_+DGuiArrangeManager.box_width_/2, 
                     	DGuiArrangeManager.box_y_+DGuiArrangeManager.box_height_/2,
                     	DGuiArrangeManager.image_x_-2,
                     	DGuiArrangeManager.box_y_+DGuiArrangeManager.box_height_/2);
         }
    }  // not a collection

	gc.setColor(DGuiArrangeManager.text_color_);
    gc.drawString(text_key_.toString(), DGuiArrangeManager.string_x_, DGuiArrangeManager.string_y_);
  }
}
