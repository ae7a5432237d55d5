/*
 * Hosts a scrollable tree explorer. init parses a tree file into data_tree_, a dictionary from
 * string keys to entries, then builds a DGuiTree presentation with two sliders and shows the root
 * entry as a container. The explorer is the connection of every entry it sets up, so open requests
 * come back to sendOpen, which looks up an entry's child keys in data_tree_ and hands the set-up
 * children to the entry. gotoComponent opens each ancestor of a key through sendGetParent,
 * outermost first, and then activates the entry's first visualization. init also stores the tree
 * and this explorer in static DGuiArrangeManager fields, so the explorer initialised last is the
 * one kept there.
 */
package dino.gui.firstgen;

import dino.datastruct.buffer.DObjectBuffer;
import dino.datastruct.dict.DSingleValDict;
import dino.event.DComponent;
import dino.event.DEvent;
import dino.glyph.DGlyph;
import dino.gui.DConnection;
import dino.gui.DEventMapper;
import dino.gui.DGuiArrangeManager;
import dino.gui.DGuiComponentVisObject;
import dino.gui.DGuiContainerVis;
import dino.gui.DGuiContainerVisObject;
import dino.gui.DGuiObject;
import dino.gui.DGuiPresentationAreaObject;
import dino.gui.DGuiPresentationObject;
import dino.gui.DGuiTree;
import dino.gui.DPresentationAreaEventMapper;
import dino.gui.DStructureObject;
import dino.util.DSortable;
import dino.util.DStringSortable;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.io.FileNotFoundException;

public class DGuiExplorer extends DGuiObject implements DGuiPresentationAreaObject, ImageObserver, DConnection {
	
  /**
   * A partial image load triggers a repaint only when y+1 is a multiple of this value, which with
   * 10000 means rows 9999, 19999 and so on.
   */
  public static int update_frequency_ = 10000;

  public static DEventMapper standard_event_mapper_ = 
	 new DPresentationAreaEventMapper();

  /**
   * Key of the entry that init opens and activates after the root is built. If data_tree_ has no
   * entry for this key, that step is skipped.
   */
  public static String search_key_string_ = 
     "fotos/ohr/aeusseres/anomalien/ohrmuschel/darwin_knoetchen1.htm";
	 
   /**
    * Starts as an empty dictionary, so lookups still work and return null when the tree file
    * cannot be read.
    */
   DSingleValDict data_tree_ = new DSingleValDict();
	 
  protected DGuiPresentationObject presentation_;
  protected DGuiStandardSlider hor_slider_;
  protected DGuiStandardSlider vert_slider_;
  
  public DGuiExplorer
     (int gui_id, DEventMapper event_mapper, DComponent action_receiver) {
    super(gui_id);
	  // A null mapper falls back to the shared standard mapper.
	  event_mapper_ = (event_mapper != null ? event_mapper : standard_event_mapper_);
    action_receiver_ = action_receiver;
  }
  
