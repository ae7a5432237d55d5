package dino.system.opa;

import dino.net.DUrl;
import dino.system.oma.DMessage;
import dino.system.oma.DMessageInfo;
import dino.system.oma.DMessageReceiver;
import dino.system.oma.DSpom;
import dino.system.oma.DSystemMessage;
import dino.util.DDebug;
import dino.util.DErrorObject;

import java.util.Hashtable;

/**
 * Opa passes server messages from the applications to one abstraction layer
 * per connection and sends the replies back.
 */
public class DOpa implements DMessageReceiver {

  /**
   * DSpom object to send replies to the OMA
   */
  private DSpom spom_;
  /**
   * The instance made last, for the OPA spom.
   */
  private static DOpa opa_;

  // Hashtable to store the AbstractionLayers, identified by host, protocol and port
  private Hashtable abstraction_layers_ = new Hashtable();

   private DOpa(DSpom spom) {
    if(DDebug.DEBUG_ON)
      DDebug.msg("OPA Created", 6144L, 1099511627776L);
    spom_ = spom;
  }

  /**
   * Creates the instance for the OPA spom; a spom made again after the first one died gets a new
   * one.
   */
  public static synchronized DOpa newInstance(DSpom spom){
    opa_ = new DOpa(spom);
    return opa_;
  }

  /**
  * If the application wants to send a pure DServerMsg to a peer the Manager is calling this function.
  * The OPA is searching for a matching AbstractionLayerObject in the Hashtable 'abstraction_layers_'.
  * If there is one found, is this function calling its 'toBeSend' method.
  * Otherwise a new AbstractionLayerObject is created and inserted in the Hashtable before calling 'toBeSend'.
  * Messages that are no DServerMessage are ignored.
  *
  * @param msg message which is an instance of DMessage, but beared always to a DServerMessage
  * @param info all the message information (puck address etc.) like the sender ID
  */
  public void gotObject(DMessage msg, DMessageInfo info){

    try{
      DServerMessage serverMsg = (DServerMessage)msg;

		if(DDebug.DEBUG_ON)
			DDebug.msg(new StringBuffer("OPA got ServerMsg: ")
                                             .append(serverMsg.description()).toString(),
                                            4096L, 1099511627776L);

      // -------------
      // build string to identificate the abstractionlayer knowing
      // to which peer a message got to be sent: host + protocol + port
      // -------------
      DUrl connection = serverMsg.dUrl();
      // The port is captured before the layer is built, because building it can change
      // connection.port() when the port is 0.
      int msg_port = connection.port();

      // Key is host, protocol and port joined with no separator, e.g. host "a", protocol "tcp",
      // port 80 gives "atcp80".
      String connection_key = new StringBuffer(String.valueOf(connection.host()))
                                          .append(connection.protocol())
                                          .append(connection.port()).toString();

      DAbstractionLayer aL = (DAbstractionLayer) abstraction_layers_.get(connection_key);
      if(aL==null) {
        // A protocol without a low level handler is answered with an error.
        if(DLowLevelHandlerFactory.get(connection.protocol()) == null) {
          serverMsg.error(new DErrorObject(2049));
          send(info, 65536);
          return;
        }
        aL = new DAbstractionLayer(this,connection,spom_);

        // for known port translation (if port==0)
        if(msg_port!=connection.port()) {
          DAbstractionLayer cached_abstr_layer = (DAbstractionLayer)abstraction_layers_.get(connection.toString());
          if(cached_abstr_layer!=null)
            aL = cached_abstr_layer;
          else
            abstraction_layers_.put(connection_key,aL);
        }else
          abstraction_layers_.put(connection_key,aL);

		if(DDebug.DEBUG_ON){
			DDebug.msg("OPA creates new connection to protocol: "+connection.toString()+", opened connections now: "
				+abstraction_layers_.size(),
				6144L, 1099511627776L);
		}


      }
      aL.toBeSend(serverMsg,info);
    }catch(java.lang.ClassCastException e) {}
  }


  /**
  *  It sends a reply to the cliant, or to all clients for a broadcast message.
  *
  *  @param info info object with the server message and all the puck address informations
  *  @param status the status passed on with the reply
  */
  void send(DMessageInfo info, int status){

    if(DDebug.DEBUG_ON)
		DDebug.msg( "OPA sending ServerMsg to App", 2048L, 1099511627776L );

    DServerMessage msg = (DServerMessage)info.message();
    // A broadcast is addressed to receiver -2, otherwise to the original sender.
    if ( msg.broadcast() ) spom_.send(info.message(), -2, status, null);
    else spom_.send(info.message(),info.senderId(),status,null);
  }

  /**
  * sends a message to all clients registered in OPA
  */
  void send(DSystemMessage msg){
   if(DDebug.DEBUG_ON)
		DDebug.msg( "OPA sending InfoMsg to App", 2048L, 1099511627776L );
   // Sent to receiver 0 with status 65536.
   spom_.send(msg,0,65536,null);
  }

}
