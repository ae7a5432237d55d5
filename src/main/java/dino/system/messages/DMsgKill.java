/*
 * System message naming an id to kill, addressed by default to receiver 0; toString appends that
 * id in hex.
 */
package dino.system.messages;

import dino.system.oma.DSystemMessage;

public class DMsgKill 
  extends DSystemMessage 
{

  private int id_;

  private static final int ID = 0;

  /**
   * Final, so subclasses cannot change the default receiver 0.
   */
  public final int defaultReceiver() {

    return ID;
  } 

  /**
   * Leaves the kill id at 0.
   */
  public DMsgKill() {}

  public DMsgKill(int id) {
    
    id_ = id;
  }

  public int getKillId() {

    return id_;
  }

  public String toString() {
        
    StringBuffer buf = new StringBuffer(super.toString());
        
    buf.append("\nKillId: ");  
    buf.append(Integer.toHexString(id_));  
        
    return buf.toString();
  } 
    
}
