/*
 * Keeps the on-screen node for a container: its child nodes, whether it is open, and where those
 * children sit in the tree and list areas held by DGuiArrangeManager. Open, copy and move requests
 * go to structure_ with the node marked pending, and callbacks such as containerOpened,
 * childInserted and childDeleted clear that mark. Children are keyed by their structure's unique
 * ID. When window_type_ is 2, each container child is built twice, once for the list in children_
 * and once for the tree in container_children_, both under the same key. Tree rows are found by
 * counting sorted earlier siblings plus everything shown under the opened ones.
 */
package dino.gui;

import dino.datastruct.buffer.DObjectBuffer;
import dino.datastruct.dict.DDictDuplicateKeyException;
import dino.datastruct.dict.DMultiValDict;
import dino.datastruct.dict.DMultiValDictEntry;
import dino.datastruct.dict.DSingleValDict;
import dino.datastruct.dict.DSingleValDictEntry;
import dino.event.DComponent;
import dino.glyph.DGlyphContainerHandler;
import dino.util.DDebug;

public class DGuiContainerVis extends DGuiComponentVis implements DGuiContainerVisObject {

	/**
	 * Set only by containerOpened and cleared by containerClosed; openContainer and closeContainer
	 * refuse a request when this flag already has the requested value.
	 */
	protected boolean opened_ = false;

	/**
	 * Holds every child node under its structure's unique ID, built for the list when window_type_
	 * is 2 and for the tree otherwise.
	 */
	protected DSingleValDict children_ = new DSingleValDict();
	/**
	 * Filled only when window_type_ is 2, with the tree-side copies of container children; it
	 * shares keys with children_, so a child's ID finds its tree copy here.
	 */
	protected DSingleValDict container_children_ = new DSingleValDict();

	/**
	 * Set in openContainer and read again in containerOpened.
	 */
	long oldtime_;
	
	public DGuiContainerVis (int gui_id, DEventMapper event_mapper, DComponent action_receiver, 
		DStructureObject structure, DGuiPresentationObject presentation) {
		super(gui_id, event_mapper, action_receiver, structure, presentation);
	}		

	/**
	 * Accepts focus from any handler.
	 */
	public boolean acceptsFocus(DComponent handler) {	
		return true;
	}

	/**
	 * The old active element is read and reset to context 0 before this one replaces it; otherwise
	 * the old element could not be found again.
	 */
	public void activate() {
		if (presentation_.getActiveElement() != null) {
			((DGuiComponentVis)presentation_.getActiveElement()).changeContext((short) 0);
		}
		/* if Container is open, highlight last child for 
		 * keyboard support
		 */
		if (opened_ == true) {
			// Context 9 is used when open and 8 when closed.
			changeContext((short) 9);
		}
		else {
			changeContext((short) 8);
		}
		presentation_.setActiveElement(this);
	}

	/**
	 * Makes this container the list area's root and fills the list with its children in sort
	 * order.
	 */
	public void activateList() {
		/* If this Container is currently shown in the List area
		 * do nothing
		 */
		if (getPresentation() instanceof DGuiList) return;

		/* if list object is not yet created do nothing */
		if (DGuiArrangeManager.list_ == null) return;

		// The root element is cast to DGuiContainerVis here; a root of another type throws, and
		// the catch below leaves the list as it was.
		try {
			if ((DGuiContainerVis)DGuiArrangeManager.list_.getRootElement() == this) return;
		
			/* if another container is active deactivate it */
			if ((DGuiContainerVis)DGuiArrangeManager.list_.getRootElement() != null) {
				((DGuiContainerVis)DGuiArrangeManager.list_.getRootElement()).deactivateList();
			}
			/* set this container as root element and put
			 * children in List area 
			 */
			if (children_.count() > 0) {
				// The root is set before the fill, so the list knows its owner while it takes in
				// the children.
				DGuiArrangeManager.list_.setRootElement(this);
				DGuiArrangeManager.list_.fill(fetchSortedChildren());
			}
			/* if this container contains no elements the root
			 * element is set null
			 */
			else {
				// An empty container does not stay root, so the list shows nothing for it.
				DGuiArrangeManager.list_.setRootElement(null);
			}
		}
		catch (ClassCastException e) {
			// root element is not a container: do nothing
		}
	}
	
