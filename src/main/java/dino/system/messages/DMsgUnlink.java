/*
 * Server message with a source description and always two appended slots, the parent first and
 * then null.
 */
package dino.system.messages;

import dino.net.DDescription;
import dino.system.opa.DServerMessage;

public class DMsgUnlink 
  extends DServerMessage 
{

  public DMsgUnlink(DDescription src, DDescription parent) {

    super();

    description(src);

    appendDescription(parent);

    appendDescription(null);
  }

  /**
   * Without a parent both appended slots are null, keeping the same layout as the two-argument
   * form.
   */
  public DMsgUnlink(DDescription src) {

    super();

    description(src);

    appendDescription(null);

    appendDescription(null);
  }
 
}
