/*
 * Server message holding just the one description given to its constructor.
 */
package dino.system.messages;

import dino.net.DDescription;
import dino.system.opa.DServerMessage;

public class  DMsgGetDescription 
  extends DServerMessage 
{

  public DMsgGetDescription(DDescription description) {
    
    super();

    description(description);
  }
}
