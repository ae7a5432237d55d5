/*
 * Bcm message used to fetch a browser location: the answer URL is set once and serialized after
 * the superclass fields.
 */
package dino.system.messages;

import dino.net.DUrl;
import dino.serialize.DSerializable;
import dino.serialize.DSerializeFifo;
import dino.system.bcm.DBcmMessage;

public class DMsgGetBrowserLocation
  extends DBcmMessage 
  implements DSerializable
{

  private DUrl url_; 
    
  public DUrl getLocation() {

    return url_; 
  }

  /**
   * Synchronized so notifyAll is legal; it wakes threads waiting on this message's monitor even
   * when an earlier URL keeps this call from changing anything.
   */
  public synchronized void setLocation(DUrl url) {
        
    if(url_ == null)      
      url_ = url;

    notifyAll();
  }
    
  public void appendToFifo(DSerializeFifo out)
    throws Exception{

    super.appendToFifo(out);
    out.writeObject(url_);
  }
    
  public void createFromFifo(DSerializeFifo in)
    throws Exception{

    super.createFromFifo(in);
    url_ = (DUrl)in.readObject();
  }

}
