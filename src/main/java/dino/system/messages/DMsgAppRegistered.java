/*
 * System message reporting that an application was registered, pairing the id it received with the
 * register message and message info behind it; toString prints the id in hex, so 255 shows as
 * "ff".
 */
package dino.system.messages;

import dino.system.oma.DMessageInfo;
import dino.system.oma.DRegisterMessage;
import dino.system.oma.DSystemMessage;

public class DMsgAppRegistered 
  extends DSystemMessage 
{

  private DRegisterMessage msg_;
  
  private int id_;
  
  private DMessageInfo info_;

  /**
   * Stores the three values as given, with no null checks.
   */
  public DMsgAppRegistered(int id, DRegisterMessage msg, DMessageInfo info) {
    id_  = id;
    msg_ = msg;
    info_ = info;
  }

  public int appId() {

    return id_;
  }

  public DRegisterMessage registerMsg() {

    return msg_;
  }

  public DMessageInfo messageInfo() {

    return info_;
  }

  public String toString() {
        
    StringBuffer buf = new StringBuffer("dino.system.oma.messages.DMsgAppRegistered");
        
    buf.append("\nSpomId of created APP: ");  
    buf.append(Integer.toHexString(id_));  
        
    buf.append("\nRegisterMessage: ");  
    buf.append(msg_);  
        
    buf.append("\nMsgInfo: ");  
    buf.append(info_);  
        
    return buf.toString();
  }
}
