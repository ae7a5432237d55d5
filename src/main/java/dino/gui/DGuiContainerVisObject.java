/*
 * Contract for container nodes: listing children in several groupings, two-step add and remove
 * (check first, then apply), and request-then-callback pairs for copy, move, insert, delete, open
 * and close.
 */
package dino.gui;

import dino.datastruct.buffer.DObjectBuffer;
import dino.datastruct.dict.DMultiValDict;
import dino.datastruct.dict.DSingleValDict;

public interface DGuiContainerVisObject {
	public void activate();
		
	public DSingleValDict fetchAllChildren();
	public DSingleValDict fetchContainerChildren();
	public DSingleValDict fetchContainers();
	public DSingleValDict fetchComponentChildren();
	public DMultiValDict fetchSortedChildren();
	public DMultiValDict fetchSortedContainerChildren();

	/**
	 * Each check here is meant to be followed by its paired apply method, childAdded or
	 * childRemoved.
	 */
	public boolean addChild(DSingleValDict children, 	
		DGuiComponentVisObject child);
	public void childAdded(DSingleValDict children, 	
		DGuiComponentVisObject child);
	public boolean removeChild(DSingleValDict children, 	
		DGuiComponentVisObject child);
	public void childRemoved(DSingleValDict children,
		DGuiComponentVisObject child);
	public void copyChild(DGuiComponentVisObject child);
	public void moveChild(DGuiComponentVisObject child, DGuiContainerVisObject oldparent);
	public DSingleValDict createChildren(DObjectBuffer children_structures);
	public void insertChildren(DSingleValDict new_children);
	public DGuiComponentVisObject createChild(DStructureObject child_structure);
	public void insertChild(DGuiComponentVisObject child);
	public void childInserted(DGuiComponentVisObject child);

	public void deleteChild(DGuiComponentVisObject child);
	public void childDeleted(DGuiComponentVisObject child);

	/**
	 * openContainer and closeContainer return false when refused; containerOpened and
	 * containerClosed are the callbacks that end the request.
	 */
	public boolean openContainer();
	public void containerOpened();
	public boolean opened();
	public boolean closeContainer();
	public void containerClosed();

	public DGuiContainerVisObject getContainerOpenInstance();
	public void dropped(DGuiComponentVisObject child);
}
