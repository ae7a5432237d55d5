/*
 * Grabbing message holding a grab id and an interception type reduced to 16, 32 or 64. The boolean
 * tests and typeToString read that code, and toString prints the id in hex plus the type name.
 */
package dino.system.messages;

import dino.system.oma.DGrabbingMessage;

public class DMsgSendGrab 
  extends DGrabbingMessage 
{
  
  private int grabId_;

  private int type_;

  public DMsgSendGrab () {}
    
  public DMsgSendGrab (int grabId, int type) {
  
    grabId_ = grabId;

    // 0x10 is tested first, so it overrides 0x40: 0x50 maps to 16, 0x40 to 64, and anything with
    // neither bit, such as 0, to 32.
    if (( (type & 0x10) != 0 )) {

      type_ = 16; 
    } else if (( (type & 0x40) != 0 )) {
        
      type_ =  64;
    } else {
      
      type_ = 32;
    } 
        
  }

  public int getType() {
        
    return  type_; 
  }

  public boolean alwaysIntercept() {
        
    return  (type_ == 16); 
  }
     
  public boolean askForInterception() {
        
    return  (type_ == 64); 
  }

  public boolean neverIntercept() {
        
    return  (type_ == 32); 
  }

  /**
   * Every code other than 16 and 32 falls to "ASK FOR INTERCEPTION", including the 0 of the
   * no-argument constructor.
   */
  public String typeToString() {

    switch(type_) {

    case 16 : return "ALWAYS INTERCEPT";

    case 32 : return "NEVER INTERCEPT";

    default : return "ASK FOR INTERCEPTION";
    }
  }

  public int grabId() {

    return grabId_;
  }

  public String toString() {
        
    StringBuffer buf = new StringBuffer(super.toString());
        
    buf.append("\nGrabId: ");  
    buf.append(Integer.toHexString(grabId_));  
        
    buf.append("\nType: ");  
    buf.append(typeToString());  
        
    return buf.toString();
  }  
}