	/**
	 * Assumes list_ exists; activateList checks for null before it reaches this call.
	 */
	public void deactivateList() {
		DGuiArrangeManager.list_.clear(fetchSortedChildren());
	}
		
	/**
	 * Returns children_ itself, so a caller's changes alter this container's own set.
	 */
	public DSingleValDict fetchAllChildren() {
		return children_;
	}

	/**
	 * Builds a new dictionary of only those children that are containers, under their original
	 * keys.
	 */
	public DSingleValDict fetchContainerChildren() {
		DGuiComponentVis child;
		DSingleValDictEntry entry;
		DSingleValDict children_containers= new DSingleValDict();

		for (entry  = children_.first(); entry != null;
		     entry  = children_.next(entry.key_)) {
			try {
				// The cast is the test: components throw ClassCastException and are skipped.
				child = (DGuiContainerVis)entry.value_;
				try {
					children_containers.put(entry.key_, child);
				}
				catch (DDictDuplicateKeyException e) {
					// never happens
				}
			}
			catch (ClassCastException e) {
				// do nothing
			}
		}
		return children_containers;
	}

	/**
	 * Takes every child whose key is missing from fetchContainerChildren, so the two results split
	 * children_ with no overlap.
	 */
	public DSingleValDict fetchComponentChildren() {
		DSingleValDict children_containers = fetchContainerChildren();
		DSingleValDict children_components= new DSingleValDict();
		DGuiComponentVis child;
		DSingleValDictEntry entry;

		for (entry  = children_.first(); entry != null;
		     entry  = children_.next(entry.key_)) {
			if (!children_containers.exists(entry.key_)) {
				try {
					child = (DGuiComponentVis)entry.value_;
					children_components.put(entry.key_, child);
				}
				catch (DDictDuplicateKeyException e) {
					// never happens
				}
			}
		}
		return children_components;
	}
		
	/**
	 * Returns the live container_children_ dictionary, which is empty unless window_type_ is 2.
	 */
	public DSingleValDict fetchContainers() {
		return container_children_;
	}
	

	/**
	 * Regroups children_ by sort key in a multi-value dictionary, so children sharing a key share
	 * one entry. Position counting and list filling both rely on this order.
	 */
	public DMultiValDict fetchSortedChildren() {
		DGuiComponentVisObject child;
		DMultiValDict sorted_children  = new DMultiValDict();
		DSingleValDictEntry entry;

		for (entry = children_.first(); entry != null;
		     entry = children_.next(entry.key_)) {
			child = (DGuiComponentVisObject)entry.value_;
			sorted_children.put(child.getSortKey(), child);
		}
		return sorted_children;
	}

	/**
	 * Same as fetchSortedChildren, but reads the tree-side copies in container_children_.
	 */
	public DMultiValDict fetchSortedContainerChildren() {
		DGuiComponentVisObject child;
		DMultiValDict sorted_children = new DMultiValDict();
		DSingleValDictEntry entry;

		for (entry = container_children_.first(); entry != null;
		     entry = container_children_.next(entry.key_)) {
			child = (DGuiComponentVisObject)entry.value_;
			sorted_children.put(child.getSortKey(), child);
		}
		return sorted_children;
	}


	/**
	 * Only checks and does not insert: returns false when the child's unique ID is already a key.
	 * Callers follow a true result with childAdded.
	 */
	public boolean addChild(DSingleValDict children, 	
		DGuiComponentVisObject child) {
		if (children.exists(child.getStructure().getUniqueID()) == true) {
			return false;
		}
		return true;
	}

	/**
	 * Stores the child under its unique ID; addChild must be called first, or a duplicate is
	 * dropped without notice.
	 */
	public void childAdded(DSingleValDict children, 	
		DGuiComponentVisObject child) {
		try {
			children.put(child.getStructure().getUniqueID(), child);
		} 
		catch (DDictDuplicateKeyException e) {
			// should never happen
		}
	}

	/**
	 * Check only: true when the child's ID is present, so childRemoved will find it.
	 */
	public boolean removeChild(DSingleValDict children, 	
		DGuiComponentVisObject child) {
		if (children.exists(child.getStructure().getUniqueID()) != true) 
			return false;

		return true;
	}

	public void childRemoved(DSingleValDict children,
		DGuiComponentVisObject child) {
		children.remove(child.getStructure().getUniqueID());
	}

