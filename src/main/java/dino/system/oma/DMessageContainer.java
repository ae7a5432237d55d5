package dino.system.oma;

import dino.datastruct.dict.DSingleValLongDict;

class DMessageContainer {

	long fullmessageid_;

	/**
	 * SenderID: the ID of the component that is sending the message
	 */
	int sender_;

	/**
	 * Receiver: the ID of the receiver. can also be a special ID like ALL
	 * (messages to all) or OTHERS (messages to all except sender).
	 */
	int receiver_;
	DMessage message_;

	DSystemMessage systemMessage_;
	boolean update_;

	DMessageInfo info_;

	/**
	 * Timestamp: gives Id number for the message-container:
	 * "when the container came into us"
	 */
	long timestamp_;

	/**
	 * Extra object supplied with the message.
	 */
	Object special_;

	/**
	 * stores items that the message visited on its way through the system.
	 */
	DSingleValLongDict route_;

	DMessageContainer(int sender, DMessage msg, int flags, Object o,
			int receiver) {
		// Only system messages get a typed reference; for other messages it stays null.
		try {
			systemMessage_ = (DSystemMessage) msg;
		} catch (ClassCastException e) {
			systemMessage_ = null;
		}
		message_ = msg;
		sender_ = sender;
		update_ = (flags & DMessageInfo.UPDATE) != 0;
		timestamp_ = getCount();

		// With the default receiver, plain messages go to every other component, and system
		// messages go to 16 plus their default receiver, e.g. 16 + 0 = 16.
		if (receiver == DMessage.DEFAULT) {
			if (systemMessage_ == null) {
				receiver_ = DMessage.OTHERS;
			} else {
				receiver_ = 16 + systemMessage_.defaultReceiver();
			}
		} else if (receiver == DMessage.MYSELF) {
			receiver_ = sender;
		} else {
			receiver_ = receiver;
		}

		// Widening to long first keeps the shift from wrapping in 32 bits: sender 3 with message
		// id 5 gives 0x0000000300000005.
		fullmessageid_ = sender; // this convoluted manipulation is for type
									// casting
		fullmessageid_ <<= 32;
		// A negative message id would borrow from the sender half, since it is added and not ORed.
		fullmessageid_ = fullmessageid_ + msg.id();

		route_ = new DSingleValLongDict();

		info_ = new DMessageInfo(sender_, receiver_, msg, route_, flags);

		special_ = o;
	}

	// timestamp
	private static long counter_;
	/**
	 * The timestamp is a plain arrival counter, unique per container within the process.
	 */
	static private synchronized long getCount() {
		return counter_++;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer("Container ");
		buf.append("id: ");
		buf.append(timestamp_);
		buf.append("\nsender: ");
		buf.append(sender_);
		buf.append(" receiver: ");
		buf.append(receiver_);
		buf.append("\nmessageId: ");
		buf.append(fullmessageid_);
		buf.append(" message: ");
		buf.append(message_);
		return buf.toString();
	}
}
