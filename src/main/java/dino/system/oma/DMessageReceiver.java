/*
 * Callback through which an object is handed a message together with its delivery info.
 */
package dino.system.oma;

public interface DMessageReceiver {
	public void gotObject(DMessage msg, DMessageInfo info);
}
