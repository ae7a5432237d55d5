/*
 * Server message holding a source description followed by two appended slots, destination and then
 * parent.
 */
package dino.system.messages;

import dino.net.DDescription;
import dino.system.opa.DServerMessage;

public class DMsgRefCopy 
  extends DServerMessage 
{

  public DMsgRefCopy(DDescription src, DDescription dest) {
        
    super();
  
    description(src);


    appendDescription(dest);

    appendDescription(null);
  
  }
  
  /**
   * parent comes before dest in the parameters but is appended after it, so the slots line up with
   * the two-argument form, which stores null as parent.
   */
  public DMsgRefCopy(DDescription src, DDescription parent, DDescription dest) {
        
    super();
  
    description(src);


    appendDescription(dest);

    appendDescription(parent);
  
  }
}