	/**
	 * Does nothing while this or the child is pending. Only this node is marked, and childInserted
	 * and childDeleted are the methods here that clear it.
	 */
	public void copyChild(DGuiComponentVisObject child) {

		if (pending_ == true) return;
		if (child.pending() == true) return;
		setPending(true);
		structure_.copy(child.getStructure());
	}


	/**
	 * This node, the child, the old parent and, when window_type_ is 2, the child's tree copy are
	 * all marked pending before structure_.move. Each one then refuses new requests until its
	 * callback arrives.
	 */
	public void moveChild(DGuiComponentVisObject child, DGuiContainerVisObject oldparent) {

		if (pending_ == true) return;
		if (((DGuiComponentVisObject)oldparent).pending() == true) return;
		if (child.pending() == true) return;
		setPending(true);
		child.setPending(true);
		/* only in the List area the Link visualization is displayed */
		if (DGuiArrangeManager.window_type_ == 2) {
			// get returns null for a child with no tree copy, and the NullPointerException from
			// setPending is swallowed.
			try {
				/* set pending for Link object */
				((DGuiComponentVisObject)container_children_.get
					(child.getStructure().getUniqueID())).setPending(true);
			}
			catch (NullPointerException e) {
				// do nothing, if Link object can not be found
			}
		}
		((DGuiComponentVisObject)oldparent).setPending(true);
		structure_.move(child.getStructure(), 
			((DGuiComponentVisObject)oldparent).getStructure());

	}
	
	/**
	 * Builds a node for each structure in the buffer and returns those made, keyed by unique ID.
	 * It does not place them on screen; insertChildren does that.
	 */
	public DSingleValDict createChildren(DObjectBuffer children_structures) {
		DStructureObject child;
		DGuiComponentVisObject new_child;
		DSingleValDict created_children = new DSingleValDict();

		for (int j = 0; j < children_structures.count(); j++) {
			try {
				child = (DStructureObject)children_structures.getAllData()[j];
				new_child = createChild(child);
				// createChild gives null when the ID is already present or no presentation exists,
				// and such entries are skipped.
				if (new_child != null)
					created_children.put(new_child.getStructure().getUniqueID(), new_child);
			}
			catch (DDictDuplicateKeyException e) {
			}
		}
		return created_children;
	}// end createChildren
			

	/**
	 * Debug output only; it lists each child's unique ID when debugging is on.
	 */
	public void showChildren() {
		DGuiComponentVisObject child;
		DSingleValDictEntry entry;

		for (entry = children_.first(); entry != null;
		     entry = children_.next(entry.key_)) {
			child = (DGuiComponentVisObject)entry.value_;
			if (DDebug.DEBUG_ON)
				DDebug.msg("child = " + child.getStructure().getUniqueID(),
					1l<<60, 1l<<45);
		}
	}

	/**
	 * Repainting is switched off while rows are shifted and added, then switched on again with a
	 * single paint at the end.
	 */
	public void insertChildren(DSingleValDict new_children) {
		DGuiComponentVisObject child;
		DSingleValDictEntry entry;
		DGlyphContainerHandler handler;

		// Needs this node's presentation to be a DGuiTree; any other presentation makes the cast
		// throw.
		handler = ((DGuiTree)getPresentation()).getGlyphContainerHandler();
		handler.requestRepaintOnChange(false);

		/* insertion into the tree area only */
		if (DGuiArrangeManager.window_type_ != 1) {
			//first entry of all children of this container
			child = ((DGuiTree)getPresentation()).getNext(this);
			// Rows below this container move down by the number of container copies first. For
			// example, with 3 copies, the next element and all after it drop 3 rows to make room.
			if (child != null) {
				if (container_children_.count() > 0) {
					getPresentation().moveDownNextElements(
					((DGuiTree)getPresentation()).getNext(this), 
					container_children_.count());
				}
			}
			// Every tree copy is added, not just new ones, at the row computed from the sorted
			// container copies.
			for (entry = container_children_.first(); entry != 
			     		null; 
			     entry = container_children_.next(entry.key_)) {
				child = (DGuiComponentVisObject)entry.value_;
				DGuiArrangeManager.tree_.addToPresentation(this,
					child, getNumberInContainerChildren(child));
			}
		} else {
			// In this branch the shift uses only the count of new children, because
			// insertOnePartChildren adds nothing else.
			child = ((DGuiTree)getPresentation()).getNext(this);
			if (child != null) {
				getPresentation().moveDownNextElements(
				((DGuiTree)getPresentation()).getNext(this), 
				new_children.count());
			}
			insertOnePartChildren(new_children);
		}


		/* if this container is displayed in the List area  */
		if (DGuiArrangeManager.window_type_ == 2) {
			// If this container is not yet the list root, activateList takes over and fills the
			// list; otherwise the list is refilled with the full sorted set.
			if ((DGuiContainerVis)DGuiArrangeManager.list_.getRootElement()
				!= this) {
				activateList();
			} else {
				DGuiArrangeManager.list_.fill(fetchSortedChildren());
			}
		}
		handler.requestRepaintOnChange(true);
		((DGuiTree)getPresentation()).paint();

	}

