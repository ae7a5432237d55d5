/*
 * Lets an object decide, from a message and its delivery info, whether to grab it.
 */
package dino.system.oma;

public interface DMessageGrabbing {
	public boolean reallyGrab(DMessage msg, DMessageInfo info);
}
