package dino.app.treeview;

import dino.datastruct.dict.DDictDuplicateKeyException;
import dino.datastruct.dict.DMultiValLongDict;
import dino.net.DDescription;
import dino.net.DUrl;
import dino.system.messages.DMsgGetChildren;
import dino.system.messages.DMsgGetDescription;
import dino.system.messages.DMsgKill;
import dino.system.messages.DMsgMove;
import dino.system.messages.DMsgRefCopy;
import dino.system.messages.DMsgRemoveDisplay;
import dino.system.messages.DMsgUnlink;
import dino.system.oma.DMessage;
import dino.system.oma.DMessageInfo;
import dino.system.oma.DMessaging;
import dino.system.oma.DSpom;
import dino.util.DProperties;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Panel;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * The TreeView class handles the interaction with Dino, execution of commands,
 * and access to the basic parts, including {@link TreeCanvas} and
 * {@link TreeViewPanel}.
 */
public class TreeView implements DMessaging {
	public static int got_dmsg_get_children_count_ = 0;
	public static long got_dmsg_get_children_time_ = 0;
	public static int struct_object_constructor1_count_ = 0;
	public static long struct_object_constructor1_time_ = 0;
	public static int document_object_constructor_count_ = 0;
	public static long document_object_constructor_time_ = 0;
	public static int update_display_count_ = 0;
	public static long update_display_time_ = 0;
	public static int paint_open_at_double_buffer_count_ = 0;
	public static long paint_open_at_double_buffer_time_ = 0;
	public static int open_and_moving_down_count_ = 0;
	public static long open_and_moving_down_time_ = 0;
	public static int open_and_insert_kids_count_ = 0;
	public static long open_and_insert_kids_time_ = 0;
	public static int update_scrollbars_count_ = 0;
	public static long update_scrollbars_time_ = 0;
	public static int scrollbars_count_ = 0;
	public static long scrollbars_time_ = 0;

	/**
	 * Each line prints a call count followed by the total milliseconds spent, as summed by the
	 * timing code.
	 */
	public static void showStatistics() {
		if (dino.util.DDebug.DEBUG_ON)
			dino.util.DDebug
					.msg("\n************ TreeView statistics: ****************",
						1152921504606846976L, 68719476736L);
		if (dino.util.DDebug.DEBUG_ON)
			dino.util.DDebug.msg("got_dmsg_get_children_count_: "
					+ got_dmsg_get_children_count_ + " -> "
					+ got_dmsg_get_children_time_,
					1152921504606846976L,
					68719476736L);

		if (dino.util.DDebug.DEBUG_ON)
			dino.util.DDebug
					.msg("\n************ StructObject statistics: ****************",
						1152921504606846976L, 68719476736L);
		if (dino.util.DDebug.DEBUG_ON)
			dino.util.DDebug.msg("struct_object_constructor1_count_: "
					+ struct_object_constructor1_count_ + " -> "
					+ struct_object_constructor1_time_,
					1152921504606846976L,
					68719476736L);

		if (dino.util.DDebug.DEBUG_ON)
			dino.util.DDebug.msg("document_object_constructor1_count_: "
					+ document_object_constructor_count_ + " -> "
					+ document_object_constructor_time_,
					1152921504606846976L,
					68719476736L);
		if (dino.util.DDebug.DEBUG_ON)
			dino.util.DDebug.msg("update_display_count_: "
					+ update_display_count_ + " -> " + update_display_time_,
					1152921504606846976L,
					68719476736L);
		if (dino.util.DDebug.DEBUG_ON)
			dino.util.DDebug.msg("paint_open_at_double_buffer_count_: "
					+ paint_open_at_double_buffer_count_ + " -> "
					+ paint_open_at_double_buffer_time_,
					1152921504606846976L,
					68719476736L);

		if (dino.util.DDebug.DEBUG_ON)
			dino.util.DDebug.msg("open_and_insert_kids_count_: "
					+ open_and_insert_kids_count_ + " -> "
					+ open_and_insert_kids_time_,
					1152921504606846976L,
					68719476736L);

		if (dino.util.DDebug.DEBUG_ON)
			dino.util.DDebug.msg("open_and_moving_down_count_: "
					+ open_and_moving_down_count_ + " -> "
					+ open_and_moving_down_time_,
					1152921504606846976L,
					68719476736L);
		if (dino.util.DDebug.DEBUG_ON)
			dino.util.DDebug.msg("update_scrollbars_count_: "
					+ update_scrollbars_count_ + " -> "
					+ update_scrollbars_time_,
					1152921504606846976L,
					68719476736L);

		if (dino.util.DDebug.DEBUG_ON)
			dino.util.DDebug.msg("scrollbars_count_: " + scrollbars_count_
					+ " -> " + scrollbars_time_,
					1152921504606846976L,
					68719476736L);
	}

