package dino.system.alm;

import dino.applet.DApplet;
import dino.awt.DWindow;
import dino.datastruct.buffer.DObjectBuffer;
import dino.glyph.DGlyph;
import dino.system.messages.DMsgAddDisplay;
import dino.system.messages.DMsgKill;
import dino.system.messages.DMsgKilled;
import dino.system.messages.DMsgRemoveDisplay;
import dino.system.messages.DMsgShowDialog;
import dino.system.messages.DMsgShowDocument;
import dino.system.messages.DMsgShutdown;
import dino.system.oma.DMessage;
import dino.system.oma.DMessageInfo;
import dino.system.oma.DMessageReceiver;
import dino.system.oma.DSpom;
import dino.util.DDebug;
import dino.util.timer.DAlarm;
import dino.util.timer.DAlarmable;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;

/**
* The ALM. Only one instance exists; it has its own spom id and keeps
* track of all containers and of all displayed glyphs.
*/
public class DAlm implements DMessageReceiver, DAlarmable {

	/** Do not show glyph. */
	public static final int NOTHING = 0;
	/** Show glyph in Dino main window. */
	public static final int WINDOW = 1;
	/** Show glyph in extra window. */
	public static final int NEWWINDOW = 2;
	/** Show glyph as inlined glyph. */
	public static final int BROWSER = 3;

	/** Highest allowed int-value. */
	private static final int MAXDEST = 3;


	// property keys and the default container name
	public static final String LAYOUT = "DINO.SYSTEM.ALM.APPLICATION:LAYOUT";
	public static final String APPLICATION_CONTAINER_NAME = "DINO.SYSTEM.ALM.APPLICATION:CONTAINERNAME";	
	public static final String APPLET_CONTAINER_NAME = "DINO.SYSTEM.ALM.APPLET:CONTAINERNAME";	
	public static final String DEFAULT_CONTAINER_NAME = "DEFAULT_CONTAINER";


	private static final int ADD_GLYPH_FLAGS = 0;

	private static final String HELPERFRAMEENTRY_NAME  = "Dino Helper Frame";
	private static final String    DEFAULT_FRAME_NAME  = "Dino Alm Frame - WINDOW";
	private static final String DEFAULT_NEWFRAME_NAME  = "Dino Alm Frame - NEWWINDOW";

	private static final String FRAME_TITLE = "Hyperwave DINO";


	static DAlm instance_ = null;

	/** Objekt to communicate with the outside world. */
	private DSpom spom_;

	/** ID of the ALM. */
	private int id_;


	/** Entries of all containers we know about. */
	private DObjectBuffer containers_;

	/** Entries of all glyphs we know about. */
	private DObjectBuffer glyphs_;

	
	/** Entry for the current standard frame. */
	private DAlmEntry currentFrameEntry_;
	
	/** Entry for the helper frame. */
	private DAlmEntry helperFrameEntry_;


	/**
	* Creates the alm. Only one alm is allowed; returns null if it already exists.
	*/
	public static synchronized DAlm newAlm(DSpom spom) {

		// The check and the assignment run under the class lock, so at most one ALM exists at a
		// time. A second call gets null rather than the existing instance.
		if(instance_ == null) {
			instance_ = new DAlm(spom);
			return instance_;
		}

		return null;
	}

	/**
	* Constructor.
	*/
	private DAlm(DSpom spom) {

		spom_ = spom;

		id_ = spom_.getId();
		if (DDebug.DEBUG_ON) {
			DDebug.msg("*************** Alm: my id is " + id_, 256L, 
				137438953472L);
		}
	
		// get empty lists
		containers_ = new DObjectBuffer();
		glyphs_ = new DObjectBuffer();
		currentFrameEntry_ = null;
		helperFrameEntry_ = null;

	}