  public void init(String filename, String root_key_string) {
    DEvent.focusPolicy(0);
	  DParseTreeStruct tmp_struct = null;
	  
	  // Loads the tree structure
	  try {
	    tmp_struct = new DParseTreeStruct(filename);
		  tmp_struct.parse();
		  data_tree_ = tmp_struct.tree_;
 		} catch (FileNotFoundException e) {
		  // Without its file the explorer shows an empty tree.
		  e.printStackTrace();
		}
	  
    // These static fields are overwritten by every init, so a later explorer replaces both the
    // observer and the tree.
    DGuiArrangeManager.image_observer_ = this;
	
    DGuiTree tree = new DGuiTree
       (101, null, this, this);
	
	  DGuiArrangeManager.tree_ = tree;
	 
	  // Must come before the root container is built, because getPresentation() returns null until
	  // this call has stored the tree.
	  addPresentation(tree);

    addSliders
       (new DGuiStandardSlider(105, 0, this),
		    new DGuiStandardSlider(104, 1, this));

    // Each slider spans from 0 to the visible extent minus the slider strip, and one page equals
    // that extent. For example, a 300-wide explorer with 15-wide sliders gives 0..285 with a page
    // of 285.
    setHorizontalSliderValues(0, bounds().width-DGuiArrangeManager.slider_width_,
                               bounds().width-DGuiArrangeManager.slider_width_,
		                           DGuiArrangeManager.x_gap_);
		
    setVerticalSliderValues(0, bounds().height-DGuiArrangeManager.slider_width_, 
                             bounds().height-DGuiArrangeManager.slider_width_, 
			                       DGuiArrangeManager.y_gap_);
	  
	  // add root-container
	  // -------------------------------------------------------------------
	  DStructureObject root_struct;
	  try {
  	  // If the root key is absent, get yields null and the next line throws the
  	  // NullPointerException caught below, so no root container is added.
  	  root_struct = (DStructureObject) data_tree_.get(new DStringSortable(root_key_string));

  	  // The entry's action string becomes its unique ID and its title becomes its text key.
  	  root_struct.setUniqueID(new DStringSortable(((DTreeStructEntry) root_struct).action_));
  	  root_struct.setTextKey(new DStringSortable(((DTreeStructEntry) root_struct).title_));
  	  root_struct.setConnection(this);
  	  
  	  // Entry types 1, 2 and 3 map to display types 1, 7 and 12, and any other value maps to 6.
  	  // sendOpen applies the same mapping to children.
  	  if (((DTreeStructEntry) root_struct).type_ == 1)
  	    root_struct.setType(1);
  	  else if (((DTreeStructEntry) root_struct).type_ == 2)
  	    root_struct.setType(7);
  	  else if (((DTreeStructEntry) root_struct).type_ == 3)
  	    root_struct.setType(12);
  	  else
  	    root_struct.setType(6);

  	  DGuiContainerVis root_container =
  	     new DGuiContainerVis(103, null, action_receiver_, root_struct, getPresentation());
      
      // Sort order 20 sorts by title, 30 sorts by sequence key, and any other value sorts by the
      // unique ID.
      switch (DGuiArrangeManager.sortorder_) {
    	  case 20 :
            root_container.setSortKey(root_struct.textKey());
            break;
    	  case 30:
            root_container.setSortKey(root_struct.sequenceKey());
            break;
    	  default :
            root_container.setSortKey(root_struct.getUniqueID());
      }

  	  root_struct.setVisualization(root_container);
  	  tree.setRootElement(root_container);

  	  getPresentation().addToPresentation(root_container, 0);
	  } catch (NullPointerException e) {
      System.err.println("Error in InputFile");
	  }
	  //  ---------------------------------------------------------------------
	  
	  // A tree without the entry to go to still shows.
	  if (data_tree_.get(new DStringSortable(search_key_string_)) != null)
	    gotoComponent(new DStringSortable(search_key_string_), root_key_string);
  }
  
  /**
   * Opens the key's ancestors but not the key's own container. Its first visualization is
   * activated as a container; on ClassCastException the same object is activated as a plain
   * component.
   */
  public void gotoComponent(DSortable search_key_string_, String root_key_string) {
    sendGetParent(search_key_string_, root_key_string);
	
	DStructureObject child_struct = (DStructureObject) data_tree_.get(search_key_string_);
	try {
      ((DGuiContainerVisObject) child_struct.getAllVisualizations().getAllData()[0]).activate();
	} catch (ClassCastException e) {
      ((DGuiComponentVisObject) child_struct.getAllVisualizations().getAllData()[0]).activate();
	}
  }
  
  /**
   * Child keys are resolved in index order, and each found child gets the same setup as the root.
   * Keys with no entry are reported and skipped, so the buffer can be shorter than the child
   * count, or empty, before it goes back through gotChildren.
   */
  public void sendOpen(DSortable key) {
	  DStructureObject parent_struct = (DStructureObject) data_tree_.get(key);
	
    DObjectBuffer children_structures = new DObjectBuffer();
	  DStructureObject child_struct;
	
	  for (int i = 0; i < ((DTreeStructEntry) parent_struct).getNumberOfChildren(); i++) {
	    child_struct = (DStructureObject) 
		    data_tree_.get(new DStringSortable(((DTreeStructEntry) parent_struct).getChild(i)));
	    if (child_struct == null)
        System.err.println(new StringBuffer("Error - cannot find element: ").
		         append(((DTreeStructEntry) parent_struct).getChild(i)).toString());
		  else {
  		child_struct.setUniqueID(new DStringSortable(((DTreeStructEntry) child_struct).action_));
  	    child_struct.setTextKey(new DStringSortable(((DTreeStructEntry) child_struct).title_));
  	    child_struct.setConnection(this);
	      if (((DTreeStructEntry) child_struct).type_ == 1)
	        child_struct.setType(1);
	      else if (((DTreeStructEntry) child_struct).type_ == 2)
	        child_struct.setType(7);
	      else if (((DTreeStructEntry) child_struct).type_ == 3)
	        child_struct.setType(12);
  	    else
  	      child_struct.setType(6);

        children_structures.append(child_struct);
		  }
	  }

	  parent_struct.gotChildren(children_structures, true);
  }
  
  /**
   * Remove, not-in-presentation, move and copy requests are accepted and do nothing.
   */
  public void sendRemove(DSortable key, DSortable parent_key) {
  }
  
  public void sendNotInPresentation(DSortable key) {
  }
  
  public void sendMove(DSortable key, DSortable oldparent_key, DSortable newparent_key) {
  }
  
  public void sendCopy(DSortable key, DSortable newparent_key) {
  }
  