	/** Specifies tree layout */
	public final static int TREE = 1;
	/** Specifies list layout */
	public final static int LIST = 2;
	/** anonymous user */
	public final static String ANONYMOUS = "anonymous";
	/**
	 * Shared by all code in the package; starts as the anonymous user.
	 */
	static String user_name_ = ANONYMOUS;

	static String status_ = "";

	/** id of the spom */
	private int id_;
	/** the spom */
	private DSpom spom_;
	/** the treeview panel */
	private TreeViewPanel treeview_panel_;
	static TreeView instance_;
	/** the panel to display */
	public Panel display_panel_;
	/** properties containing the general parameters */
	DProperties properties_;
	/** ask before delete */
	boolean ask_before_delete_ = true;
	/** give positive feedback */
	boolean positive_feedback_ = false;
	/** only navigation not updating */
	boolean only_navigate_ = false;
	/** The StructObject to be shown in a browser window once all children
		of its parent have arrived. */
	StructObject to_show_in_browser_;
	/** all info frames, disposed on exit */
	static Vector all_info_frames_ = new Vector();
	/** Infoframe for Warnings */
	InfoFrame warning_frame_;
	/** Infoframe for Positive Feedback */
	InfoFrame feedback_frame_;
	/** true on a Microsoft Java 1.1 VM */
	static boolean isIE4_ = false;
	/** header background color */
	Color header_background_;
	/** content background color */
	Color content_background_;

