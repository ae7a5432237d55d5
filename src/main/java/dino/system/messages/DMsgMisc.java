/*
 * Server message carrying one description, with debug entry and exit traces around setting it.
 */
package dino.system.messages;

import dino.net.DDescription;
import dino.system.opa.DServerMessage;
import dino.util.DDebug;

public class DMsgMisc 
  extends DServerMessage 
{

  public DMsgMisc(DDescription description) {
    
    super();

    // The finally block makes the exit trace appear even if description() throws.
    try {

      if(DDebug.DEBUG_ON)
        DDebug.msgMethodEntry();

      description(description);
    } finally {

      if(DDebug.DEBUG_ON)
        DDebug.msgMethodExit();
    }
  }

}
