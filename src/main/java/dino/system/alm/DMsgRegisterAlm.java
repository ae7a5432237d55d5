/*
 * Registration message whose action creates a DAlm for the given DSpom, keeps it in reference_ and
 * returns it as the receiver.
 */
package dino.system.alm;

import dino.system.oma.DMessageReceiver;
import dino.system.oma.DRegisterMessage;
import dino.system.oma.DSpom;

public class DMsgRegisterAlm extends DRegisterMessage {
  private DAlm reference_;

  /**
   * The constructor of an <code>DMsgRegisterAlm</code>.
   */
  public DMsgRegisterAlm() {
    super();
  }


  public DMessageReceiver action(DSpom spom) {
    reference_ = DAlm.newAlm(spom);
    return reference_;
  }
}
