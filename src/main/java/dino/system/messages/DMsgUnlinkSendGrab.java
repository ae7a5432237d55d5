/*
 * Holds a grab id in a grabbing message; the no-argument constructor leaves it at 0, and toString
 * adds it in hex after the base text.
 */
package dino.system.messages;

import dino.system.oma.DGrabbingMessage;

public class DMsgUnlinkSendGrab extends DGrabbingMessage {

	private int grabId_;

	public DMsgUnlinkSendGrab() {
	}

	public DMsgUnlinkSendGrab(final int grabId) {
		grabId_ = grabId;
	}

	public int grabId() {
		return grabId_;
	}
	
	public String toString() {
		StringBuffer buf = new StringBuffer(super.toString());
		buf.append("\nGrabId: ");
		buf.append(Integer.toHexString(grabId_));
		return buf.toString();
	}
}