	/**
	 * Adds children to the tree at 1-based rows under this container.
	 */
	protected void insertOnePartChildren(DSingleValDict new_children) {
		DMultiValDict sorted;
		DMultiValDictEntry sorted_entry;
		DSingleValDictEntry entry;
		DGuiComponentVisObject  child;
		int count, dummy;
		
		/* send only if requested all children (inserted new element needs
		 * to be skipped 
		 */
		if (children_.count() == new_children.count()) {
			sorted = fetchSortedChildren();
			count = 1;
			for (sorted_entry = sorted.first(); sorted_entry != null;
			     sorted_entry = sorted.next(sorted_entry.key_)) {
				for (dummy = 0; dummy<sorted_entry.values_.count();
				     dummy++) {
					DGuiArrangeManager.tree_.
					 addToPresentation(this,
				      	 (DGuiComponentVisObject)sorted_entry.values_.current(dummy),
					  count++);
				}
			} 
		}
		else {
			// Only some children are new, so each one is placed by counting the rows before it,
			// including rows under opened siblings.
			for (entry = new_children.first(); 
		     	     entry != null;
			     entry = new_children.next(entry.key_)) {
				child = (DGuiComponentVisObject)entry.value_;
				DGuiArrangeManager.tree_.addToPresentation(this, child,
					getNumberInAllChildren(child));
			}
		}
	}

	/* creates ONE child */
	public DGuiComponentVisObject createChild(DStructureObject child_structure)  {
		DGuiComponentVisObject child;

		// When window_type_ is 2, components (type other than 1) go only into children_ on the
		// list.
		if (DGuiArrangeManager.window_type_ == 2) {
			if (child_structure.getType() != 1) {
				child = createComponentChild(child_structure,
					children_, DGuiArrangeManager.list_);
			}
			else {
				/* if a Container is visualized in the window_type_
				 * link, the Container is created in tree and link
				 */
				if ((child = createContainerChild(child_structure,
					container_children_, DGuiArrangeManager.tree_))
				     != null) {
					child = createContainerChild(child_structure,
						children_, DGuiArrangeManager.list_);
				}
			}
		}
		else {
			// Otherwise every child goes into children_ on the tree.
			if (child_structure.getType() != 1) {
				child = createComponentChild(child_structure,
					children_, DGuiArrangeManager.tree_);
			}
			else {
				child = createContainerChild(child_structure,
					children_, DGuiArrangeManager.tree_);
			}
		}

		return child;
	}
		
	public void insertChild(DGuiComponentVisObject child) {
		DGuiComponentVisObject container_child;

		if (child == null) return;

		// When window_type_ is 2, only the tree copy is placed. Components have no copy, so get
		// returns null and the method returns at once.
		if (DGuiArrangeManager.window_type_ == 2) {
			try {
				container_child = (DGuiComponentVisObject)container_children_.get
					(child.getStructure().getUniqueID());
				if (container_child == null) return;
				// Elements after the copy move down one row before the copy is added at its
				// counted row.
				if (((DGuiTree)getPresentation()).getNext(
				     container_child)   != null) {
					getPresentation().moveDownNextElements(
					((DGuiTree)getPresentation()).getNext(
					container_child), 1);
				}
				DGuiArrangeManager.tree_.addToPresentation(
				    this, container_child, getNumberInContainerChildren(
				    container_child));
			}
			catch (NullPointerException e) {
			}
			catch (ClassCastException e) {
			}
		}
		else {
			// The same one-row shift, then an add at the row counted over all children.
			if (((DGuiTree)getPresentation()).getNext(child) 
			     != null) {
				getPresentation().moveDownNextElements(
				((DGuiTree)getPresentation()).getNext(child), 1);
			}
			DGuiArrangeManager.tree_.addToPresentation(this, child,
				getNumberInAllChildren(child));
		}
	}