	private TreeView(DSpom spom, DProperties properties) {

		// Debug output is switched off here, so every DEBUG_ON guarded message below is skipped
		// unless the flag is set again later.
		dino.util.DDebug.DEBUG_ON = false;
		dino.util.DDebug.setDebugGroup(274877906944L);
		dino.util.DDebug.setDebugLevel(1152921504606846976L);
		dino.util.DDebug.setDebugOption(4611686018427387904L);

		properties_ = properties;
		// A missing property raises NullPointerException, which is caught and replaced by the
		// default for that flag.
		try {
			if (properties_.getBoolean("positive_feedback"))
				positive_feedback_ = true;
		} catch (NullPointerException e) {
			if (dino.util.DDebug.DEBUG_ON)
				dino.util.DDebug
						.msg("could not find property positive_feedback, set false",
								1152921504606846976L,
								274877906944L);
			positive_feedback_ = false;
		}
		try {
			// Deletion asks for confirmation unless no_ask_before_delete is set true.
			if (properties_.getBoolean("no_ask_before_delete"))
				ask_before_delete_ = false;
		} catch (NullPointerException e) {
			if (dino.util.DDebug.DEBUG_ON)
				dino.util.DDebug
						.msg("could not find property ask_before_delete_, set true",
								1152921504606846976L,
								274877906944L);
			ask_before_delete_ = true;
		}
		try {
			if (properties_.getBoolean("only_navigate"))
				only_navigate_ = true;
		} catch (NullPointerException e) {
			if (dino.util.DDebug.DEBUG_ON)
				dino.util.DDebug
						.msg("could not find property only_navigate_, set false",
								1152921504606846976L,
								274877906944L);
			only_navigate_ = false;
		}
		// read the background colors from the properties
		header_background_ = properties_.getColor("backcol_l");
		content_background_ = properties_.getColor("backcol_d");
		// A colour property that is absent falls back to a fixed default, so both colours are
		// never null for the frames below.
		if (header_background_ == null)
			header_background_ = new Color(0xf3ca81);
		if (content_background_ == null)
			content_background_ = new Color(0xf3ad32);

		if (dino.util.DDebug.DEBUG_ON)
			dino.util.DDebug.msg(
					"positive_feedback_: " + positive_feedback_,
					1152921504606846976L,
					274877906944L);
		if (dino.util.DDebug.DEBUG_ON)
			dino.util.DDebug
					.msg("ask_before_delete_: " + ask_before_delete_,
							1152921504606846976L,
							274877906944L);
		if (dino.util.DDebug.DEBUG_ON)
			dino.util.DDebug
					.msg("only_navigate_: " + only_navigate_,
							1152921504606846976L,
							274877906944L);

		// Both frames are listed in all_info_frames_ so killMyself can dispose of them.
		warning_frame_ = new InfoFrame("This is a Warning",
				header_background_, content_background_);
		feedback_frame_ = new InfoFrame(
				"Successfully Executed Commands",
				header_background_, content_background_);
		all_info_frames_.addElement(warning_frame_);
		all_info_frames_.addElement(feedback_frame_);

		// pick spom_ from arguments above
		try {
			// A null spom is caught here, but the send below then throws on it.
			spom_ = spom;
			id_ = spom_.getId();
		} catch (NullPointerException e) {
			if (dino.util.DDebug.DEBUG_ON)
				dino.util.DDebug.msg("no spom in tv",
						1152921504606846976L,
						274877906944L);
		}

		// send description of root directory
		DUrl root_collection_URL = null;
		// check the root properties
		root_collection_URL = properties_.getDUrl("root.url");
		String root_collection_protocol = properties_
				.getProperty("root.protocol");
		int root_collection_port = properties_.getInt("root.port");
		// Protocol and port properties override the parts of root.url; a port of -1 means the port
		// is left as in the URL.
		if (root_collection_protocol != null)
			root_collection_URL.protocol(root_collection_protocol);
		if (root_collection_port != -1)
			root_collection_URL.port(root_collection_port);

		DDescription descr = new DDescription(root_collection_URL);
		DMsgGetDescription getdescr = new DMsgGetDescription(descr);
		// The reply comes back through gotObject as a DMsgGetDescription and builds the root
		// entry.
		spom_.send(getdescr, 0, 0, null);

	}

	/**
	 * There should only be one instance. Check if this is satisfied.
	 */
	public static TreeView newInstance(DSpom spom, DProperties properties) {
		// A second call returns null instead of a new view, so callers must check the result.
		if (instance_ != null)
			return null;
		try { // test java1.1 VM
			String version = System.getProperty("java.version");
			// A missing java.vendor property raises an exception that is swallowed, leaving isIE4_
			// false.
			String vendor = System.getProperty("java.vendor").toUpperCase();
			if (vendor.indexOf("MICRO") >= 0 && version.indexOf("1.1") >= 0)
				isIE4_ = true;
			else
				isIE4_ = false;
		} catch (Exception e) {
		}
		instance_ = new TreeView(spom, properties);
		return instance_;
	}

	/**
	 * The tree takes the keyboard focus back when a frame of the tree view closes.
	 */
	static void focusTree() {
		if (instance_ != null && instance_.treeview_panel_ != null)
			instance_.treeview_panel_.treecanvas().requestFocus();
	}

	/**
	 * Shuts down the single instance.
	 */
	public static void exit() {
		// Calling this before newInstance or after a previous exit throws, because killMyself
		// clears instance_.
		instance_.killMyself();
	}

