package dino.gui.firstgen;

import dino.datastruct.dict.DMultiValDict;
import dino.datastruct.dict.DSingleValDict;
import dino.datastruct.dict.DSingleValDictEntry;
import dino.event.DComponent;
import dino.event.DEvent;
import dino.glyph.DGlyph;
import dino.gui.DConnection;
import dino.gui.DEventMapper;
import dino.gui.DGuiArrangeManager;
import dino.gui.DGuiComponentVis;
import dino.gui.DGuiComponentVisObject;
import dino.gui.DGuiContainerVis;
import dino.gui.DGuiList;
import dino.gui.DGuiObject;
import dino.gui.DGuiPresentationAreaObject;
import dino.gui.DGuiPresentationObject;
import dino.gui.DPresentationAreaEventMapper;
import dino.gui.DStructureObject;
import dino.util.DGermanStringSortable;
import dino.util.DSortable;
import dino.util.DStringSortable;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.io.FileNotFoundException;

public class DGuiSearchList 
			extends DGuiObject 
			implements DGuiPresentationAreaObject, ImageObserver, DConnection {

  public static int update_frequency_ = 10000;
  public static DEventMapper standard_event_mapper_ =
    new DPresentationAreaEventMapper();
 

  DSingleValDict data_tree_ = new DSingleValDict();

  protected DGuiPresentationObject presentation_;
  protected DGuiStandardSlider hor_slider_;
  protected DGuiStandardSlider vert_slider_;

  public DGuiSearchList (int gui_id, DEventMapper event_mapper, DComponent action_receiver) {
    super(gui_id);
    // A null mapper falls back to the shared standard_event_mapper_.
    event_mapper_ = (event_mapper != null) ? event_mapper : standard_event_mapper_;
    action_receiver_ = action_receiver;
  }

  public void init(String filename, String root_key_string) {

    // Focus policy is a global setting, so this call affects every component, not just this list.
    DEvent.focusPolicy(0);
  
    // If the file is missing, the exception is only printed and the list shows no entries.
    DParseTreeStruct tmp_struct = null;
    try {
      tmp_struct = new DParseTreeStruct(filename);
      tmp_struct.parse();
      data_tree_ = tmp_struct.tree_;}
    catch (FileNotFoundException e) {
      e.printStackTrace();
    }

    // The list and this image observer go into static fields of DGuiArrangeManager, so the most
    // recent init wins for all users.
    DGuiArrangeManager.image_observer_ = this;
    DGuiList list = new DGuiList(102, null, this, this);
    DGuiArrangeManager.list_ = list;
     
    // The presentation must be added before the sliders and before fill, because the
    // visualizations built below take getPresentation() as an argument.
    addPresentation(list);
    DGuiStandardSlider hor_slider = new DGuiStandardSlider(105, 0, this);
    DGuiStandardSlider vert_slider = new DGuiStandardSlider(104, 1, this);
    addSliders(hor_slider, vert_slider);
      
    // Both sliders start with a span equal to one page, the visible area minus the slider strip,
    // and scroll by the arrangement gap per line.
    setHorizontalSliderValues(0, bounds().width - DGuiArrangeManager.slider_width_, 
                              bounds().width - DGuiArrangeManager.slider_width_, DGuiArrangeManager.x_gap_);              
    setVerticalSliderValues(0, bounds().height - DGuiArrangeManager.slider_width_, 
                              bounds().height - DGuiArrangeManager.slider_width_, DGuiArrangeManager.y_gap_);              
    
   

    // A NullPointerException from a malformed entry stops the whole fill, so no elements reach the
    // list.
    try {

      DMultiValDict all_elements = new DMultiValDict();
      
      for (DSingleValDictEntry entry = data_tree_.first(); entry != null; entry = data_tree_.next(entry.key_)) {
        DGuiComponentVisObject element = makeVisualization(entry.key_);
        // Elements are keyed by their sort key in a multi-value dictionary, so entries that share
        // a key are all kept.
        all_elements.put(element.getSortKey(), element);
      }
      list.fill(all_elements);
    }
    catch(NullPointerException e) {
      System.err.println("Error in InputFile");
    } 
  }

  /**
   * Each entry must be a DTreeStructEntry; its type 1 maps to 1 and gets a container, types 2 and
   * 3 map to 7 and 12, and anything else maps to 6 and gets a plain component.
   */
  private DGuiComponentVisObject makeVisualization(DSortable key) {
   
    DStructureObject struct = (DStructureObject) data_tree_.get(key);    
    struct.setUniqueID(new DStringSortable(((DTreeStructEntry) struct).action_));      
    struct.setTextKey(new DGermanStringSortable(((DTreeStructEntry) struct).title_));    
    
    
    
    
    struct.setConnection(this);
    if (((DTreeStructEntry) struct).type_ == 1)
      struct.setType(1); 
      
    else if (((DTreeStructEntry) struct).type_ == 2)
      struct.setType(7); 
      
    else if (((DTreeStructEntry) struct).type_ == 3)
      struct.setType(12); 
      
    else
      struct.setType(6); 
    
    if (((DTreeStructEntry) struct).type_ == 1) {
      
      DGuiContainerVis container = new DGuiContainerVis(103, null, action_receiver_, struct, getPresentation());
      
      // Sort order 20 sorts by title and 30 by sequence; any other value falls back to the unique
      // ID built from the action string.
      switch (DGuiArrangeManager.sortorder_) {
      
        case 20: {
          container.setSortKey(struct.textKey());
          break;
        }
        case 30: {
          container.setSortKey(struct.sequenceKey());
          break;
        }
        default: {
          container.setSortKey(struct.getUniqueID());
        }
      }
      struct.setVisualization(container);
      return container;
      
    }
       
    
    else
    {
    DGuiComponentVis component = new DGuiComponentVis(103, null, action_receiver_, struct, getPresentation());
    
    switch (DGuiArrangeManager.sortorder_) {
      
        case 20: {
          component.setSortKey(struct.textKey());
          break;
        }
        case 30: {
          component.setSortKey(struct.sequenceKey());
          break;
        }
        default: {
          component.setSortKey(struct.getUniqueID());
        }
    }
  
    struct.setVisualization(component);
      
    return component;
    }
   
  }
  
  /**
   * These connection callbacks do nothing, so open, remove, move and copy requests from entries
   * are ignored.
   */
  public void sendOpen(DSortable key) {
    return;
  }
  
  public void sendRemove(DSortable key, DSortable parent_key) {
    return;
    
  }
  
  public void sendNotInPresentation(DSortable key) {
    return;
    
  }
  
  public void sendMove(DSortable key, DSortable oldparent_key, DSortable newparent_key) {
    return;
    
  }
  
   public void sendCopy(DSortable key, DSortable newparent_key) {
    return;
  }  
  
  public void sendGetParent(DSortable key) {
    return;
  }  

/**
* Add an entry presentation glyph to the presentation area.
* @param presentation entry presentation glyph - Note: once only this one should
*                 be added. Also make sure, it has exactly the same size as the presentation area.
* @short Add an entry presentation glyph to the presentation area.
* @see DGuiPresentationObject
*/
public void addPresentation (DGuiPresentationObject presentation) {
  if (presentation == null) {
    return;
  }
  presentation_ = presentation;
  // The presentation fills the area apart from the slider strips along the right and bottom edges.
  addGlyph((DGuiObject)presentation, 0, 0, 
            bounds().width - DGuiArrangeManager.slider_width_, bounds().height - DGuiArrangeManager.slider_width_, 
                               61, 3);
  
}
/**
* Remove an entry presentation glyph.
* @param presentation entry presentation glyph
* @short Remove an entry presentation glyph.
* @see DGuiPresentationObject
*/
public void removePresentation (DGuiPresentationObject presentation) {
  if (presentation == null) {
    return;
  }
  presentation_ = null;
  removeGlyph((DGlyph)presentation);
}
/**
* Add a horizontal and a vertical slider to the presentation area.
* @param hor_slider horizontal slider
* @param vert_slider vertical slider
* @short Add a horizontal and a vertical slider. 
* @see DGuiStandardSlider
*/
public void addSliders (DGuiStandardSlider hor_slider, DGuiStandardSlider vert_slider) {
  // A slider that is already set is kept, but addGlyph still runs for both, so calling this again
  // adds the existing sliders once more.
  if (hor_slider_ == null) {
    hor_slider_ = hor_slider;
  }
  if (vert_slider_ == null) {
    vert_slider_ = vert_slider;
  }
  addGlyph(hor_slider_, 0, bounds().height - DGuiArrangeManager.slider_width_, 
            bounds().width - DGuiArrangeManager.slider_width_, DGuiArrangeManager.slider_width_, 
                61, 3);
  

  addGlyph(vert_slider_, bounds().width - DGuiArrangeManager.slider_width_, 0, 
            DGuiArrangeManager.slider_width_, bounds().height - DGuiArrangeManager.slider_width_, 
                  61, 3);
  
}
/**
* Get the horizontal slider.
* @return the slide glyph
* @see DGuiStandardSlider
* @short Get the horizontal slider glyph
*/
public DGuiStandardSlider getHorizontalSlider () {
  return hor_slider_;
}
/**
* Get the vertical slider.
* @return the slide glyph
* @see DGuiStandardSlider
* @short Get the vertical slider glyph
*/
public DGuiStandardSlider getVerticalSlider () {
  return vert_slider_;
}
/**
* Get the entry presentation glyph.
* @return the entry presentation glyph
* @see DGuiPresentationObject
* @short Get the entry presentation glyph.
*/
public DGuiPresentationObject getPresentation () {
  return presentation_;
}
/**
* Sets all necessary values of horizontal slider glyph
* @param min minimal value
* @param max maximal value
* @param pagesize pagesize
* @param linesize linesize
* @see DGuiStandardSlider
* @short Sets all necessary values of horizontal slider glyph
*/
public void setHorizontalSliderValues (int min, int max, int pagesize, int linesize) {
  if (hor_slider_ != null) {
    hor_slider_.span(min, max);
    hor_slider_.pageSize(pagesize);
    hor_slider_.lineSize(linesize);
  }
}
/**
* Sets all necessary values of vertical slider glyph
* @param min minimal value
* @param max maximal value
* @param pagesize pagesize
* @param linesize linesize
* @see DGuiStandardSlider
* @short Sets all necessary values of vertical slider glyph
*/
public void setVerticalSliderValues (int min, int max, int pagesize, int linesize) {
  if (vert_slider_ != null) {
    vert_slider_.span(min, max);
    vert_slider_.pageSize(pagesize);
    vert_slider_.lineSize(linesize);
  }
}
/**
* Update the vertical slider according to the currently visible part of the
* presentation glyph.
* @param y maximal downward extend of presentation glyph
* @see DGuiStandardSlider
* @short Update the vertical slider.
*/
public void updateSliders (int y) {
  int max;
  // The vertical span never goes below the presentation height; for example, with a height of 300
  // and a content extent of 250, max stays 300.
  if (y <= ((DGuiObject)presentation_).bounds().height) {
    max = ((DGuiObject)presentation_).bounds().height;
  }
  else {
    max = y;
  }
  vert_slider_.span(vert_slider_.min(), max);
}
/**
* Fill the background of the presentation area.
* @param gc graphics for drawing the whole of a class
* @short Fill the background of the presentation area.
*/
public void doPaint (Graphics gc) {
  gc.setColor(DGuiArrangeManager.background_);
  gc.fillRect(0, 0, bounds().width, bounds().height);
}

public boolean imageUpdate(Image img, int infoflags, int x, int y,
                               int width, int height) {

    // repaint once the image is complete, or every update_frequency_ rows while it loads
    if   ((infoflags & ALLBITS) != 0) 
      paint();

	else if ((infoflags & (FRAMEBITS | SOMEBITS)) != 0) {
      // While the image loads, it repaints only when row y+1 is a multiple of update_frequency_;
      // with 10000, that is about once per ten thousand rows.
      if ((y + 1) % update_frequency_ == 0)
		paint();
    }
    // Returning true always asks for more updates, even after ALLBITS.
    return true;
  }

}
