/*
 * Bcm message asking to show the document at a URL, together with flags that can be set once. The
 * URL and then the flags are written after the superclass fields, and createFromFifo reads them
 * back in that same order.
 */
package dino.system.messages;

import dino.net.DUrl;
import dino.serialize.DSerializeFifo;
import dino.system.bcm.DBcmMessage;

public class DMsgShowDocument 
  extends DBcmMessage 
{

  /**
   * The document's URL; it is serialized with the flags.
   */
  private DUrl general_url_; 
 
  /**
   * The flag values are distinct powers of two, and DEFAULT (0) means no flag has been set yet.
   */
  public static final int STANDARD=1;
 
  public static final int HELPER=2;

  public static final int CONTEXT=4;

  public static final int DISPLAY=8;

  public static final int SET=16;

  public static final int DEFAULT=0;

  // indicates if we should display context (STANDARD)
 // or presentation (HELPER)
 private int flags_;
    
    public DMsgShowDocument() {
 
        super();
        flags_=DMsgShowDocument.DEFAULT;
    }

    public DMsgShowDocument(DUrl general_url) {
 
        super();
        general_url_= general_url;
        flags_=DMsgShowDocument.DEFAULT;
    }

    /**
     * Accepted only while flags_ is still DEFAULT, so the first nonzero call wins:
     * setFlags(CONTEXT) then setFlags(SET) leaves 4, while a call with 0 keeps it open.
     */
    public void setFlags(int flags) {

     if(flags_==DMsgShowDocument.DEFAULT)

      flags_=flags;
    }
  
  public int flags(){
  
   return flags_;

  }
    
    public DUrl dUrl() {
        return general_url_;
    }
    
    public void appendToFifo(DSerializeFifo out)
    throws Exception{
                
        super.appendToFifo(out);
       
        out.writeObject(general_url_);
        // Written after the URL so that createFromFifo's readInt matches it.
        out.writeInt(flags_);
     
     }
    
    public void createFromFifo(DSerializeFifo in)
        throws Exception{
                
            super.createFromFifo(in);
            general_url_=(DUrl) in.readObject();
            flags_=in.readInt();
            }
       
     
}
