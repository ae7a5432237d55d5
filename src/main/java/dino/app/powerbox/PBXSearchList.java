package dino.app.powerbox;

import dino.datastruct.dict.DDictDuplicateKeyException;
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
import dino.gui.firstgen.DGuiStandardSlider;
import dino.net.DUrl;
import dino.util.DGermanStringSortable;
import dino.util.DSortable;
import dino.util.DStringSortable;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

/**
 * A search result list: holds every entry of a parsed tree in data_tree_ and shows a chosen subset
 * in a DGuiList with a horizontal and a vertical slider.
 */
public class PBXSearchList extends DGuiObject implements DGuiPresentationAreaObject, ImageObserver, DConnection {
  public static int update_frequency_ = 10000;
  public    static DEventMapper standard_event_mapper_ = new DPresentationAreaEventMapper();
  DSingleValDict data_tree_ = new DSingleValDict();
  protected DGuiPresentationObject presentation_;
  protected DGuiStandardSlider hor_slider_;
  protected DGuiStandardSlider vert_slider_;
  protected DMultiValDict all_elements_;
  protected DGuiList list_;


  public PBXSearchList(int event_id, DEventMapper mapper, DComponent receiver) {
    super(event_id);
    event_mapper_ = (mapper != null) ? mapper : standard_event_mapper_;
    action_receiver_ = receiver;
    all_elements_ = new DMultiValDict();
  }


  /**
   * Loads the icon images into the shared static fields of DGuiArrangeManager and builds the list
   * and sliders; only when slow is true is every tree entry shown at once.
   */
  public void init(DSingleValDict tree, DUrl codebase, boolean slow) throws IOException {
    DEvent.focusPolicy(0);
    data_tree_ = tree;
    // Set before the images are requested, so that loading progress is reported to imageUpdate in
    // this class.
    DGuiArrangeManager.image_observer_ = this;
    DGuiArrangeManager.newInstance();
    // get images
    Toolkit tool = Toolkit.getDefaultToolkit();
    // With no codebase the icons are read as relative file paths; otherwise they are resolved
    // against the codebase URL.
    if (codebase == null) {
      DGuiArrangeManager.open_ = tool.getImage("icons/copenicon.gif");
      DGuiArrangeManager.closed_ = tool.getImage("icons/collicon.gif");
      DGuiArrangeManager.image_ = tool.getImage("icons/imgicon.gif");
      DGuiArrangeManager.video_ = tool.getImage("icons/videoicon.gif");
      DGuiArrangeManager.text_ = tool.getImage("icons/texticon.gif");
      DGuiArrangeManager.plus_ = tool.getImage("icons/plusicon1.gif");
      DGuiArrangeManager.minus_ = tool.getImage("icons/minusicon.gif");
    }
    else {
      DGuiArrangeManager.open_ = tool.getImage(new URL(codebase.url(), "icons/copenicon.gif"));
      DGuiArrangeManager.closed_ = tool.getImage(new URL(codebase.url(), "icons/collicon.gif"));
      DGuiArrangeManager.image_ = tool.getImage(new URL(codebase.url(), "icons/imgicon.gif"));
      DGuiArrangeManager.video_ = tool.getImage(new URL(codebase.url(), "icons/videoicon.gif"));
      DGuiArrangeManager.text_ = tool.getImage(new URL(codebase.url(), "icons/texticon.gif"));
      DGuiArrangeManager.plus_ = tool.getImage(new URL(codebase.url(), "icons/plusicon1.gif"));
      DGuiArrangeManager.minus_ = tool.getImage(new URL(codebase.url(), "icons/minusicon.gif"));
    }
    // The list must exist before addPresentation, because addSliders and the slider ranges are
    // laid out around it.
    list_ = new DGuiList(102, null, this, this);
    DGuiArrangeManager.list_ = list_;
    // build components
    addPresentation(list_);   // add presentation to pbxframe
    addSliders(      // add sliders to pbxframe
      new DGuiStandardSlider(105, 0, this),
      new DGuiStandardSlider(104, 1, this)
    );
    // The horizontal range spans the fixed row width plus one slider width, so the last column can
    // be scrolled fully into view.
    setHorizontalSliderValues(
      0,
      DGuiArrangeManager.width_+DGuiArrangeManager.slider_width_,
      bounds().width-DGuiArrangeManager.slider_width_,
      DGuiArrangeManager.x_gap_
    );
    setVerticalSliderValues(
      0,
      bounds().height-DGuiArrangeManager.slider_width_,
      bounds().height - DGuiArrangeManager.slider_width_,
      DGuiArrangeManager.y_gap_
    );
    // A null entry or tree from a malformed input file surfaces here as a NullPointerException; it
    // is printed and the list stays partly filled.
    if (slow) {
      try {
        DSingleValDictEntry entry;
        DGuiComponentVisObject vis;
        for (
          entry = data_tree_.first();
          entry != null;
          entry = data_tree_.next(entry.key_)
        ) {
          vis = makeVisualization(entry.key_);
          // all_elements_ is a multi-value dictionary, so two visualizations with equal sort keys
          // are both kept.
          all_elements_.put (vis.getSortKey(), vis);
        }
        list_.fill(all_elements_);
      }
      catch (NullPointerException error) {
        System.err.println("Error in InputFile");
        error.printStackTrace();
      }
    }
  }


