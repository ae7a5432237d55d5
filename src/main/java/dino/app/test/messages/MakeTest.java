package dino.app.test.messages;

import dino.app.test.Test;
import dino.system.messages.DMsgAddDisplay;
import dino.system.oma.DMessageReceiver;
import dino.system.oma.DRegisterMessage;
import dino.system.oma.DSpom;
import dino.util.DDebug;

/**
* used to create a new instance of the application
*/
public class MakeTest extends DRegisterMessage{
    private dino.app.test.Test application_;
    private DSpom mySpom_;


    /**
    * creates the application for the given spom and returns it as the message receiver.
    */
    public DMessageReceiver action(DSpom spom) {
        if (DDebug.DEBUG_ON)
            DDebug.msg("in action of create simpleapp spom id is: "+spom.getId(),
                0x1000000000000000L, 0x2000000000L);

        // The spom is kept for init, which sends through it after action has run.
        mySpom_=spom;

        Object col=null;
        try {
            // The colour read is discarded; a null pointer raised here is swallowed so creation
            // goes on.
            getProperties().getColor("dino.system.bcm.launcher.bg_color");
        } catch (NullPointerException e) {
        }
        // The application is kept so init can ask for this same instance to be displayed.
        application_ = new dino.app.test.Test(spom, getProperties());

        return application_;
    }


    /**
    * asks for the application to be added to the display.
    */
    public void init() {
        // Must run after action, which sets both mySpom_ and application_.
        mySpom_.send(new DMsgAddDisplay(application_, getProperties()), 0, 0, null);
    }

}
