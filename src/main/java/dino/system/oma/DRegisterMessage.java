/*
 * Base for messages whose action, given the DSpom caller, returns a receiver. It carries an
 * argument array that getProperties and getApplet scan by type.
 */
package dino.system.oma;

import dino.serialize.DSerializable;
import dino.serialize.DSerializeFifo;
import dino.util.DProperties;

import java.applet.Applet;

public abstract class DRegisterMessage extends DSystemMessage implements
		DSerializable {

	protected Object[] args_;

	public final int defaultReceiver() {
		return ID;
	}

	public boolean onlyOneInstance() {
		return false;
	}

	public abstract DMessageReceiver action(DSpom caller);

	public void setArgs(Object[] args) {
		// Only the first call takes effect; later arrays are ignored.
		if (args_ == null) {
			args_ = args;
		}
	}

	public DProperties getProperties() {
		if (args_ == null) {
			return null;
		}

		int i = 0;
		// Returns the first element that casts to DProperties, and a null element casts too, so it
		// is returned as null.
		while (i < args_.length) {
			try {
				return (DProperties) args_[i];
			} catch (Exception e) {
				i++;
			}
		}

		// With no matching element, properties are built from the applet if one is found, else
		// empty.
		Applet applet = getApplet();
		if (applet != null) {
			return new DProperties(applet);
		} else {
			return new DProperties();
		}
	}

	public Applet getApplet() {
		if (args_ == null) {
			return null;
		}

		int i = 0;
		// With the launcher's [properties, null] array, the first cast fails and the null second
		// element is returned.
		while (i < args_.length) {
			try {
				return (Applet) args_[i];
			} catch (Exception e) {
				i++;
			}
		}

		return null;
	}

	public void init() {
	}

	public void appendToFifo(DSerializeFifo f) throws Exception {
		super.appendToFifo(f);
	}

	public void createFromFifo(DSerializeFifo f) throws Exception {
		super.createFromFifo(f);
	}

	private final static int ID = DMessage.SYSTEM;
}
