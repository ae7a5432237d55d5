/*
 * Registration message whose action creates the MMML application from the message's own properties
 * and returns it as the receiver. init then asks the stored spom to add that application as a
 * display.
 */
package dino.app.mmml;

import dino.system.messages.DMsgAddDisplay;
import dino.system.oma.DMessageReceiver;
import dino.system.oma.DRegisterMessage;
import dino.system.oma.DSpom;
import dino.util.DDebug;

import java.awt.Color;

/**
 * @see DMessageReceiver */
public class DMsgRegisterMMML extends DRegisterMessage {

  private MMML application_;
  private DSpom mySpom_;

  public DMessageReceiver action(DSpom spom)
  {
    if (DDebug.DEBUG_ON) {
      DDebug.msg("in action of create simpleapp spom id is: " + spom.getId(),
        1152921504606846976L, 137438953472L);
    }
    mySpom_ = spom;
    Color bgcolor = null;
    try
    {
      bgcolor = this.getProperties().getColor("dino.system.bcm.launcher.bg_color");
    }
    catch (java.lang.NullPointerException e)
    {
      bgcolor = null;
    }
    application_ = new MMML(spom, this.getProperties());

    return application_;
  }

  /**
   * Uses the spom and application stored by action, so action has to run before this.
   */
  public void init()
  {
    mySpom_.send(new DMsgAddDisplay(application_,
      this.getProperties()), 0, 0, null);
  }

}