  /**
   * Parses the named index file into a tree and then initializes as for a ready tree.
   */
  public void init(String filename, DUrl codebase, boolean slow)
    throws FileNotFoundException, IOException {
    PBXCreateTree create = new PBXCreateTree(filename, codebase);
    create.parse();
    init(create.tree_, codebase, slow);
  }


  /**
   * Creates the visualization for one tree entry and links the entry to it both ways; containers
   * (type 1) get a container visualization, every other type is recorded as type 6.
   */
  private DGuiComponentVisObject makeVisualization(DSortable key) {
    // put the key into the visualization
    PBXTreeEntry entry = (PBXTreeEntry)data_tree_.get(key);
    entry.setUniqueID(new DStringSortable(entry.action_));
    entry.setTextKey(new DGermanStringSortable(entry.title_));
    entry.setConnection(this);
    // put the visualization into the key
    if (entry.type_ == 1) {
      entry.setType(1);
    }
    else {
      entry.setType(6);
    }
    if (entry.type_==1) {
      DGuiComponentVis vis = new DGuiContainerVis(
        /* EVENTID */              103,
        /* event mapper */         null,
        /* event receiver */       parent_,
        /* Interface DConnection */ entry,  
        /* presentation */         getPresentation()
      ); 
      // Sort order 20 sorts by title, 30 by sequence key, any other value by the unique ID taken
      // from the action string.
      switch (DGuiArrangeManager.sortorder_) {
        case 20: vis.setSortKey(entry.textKey());       break;
        case 30: vis.setSortKey(entry.sequenceKey());   break;
        default: vis.setSortKey(entry.getUniqueID()); break;
      }
      entry.setVisualization(vis);
      return vis;
    }
    else {
      DGuiComponentVis vis = new DGuiComponentVis(
        /* EVENTID */               103,   
        /* event mapper */          null,
        /* event receiver */        parent_,
        /* Interface DConnection */ entry,
        /* presentation */          getPresentation()
      );
      switch (DGuiArrangeManager.sortorder_) {
        case 20: vis.setSortKey(entry.textKey());       break;
        case 30: vis.setSortKey(entry.sequenceKey());   break;
        default: vis.setSortKey(entry.getUniqueID()); break;
      }
      entry.setVisualization(vis);
      return vis;
    }
  }