  /**
   * The parent key is the text before the last slash plus .htm: a/b/c.htm gives a/b.htm, then
   * a.htm, and a key without a slash has the root key as its parent. The recursive call runs
   * before the open, so containers open from the root downward.
   */
  public void sendGetParent(DSortable key, String root_key_string) {
	DStructureObject struct;
	String parent_string = null;
	
	if (key.toString().lastIndexOf("/") != -1) {
	  parent_string = key.toString().substring(0, key.toString().lastIndexOf("/"));
	  parent_string = new StringBuffer(String.valueOf(parent_string)).append(".htm").toString();
	  sendGetParent(new DStringSortable(parent_string), root_key_string);
    }
	else {
	  parent_string = root_key_string;
	}

    // This literal parent key is swapped for its nested form before the lookup.
    if (parent_string.equals("fotos.htm"))
        parent_string = "fotos/fotos.htm";
	
	// This parent is not opened. If the first visualization is not a container, the
	// ClassCastException is swallowed and nothing opens.
	if(!parent_string.equals("fotos/ohr.htm")){
	  struct = (DStructureObject) data_tree_.get(new DStringSortable(parent_string));
	  try {
  	    ((DGuiContainerVisObject) struct.getAllVisualizations().getAllData()[0]).openContainer();
	  } catch (ClassCastException e) {
	  }
	}
  }

  /**
   * A null argument keeps the current presentation. The presentation fills the area to the left of
   * the vertical slider and above the horizontal one.
   */
  public void addPresentation(DGuiPresentationObject presentation) {
	if (presentation == null)
	  return;

	presentation_ = presentation;
	
	addGlyph(
      (DGuiObject)presentation, 0, 0, bounds().width-DGuiArrangeManager.slider_width_,
			 bounds().height-DGuiArrangeManager.slider_width_, 61,
			 3
	);
  }
  
  public void removePresentation(DGuiPresentationObject presentation) {
	if (presentation == null)
	  return;

	presentation_ = null;

	removeGlyph((DGlyph) presentation);
  }
	
  /**
   * Each argument is used only while its field is still null. The sliders take the bottom and
   * right strips, each slider_width_ thick, and both stop short of the bottom-right square.
   */
  public void addSliders(DGuiStandardSlider hor_slider, DGuiStandardSlider vert_slider) {
	if (hor_slider_ == null)
	  hor_slider_ = hor_slider;
	if (vert_slider_ == null)
	  vert_slider_ = vert_slider;

	addGlyph(
	  hor_slider_, 0, bounds().height-DGuiArrangeManager.slider_width_, 
	   bounds().width-DGuiArrangeManager.slider_width_, DGuiArrangeManager.slider_width_, 
           61, 3
	);
	addGlyph(
	  vert_slider_, bounds().width-DGuiArrangeManager.slider_width_, 0, 
	   DGuiArrangeManager.slider_width_, bounds().height-DGuiArrangeManager.slider_width_,
           61, 3
	);
  }
  
  public DGuiStandardSlider getHorizontalSlider() {
	return hor_slider_;
  }

  public DGuiStandardSlider getVerticalSlider() {
	return vert_slider_;
  }

  public DGuiPresentationObject getPresentation() {
	return presentation_;
  }
 
  public void setHorizontalSliderValues(int min, int max, int pagesize, int linesize) {
	if (hor_slider_ != null) {
	  hor_slider_.span(min, max);
	  hor_slider_.pageSize(pagesize);
	  hor_slider_.lineSize(linesize);
	}	
  }

  public void setVerticalSliderValues(int min, int max, int pagesize, int linesize) {
	if (vert_slider_ != null) {
	  vert_slider_.span(min, max);
	  vert_slider_.pageSize(pagesize);
	  vert_slider_.lineSize(linesize);
	}	
  }

  /**
   * Sets the vertical maximum to y but never below the presentation height. With a 400-high
   * presentation, y 650 gives 650 and y 300 gives 400. Both the presentation and the vertical
   * slider must already be set.
   */
  public void updateSliders(int y) {
	int max;

	if (y <= ((DGuiObject) presentation_).bounds().height)
	  max = ((DGuiObject) presentation_).bounds().height;
	else
	  max = y;
	
	vert_slider_.span(vert_slider_.min(), max);
  }
  
  public void doPaint(Graphics gc) {
	gc.setColor(DGuiArrangeManager.background_);
	gc.fillRect(0, 0, bounds().width, bounds().height);
  }

  /**
   * Prints a line on every call. Returning true keeps notifications coming until ALLBITS or ABORT
   * is set.
   */
  public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
    System.err.println("imageUpdate in DGuiExplorer");

	  if ((infoflags & ALLBITS) != 0 || 
        (((infoflags & SOMEBITS) != 0 || (infoflags & FRAMEBITS) != 0) &&
		  (y+1) % update_frequency_ == 0))
		paint();
	
	  return (infoflags & (ALLBITS | ABORT)) == 0;
  }
}
