/*
 * Server message carrying one description, set right after the superclass constructor.
 */
package dino.system.messages;

import dino.net.DDescription;
import dino.system.opa.DServerMessage;

public class DMsgGetOutAnchors 
  extends DServerMessage 
{

  public DMsgGetOutAnchors(DDescription description) {
    
    super();

    description(description);

  }
}