  /**
   * Same as the single-key variant, except the unique ID is the action followed by '#' and the
   * matched word, so one entry found by different words yields distinct IDs.
   */
  private DGuiComponentVisObject makeVisualization(DSortable key, String word) {
    // put the key into the visualization
    PBXTreeEntry entry = (PBXTreeEntry)data_tree_.get(key);
    entry.setUniqueID(new DStringSortable(entry.action_+'#'+word));
    entry.setTextKey(new DGermanStringSortable(entry.title_));
    entry.setConnection(this);
    // put the visualization into the key
    if (entry.type_ == 1) {
      entry.setType(1);
    }
    else {
      entry.setType(6);
    }
    if (entry.type_ == 1) {
      DGuiComponentVis vis = new DGuiContainerVis(
        /* EVENTID */              103,
        /* event mapper */         null,
        /* event receiver */       parent_,
        /* Interface DConnection */ entry,  
        /* presentation */         getPresentation()
      ); 
      switch (DGuiArrangeManager.sortorder_) {
        case 20: vis.setSortKey(entry.textKey());       break;
        case 30: vis.setSortKey(entry.sequenceKey());   break;
        default: vis.setSortKey(entry.getUniqueID()); break;
      }
      entry.setVisualization(vis);
      return vis;
    }
    else {
      DGuiComponentVis vis = new DGuiComponentVis(
        /* EVENTID */               103,   
        /* event mapper */          null,
        /* event receiver */        parent_,
        /* Interface DConnection */ entry,
        /* presentation */          getPresentation()
      );
      switch (DGuiArrangeManager.sortorder_) {
        case 20: vis.setSortKey(entry.textKey());       break;
        case 30: vis.setSortKey(entry.sequenceKey());   break;
        default: vis.setSortKey(entry.getUniqueID()); break;
      }
      entry.setVisualization(vis);
      return vis;
    }
  }


  public void sendOpen(DSortable key) {
  }


  public void sendRemove(DSortable filterkey, DSortable key) {
  }


  public void sendNotInPresentation(DSortable key) {
  }


  public void sendMove(DSortable new_parent, DSortable key, DSortable new_key) {
  }


  public void sendCopy(DSortable new_parent, DSortable key) {
  }


  /**
   * A null child is ignored; otherwise it fills the area left free by the sliders.
   */
  public void addPresentation(DGuiPresentationObject child) {
    // check for existence on entry
    if (child == null) return;
    // set presentation
    presentation_ = child;
    // add presentationobject into pbxlist
    addGlyph(
      (DGuiObject)child,
      0,
      0,
      bounds().width - DGuiArrangeManager.slider_width_,
      bounds().height - DGuiArrangeManager.slider_width_,
      61,
      3
    );
  }


  /**
   * removes the given presentation area
   */
  public void removePresentation(DGuiPresentationObject child) {
    // check for existence on entry
    if (child == null) return;
    // set presentation
    presentation_ = null;
    // remove presentationobject from pbxlist
    removeGlyph((DGlyph)child);
  }


  /**
   * adds two sliders both horizontal and vertical
   */
  public void addSliders(DGuiStandardSlider hor, DGuiStandardSlider vert) {
    // if first instance of slider no slider is defined
    if (hor_slider_ == null) hor_slider_ = hor;
    // Sliders passed in later calls are ignored once a slider is set; the stored ones are added
    // again.
    if (vert_slider_ == null) vert_slider_ = vert;
    // add slider into pbxlist
    addGlyph(
      hor_slider_,
      0,
      bounds().height - DGuiArrangeManager.slider_width_,
      bounds().width - DGuiArrangeManager.slider_width_,
      DGuiArrangeManager.slider_width_,
      61,
      3
    );
    addGlyph(
      vert_slider_,
      bounds().width - DGuiArrangeManager.slider_width_,
      0,
      DGuiArrangeManager.slider_width_,
      bounds().height - DGuiArrangeManager.slider_width_,
      61,
      3
    );
  }


   /**
   * returns horizontal slider
   */
   public DGuiStandardSlider getHorizontalSlider() {
     return hor_slider_;
   }


   /**
   * returns vertical slider
   */
   public DGuiStandardSlider getVerticalSlider() {
     return vert_slider_;
   }


   /**
   * returns presentation
   */
   public DGuiPresentationObject getPresentation() {
     return presentation_;
   }


 /**
 * sets the horizontal sliderproperties
 * @param min minimal value for sliders in region
 * @param max maximall value for slider in region
 * @param current current pagewidth value
 * @param incr increment for sliderinstep
 */
  public void setHorizontalSliderValues (int min, int max, int current, int incr) {
    if (hor_slider_ != null) {
      hor_slider_.span(min,max);      // set values for maximal and minimal size of area
      hor_slider_.pageSize(current);  // set values for current selectionareasize
      hor_slider_.lineSize(incr);     // set values for slider step
    }
  }

