/*
 * System message reporting a killed id, addressed by default to receiver 0, with the id settable
 * once and shown in hex by toString.
 */
package dino.system.messages;

import dino.system.oma.DSystemMessage;

public class DMsgKilled 
  extends DSystemMessage 
{

  private int id_;

  private static final int ID = 0;

  public final int defaultReceiver() {

    return ID;
  } 


  /**
   * Sets the id only while it is still 0 and returns the id in effect, so new
   * DMsgKilled(5).setKillId(7) returns 5.
   */
  public int setKillId(int id) {

    if(id_ == 0) {

      id_ = id;
    }

    return id_;
  }

  public int getKillId() {

    return id_;
  }

  public DMsgKilled() {}

  public DMsgKilled(int id) {
    
    id_ = id;
  }


  public String toString() {
        
    StringBuffer buf = new StringBuffer(super.toString());
        
    buf.append("\nKillId: ");  
    buf.append(Integer.toHexString(id_));  
        
    return buf.toString();
  }  
}