	/**
	 * Loads the images and creates the tree view panel.
	 */
	public void init() {
		// read and start images
		URL docBase = null;
		try {
			// A missing or malformed document base leaves docBase null and images are requested
			// with it.
			docBase = properties_.getDocumentBase().url();
		} catch (NullPointerException | MalformedURLException e) {
		}
		BrowserMediaTracker.newInstance();
		BrowserMediaTracker.getImages(docBase);

		treeview_panel_ = new TreeViewPanel(spom_, this);
		treeview_panel_.setTreeView(this);

		// The panel shown to the host is the tree view panel itself.
		display_panel_ = treeview_panel_;
	} // init

	/**
	 * Shuts down the whole presentation. Sends a kill message to the spom.
	 */
	public void killMyself() {
		// instance_ is cleared first so newInstance can build a new view even if the shutdown
		// below fails.
		instance_ = null;
		// dispose of all windows
		for (int i = 0; i < all_info_frames_.size(); i++) {
			try {
				((Frame) all_info_frames_.elementAt(i)).dispose();
			} catch (NullPointerException e) {
			}
		}

		// Frames are disposed before the kill message is sent to the spom.
		treeview_panel_.treecanvas().finalize();

		spom_.send(new DMsgKill(), 0, 0, null);
	}

	private void gotRootDMsgGetDescription(DMsgGetDescription msg) {

		if (dino.util.DDebug.DEBUG_ON)
			dino.util.DDebug.msg("got root description: ",
					1152921504606846976L,
					274877906944L);

		// A null returned description means the server did not answer the root request; the canvas
		// is left uninitialised and only a warning is shown.
		if (msg.retDescription() == null) {
			warning_frame_.addLine("Connection to Server failded:"
					+ "\n " + msg.description());
			return;
		}

		// init the canvas and
		// create a structobject for the root object
		TreeCanvas canvas = treeview_panel_.treecanvas();
		// The canvas is initialised here, on the root reply, rather than in init(), so it starts
		// with the root as its first entry.
		canvas.init();
		StructObject struct_object = new StructObject(msg.retDescription(), canvas);

		// put this object into canvas y_tree_ dictionary
		try {
			// The root is registered under its y position; a duplicate key is ignored, leaving the
			// existing entry.
			canvas.y_tree_.put(struct_object.y_, struct_object);
		} catch (DDictDuplicateKeyException e) {
		}

		canvas.repaint();
	} // gotRootDMsgGetDescription

