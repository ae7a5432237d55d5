/*
 * Gives grabbing messages the default receiver 0 and flag bits in the 0xF0 range; subclasses
 * supply the grab id.
 */
package dino.system.oma;

public abstract class DGrabbingMessage extends DSystemMessage {
	private static final int ID = 0;

	public final int defaultReceiver() {
		return ID;
	}

	public abstract int grabId();

	public final static int ALWAYS = 16; // bitmask 1111 0000
	public final static int NEVER = 32;
	public final static int ASKFOR = 64;
	public final static int GRABFILTER = 0xF0;
}