	/**
	 * Ends an insert: pending is cleared on this node, the tree copy and the child, and the list
	 * is refreshed if this container is the active element.
	 */
	public void childInserted(DGuiComponentVisObject child) {
		setPending(false);
		if (presentation_.getActiveElement() == this) {
			activateList();
		}

		presentation_.setLastElement();

		// A missing tree copy makes the lookup null; the NullPointerException is swallowed.
		if (DGuiArrangeManager.window_type_ == 2) {
			try {
				((DGuiComponentVisObject)container_children_.get
				 (child.getStructure().getUniqueID()))
				  .setPending(false); 
			} 
			catch (NullPointerException e) {
			}
			catch (ClassCastException e) {
				// do nothing if exception is thrown
			}
		}

		if (child != null) child.setPending(false);
	}

	/**
	 * An opened child container is closed first, so its rows are gone before the child leaves
	 * children_. A component fails the cast and skips this step.
	 */
	public void deleteChild(DGuiComponentVisObject child) {
		DGuiComponentVisObject next;

		if (child == null) return;

		try {
			if (((DGuiContainerVisObject)child).opened()) {
				((DGuiContainerVis)child).closeContainerReally();
			}
		}
		catch (ClassCastException e) {
			// do nothing if exception is thrown
		}

		if (removeChild(children_, child) == true) {
			childRemoved(children_, child);
		}

		// The structure loses this node, and once it has no nodes left it is marked as not in the
		// presentation.
		child.getStructure().removeVisualization(child);
		if ((child.getStructure().getAllVisualizations()).count() == 0) {
			child.getStructure().notInPresentation();
		}

		// When window_type_ is 2, the tree copy is removed too. Its successor is taken before
		// removal, and rows after it move up one.
		if (DGuiArrangeManager.window_type_ == 2) {
			try {

				DGuiComponentVisObject container = 
					(DGuiComponentVisObject)container_children_.get
					     	(child.getStructure().getUniqueID());


				DGuiComponentVisObject next_container = 
					((DGuiTree)getPresentation()).getNext(container);

				container.getPresentation().
				   removeFromPresentation(container);

				if (next_container != null) { 
					getPresentation().moveUpNextElements(
					     next_container, 1);
				}
				if (((DGuiContainerVisObject)container).opened()) {
					((DGuiContainerVis)container).closeContainerReally();
				}

				if (removeChild(container_children_, container) == true) {
					childRemoved(container_children_, container);
				}

				container.getStructure().
				     removeVisualization(container);
				if (container.getStructure().getAllVisualizations().count() == 0) {
					container.getStructure().notInPresentation();
				}
			}
			catch (NullPointerException e) {
				// do nothing if exception is thrown
			}
			catch (ClassCastException e) {
				// do nothing if exception is thrown
			}
			// The list-side child is removed after its tree copy is handled.
			child.getPresentation().removeFromPresentation(child);
		}
		else {
			// The successor is read before removal, because the child can no longer serve as a
			// reference once it is gone.
			next = ((DGuiTree)getPresentation()).getNext(child);
			child.getPresentation().removeFromPresentation(child);
			if (next != null) {
				getPresentation().
				  moveUpNextElements(next, 1);
			}
		}
	}

	/**
	 * Ends a delete, mirroring childInserted: pending is cleared on this node, the tree copy and
	 * the child.
	 */
	public void childDeleted(DGuiComponentVisObject child) {
		setPending(false);
		if (presentation_.getActiveElement() == this) {
			activateList();
		}

		presentation_.setLastElement();

				
		if (DGuiArrangeManager.window_type_ == 2) {
			try {
				((DGuiComponentVisObject)container_children_.get
				    (child.getStructure().getUniqueID()))
				          .setPending(false);
			} 
			catch (NullPointerException e) {
			}
			catch (ClassCastException e) {
				// do nothing if exception is thrown
			}
		}

		if (child != null) child.setPending(false);
	}
			
