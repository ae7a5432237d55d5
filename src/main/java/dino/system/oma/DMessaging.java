package dino.system.oma;

/**
 * Combines receiving and grabbing of messages.
 */
public interface DMessaging extends DMessageReceiver, DMessageGrabbing {
}