	/**
	* Removes all glyphs (notifying their spoms), disposes all frames and
	* clears all lists.
	*/
	void disposeAlm() {

		if (DDebug.DEBUG_ON) {
			DDebug.msg("*************** Alm: step 000: ",
				256L, 137438953472L);
		}

		DAlmEntry e;
		DMsgRemoveDisplay msg;

		// tell every spom that its glyphs are removed from their containers

		e = (DAlmEntry) glyphs_.first();
		// Each glyph is taken out of its container before its owning spom is told. The send uses
		// flags 0.
		while(e != null) {

			msg = new DMsgRemoveDisplay(e.glyph_);
			e.dest_.removeGlyph(e.glyph_);
			spom_.send(msg, e.spomId_, 0, null);

			e = (DAlmEntry) glyphs_.next();
		}

		glyphs_.clear();


		e = (DAlmEntry) containers_.first();
		while(e != null) {

			if(e.frame_ != null)
				e.frame_.dispose();

			e = (DAlmEntry) containers_.next();

		}

		containers_.clear();
	
		currentFrameEntry_ = null;
		helperFrameEntry_ = null;

		// Clearing the singleton lets newAlm create a fresh ALM afterwards.
		instance_ = null;
	}


	/**
	* Disposes the alm and sends a kill message for its own id.
	*/
	void killMyself() {

		if (DDebug.DEBUG_ON) {
			DDebug.msg("*************** Alm: step 002: ",
				256L, 137438953472L);
		}
		disposeAlm();
		// The kill is addressed to spom id 0 and names this ALM's id. disposeAlm has already
		// cleared instance_ before the send.
		spom_.send(new DMsgKill(id_), 0, 0, null);
	}


	/**
	* Called if a declared DAlmFrame should be removed. Remove everything inside the frame 
	* from the ALM. The spoms of the removed glyphs are notified.
	*/
	synchronized void dispose(DAlmFrame frame) {

		// remove all glyphs of the frame and the container as well

		if (DDebug.DEBUG_ON) {
			DDebug.msg("*************** Alm: step 001-frame: entered",
				256L, 137438953472L);
		}

		// Forget the cached default-window entry when its frame goes away, so the next WINDOW
		// glyph creates a new frame.
		if(currentFrameEntry_ != null) {
			if(frame == currentFrameEntry_.frame_)
				currentFrameEntry_ = null;
		}

		DAlmEntry entry = null, e = null;

		entry = (DAlmEntry) containers_.first();
    	while(entry != null) {

			if(entry.frame_ == frame) {
				break;
			}

			entry = (DAlmEntry) containers_.next();
		}

		// The frame has no container entry, so there is nothing to remove.
		if(entry == null) {
			// no container for this frame
			if (DDebug.DEBUG_ON) {
				DDebug.msg("*************** Alm: step 003-frame: left",
					256L, 137438953472L);
			}
			return;
		}

		e = (DAlmEntry) glyphs_.first();
		while(e != null) {


			if(e.frame_ == frame) {

				entry.dest_.removeGlyph(e.glyph_);

				DMsgRemoveDisplay msg = new DMsgRemoveDisplay(e.glyph_);
				spom_.send(msg, e.spomId_, 0, null);

				// removeGetNext both drops the current entry and advances the cursor, so the loop
				// must skip the next() call below. Otherwise the entry after a removed one would
				// never be checked.
				e = (DAlmEntry) glyphs_.removeGetNext();
				continue;
			}

			e = (DAlmEntry) glyphs_.next();
		}

		// The glyph loop used the same kind of buffer cursor. This call removes the current entry
		// of containers_, which is still the one matched above, because only glyphs_ was iterated
		// in between.
		containers_.removeGetNext();
	

		if (DDebug.DEBUG_ON) {
			DDebug.msg("*************** Alm: step 002-frame: left",
				256L, 137438953472L);
		}

		return;	
	}