	/**
	 * Returns false when busy or already open. Otherwise it marks pending and asks structure_ to
	 * open; containerOpened finishes the job.
	 */
	public boolean openContainer() {
		if (pending_ == true) return false;
		if (opened_  == true) return false;
		setPending(true);
		oldtime_ = System.currentTimeMillis();
		structure_.open();
		return true;
	}

	/**
	 * Completes openContainer: clears pending, sets opened_ and refreshes the presentation's last
	 * element.
	 */
	public void containerOpened() {
		long diff; 
		setPending(false);
		opened_ = true;
		presentation_.setLastElement();
		diff = System.currentTimeMillis() - oldtime_; 
	}

	public boolean opened() {
		return opened_;
	}

	/**
	 * Closing is carried out here at once through closeContainerReally, unlike opening, which
	 * waits for a callback.
	 */
	public boolean closeContainer() {

		if (pending_ == true) return false;
		if (opened_  == false)  return false;

		closeContainerReally();
		return true;
	}

	/**
	 * Final step of closeRecursively; it clears both opened_ and pending.
	 */
	public void containerClosed() {
		opened_ = false;
		setPending(false);
	}

	/**
	 * A tree node returns itself. A list node looks up its tree copy through the parent's
	 * container_children_, makes that copy active along with its list, and returns it. Any other
	 * case gives null.
	 */
	public DGuiContainerVisObject getContainerOpenInstance() {
		DGuiContainerVisObject open_instance;

		if (getPresentation() instanceof DGuiTree) return this;
		else if (getPresentation() instanceof DGuiList) {
			if (parent_container_ == null) return null;

			open_instance = (DGuiContainerVisObject)
			   (parent_container_.fetchContainers().get(structure_.getUniqueID()));
			open_instance.activate();
			((DGuiContainerVis)open_instance).activateList();
			return open_instance;
		}
		return null;
	}

	/**
	 * getCopy decides copy or move; a move passes the child's current parent as the old parent.
	 */
	public void dropped(DGuiComponentVisObject child) {
	
		/* do nothing if Container is dropped on itself */
		if (this == child) return;

		if (child.getCopy())  {
			copyChild(child);
		} 
		else {
			moveChild(child, child.getParent());
		}
	}



/* privat functions */
	private void deleteChildren() {

		DGuiComponentVis child;
		DSingleValDictEntry entry;

		for (entry  = children_.first(); 
		     entry != null;
		     entry  = children_.next(entry.key_))  {
			child = (DGuiComponentVis)children_.get(entry.key_);
			child.getStructure().removeVisualization(child);
			if ((child.getStructure().getAllVisualizations()).
			    count() == 0) {
				child.getStructure().notInPresentation();
			}
		}
		children_.clear();
	}

	/**
	 * Same cleanup as deleteChildren, applied to the tree copies in container_children_.
	 */
	private void deleteContainerChildren() {
		DGuiComponentVis child;
		DSingleValDictEntry entry;

		for (entry  = container_children_.first(); 
		     entry != null;
		     entry  = container_children_.next(entry.key_))  {
			child =	(DGuiComponentVis)entry.value_;
			child.getStructure().removeVisualization(child);
			if ((child.getStructure().getAllVisualizations()).
			     count() == 0) {
				child.getStructure().notInPresentation();
			}
		}
		container_children_.clear();
	}

	// collects all children below this container, including those of opened sub-containers
	private DSingleValDict getAllChildrenBelow() {
		DSingleValDict all_children = new DSingleValDict();
		DGuiComponentVis child;
		DSingleValDictEntry entry;

		for (entry = children_.first(); entry != null;
		     entry = children_.next(entry.key_))  {
			child = (DGuiComponentVis)entry.value_;
			try {
				// A key already present is ignored, so a node reached twice is counted once.
				all_children.put(entry.key_, child); 
			} 
			catch (DDictDuplicateKeyException e) {
			}

			try {
				// Only opened containers are descended into; components fail the cast and are
				// skipped.
				if (((DGuiContainerVis)child).opened()) {
					all_children = addToDictionary(((DGuiContainerVis)child).
				    	getAllChildrenBelow(), all_children);
				}
			} 
			catch (ClassCastException e) {
				// do nothing
			}
		}
		return all_children;
	}

