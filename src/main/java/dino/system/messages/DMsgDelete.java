/*
 * Server message whose only payload is the DDescription passed to description().
 */
package dino.system.messages;

import dino.net.DDescription;
import dino.system.opa.DServerMessage;

public class DMsgDelete 
  extends DServerMessage 
{

  public DMsgDelete(DDescription description) {
    
    super();

    description(description);
  }
    
}
