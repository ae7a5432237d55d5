/*
 * System message with no payload, addressed by default to receiver 0.
 */
package dino.system.messages;

import dino.system.oma.DSystemMessage;

public class DMsgQuit 
  extends DSystemMessage 
{
   
  private static final int ID = 0;

  public final int defaultReceiver() {

    return ID;
  } 

}
