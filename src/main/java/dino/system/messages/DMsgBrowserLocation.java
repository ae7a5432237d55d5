/*
 * Bcm message carrying a browser location URL that is set once; the URL is written and read after
 * the superclass fields, so both fifo methods keep the same order.
 */
package dino.system.messages;

import dino.net.DUrl;
import dino.serialize.DSerializeFifo;
import dino.system.bcm.DBcmMessage;

import java.net.MalformedURLException;

public class DMsgBrowserLocation
  extends DBcmMessage
{

  private DUrl url_; 
    
  public DMsgBrowserLocation() {
 
    super();
  }

  public DMsgBrowserLocation(DUrl url) {
 
    super();

    url_ =  url;
  }

  /**
   * Sets the URL only while none is stored; later calls are ignored.
   */
  public void setLocation(DUrl url) {
        
    if(url_==null)      
      url_=url;
  }

  /**
   * Returns a new DUrl built from the stored one, or null when that construction throws
   * MalformedURLException.
   */
  public DUrl getLocation() {

    try {
      return  new DUrl(url_); 
    } catch (MalformedURLException e) {
      return null;
    } 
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
