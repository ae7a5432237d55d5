/*
 * Grabbing message carrying a grab id and an interception type normalized to 16, 32 or 64. The
 * three predicates and typeToString read that code, and toString appends the id in hex and the
 * type name.
 */
package dino.system.messages;

import dino.system.oma.DGrabbingMessage;

public class DMsgRcvGrab 
  extends DGrabbingMessage 
{
  
  private int grabId_;

  private int type_;

  public DMsgRcvGrab () {}
    
  public DMsgRcvGrab (int grabId, int type) {
 
    grabId_ = grabId;

    // Bit 0x10 wins over 0x40, and a value with neither becomes 32: type 0x50 gives 16, 0x40 gives
    // 64, and 0 or 0x20 gives 32.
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
   * The default branch covers 64 and any other stored value, including the 0 left by the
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
