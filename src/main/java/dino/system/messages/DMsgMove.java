/*
 * Server message holding a source description followed by two appended ones, destination first and
 * parent second.
 */
package dino.system.messages;

import dino.net.DDescription;
import dino.system.opa.DServerMessage;

public class DMsgMove 
  extends DServerMessage 
{

  public DMsgMove(DDescription src, DDescription dest) {
    
    super();

    description(src);


    appendDescription(dest);

    appendDescription(null);
  }

  /**
   * parent is the second parameter but is appended last, after dest, matching the slot order of
   * the two-argument form, which puts null there.
   */
  public DMsgMove(DDescription src, DDescription parent, DDescription dest) {
    
    super();

    description(src);

    appendDescription(dest);

    appendDescription(parent);
  }
}
