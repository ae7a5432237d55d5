/*
 * Node linked into two doubly linked lists: every queued container, and pending ones only.
 */
package dino.system.oma;

class DSpomQueueElement {
	DMessageContainer container_;
	DSpomQueueElement prev_;
	DSpomQueueElement next_;

	DSpomQueueElement prevPending_;
	DSpomQueueElement nextPending_;

	DSpomQueueElement(DMessageContainer container) {
		container_ = container;
	}
}