	private void gotChildren(DMsgGetChildren msg, DMessageInfo info) {
		// The elapsed time is added in the finally block so the early return for a missing parent
		// is timed too.
		long start_time = new java.util.Date().getTime();
		try {
			got_dmsg_get_children_count_++;

			DDescription parent_description = null;

			// the incoming flags
			int message_status = info.flags();

			// the parent StructObject is attached to the msg
			StructObject parent_struct_object
					= (StructObject) msg.object_;
            // A reply without its parent StructObject attached has nowhere to insert children and
            // is dropped.
            if (parent_struct_object == null)
                return;
            parent_description = parent_struct_object.description_;

			// get the canvas
			TreeCanvas canvas
					= treeview_panel_.treecanvas();

			DMultiValLongDict descr_tree = canvas.descr_tree_;

			// get the descriptions and create structobjects of the kids
			int upper_limit
					= msg.retDescriptionSize();
			Object[] ret_descriptions =
					msg.retDescriptionBuffer().getAllData();

			// getChildren may return old description as well, skip them
			int start_at = parent_struct_object.number_of_kids_;

			// A reply that adds nothing (size not above the kid count) skips creation and painting
			// but still reaches the completion check below.
			if (upper_limit > start_at) {

				// create a StructObject array for display
				StructObject[] added_descriptions
						= new StructObject[upper_limit - start_at];

				// create a StructObject for every new description
				DDescription d;
				StructObject obj;
				// i walks the reply buffer from start_at, while descr_count fills the new array
				// from 0, so the array length upper_limit - start_at matches exactly.
				for (int i = start_at, descr_count = 0; i < upper_limit; i++) {

					d = (DDescription) ret_descriptions[i];
					obj = new StructObject(parent_struct_object, d, canvas);
					added_descriptions[descr_count++] = obj;
					// store description for documents that should be shown
					// when everything is there
					if (obj.presentation_flag_)
						to_show_in_browser_ = obj;
				}

				// in order to show the ones that are already there
				// provide the canvas with the complete array of structobjects
				canvas.openAndPaintInDoubleBuffer(parent_struct_object,
						added_descriptions);
			} // if there is something

			// Bit 0x10000 in the incoming flags marks the final reply for this request; all work
			// that needs every child (clearing the wait pointer, showing the stored document)
			// waits for it. Earlier replies only paint what has arrived so far.
			if ((message_status & 0x10000) != 0) {
				canvas.setDefaultMousePointer();
				if (dino.util.DDebug.DEBUG_ON)
					dino.util.DDebug.msg(
							"message getchildren ready",
							1152921504606846976L,
							274877906944L);

				// a collection without kids is shown as opened
				if (upper_limit == 0) {
					parent_struct_object.opened_ = true;
					parent_struct_object.image_ = TreeViewPanel.open_coll_icon_;
					canvas.paint_requested_ = true;
				}
				parent_struct_object.open_requested_ = false;
				// The stored document is shown once and cleared, so a later completion for another
				// parent does not show it again.
				if (to_show_in_browser_ != null) {
					// show the stored document now that all kids are there
					treeview_panel_.treecanvas().showDocument(to_show_in_browser_);
					to_show_in_browser_ = null;
				}
			}
		} finally {
			long end_time = new java.util.Date().getTime();
			got_dmsg_get_children_time_ += (end_time - start_time);
		}
	} //