	/** 
	* Receieve display message to add a glyph.
	*/
	private synchronized void addGlyph(DMsgAddDisplay msg, DMessageInfo info) {

		if (DDebug.DEBUG_ON) {
			DDebug.msg("*************** Alm: step 008: ",
				256L, 137438953472L);
		}

		DGlyph g = msg.getGlyph();
		
		// No glyph in the message, hence nothing to do.
		if(g == null) {
			// A message without a glyph is returned to its sender with flags 524288, replacing the
			// sender's flags.
			spom_.send(msg, info.senderId(), 
				524288, null);
			return;
		}

		/* 
		* We should find the partner glyph with all associated data structures already
		* in the ALM - if not, the message is sent back to the origin 
		* with an error flag.
		*/
		DGlyph partner;	
		if((partner = msg.getPartner()) != null) {
			if (DDebug.DEBUG_ON) {
				DDebug.msg("*************** Alm: step 011: ",
					256L, 137438953472L);
			}

			DAlmEntry e = (DAlmEntry) glyphs_.first();
			while(e != null) {

				if(e.glyph_ == partner) {

					// The new glyph inherits its partner's container, placement and according_
					// link. Removing either glyph then follows the same frame bookkeeping.
					DAlmEntry alm_e = new DAlmEntry(g, e.dest_, 
						info.senderId(), e.containerName_, 
						e.destination_, e.frame_, e.applet_, e.according_);

					glyphs_.append(alm_e);
					
					// add glyph to the same container the partner is in
					e.dest_.addGlyph(g, 0);
	
					// send back message
					spom_.send(msg, info.senderId(), info.flags(), null);	

					return;

				}

				e = (DAlmEntry) glyphs_.next();
			}

			// key partner did not match
			spom_.send(msg, info.senderId(),
				info.flags()|0x80000,
				null);
			return;
		}
		else { 
		
			if(msg.getDestination() == NEWWINDOW) {
			
				if (DDebug.DEBUG_ON) {
					DDebug.msg("*************** Alm: step 013: ",
						256L, 137438953472L);
				}

				// a container entry is inserted to make the code more generic;
				// a second frame is created with this glyph inside

				DAlmFrame frame = new DAlmFrame(this, msg.getContainerName(), NEWWINDOW);
					
				// this container glyph should not be used in the search for a partner
				// hence the ALM id as spom id
				DAlmContainerGlyph cont = new DAlmContainerGlyph(NEWWINDOW, frame); 
				// The container entry is registered under the ALM's own id so that the partner
				// search, which matches only glyph_, never picks it.
				DAlmEntry e = new DAlmEntry(null, cont, id_, 
					msg.getContainerName(), NEWWINDOW, frame, null, null);

				containers_.append(e);

				int sId = info.senderId();
				// The glyph entry points to its container entry through according_.
				e = new DAlmEntry(g, cont, sId, msg.getContainerName(), NEWWINDOW, frame, null, e);

				// add into global list
				glyphs_.append(e);

				// add glyph to the container
				cont.addGlyph(g, 0);

				// send back message
				spom_.send(msg, info.senderId(), info.flags(), null);	
				return;
			}
			else if(msg.getDestination() == WINDOW) {
		
				if (DDebug.DEBUG_ON) {
					DDebug.msg("*************** Alm: step 014: ",
						256L, 137438953472L);
				}
				// default window is treated as not at all different from any
				// other frame

				DAlmFrame frame = null;

				// One shared default frame serves every WINDOW request until it is disposed or
				// emptied. After that a new one is created on demand.
				if(currentFrameEntry_ == null) { 
					frame = new DAlmFrame(this,DEFAULT_FRAME_NAME, WINDOW);

					// this container glyph should not be used in the search for a partner
					// hence the ALM id as spom id
					DAlmContainerGlyph cont = new DAlmContainerGlyph(WINDOW, frame); 
					currentFrameEntry_ = new DAlmEntry(null, cont, id_, 
						DEFAULT_CONTAINER_NAME, WINDOW, frame, null, null);

					containers_.append(currentFrameEntry_);
				}

				int sId = info.senderId();
				DAlmEntry e = new DAlmEntry(g, currentFrameEntry_.dest_, sId, 
					DEFAULT_CONTAINER_NAME, WINDOW, currentFrameEntry_.frame_, null, currentFrameEntry_);

				// add into global list
				glyphs_.append(e);

				// add glyph to the container
				currentFrameEntry_.dest_.addGlyph(g, 0);

				// tell others
				spom_.send(msg, info.senderId(), info.flags(), null);	

				return;
			}
			// the glyph has to be inserted "somewhere" for rendering

			/* now get a container for this glyph */

			if (DDebug.DEBUG_ON) {
				DDebug.msg("*************** Alm: step 015: ",
					256L, 137438953472L);
			}

			int sId = info.senderId();
			DAlmEntry e = new DAlmEntry(g, null, sId, 
				msg.getContainerName(), BROWSER, null, null, null);
	
			findContainerForGlyph(e);

			// add into global list
			glyphs_.append(e);

			// equals is called on the name from the message, so a null container name here throws.
			if(msg.getContainerName().equals(DEFAULT_CONTAINER_NAME)) {

				if (DDebug.DEBUG_ON) {
					DDebug.msg("*************** Alm: step 015a: "+msg.getContainerName(),
						256L, 137438953472L);
				}
				if (DDebug.DEBUG_ON) {
					DDebug.msg("*************** Alm: step 015b: "+e.according_.destination_,
						256L, 137438953472L);
				}
				if (DDebug.DEBUG_ON) {
					DDebug.msg("*************** Alm: step 015c: "+e.according_.containerName_,
						256L, 137438953472L);
				}
			
				// the glyph did not end up in the default browser container
				if((e.according_.destination_ != BROWSER) || 
					(!e.according_.containerName_.equals(DEFAULT_CONTAINER_NAME))) {

					if (DDebug.DEBUG_ON) {
						DDebug.msg("*************** Alm: step 015d: ",
							256L, 137438953472L);
					}

					DMsgShowDocument mess = new DMsgShowDocument();
					mess.setFlags(8);
					spom_.send(mess, 0, 0, null);
				}
			}

			// send back message
			spom_.send(msg, info.senderId(), info.flags(), null);	

			return;
		}
	}