 /**
 * sets the vertical sliderproperties
 * @param min minimal value for sliders in region
 * @param max maximall value for slider in region
 * @param current current pageheight value
 * @param incr increment for sliderinstep
 */
  public void setVerticalSliderValues (int min, int max, int current, int incr) {
    if (vert_slider_ != null) {
      vert_slider_.span(min,max);      // set values for maximal and minimal size of area
      vert_slider_.pageSize(current);  // set values for current selectionareasize
      vert_slider_.lineSize(incr);     // set values for slider step
    }
  }


  /**
   * update the slider, called after changing presentation
   */
  public void updateSliders (int margin) {
    // The vertical span never shrinks below the presentation height, so content shorter than the
    // panel cannot be scrolled.
    int future_size;
    // check if new content fits into presentationpanel
    if (margin <= ((DGuiObject)presentation_).bounds().height) {
      future_size = ((DGuiObject)presentation_).bounds().height;
    }
    // prolong the elevator of slider to actual size of panel
    else {
      future_size = margin;
    }
    vert_slider_.span(vert_slider_.min(), future_size);
  }


  /**
  * paints the background
  */
  public void doPaint(Graphics g) {
    // draw background
    g.setColor(DGuiArrangeManager.background_);
    g.fillRect(0,0,bounds().width, bounds().height);
  }


  /**
  * keyword: interface imageupdate
  * called by toolkit during preparing of the image
  * if flag ALLBITS is set image is ready
  */
  public boolean imageUpdate(Image img,int infoflags, int x, int y, int width, int height) {
     // Repaints once the image is complete; while it loads in parts, repaints only when y+1 is a
     // multiple of update_frequency_, e.g. rows 9999 and 19999 with the default 10000.
     if ((infoflags & ALLBITS) != 0) paint();
     else if ((infoflags & (FRAMEBITS | SOMEBITS)) != 0 ) {
       if ((y+1) % update_frequency_ == 0) paint();
     }
     else return true;
     // Always returns true, so the toolkit keeps sending updates even after ALLBITS.
     return true;
  }


  /**
   * The list is cleared from the elements it still holds before the dictionary is emptied, then
   * the slider and view go back to the top.
   */
  public void clear() {
    list_.clear(all_elements_);
    all_elements_.clear();
    updateSliders(0);
    vert_slider_.setSliderAbsolute(0);
    ((DGuiList)getPresentation()).scrollGlyphsAbsolute(0, 0);
  }


  /** 
   * adds titles to list that contain the given words
   */
  public void addListOfMatchingTitles(
    String word, boolean want, String word2, boolean want2, String word3, 
    DSingleValDict result_dict
  ) {
    // Checks each non-container entry against up to three words and puts matching keys into
    // result_dict with an empty value.
    boolean hit;
    PBXTreeEntry item;
    DSingleValDictEntry entry;
    entry = data_tree_.first();
    // When the second or third word is missing, the matching want flag is forced to true, so a hit
    // on the earlier word cannot fall through to an empty word.
    if ((word2 == null) || (word2.length() == 0)) want = true;
    if ((word3 == null) || (word3.length() == 0)) want2 = true;
    while (entry != null) {
      item = (PBXTreeEntry)entry.value_;
      if (item.getType() != 1) {
        hit = item.isWordInTitle(word);
        // The next word is tested only when the result so far differs from its want flag; e.g.
        // want false and a hit on word leads to a test of word2.
        if (hit != want) hit = item.isWordInTitle(word2);
        if (hit != want2) hit = item.isWordInTitle(word3);
        if (hit) try {
          // Keys already in result_dict are skipped silently.
          result_dict.put(entry.key_, "");
        }
        catch (DDictDuplicateKeyException e) {}
      }
      entry = data_tree_.next(entry.key_);
    }
  }


  /**
   * Replaces the shown list with the entries keyed in result_dict; a non-empty string value
   * selects the variant whose unique ID includes that word.
   */
  public void showResult(DSingleValDict result_dict) {
    clear();
    DSingleValDictEntry entry;
    DGuiComponentVisObject vis;
    String word;
    for (
      entry = result_dict.first();
      entry != null;
      entry = result_dict.next(entry.key_)
    ) {
      word = (String)entry.value_;
      if (word.length() > 0) vis = makeVisualization(entry.key_, word);
      else vis = makeVisualization(entry.key_);
      all_elements_.put(vis.getSortKey(), vis);
    }
    list_.fill(all_elements_);
  }


}
