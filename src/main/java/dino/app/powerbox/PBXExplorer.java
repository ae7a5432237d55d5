/*
 * Reads an entry file through PBXCreateTree into a dictionary, then sets up the static icons and
 * tree settings in DGuiArrangeManager and opens a root container built from one entry. init must
 * run before sendOpen, because sendOpen looks up keys in the dictionary that init fills. sendOpen
 * turns a parent's child names into prepared entries and passes them back to that parent through
 * gotChildren. While the icons load, imageUpdate repaints the explorer, and action forwards GUI
 * events to the applet when one is set.
 */
package dino.app.powerbox;

import dino.datastruct.buffer.DObjectBuffer;
import dino.datastruct.dict.DSingleValDict;
import dino.event.DComponent;
import dino.event.DEvent;
import dino.glyph.DGlyph;
import dino.gui.DConnection;
import dino.gui.DEventMapper;
import dino.gui.DGuiArrangeManager;
import dino.gui.DGuiContainerVis;
import dino.gui.DGuiObject;
import dino.gui.DGuiPresentationAreaObject;
import dino.gui.DGuiPresentationObject;
import dino.gui.DGuiTree;
import dino.gui.DPresentationAreaEventMapper;
import dino.gui.firstgen.DGuiStandardSlider;
import dino.net.DUrl;
import dino.util.DSortable;
import dino.util.DStringSortable;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

