/*
 * Gives every message an id from a counter shared by all subclasses, plus special receiver values.
 * Serialization delegates to appendToFifo and createFromFifo, both empty here.
 */
package dino.system.oma;

import dino.serialize.DSerializable;
import dino.serialize.DSerializeFifo;

public abstract class DMessage implements DSerializable {
	public final static int OTHERS = -2;
	public final static int ALL = -3;
	public final static int MYSELF = -1;
	public final static int SYSTEM = 0;
	public final static int DEFAULT = SYSTEM;

	private static int msgcount_;
	/**
	 * Synchronized so messages built on different threads never get the same id.
	 */
	private static synchronized int getNextId() {
		return msgcount_++;
	}

	public Object object_;
	/**
	 * Assigned when the message is constructed, so ids follow creation order.
	 */
	private int msg_id_ = getNextId();

	public final int id() {
		return msg_id_;
	}

	public String toString() {
		return getClass().getName() + " id: " + msg_id_;
	}

	public void appendToFifo(DSerializeFifo f) throws Exception {
	}

	public void createFromFifo(DSerializeFifo f) throws Exception {
	}

	public void writeToFifo(DSerializeFifo f) throws Exception {
		appendToFifo(f);
	}

	public void readFromFifo(DSerializeFifo f) throws Exception {
		createFromFifo(f);
	}
}
