/*
 * System message carrying a status object that can be set once, addressed by default to receiver
 * -1.
 */
package dino.system.messages;

import dino.serialize.DSerializable;
import dino.serialize.DSerializeFifo;
import dino.system.oma.DSystemMessage;

public class DMsgShowStatus 
  extends DSystemMessage
  implements DSerializable
{

  /**
   * The receiver id returned by defaultReceiver.
   */
  private static int ID = -1;

  public final int defaultReceiver() {
    
    return ID;
  }

  private Object statusObject_;

  public DMsgShowStatus(Object statusObject) {

    statusObject_ = statusObject;
  }

  public DMsgShowStatus() 
  {

  }

  /**
   * Takes the object only while none is stored; later calls are ignored.
   */
  public void setStatus(Object statusObject) {
        
    if(statusObject_==null)
      
      statusObject_ = statusObject;
  }

  public Object status() {
        
    return statusObject_; 
  }

  public void appendToFifo(DSerializeFifo out)
    throws Exception{
                
    super.appendToFifo(out);
  }
    
  public void createFromFifo(DSerializeFifo in)
    throws Exception{
                
    super.createFromFifo(in);
  }     
}