	/**
	* This method (always) finds a container for a glyph. If no fitting container
	* is known, a helper frame with a new container is created.
	* The glyph is inserted into the corresponding container and all fields of the 
	* entry are set accordingly. 
	*/
	private void findContainerForGlyph(DAlmEntry e) {

		DAlmEntry entry = null, en = null;
		if (DDebug.DEBUG_ON) {
			DDebug.msg("*************** Alm: step 019a: ",
				256L, 137438953472L);
		}
		en = (DAlmEntry) containers_.first();
		while(en != null) {
			if (DDebug.DEBUG_ON) {
				DDebug.msg("*************** Alm: step 019b: ",
					256L, 137438953472L);
			}
		

			// An exact destination and name match stops the search. A destination-only match is
			// kept as a fallback, but a later entry may override it. A NOTHING helper container is
			// used only when no destination match has been seen yet.
			if(e.destination_ == en.destination_) {
				
				if (DDebug.DEBUG_ON) {
					DDebug.msg("*************** Alm: step 019c: ",
						256L, 137438953472L);
				}

				// found one
				entry = en;
				if(entry.containerName_.equals(e.containerName_)) {
				
					if (DDebug.DEBUG_ON) {
						DDebug.msg("*************** Alm: step 019d: ",
							256L, 137438953472L);
					}
					break;
				}
			}
			else if(entry == null) {
				if(en.destination_ == NOTHING) {
					// fall back to an existing helper container
					entry = en;
				}
			}

			if (DDebug.DEBUG_ON) {
				DDebug.msg("*************** Alm: step 019e: ",
					256L, 137438953472L);
			}

			en = (DAlmEntry) containers_.next();
		}
		// No usable container exists, so a helper frame with destination NOTHING is created. Later
		// glyphs reuse it through the NOTHING fallback above.
		if(entry == null) {

			if (DDebug.DEBUG_ON) {
				DDebug.msg("*************** Alm: step 019f: ",
					256L, 137438953472L);
			}

			// get a helper frame
			DAlmFrame frame = new DAlmFrame(this, HELPERFRAMEENTRY_NAME, 
				NOTHING);

			// this container glyph should not be used in the search for a partner
			// hence the ALM id as spom id
			DAlmContainerGlyph cont = new DAlmContainerGlyph(NOTHING, frame); 
			helperFrameEntry_ = new DAlmEntry(null, cont, id_, 
				DEFAULT_CONTAINER_NAME, NOTHING, frame, null, null);
			entry = helperFrameEntry_;

			containers_.append(entry);
		}	

		if (DDebug.DEBUG_ON) {
			DDebug.msg("*************** Alm: step 019g: "+entry.dest_+" \n-- "+e.glyph_,
				256L, 137438953472L);
		}
		// Every placement field comes from the chosen container entry. Later removal uses dest_
		// and frame_, and the applet-removal path matches on applet_.
		e.according_ = entry;
		e.dest_ = entry.dest_;
		e.applet_ = entry.applet_;
		e.frame_ = entry.frame_;
		
		entry.dest_.addGlyph(e.glyph_, 0);

		if (DDebug.DEBUG_ON) {
			DDebug.msg("*************** Alm: step 019g: "+entry.dest_+" \n-- "+e.glyph_,
				256L, 137438953472L);
		}
		return;
	}




