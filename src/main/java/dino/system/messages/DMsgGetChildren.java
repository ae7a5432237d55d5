/*
 * Server message whose only payload is the description handed to description().
 */
package dino.system.messages;

import dino.net.DDescription;
import dino.system.opa.DServerMessage;

public class DMsgGetChildren 
  extends DServerMessage 
{

  public DMsgGetChildren(DDescription description) {
    
    super();

    description(description);
  }
}