	/**
	 * Same walk as getAllChildrenBelow, over container_children_ and only through opened copies.
	 */
	private DSingleValDict getAllContainerChildrenBelow() {
		DSingleValDict all_container_children = new DSingleValDict();
		DGuiComponentVis child;
		DSingleValDictEntry entry;

		for (entry = container_children_.first(); 
		     entry != null;
		     entry = container_children_.next(entry.key_)) {
			child = (DGuiComponentVis)entry.value_;

			try {
				all_container_children.put(entry.key_, child);
			}
			catch (DDictDuplicateKeyException e) {
			}
			try {
				if (((DGuiContainerVis)child).opened()) {
					all_container_children = 
					     addToDictionary(((DGuiContainerVis)child).getAllContainerChildrenBelow(),
				    	     all_container_children);
				}
			} 
			catch (ClassCastException e) {
				// do nothing
			}
		}
		return all_container_children;
	}  

	/**
	 * Returns the child's 1-based row under this container. It starts at 1 and adds, for each
	 * earlier sort key, that key's number of children plus everything below the key's last child
	 * if that child is an opened container. Example: earlier keys a (one closed child) and b (one
	 * opened child with 4 below) give 1 + 1 + 4 + 1 = 7.
	 */
	private int getNumberInAllChildren(DGuiComponentVisObject child) {
		DGuiComponentVis previous_child;
		DMultiValDictEntry previous_entry;
		DMultiValDict sorted;
		int i;

		i = 1;
		sorted = fetchSortedChildren();
	
		previous_entry =  sorted.previous(child.getSortKey());

		while (previous_entry != null) {
			// Only the last child under each key is checked for being open.
			previous_child = (DGuiComponentVis)previous_entry.values_.last();
			try {
				if (((DGuiContainerVis)previous_child).opened()) {
					i += ((DGuiContainerVis)previous_child).
						getAllChildrenBelow().count();
				}
			}
			catch (ClassCastException e) {
				// do nothing
			}
			i+= previous_entry.values_.count();
			previous_entry =  sorted.previous(previous_entry.key_);
		}
		return i;
	}

	/**
	 * Same count as getNumberInAllChildren, over the sorted tree copies and their opened
	 * descendants.
	 */
	private int getNumberInContainerChildren(DGuiComponentVisObject child) {
		int i;
		DGuiContainerVis previous_child;
		DMultiValDictEntry previous_entry;
		DMultiValDict sorted;

		i = 1;
		sorted = fetchSortedContainerChildren();
	
		for (previous_entry =  sorted.previous(child.getSortKey());
		     previous_entry != null ;
		     previous_entry =  sorted.previous(previous_entry.key_)) {
			previous_child = (DGuiContainerVis)previous_entry.values_.last();
			if (previous_child.opened()) {
				i += previous_child.getAllContainerChildrenBelow().count();
			}
			i+= previous_entry.values_.count();
		}
		return i;
	}

	/**
	 * Copies entries into complete_dict and returns that same dictionary; keys already present
	 * keep their old value.
	 */
	private DSingleValDict addToDictionary(DSingleValDict to_add_dict,
				DSingleValDict complete_dict) {
		DSingleValDictEntry entry;

		for (entry = to_add_dict.first(); entry != null;
		     entry = to_add_dict.next(entry.key_)) {
			try {
				complete_dict.put(entry.key_, to_add_dict.get
				(entry.key_));
			} 
			catch (DDictDuplicateKeyException e) {
			}
		}
		return complete_dict;
	}


	/**
	 * Marks pending and asks structure_ to close. It then closes container children depth-first,
	 * drops its own children and, when window_type_ is 2, the tree copies, and finally calls
	 * containerClosed.
	 */
	private void closeRecursively() {
		DGuiContainerVis child;
		DSingleValDictEntry entry;
	
		DSingleValDict children_containers = null;

		setPending(true);
		structure_.close();

		// Tree copies are used when there are any; otherwise the containers are taken from
		// children_.
		if (container_children_.count() == 0) {
			children_containers = fetchContainerChildren();
		}
		else {
			children_containers = container_children_;
		}
		if (children_containers != null) {
			for (entry = children_containers.first(); 
			     entry != null;
			     entry = children_containers.next(entry.key_)) {
				child =  (DGuiContainerVis)entry.value_;
				child.closeRecursively();
			}
		}
		// Children are deleted only after the recursion, because the recursion iterates those
		// dictionaries before they are cleared.
		deleteChildren();

		if (DGuiArrangeManager.window_type_ == 2) 
			deleteContainerChildren(); 

		containerClosed();
	}

