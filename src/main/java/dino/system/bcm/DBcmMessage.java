/*
 * A system message routed by default to an id read once from the properties; serialization adds no
 * fields of its own.
 */
package dino.system.bcm;

import dino.serialize.DSerializable;
import dino.serialize.DSerializeFifo;
import dino.system.oma.DSystemMessage;
import dino.util.DProperties;

public class DBcmMessage
    extends DSystemMessage
    implements DSerializable {

    /**
     * Read once when the class loads, so all instances share this receiver id.
     */
    private static int ID = new DProperties().getInt("dino.system.bcm.DMsgRegisterBcm");

    public final int defaultReceiver() {
	return ID;
    }

    public void appendToFifo(DSerializeFifo out) throws Exception {
	super.appendToFifo(out);
    }

    public void createFromFifo(DSerializeFifo in) throws Exception {
	super.createFromFifo(in);
    }

}