	/**
	* Removes the glyph of the message from its container and notifies its spom.
	*/
	private synchronized void removeGlyph(DMsgRemoveDisplay msg, DMessageInfo info) {

		if (DDebug.DEBUG_ON) {
			DDebug.msg("*************** Alm: step 021: ",
				256L, 137438953472L);
		}

		DGlyph g = msg.getGlyph();
		if(g == null) {
			return;
		}

		DAlmEntry entry = (DAlmEntry) glyphs_.first();
		boolean found = false;
		while(entry != null) {

			if(entry.glyph_ == g) {
	
				found = true;
				break;
			}

			entry = (DAlmEntry) glyphs_.next();
		}
		if(!found)
			return;
	
		entry.dest_.removeGlyph(entry.glyph_);
		// Removes the matched entry while the cursor still rests on it. The local variable keeps
		// the entry usable for the frame check and the notification below.
		glyphs_.removeGetNext();

		// This must run after the glyph is removed from glyphs_, or the frame would still look
		// occupied and would never be disposed.
		removeFrameIfEmpty(entry.frame_);

		spom_.send(new DMsgRemoveDisplay(entry.glyph_), entry.spomId_, 0, null);

		return;
	}

	
	/** 
	* Removes all glyphs of the killed spom.
	*/
	private void removeGlyph(DMsgKilled msg, DMessageInfo info) {
	
		if (DDebug.DEBUG_ON) {
			DDebug.msg("*************** Alm: step 022: ",
				256L, 137438953472L);
		}
		int spomId = msg.getKillId();

		DAlmEntry entry = (DAlmEntry) glyphs_.first();
		while(entry != null) {

			if(entry.spomId_ == spomId) {
				if (DDebug.DEBUG_ON) {
					DDebug.msg("*************** Alm: step 023: ",
						256L, 137438953472L);
				}

				entry.dest_.removeGlyph(entry.glyph_);
				glyphs_.removeGetNext();

				removeFrameIfEmpty(entry.frame_);

				// start again from the beginning
				entry = (DAlmEntry) glyphs_.first();
			}
			else {
				entry = (DAlmEntry) glyphs_.next();
			}
		}	
		if (DDebug.DEBUG_ON) {
			DDebug.msg("*************** Alm: step 024: ",
				256L, 137438953472L);
		}
	}
		

	/**
	* When this method is called it could be that really no glyph at all is in 
	* any content container of this frame. Hence we will kill this frame.
	*/
	private void removeFrameIfEmpty(DWindow w) {

		// A null frame means the glyph sat in an applet container, and there is no window to
		// dispose.
		if(w == null)
			return;

		DAlmEntry e = (DAlmEntry) glyphs_.first();
		while(e != null) {
			if(w == e.frame_) {	
				// some glyphs are still there
				return;
			}
			e = (DAlmEntry) glyphs_.next();
		}

		if (DDebug.DEBUG_ON) {
			DDebug.msg("*************** Alm: step 025: 1",
				256L, 137438953472L);
		}
		// obviously no glyph is left
		e = (DAlmEntry) containers_.first();
		while(e != null) {
			if (DDebug.DEBUG_ON) {
				DDebug.msg("*************** Alm: step 025: 2",
					256L, 137438953472L);
			}

			// Only the first container entry with this frame is removed. Each frame is created
			// together with exactly one container entry, so this covers the whole frame.
			if(e.frame_ == w) {
				if (DDebug.DEBUG_ON) {
					DDebug.msg("*************** Alm: step 025: 3",
						256L, 137438953472L);
				}

				// Clears the cached default-window entry so the next WINDOW request creates a
				// fresh frame instead of reusing a disposed one.
				if(e == currentFrameEntry_)
					currentFrameEntry_ = null;

				w.dispose();
				containers_.removeGetNext();
				return;
			}
			if (DDebug.DEBUG_ON) {
				DDebug.msg("*************** Alm: step 025: 4",
					256L, 137438953472L);
			}
			e = (DAlmEntry) containers_.next();
		}

		return;
	}


