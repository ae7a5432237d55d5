package dino.system.opa;

import dino.datastruct.buffer.DObjectBuffer;
import dino.net.DDescription;
import dino.net.DDocument;
import dino.net.DUrl;
import dino.system.oma.DSystemMessage;
import dino.util.DDebug;
import dino.util.DErrorObject;
import dino.util.DProperties;

/**
 * This is the top level class to handle all Messages intended to
 * be sent to servers.<br>
 * It holds the command buffer and return command buffers.<br>
 *
 *
 * <table border=1 cellspacing=5 cellpadding=5>
 *
 * <th>Class Attributes</th>
 * <tr><td>static final int</td> <td>READY = 2</td></tr>
 *
 * <tr><td>static final int</td> <td>CREATED = 0 </td></tr>
 *
 * <th>Instance Attributes</th>
 * <tr><td>DCommandObject</td> <td>msgObject_</td>
 *  <td>Description + Documents</td></tr>
 *
 * <tr><td>DCommandObject</td> <td>retMsgObject_</td>
 *  <td>Returning Description + Documents</td></tr>
 *
 * <tr><td>DErrorObject</td> <td>errorObject_</td>
 *  <td>Error Object</td></tr>
 *
 * <tr><td>int</td> <td>maxRetCount_</td>
 *  <td>The maximal number of trials to get a reply after a network failure</td></tr>
 *
 * <tr><td>boolean</td> <td>broadcast_</td>
 *  <td>True: A broadcast message to all known idn registered
 */

public abstract class DServerMessage extends DSystemMessage{

  /**
   *  Commando buffer with the message parts to send to the server
   */
  private DCommandObject msgObject_ = new DCommandObject();

  /**
   *  Commando buffer with the message parts return from the server to the application
   */
  private DCommandObject retMsgObject_ = new DCommandObject();

  /**
   *  Error object
   */
  private DErrorObject errorObject_;

  /**
   *  store the maximum number of trials to reconnect or resending
   */
  private int maxRetCount_;

  private boolean broadcast_ = false;

  public final static int READY = 2;
  public final static int CREATED = 0;

  /**
   * Read once, when the class loads, from the DMsgRegisterOpa property. Every server message is
   * routed to that receiver.
   */
  private static int ID;//DMsgRegisterOpa

  static {
    ID = (new DProperties()).getInt("dino.system.opa.DMsgRegisterOpa");
  }

  public final int defaultReceiver(){
    return ID;
  }

  public String host(){
    return msgObject_.host();
  }
  public int port(){
    return msgObject_.port();
  }
  public String protocol(){
    return msgObject_.protocol();
  }
  public DUrl dUrl(){
    // Takes the URL from the first description, so it fails if no description has been set.
    return ( (DDescription)msgObject_.description_.current(0) ).dUrl();
  }
  public void maxRetCount(int maxRetCount){
    maxRetCount_ = maxRetCount;
  }
  public int maxRetCount(){
    return maxRetCount_;
  }
  public boolean broadcast(){
    return broadcast_;
  }


  /*
  ===============================================================
   SOD Example, set and get the descriptions in the command buffer
  ===============================================================*/
  /**
   * get a copy of the descriptions as serialized buffer
   * @return DObjectBuffer get a buffer of objects
   */
  public DObjectBuffer descriptionBuffer(){
    return msgObject_.descriptionBuffer();
  }

  /**
   * returns the current description --> less appropriate in case of more than
   * one description
   * @return current description
   */
  public DDescription description(){
    return msgObject_.description();
  }

  /**
   * set a description as actual description
   * use append for adding more descriptions to the object
   * @param description a single description
   */
  public void description(DDescription description){

    // A null description is ignored, leaving the current one unchanged.
    if(description == null) return;
    msgObject_.description(description);

  }

  /**
   * set a array of descriptions
   * use append for adding more descriptions to the object
   * @param description array of descriptions
   */
  public void description(DDescription[] description){

    msgObject_.description(description);
  }

  /**
   * set a serialized buffer of descriptions
   * use append for adding more descriptions to the object
   * @param description buffer of descriptions
   */
  public void description(DObjectBuffer description){

    msgObject_.description(description);
  }

  /**
   *
   * @param description DDescription to be appended to the description command buffer.
   */
  public void appendDescription(DDescription description){

    msgObject_.appendDescription(description);
  }

   /**
   *  RPC Methods that take a DDescription object
   *
   *  @param i   the position of the DDescription object in the core_ ->list_
   *          DDescription and DDocuments are interleaved, so in pos. i there will be a null pointer
   *          try to cast it to another object type.
   */

   public DDescription description(int i){
      return msgObject_.description(i);
   }

  /**
   *  the number of Description entries in the command buffer: description
   *  @return the Size of the description list
   */
   public int descriptionSize(){
      return msgObject_.descriptionSize();
   }

   /**
    *   the actual DDocument in the msgObject commando fifo
    *   Commonly this is a file document from the DFileSystem
    *   or similar (see Sod for details)
    *
    *   @return Sod representation as DDocument of a document
    */
   public DDocument document(){
      return msgObject_.document();
   }

   public DDocument document(int i){
      return msgObject_.document(i);
   }
   public int documentSize(){
      return msgObject_.documentSize();
   }
    /** set's the status for a specific DDescription/Document **/
   public void status(int status, int i){
      msgObject_.status(status, i);
   }
   public int status(int i){
      return msgObject_.status(i);
   }


   /**
   *  Error handling
   * Extracts the error object which must be implemented in
   * in the server and the client
   */
  public void error(DErrorObject errorObject){

    errorObject_ = errorObject;
  }
  public DErrorObject error(){

    return errorObject_;
  }
  /**
   * Returns 0 when no error is set; the catch turns the null dereference into that default.
   */
  public int errorInt(){
    try{
      return errorObject_.errorInt();
    }catch(Exception e){}
    return 0;//KeinFehler
  }
  public String errorMessage(){
    try{
      return errorObject_.errorMessage();
    }catch(Exception e){}
    // Null means no error object is set.
    return null;
  }

