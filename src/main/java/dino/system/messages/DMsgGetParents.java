/*
 * Server message with a single description as its payload, set in the constructor.
 */
package dino.system.messages;

import dino.net.DDescription;
import dino.system.opa.DServerMessage;

public class DMsgGetParents 
  extends DServerMessage 
{

  public DMsgGetParents(DDescription description) {
    
    super();

    description(description);

  }
}