	/**
	* Adds to this container glyph all browser glyphs of other containers
	* that carry the same container name.
	*/
	synchronized void getGlyphs(DAlmContainerGlyph glyph) {

		if (DDebug.DEBUG_ON) {
			DDebug.msg("*************** Alm: step 210: ",
				256L, 137438953472L);
		}

		// find container for the glyph
		DAlmEntry c = (DAlmEntry) containers_.first();
		while(c != null) {
			if(glyph == c.dest_)
				break;
	
			c = (DAlmEntry) containers_.next();
		}
		if(c == null) {
			// no entry for this container
			return;
		}

		// add all glyphs
		DAlmEntry g = (DAlmEntry) glyphs_.first();
		while(g != null) {

			if(g.destination_ == BROWSER) {
				// The container's own glyphs are skipped. Only BROWSER glyphs from other
				// containers with the same name are added, so an applet container shares the
				// default container's contents.
				if(g.dest_ != glyph) {
					if(g.containerName_.equals(c.containerName_)) {
						glyph.addGlyph(g.glyph_, ADD_GLYPH_FLAGS);
					}
				}
			}
			g = (DAlmEntry) glyphs_.next();
		}	
	}


	/**
	* Called when an alarm was triggered. 
	* The message stored in the DAlmStopAlarm is sent on.
	*/
	public void alarm(DAlarm a) {

		if (DDebug.DEBUG_ON) {
			DDebug.msg("*************** Alm: step 240: ",
				256L, 137438953472L);
		}

		try {
			if (DDebug.DEBUG_ON) {
				DDebug.msg("*************** Alm: step 250: ",
					256L, 137438953472L);
			}

			DAlmStopAlarm stopAlarm = (DAlmStopAlarm) a;

			// The stored message is handed back to the spom. If the alarm is not a DAlmStopAlarm,
			// the cast fails and the exception is only printed.
			spom_.send(stopAlarm.msg_, -1, 0, null);

		}
		catch(Exception e) {
			if (DDebug.DEBUG_ON) {
				DDebug.msg("*************** Alm: step 260: ",
					256L, 137438953472L);
			}
			e.printStackTrace();
		}
	}




	/** 
	* Handles applets being added to or removed from the display.
	*/
	private void displayChanged(DMsgDisplayChanged msg) {

		if (DDebug.DEBUG_ON) {
			DDebug.msg("*************** Alm: step 500: ",
				256L, 137438953472L);
		}

		if(msg.add()) {
			if (DDebug.DEBUG_ON) {
				DDebug.msg("*************** Alm: step 501: ",
					256L, 137438953472L);
			}

			// add a applet container
			DApplet applet = msg.getApplet();
			DAlmContainerGlyph cont = new DAlmContainerGlyph(BROWSER, applet);

			// get applet container name
			String containerName = msg.getApplet().getProperties().getProperty(APPLET_CONTAINER_NAME);
			if(containerName == null)
				containerName = DEFAULT_CONTAINER_NAME;

			DAlmEntry e = new DAlmEntry(null, cont, 
				id_, containerName, BROWSER, null, applet, null);

			containers_.append(e);

			// find all fitting glyphs for this container and register them as
			// children in the new container.

			findGlyphsForContainer(e);
		}
		else if(msg.reallyRemove()) {
			if (DDebug.DEBUG_ON) {
				DDebug.msg("*************** Alm: step 503: ",
					256L, 137438953472L);
			}

			DApplet applet = msg.getApplet();
	
			// remove the container
			DAlmEntry e = (DAlmEntry) containers_.first();
			while(e != null) {
				if(e.applet_ == applet)
					break;
				e = (DAlmEntry) containers_.next();
			}
			// removeGetNext still refers to the matched container, because the cursor was not
			// moved after the break.
			if(e != null)
				containers_.removeGetNext();

			// move the glyphs of this applet to another container
			e = (DAlmEntry) glyphs_.first();
			// Glyphs that were shown in the removed applet are placed again. findContainerForGlyph
			// does not touch glyphs_, so the cursor stays valid.
			while(e != null) {
				if(e.applet_ == applet) {
					findContainerForGlyph(e);
				}
				e = (DAlmEntry) glyphs_.next();
			}			

		}
		else if(msg.remove()) {

			if (DDebug.DEBUG_ON) {
				DDebug.msg("*************** Alm: step 504: start alarm",
				256L, 137438953472L);
			}
			// remove is called by defining an appropriate alarm 
			DMsgDisplayChanged msg2 = new DMsgDisplayChanged(msg, 
					4);
			new DAlmStopAlarm(msg2, this);	

			return;
		}	
	}


