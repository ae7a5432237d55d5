/*
 * Grabbing message that carries only a grab id, which is 0 after the no-argument constructor and
 * printed in hex by toString.
 */
package dino.system.messages;

import dino.system.oma.DGrabbingMessage;

public class DMsgUnlinkRcvGrab 
  extends DGrabbingMessage 
{
  
  private int grabId_;

  public DMsgUnlinkRcvGrab () {}
    
  public DMsgUnlinkRcvGrab (int grabId) {
 
    grabId_ = grabId;
  }

  public int grabId() {

    return grabId_;
  }

  public String toString() {
        
    StringBuffer buf = new StringBuffer(super.toString());
        
    buf.append("\nGrabId: ");  
    buf.append(Integer.toHexString(grabId_));  
        
    return buf.toString();
  }  
 
}
