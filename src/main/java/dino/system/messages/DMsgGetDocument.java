/*
 * Server message whose sole content is the description passed to description().
 */
package dino.system.messages;

import dino.net.DDescription;
import dino.system.opa.DServerMessage;

public class  DMsgGetDocument 
  extends DServerMessage 
{

  public DMsgGetDocument(DDescription description) {
    
    super();

    description(description);
  }
}