	/** 
	* Puts all glyphs with the destination and container name of the given
	* container entry into that container.
	*/
	private void findGlyphsForContainer(DAlmEntry cont) {

		if (DDebug.DEBUG_ON) {
			DDebug.msg("*************** Alm: step 550: ",
				256L, 137438953472L);
		}

		DAlmEntry g = (DAlmEntry) glyphs_.first();
		while(g != null) {

			if (DDebug.DEBUG_ON) {
				DDebug.msg("*************** Alm: step 551: ",
					256L, 137438953472L);
			}

			if(cont.destination_ == g.destination_) {
	
				if (DDebug.DEBUG_ON) {
					DDebug.msg("*************** Alm: step 552: ",
						256L, 137438953472L);
				}

				// alright, it fits for the page to show in the applet
				if(g.dest_ != cont.dest_ && g.containerName_.equals(cont.containerName_)) {

					if (DDebug.DEBUG_ON) {
						DDebug.msg("*************** Alm: step 553: ",
							256L, 137438953472L);
					}

					// This moves the glyph from its previous container into the new container.
					DWindow oldFrame = g.frame_;
					g.dest_.removeGlyph(g.glyph_);
					g.dest_ = cont.dest_;
					cont.dest_.addGlyph(g.glyph_, ADD_GLYPH_FLAGS);
				
					// set all pointers 	
					g.applet_ = cont.applet_;
					g.frame_ = cont.frame_;
					g.according_ = cont;

					if(oldFrame != null && oldFrame != cont.frame_) {
						removeFrameIfEmpty(oldFrame);
						// the cursor of glyphs_ was moved, start again from the beginning
						g = (DAlmEntry) glyphs_.first();
						continue;
					}
				}
			}

			if (DDebug.DEBUG_ON) {
				DDebug.msg("*************** Alm: step 554: ",
					256L, 137438953472L);
			}

			g = (DAlmEntry) glyphs_.next();
		}	

		return;
	}


