/*
 * Base for system messages, defaulting the receiver to SYSTEM (0), to which DMessageContainer adds
 * 16. Its serialization hooks only call the parent's.
 */
package dino.system.oma;

import dino.serialize.DSerializable;
import dino.serialize.DSerializeFifo;

public abstract class DSystemMessage extends DMessage implements DSerializable {

	public int defaultReceiver() {
		return ID;
	}

	public void appendToFifo(DSerializeFifo f) throws Exception {
		super.appendToFifo(f);
	}

	public void createFromFifo(DSerializeFifo f) throws Exception {
		super.createFromFifo(f);
	}

	private final static int ID = DMessage.SYSTEM;
}
