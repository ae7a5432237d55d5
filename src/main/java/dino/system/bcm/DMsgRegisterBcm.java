/*
 * A registration message whose action builds a DBcm for the given spom and returns it as the
 * receiver.
 */
package dino.system.bcm;

import dino.system.oma.DMessageReceiver;
import dino.system.oma.DRegisterMessage;
import dino.system.oma.DSpom;

public class DMsgRegisterBcm
    extends DRegisterMessage {

    private DBcm bcm;

    public DMessageReceiver action(DSpom spom) {
	bcm = DBcm.newBcm(spom);
	return bcm;
    }

}
