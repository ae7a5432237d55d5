/*
 * System message carrying an int-keyed dictionary of system information, addressed by default to
 * receiver 0; toString lists the dictionary's keys.
 */
package dino.system.messages;

import dino.datastruct.dict.DSingleValIntDict;
import dino.datastruct.dict.DSingleValIntDictEntry;
import dino.system.oma.DSystemMessage;

public class DMsgSystemInfo 
  extends DSystemMessage 
{

  private DSingleValIntDict info_;

  private static final int ID = 0;

  public final int defaultReceiver() {

    return ID;
  } 

  public  DMsgSystemInfo() {}

  /**
   * The dictionary is kept as given, so toString reflects later changes made to it.
   */
  public  DMsgSystemInfo(DSingleValIntDict info) {

    info_ = info;
  }

  public DSingleValIntDict getInfo() {

    return info_;
  }

  public String toString() {
        
    StringBuffer buf = new StringBuffer(super.toString());
        
    buf.append("\nSystemInfo ");

    // Lists only the keys. Lists none when the message was built with the
    // no-argument constructor.
    if(info_ != null)
    for(DSingleValIntDictEntry entry = info_.first(); 
      entry != null; entry = info_.next(entry.key_)) {

      buf.append("\n"+entry.key_);
    }

    return buf.toString();
  } 
    
}