	/**
	* Shows a dialog glyph in a new window.
	*/
	private void showDialog(DMsgShowDialog msg, DMessageInfo info) {

		if (DDebug.DEBUG_ON) {
			DDebug.msg("*************** Alm: step 600: ",
				256L, 137438953472L);
		}

		// find parent with dialog owner
		Window w = null;
		DWindow first = null;

		DGlyph owner = msg.getGlyph();

		DAlmEntry c = (DAlmEntry) containers_.first();
		while(c != null) {
			if(c.glyph_ == owner) {
				if(c.frame_ != null) {
					w = c.frame_;
					break;
				}
				else if(c.applet_ != null) {
					try {
						Component comp = c.applet_.getParent();
						// Walks up the applet's parent chain until it reaches a Frame. If no Frame
						// exists, comp becomes null and the next getParent throws. The catch below
						// then leaves w unset and the scan continues.
						while(!(comp instanceof Frame)) {
							comp = comp.getParent();
						}
						w = (Frame) comp;
						break;
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
			if(c.frame_ != null)
				first = c.frame_;
			c = (DAlmEntry) containers_.next();
		}
		
		// what about the owner?
		if(w == null) {
			if(first == null) {
				w = new Frame("Helper Frame");
			}
			else {	
				w = first;
			}
		}

		// The dialog always uses the shared dummy frame. The owner window w found above is not
		// used for it.
		DWindow dialog = new DWindow(DAlmFrame.dummy_frame_);	
		dialog.resize(299, 299);
	
		dialog.addGlyph(msg.getGlyph(), 0, 0, 299, 299, 1, 0);

		dialog.show();

		return;
	}


	private static int testcount_ = 0;
	/** Receive messages from outside. */
	public void gotObject(DMessage msg, DMessageInfo info) {

		// The counter is static and not synchronized, so concurrent calls may share a number. It
		// is used only for debug tracing.
		int localMessageCount = testcount_++;
		if (DDebug.DEBUG_ON) {
			DDebug.msg("======================= Entered DAlm at : "+localMessageCount+" with "+msg.getClass().getName(), 256L, 137438953472L);
		}
		if (DDebug.DEBUG_ON) {
			DDebug.msg("======================= Entered DAlm with: "+Thread.currentThread(), 256L, 137438953472L);
		}


		if (DDebug.DEBUG_ON) {
			DDebug.msg("*************** Alm: step 700: ",
				256L, 137438953472L);
		}

		if(msg instanceof DMsgDisplayChanged) {
			if (DDebug.DEBUG_ON) {
				DDebug.msg("*************** Alm: step 701: ",
					256L, 137438953472L);
			}
			displayChanged((DMsgDisplayChanged) msg);

			if (DDebug.DEBUG_ON) {
				DDebug.msg("======================= Left DAlm at : "+localMessageCount, 256L, 137438953472L);
			}
			return;
		}	
		else if(msg instanceof DMsgShowDialog) {
			if (DDebug.DEBUG_ON) {
				DDebug.msg("*************** Alm: step 702: ",
					256L, 137438953472L);
			}
			showDialog((DMsgShowDialog) msg, info);

			if (DDebug.DEBUG_ON) {
				DDebug.msg("======================= Left DAlm at : "+localMessageCount, 256L, 137438953472L);
			}
			return;
		}
		else if(msg instanceof DMsgAddDisplay) {
			if (DDebug.DEBUG_ON) {
				DDebug.msg("*************** Alm: step 703: ",
					256L, 137438953472L);
			}
			addGlyph((DMsgAddDisplay) msg, info);

			if (DDebug.DEBUG_ON) {
				DDebug.msg("======================= Left DAlm at : "+localMessageCount, 256L, 137438953472L);
			}
			return;
		}
		else if(msg instanceof DMsgRemoveDisplay) {
			if (DDebug.DEBUG_ON) {
				DDebug.msg("*************** Alm: step 704: ",
					256L, 137438953472L);
			}

			removeGlyph((DMsgRemoveDisplay) msg, info);

			if (DDebug.DEBUG_ON) {
				DDebug.msg("======================= Left DAlm at : "+localMessageCount, 256L, 137438953472L);
			}
			return;
		}
		else if(msg instanceof DMsgShutdown) {
			if (DDebug.DEBUG_ON) {
				DDebug.msg("*************** Alm: step 705: ",
					256L, 137438953472L);
			}

			disposeAlm();

			if (DDebug.DEBUG_ON) {
				DDebug.msg("======================= Left DAlm at : "+localMessageCount, 256L, 137438953472L);
			}
			return;
		}
		else if(msg instanceof DMsgKill) {
			if (DDebug.DEBUG_ON) {
				DDebug.msg("*************** Alm: step 706: ",
					256L, 137438953472L);
			}

			// only a kill message for the Alm itself is acted upon
			DMsgKill kill = (DMsgKill) msg;
			DDebug.msg("got KillMsg: "+kill, 256L, 1099511627776L);
			// Kill messages for other ids are logged and otherwise ignored.
			if(kill.getKillId() == id_) {
				if (DDebug.DEBUG_ON) {
					DDebug.msg("*************** Alm: step 707: ",
						256L, 137438953472L);
				}
	
				killMyself();
			}

			if (DDebug.DEBUG_ON) {
				DDebug.msg("======================= Left DAlm at : "+localMessageCount, 256L, 137438953472L);
			}
			return;
		}
		else if(msg instanceof DMsgKilled) {
			if (DDebug.DEBUG_ON) {
				DDebug.msg("*************** Alm: step 708: ",
					256L, 137438953472L);
			}
			// a spom with killId_ has sent a kill message
			// -> remove all references to glyphs of this spom
			DMsgKilled killed = (DMsgKilled) msg;
			// A killed notice with the ALM's own id tears the ALM down. Any other id removes only
			// the glyphs of the spom with that id.
			if(killed.getKillId() == id_)
				disposeAlm();
			else 
				removeGlyph(killed, info);

			if (DDebug.DEBUG_ON) {
				DDebug.msg("======================= Left DAlm at : "+localMessageCount, 256L, 137438953472L);
			}
   		return;
		}

		if (DDebug.DEBUG_ON) {
			DDebug.msg("======================= Left DAlm at : "+localMessageCount, 256L, 137438953472L);
		}
	} // gotObject

} // DAlm

/* EOF */
