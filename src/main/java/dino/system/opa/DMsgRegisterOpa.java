/*
 * Registration message: action builds a new DOpa on the given spom and returns it as the receiver,
 * and name gives that instance's class name, so action must run first.
 */
package dino.system.opa;

import dino.system.oma.DMessageReceiver;
import dino.system.oma.DRegisterMessage;
import dino.system.oma.DSpom;

public class DMsgRegisterOpa extends DRegisterMessage{

  private DOpa reference_;

  public DMsgRegisterOpa(){
  }

  public DMessageReceiver action(DSpom spom){

    reference_ = DOpa.newInstance(spom);

    return reference_;
  }
  public String name(){

    return reference_.getClass().getName();
  }

}