public class PBXExplorer
extends DGuiObject
implements DGuiPresentationAreaObject, ImageObserver, DConnection
{

	/**
	 * A partly loaded image is repainted only when y + 1 is a multiple of this value, so with
	 * 10000 only rows 9999, 19999 and so on trigger a repaint. Fully loaded images always repaint.
	 */
	public static int				update_frequency_ = 10000;
	public static DEventMapper		standard_event_mapper_ = new DPresentationAreaEventMapper();	// shared by all presentation areas
	
	/**
	 * Filled by init, with keys that are the DStringSortable of each entry's action_ line and
	 * values that are PBXTreeEntry objects.
	 */
	DSingleValDict  data_tree_;		// dictionary containing all data-structures

	protected DGuiPresentationObject	presentation_;
	protected DGuiStandardSlider	hor_slider_;
	protected DGuiStandardSlider	vert_slider_;

	/**
	 * action forwards events only while this is non-null.
	 */
	PBXExplorerApplet			my_applet_;
			

	public PBXExplorer(int gui_id, DEventMapper event_mapper, DComponent action_receiver)
	{
		super(gui_id);
		
		// wire activating notations
		event_mapper_ = event_mapper != null ? event_mapper : standard_event_mapper_;

		action_receiver_ = action_receiver;

	}
	
	public void init(String filename, DUrl url_base, String root_key_string)
		throws IOException, FileNotFoundException
	{
		// build data structure
		PBXCreateTree tmp_struct = new PBXCreateTree(filename, url_base);
		// parse handles IOException itself by printing it, so a read error leaves a partly filled
		// dictionary instead of making init throw.
		tmp_struct.parse();
		data_tree_ = tmp_struct.tree_;

		// init arrangement manager
		DGuiArrangeManager.newInstance();
		
		// init image		
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		if (url_base == null) {
			DGuiArrangeManager.open_ = toolkit.getImage("icons/copenicon.gif");
			DGuiArrangeManager.closed_ = toolkit.getImage("icons/collicon.gif");
			DGuiArrangeManager.image_ = toolkit.getImage("icons/imgicon.gif");
			DGuiArrangeManager.video_ = toolkit.getImage("icons/videoicon.gif");
			DGuiArrangeManager.text_ = toolkit.getImage("icons/texticon.gif");
			DGuiArrangeManager.plus_ = toolkit.getImage("icons/plusicon1.gif"); 
			DGuiArrangeManager.minus_ = toolkit.getImage("icons/minusicon.gif"); 
		}
		else {
			DGuiArrangeManager.open_ = toolkit.getImage(new URL(url_base.url(), "icons/copenicon.gif"));
			DGuiArrangeManager.closed_ = toolkit.getImage(new URL(url_base.url(), "icons/collicon.gif"));
			DGuiArrangeManager.image_ = toolkit.getImage(new URL(url_base.url(), "icons/imgicon.gif"));
			DGuiArrangeManager.video_ = toolkit.getImage(new URL(url_base.url(), "icons/videoicon.gif"));
			DGuiArrangeManager.text_ = toolkit.getImage(new URL(url_base.url(), "icons/texticon.gif"));
			DGuiArrangeManager.plus_ = toolkit.getImage(new URL(url_base.url(), "icons/plusicon1.gif")); 
			DGuiArrangeManager.minus_ = toolkit.getImage(new URL(url_base.url(), "icons/minusicon.gif")); 
		}
		// Toolkit.getImage loads images asynchronously, so registering this explorer as observer
		// makes imageUpdate repaint as the icon data arrives.
		DGuiArrangeManager.image_observer_ = this;

		// create the Tree
		DGuiTree tree = new DGuiTree(101, null, this, this);
		DGuiArrangeManager.tree_ = tree;	// store at arrange manager
		addPresentation(tree);

		// create the sliders
		addSliders(new DGuiStandardSlider(105, 0, this),
					new DGuiStandardSlider(104, 1, this));
		// These setters do nothing while no slider is set, so they must run after addSliders. The
		// horizontal span runs from 0 to the arrange manager width plus one slider width, and the
		// page size is the visible width.
		setHorizontalSliderValues(0, DGuiArrangeManager.width_ + DGuiArrangeManager.slider_width_, bounds().width-DGuiArrangeManager.slider_width_, DGuiArrangeManager.x_gap_);
		setVerticalSliderValues(0, bounds().height-DGuiArrangeManager.slider_width_, bounds().height-DGuiArrangeManager.slider_width_, DGuiArrangeManager.y_gap_);

		// create root node and open it
 		try {
			// If this lookup gives null, the calls below throw NullPointerException, which is
			// caught at the end, printed, and leaves the tree without a root element.
			PBXTreeEntry root_struct = 	(PBXTreeEntry)  data_tree_.get(new DStringSortable(root_key_string)); 
			root_struct.setUniqueID(new DStringSortable(root_struct.action_));	// set the key of the root
			root_struct.setTextKey(new DStringSortable(root_struct.title_));
			root_struct.setConnection(this);
			// collections keep type 1, all other entries get type 6
			if (root_struct.type_ == 1)
				root_struct.setType(1);
			else
				root_struct.setType(6);
			DGuiContainerVis root_container = new DGuiContainerVis(103,
																	null,
																	this,
																	root_struct,
																	getPresentation()); 
			// choose the sort key by the current sort order
			switch (DGuiArrangeManager.sortorder_) {
			// Sort order 20 sorts by title, 30 by sequence key (the order entries appeared in the
			// input file), and any other value by the unique id taken from action_.
			case 20: 
				root_container.setSortKey(root_struct.textKey());
				break;
			case 30: 
				root_container.setSortKey(root_struct.sequenceKey());
				break;
			default:	
				root_container.setSortKey(root_struct.getUniqueID());
				break;
			}
			root_struct.setVisualization(root_container);
			tree.setRootElement(root_container);
			getPresentation().addToPresentation(root_container, 0);
			root_container.openContainer();	// open the root	
		}
		catch(NullPointerException e) {
			System.err.println("Error in InputFile");
		}
	
	}

	/**
	 * Each child name listed in the parent's block is used as a key. A name with no entry is
	 * printed and skipped, so a parent listing "a" and "b" where only "a" exists passes one entry
	 * on. Children get the same preparation as the root in init. Any exception, including a parent
	 * key that is not found, is caught and printed.
	 */
	public void sendOpen(DSortable key) {	
		PBXTreeEntry parent_struct = null;
		try {
			parent_struct = (PBXTreeEntry) data_tree_.get(key); 
		
			// build the array of children
			DObjectBuffer children_structures = new DObjectBuffer();
			for (int i = 0; i < parent_struct.getNumberOfChildren(); i++){
				PBXTreeEntry child_struct = (PBXTreeEntry) data_tree_.get(new DStringSortable(parent_struct.getChild(i)));
				if (child_struct == null)
					System.err.println("Error - cannot find element: " + parent_struct.getChild(i));
				else {
					// set the unique id of the child
					child_struct.setUniqueID(new DStringSortable(child_struct.action_));
					child_struct.setTextKey(new DStringSortable(child_struct.title_));
					child_struct.setConnection(this);
					// collections keep type 1, all other entries get type 6
					if (child_struct.type_ == 1)
						child_struct.setType(1);
					else
						child_struct.setType(6);
						
					children_structures.append(child_struct);	
				}
			}

			parent_struct.gotChildren(children_structures, true);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This request and the not-in-presentation, move and copy requests below are accepted and
	 * ignored.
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
	 * A null argument is ignored. The presentation fills the area left of the vertical slider and
	 * above the horizontal one.
	 */
	public void addPresentation(DGuiPresentationObject presentation) {
		
		if (presentation == null)
			return;
		
		presentation_ = presentation;
		addGlyph((DGuiObject)presentation, 
				 0,
				 0, 
				 bounds().width - DGuiArrangeManager.slider_width_, 
				 bounds().height - DGuiArrangeManager.slider_width_,
				 61,
				 3);		
	}


	public void removePresentation(DGuiPresentationObject presentation) {
		
		if (presentation == null)
			return;
		
		presentation_ = null;
		removeGlyph((DGlyph)presentation);
	}


	/**
	 * A slider that is already set is kept, and the argument is used only where the field is still
	 * null. Both sliders are then added along the lower and right edges, leaving a square of
	 * slider_width_ free in the corner.
	 */
	public void addSliders(DGuiStandardSlider hor_slider, DGuiStandardSlider vert_slider) {
		
		if (hor_slider_ == null)
			hor_slider_ = hor_slider;
			
		if (vert_slider_ == null)
			vert_slider_ = vert_slider;
			
		// position along the lower and the right edge
		addGlyph(hor_slider_,
			0,
			bounds().height - DGuiArrangeManager.slider_width_, 
			bounds().width - DGuiArrangeManager.slider_width_, 
			DGuiArrangeManager.slider_width_, 
			61, 3);

 		addGlyph(vert_slider_,
			bounds().width - DGuiArrangeManager.slider_width_, 
			0, 
			DGuiArrangeManager.slider_width_, 
			bounds().height - DGuiArrangeManager.slider_width_, 
			61, 3);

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
	 * The vertical maximum never falls below the presentation height: with height 400, y = 250
	 * gives a span maximum of 400, and y = 900 gives 900. presentation_ and vert_slider_ must
	 * already be set, or this throws NullPointerException.
	 */
	public void updateSliders(int y) {
	
		if (y <= ((DGuiObject)presentation_).bounds().height)
			y = ((DGuiObject)presentation_).bounds().height;
			
		vert_slider_.span(vert_slider_.min(), y);
	}


	public void doPaint(Graphics gc) {
		
		gc.setColor(DGuiArrangeManager.background_);
		gc.fillRect(0, 0, bounds().width, bounds().height);
			
	}



	
	//-----------------------------------------------------------------------
	// interface implementation
	//-----------------------------------------------------------------------


	/**
	 * imageUpdate - ImageObserver
	 * 
	 */
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
	
		// A complete image always triggers a repaint, while partial or frame data triggers one
		// only at the update_frequency_ rows.
		if ((infoflags & ImageObserver.ALLBITS) != 0)
			paint();
		else if ((infoflags & (ImageObserver.SOMEBITS | ImageObserver.FRAMEBITS)) != 0) {
			if ((y + 1) % update_frequency_ == 0)
				paint();
		}
		
		// Under the ImageObserver contract, returning false tells the image producer that no more
		// updates are needed, which is the case once loading has finished or been aborted.
		if ((infoflags & (ImageObserver.ABORT | ImageObserver.ALLBITS)) != 0)return false;
		else return true;
	}

	//
	// clearing all references
	//
	public void dispose() {
	
		// The dictionary is cleared before the reference is dropped, so any other holder of the
		// same dictionary also sees it empty. After this, sendOpen fails inside its catch block.
		if (data_tree_ != null)
			data_tree_.clear();
		data_tree_ = null;
		presentation_ = null;
		hor_slider_ = null;
		vert_slider_ = null;
	}
	
  	/**
  	 * forwards events to the applet's action() method
	 * @param evt DGui-Event
	 * @param arg event argument
	 */
	public void action(DEvent evt, Object arg)
	{
		// arg must be a DGuiObject, or this throws ClassCastException. Its additional info is
		// copied here before forwarding, and the applet receives this explorer as the argument
		// instead of the original source.
		setAdditionalInfo(((DGuiObject)arg).getAdditionalInfo());
		
  		if (my_applet_ != null) {
  			my_applet_.action(evt, this);
		}
	}

}