	/**
	 * Handles messages incoming from DSpom.
	 */
	public void gotObject(DMessage message, DMessageInfo info) {

		if (dino.util.DDebug.DEBUG_ON)
			dino.util.DDebug.msg("gotObject in TV: ",
					1152921504606846976L,
					274877906944L);

		if (message instanceof DMsgGetDescription) {
			// used in the very beginning
			DMsgGetDescription msg = (DMsgGetDescription) message;

			// The root's description has no tree object yet: the warning names its URL.
			if (msg.error() != null) {
				warning_frame_.addLine(msg.errorMessage()
						+ ": "
						+ msg.dUrl());
				return;
			}

			// if good completion go ahead
			if ((info.flags() & 0x10000) != 0)
				gotRootDMsgGetDescription(msg);
			return;
		} // finished getdescription

		if (message instanceof DMsgGetChildren) {
			DMsgGetChildren msg = (DMsgGetChildren) message;

			if (msg.error() != null) {
				warning_frame_.addLine(msg.errorMessage()
						+ ": "
						+ ((StructObject) message.object_).label_);
				return;
			}

			gotChildren(msg, info);
			return;
		} // finished getchildren

		if (message instanceof DMsgMove) {

			if (dino.util.DDebug.DEBUG_ON)
				dino.util.DDebug.msg("got move message",
						1152921504606846976L,
						274877906944L);

			DMsgMove msg = (DMsgMove) message;
			// A failed move or delete clears temp_ on the object, which undoes its temporary
			// removal, and repaints it in place.
			if (msg.error() != null) {
				// get structobject from failed send
				// and undo temp removal
				StructObject obj = (StructObject) message.object_;
				obj.temp_ = false;
				treeview_panel_.treecanvas().paint_requested_ = true;
				warning_frame_.addLine(msg.errorMessage()
						+ ": "
						+ ((StructObject) message.object_).label_);
				return;
			}

			// only on completion
			if ((info.flags() & 0x10000) != 0) {

				if (dino.util.DDebug.DEBUG_ON)
					dino.util.DDebug.msg("got ready move message",
							1152921504606846976L,
							274877906944L);

				TreeCanvas canvas = treeview_panel_.treecanvas();
				Object[] descrbuffer = msg.descriptionBuffer().getAllData();
				// The description buffer holds the moved object at index 0 and its new parent at
				// index 1.
				DDescription src_descr = (DDescription) descrbuffer[0];
				DDescription newparent_descr = (DDescription) descrbuffer[1];
				// The old node is removed before the new one is inserted under the new parent, so
				// the object never appears twice.
				canvas.removeObject((StructObject) message.object_);

				canvas.insertObject(newparent_descr, src_descr);

				treeview_panel_.updateScrollbars();
				canvas.paint_requested_ = true;

				if (positive_feedback_)
					feedback_frame_.addLine("Moved: " +
							((StructObject) message.object_).label_);
			} // if positive completion

			return;

		} // finished move

		if (message instanceof DMsgRefCopy) {

			if (dino.util.DDebug.DEBUG_ON)
				dino.util.DDebug.msg("got refcopy message",
						1152921504606846976L,
						274877906944L);

			DMsgRefCopy msg = (DMsgRefCopy) message;

			if (msg.error() != null) {
				warning_frame_.addLine(msg.errorMessage()
						+ ": "
						+ ((StructObject) message.object_).label_);
				return;
			}

			// only on completion
			if ((info.flags() & 0x10000) != 0) {

				if (dino.util.DDebug.DEBUG_ON)
					dino.util.DDebug.msg("got ready refcopy message",
							1152921504606846976L,
							274877906944L);

				TreeCanvas canvas = treeview_panel_.treecanvas();

				Object[] descrbuffer = msg.descriptionBuffer().getAllData();
				DDescription src_descr = (DDescription) descrbuffer[0];
				DDescription newparent_descr = (DDescription) descrbuffer[1];

				// A copy keeps the source in place and only inserts the new reference under the
				// target parent.
				canvas.insertObject(newparent_descr, src_descr);

				treeview_panel_.updateScrollbars();
				canvas.paint_requested_ = true;

				if (positive_feedback_)
					feedback_frame_.addLine("Copied: " +
							((StructObject) message.object_).label_);
			} // if positive completion

			return;

		} // finished copy

		if (message instanceof DMsgUnlink) {

			if (dino.util.DDebug.DEBUG_ON)
				dino.util.DDebug.msg("got delete message",
						1152921504606846976L,
						274877906944L);

			DMsgUnlink msg = (DMsgUnlink) message;

			if (msg.error() != null) {
				// get structobject from failed send
				// and undo temp removal
				StructObject obj = (StructObject) message.object_;
				obj.temp_ = false;
				treeview_panel_.treecanvas().paint_requested_ = true;
				warning_frame_.addLine(msg.errorMessage()
						+ ": "
						+ ((StructObject) message.object_).label_);
				return;
			}

			// only on completion
			if ((info.flags() & 0x10000) != 0) {

				if (dino.util.DDebug.DEBUG_ON)
					dino.util.DDebug.msg("got ready delete message",
							1152921504606846976L,
							274877906944L);

				TreeCanvas canvas = treeview_panel_.treecanvas();
				canvas.removeObject((StructObject) message.object_);

				treeview_panel_.updateScrollbars();
				canvas.paint_requested_ = true;
				if (positive_feedback_)
					feedback_frame_.addLine("Deleted: " +
							((StructObject) message.object_).label_);
			} // if positive completion

			return;

		} // finished delete

		if (message instanceof DMsgKill) {
			DMsgKill msg = (DMsgKill) message;
			// Only a kill addressed to this spom id shuts the view down; kills for other ids are
			// ignored.
			if (msg.id() == id_)
				((TreeView) this).killMyself();
			return;
		} // finished kill

		if (message instanceof DMsgRemoveDisplay) {
			((TreeView) this).killMyself();
			return;
		} // finished remove display

	} // gotObject

	/**
	 * Does not grab any message.
	 */
	public boolean reallyGrab(DMessage msg, DMessageInfo info) {
		// Returning false leaves every message to normal delivery through gotObject.
		return false;
	}
}// class TreeView
