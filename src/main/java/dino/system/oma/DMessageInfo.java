/*
 * Carries one message's sender, receiver, flags and route. Queue status flags sit in the upper 16
 * bits covered by RESERVED, SENDBACK lower down.
 */
package dino.system.oma;

import dino.datastruct.dict.DSingleValLongDict;
import dino.datastruct.dict.DSingleValLongDictEntry;

public class DMessageInfo {

	private int senderSpomId_;
	private int receiver_;
	private DMessage message_;
	private int flags_;
	private DSingleValLongDict route_;

	public final static int RESERVED = 0xffff0000;

	// MESSAGE FLAGS
	public final static int UPDATE = 0x10000000;

	// QUEUE STATUS FLAGS
	public final static int READY = 0x00010000;
	public final static int PENDING = 0x00020000;
	public final static int CREATED = 0x00040000;
	public final static int ERROR = 0x00080000;

	public final static int SENDBACK = 0x00000100;

	/**
	 * new String gives each status its own object, distinct from any equal literal.
	 */
	public final static String received = new String("RECEIVED");
	public final static String grabbed = new String("GRABBED");
	public final static String replaced = new String("REPLACED");
	public final static String done = new String("DONE");
	public final static String error = new String("ERROR");
	public final static String registered = new String("REGISTERED");

	public final static int OTHERS = -2;
	public final static int ALL = -3;
	public final static int MYSELF = -1;
	public final static int SYSTEM = 0;
	public final static int DEFAULT = SYSTEM;

	public DMessageInfo(int senderId, int receiver, DMessage m,
			DSingleValLongDict route, int flags) {
		senderSpomId_ = senderId;
		receiver_ = receiver;
		message_ = m;
		route_ = route;
		flags_ = flags;
	}

	/**
	 * Leaves receiver_ at 0, the SYSTEM value, and route_ null, so toString prints an empty route.
	 */
	public DMessageInfo(int senderId, DMessage m, int flags) {
		senderSpomId_ = senderId;
		message_ = m;
		flags_ = flags;
	}

	public int senderId() {
		return senderSpomId_;
	}

	public DMessage message() {
		return message_;
	}

	public int flags() {
		return flags_;
	}

	public boolean toAll() {
		// Only ALL and values below it count here, not OTHERS.
		return receiver_ <= ALL;
	}

	public boolean toOthers() {
		return receiver_ == OTHERS;
	}

	public boolean broadcast() {
		// True for both OTHERS (-2) and ALL (-3), since broadcast receivers are the negative
		// values at or below OTHERS.
		return receiver_ <= OTHERS;
	}

	public int receiverId() {
		return receiver_;
	}
	
	public boolean toMySelf() {
		// True when the receiver equals the sender.
		return receiver_ == senderSpomId_;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer("[MsgInfo: ");
		buf.append("Sender: ");
		buf.append(Integer.toHexString(senderSpomId_));
		buf.append(" Flags: ");
		buf.append(Integer.toHexString(flags_));
		buf.append("\nMsg: ");
		buf.append(message_);
		buf.append("\nRoute:");
		if (route_ != null) {
			// Walks the route from first() to the next key each time, printing each key in hex
			// with its value.
			for (DSingleValLongDictEntry entry = route_.first(); entry != null; entry = route_.next(entry.key_)) {
				buf.append("\n");
				buf.append(Long.toHexString(entry.key_));
				buf.append(" ");
				buf.append(entry.value_);
			}
		}
		buf.append("]");
		return buf.toString();
	}
}