	/**
	 * Treats the first children_.count() structures as already shown and returns the rest, in
	 * order.
	 */
	private DObjectBuffer getRemainingChildrenStructures(DObjectBuffer 
                                                      children_structures) {
		DObjectBuffer remaining_children_structures = new DObjectBuffer();

		/* fetch all children_structures, which are not visualized
		 */
		for (int i = children_.count(); i < (children_structures.count()); i++) {
			remaining_children_structures.append(children_structures.getAllData()[i]);
		}
		return remaining_children_structures;
	}

	/**
	 * Rows under this container are collected before closeRecursively empties the dictionaries;
	 * that count is needed to remove them from the tree and close the gap.
	 */
	private void closeContainerReally() {
		DSingleValDict all_children;

		setPending(true);
		
		/* Container is closed, have to deactivate the List area  
		 */
		if (DGuiArrangeManager.window_type_ == 2) {
			// all children below this container
			try {
				((DGuiContainerVis)DGuiArrangeManager.list_.getRootElement()).
				deactivateList();
				DGuiArrangeManager.list_.setRootElement(null);
			} 
			catch (NullPointerException e) {
				// do nothing if exception is thrown
			}
			catch (ClassCastException e) {
				// do nothing
			}

			// When window_type_ is 2, the tree holds only container copies, so only those are
			// counted for removal.
			all_children = getAllContainerChildrenBelow();
		}
		else {
			all_children = getAllChildrenBelow();
		}

		closeRecursively();

		// all children in tree area are getting the info
		DGuiArrangeManager.tree_.removeElements(all_children);

		// first entry of all children of this container 
		if (((DGuiTree)getPresentation()).getNext(this) != null) {
			// Rows after this container move up by the number removed; the same count was used to
			// move them down on insert.
			getPresentation().moveUpNextElements(
			((DGuiTree)getPresentation()).getNext(this), 
			all_children.count());
		}
		presentation_.setLastElement();
	}

	/**
	 * Returns null when there is no presentation, when the ID is already a key, or when addParent
	 * refuses. The structure is pointed at the new node only on success.
	 */
	private DGuiComponentVisObject createContainerChild(DStructureObject child_structure, 
		DSingleValDict children, DGuiPresentationObject presentation) {

		DGuiContainerVis container_child;

		if (presentation == null) return null;
	
		container_child = new  
			DGuiContainerVis(103, null, 
			action_receiver_, child_structure, presentation);

		/* set sort key according to the sort order */
		switch (DGuiArrangeManager.sortorder_) {
			case 20: 
				container_child.setSortKey(child_structure.textKey());
				break;
			case 30:
				container_child.setSortKey(child_structure.sequenceKey());
				break;
			default:
				container_child.setSortKey (child_structure.getUniqueID());
				break;
		}
		if (addChild(children, container_child) == true) {
			childAdded(children, container_child);
			if ((container_child.addParent()) == true) {
				container_child.parentAdded(this);
				child_structure.setVisualization(container_child);
				return container_child;
			}
		}
		return null;
	} // end createContainerChild

	/**
	 * Same steps as createContainerChild, but builds a plain component node.
	 */
	private DGuiComponentVisObject createComponentChild(DStructureObject child_structure, 
		DSingleValDict children, DGuiPresentationObject presentation) {
		DGuiComponentVis component_child;

		if (presentation == null) return null;

		component_child = new 
			DGuiComponentVis(103, null, 
			action_receiver_, child_structure, presentation);

		/* set sort key according to the sort order */
		switch (DGuiArrangeManager.sortorder_) {
			case 20: 
				component_child.setSortKey(child_structure.textKey());
				break;
			case 30:
				component_child.setSortKey(child_structure.sequenceKey());
				break;
			default:
				component_child.setSortKey (child_structure.getUniqueID());
				break;
		}
		if (addChild(children, component_child) == true) {
			childAdded(children, component_child);
			if (component_child.addParent() == true) {
				component_child.parentAdded(this);
				child_structure.setVisualization(component_child);
				return component_child;
			}
		}
		return null;

	}
	/* end privat functions*/
}