  /**
   *  Returning DDescription object
   *      RPC Methods that take a DDescription object
   *
   *      @param i   the position of the DDescription object in the core_ ->list_
   *              DDescription and DDocuments are interleaved, so in pos. i there will be a null pointer
   *              try to cast it to another object type.
   */
  public DObjectBuffer retDescriptionBuffer(){
    return retMsgObject_.descriptionBuffer();
  }

  public DDescription retDescription(){
    return retMsgObject_.description();
  }

  public void retDescription(DDescription description){

    // A null return description is ignored, as in description().
    if(description == null) return;
    retMsgObject_.description(description);
  }

  /**
   * set array of descriptions, use append for adding more descriptions to the object
   */
  public void retDescription(DDescription[] description){

    retMsgObject_.description(description);
  }

  /**
   * set a serialized buffer of descriptions
   * use append for adding more descriptions to the object
   */
  public void retDescription(DObjectBuffer description){

    retMsgObject_.description(description);
  }

  public void appendRetDescription(DDescription description){

    retMsgObject_.appendDescription(description);
  }

  public DDescription retDescription(int i){
    return retMsgObject_.description(i);
  }

  public void resetRetDescription(){
    retMsgObject_.resetDescription();
  }
  public int retDescriptionSize(){
    return retMsgObject_.descriptionSize();
  }

  /**
   * @return The DDocument or reading a file from the server
   */
  public DDocument retDocument(){
    // Same as retDocument(0).
    return retMsgObject_.document(0);
  }

  /**
   *  Document number i
   */
  public DDocument retDocument(int i){
    return retMsgObject_.document(i);
  }

  public int retDocumentSize(){
    return retMsgObject_.documentSize();
  }

  /**
   * Set the DDocument from the server for reading a file
   */
  public void retDocument(DDocument document){
    retMsgObject_.document(document);
  }

  /**
   *  Error handling
   * Extracts the error object which must be implemented in
   * in the server and the client
   */
  public void retError(DErrorObject errorObject){

    // The no-index error accessors all address entry 0 of the return buffer.
    retMsgObject_.error(errorObject,0);
  }
  public DErrorObject retError(){
    return retMsgObject_.error(0);
  }

  public int retErrorInt(){
    return retMsgObject_.errorInt(0);
  }

  public String retErrorMessage(){
    return retMsgObject_.errorMessage(0);
  }

  public void retError( DErrorObject errorObject, int i){

    retMsgObject_.error(errorObject,i);
  }
  public DErrorObject retError(int i){
    return retMsgObject_.error(i);
  }

  public int retErrorInt(int i){
    return retMsgObject_.errorInt(i);
  }

  public String retErrorMessage(int i){
    return retMsgObject_.errorMessage(i);
  }

  public void retStatus(int retStatus, int i){
      retMsgObject_.status(retStatus, i);
   }

   public int retStatus(int i){
      return retMsgObject_.status(i);
   }

	public String toString(){

		StringBuffer string = new StringBuffer();
        if ( errorObject_ != null ){
            string.append(errorObject_);
            string.append("------------------------\n");
        }

        string.append(new StringBuffer("Got ").append(descriptionSize())
                                              .append(" Description\n").toString());

        // Descriptions and documents are listed in separate loops. Both use status(i), so a
        // document's status comes from index i of the shared status list.
        for ( int i = 0; i < descriptionSize(); i++ ){

          string.append(new StringBuffer("DESCRIPTION(").append(i).append(") Status(")
                                                          .append(status(i)).append(")\n").toString());
          string.append(description(i));
          string.append("------------------------\n");
        }
        for ( int i = 0; i < documentSize(); i++){
          string.append(new StringBuffer("DOCUMENT(").append(i).append(") Status(")
                                                     .append(status(i)).append(")\n").toString());
          string.append(document(i));
          string.append("------------------------\n");
        }
        // This is always true, so the header is printed even when there are no returning
        // descriptions.
        if( retDescriptionSize() >= 0 ){
          string.append(new StringBuffer("Got ").append(retDescriptionSize())
                                            .append(" Returning Description\n").toString());
          string.append("------------------------\n");
        }
         for ( int i = 0; i < retDescriptionSize(); i++ ){
          try{
            string.append(new StringBuffer("RETURNING DESCRIPTION(").append(i).append(") Status(")
                                         .append(retStatus(i)).append(")\n").toString());
            string.append(retDescription(i));
            string.append("------------------------\n");
          }catch(NullPointerException e){
            string.append("------------NULL------------\n");
            DDebug.msg(new StringBuffer("EXCEPTION (ServerMsg): ").append(e).toString(),
                                             2048L, 1099511627776L);

          }
        }
        if ( retDocumentSize() > 0 ){
          string.append(new StringBuffer("Got ").append(retDocumentSize())
                                            .append(" Returning Documents\n").toString());
          string.append("------------------------\n");
        }
        for ( int i = 0; i < retDocumentSize(); i++ ){
          try{
          	string.append(new StringBuffer("RETURNING DOCUMENT(").append(i).append(") Status(")
                                                       .append(retStatus(i)).append(")\n").toString());
          string.append(retDocument(i));
          string.append("------------------------\n");
          }catch(NullPointerException e){
            string.append("------------NULL------------\n");
            DDebug.msg(new StringBuffer("EXCEPTION (ServerMsg): ").append(e).toString(),
                                             2048L, 1099511627776L);
          }
        }
		return new String(string);
	}

}
