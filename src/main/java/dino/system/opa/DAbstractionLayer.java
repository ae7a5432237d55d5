/*
 * Drives each server message through translation on two FIFO threads. toBeSend wraps the message
 * and queues it, and the send thread then calls send, which asks the master handler for low-level
 * commands. Depending on the returned flags, send reports, errors out or forwards one container
 * per command to DConnectionControlLayer.send. Answers come back through toBeReceived, which
 * queues them for the receive thread. There, receive lets the handler fill up the high-level
 * command and may call send again on that same thread. The constructor creates the threads and the
 * master handler, and all messages share them.
 */
package dino.system.opa;

import dino.net.DUrl;
import dino.system.oma.DMessageInfo;
import dino.system.oma.DSpom;
import dino.system.protocol.DCommandInstance;
import dino.system.protocol.DHandlerReturnValueIfc;
import dino.system.protocol.DHighLevelPH;
import dino.system.protocol.DPacket;
import dino.system.protocol.DTranslateInstance;
import dino.util.DDebug;
import dino.util.DErrorObject;
import dino.util.DStatusObject;

/**
 * The DAbstractionLayer manages the command translation process.  It
 * gets server messages, calls the master handler
 * to translate them into low level commands and sends these
 * commands down to the DConnectionControlLayer. Answers coming back
 * from the DConnectionControlLayer are translated back and reported
 * to the DOpa.
 */
public class DAbstractionLayer implements DHandlerReturnValueIfc
{

   private DConnectionControlLayer conn_contr_layer;
  private DALReceiveThread receive_queue_;
  private DALSendThread    send_queue_;

  private DOpa opa_;
  private DHighLevelPH protocol_handler_;
  private DSpom spom_;



  /**
   * Package visible constructor, used by DOpa.
   */
  DAbstractionLayer( DOpa opa, DUrl connection, DSpom spom )
  {
    // The connection layer keeps this instance so it can hand answers back through toBeReceived.
    conn_contr_layer = new DConnectionControlLayer( this, connection );
    opa_ = opa;
    spom_ = spom;

    receive_queue_  = new DALReceiveThread( this );
    receive_queue_.start();

    send_queue_ = new DALSendThread( this );
    send_queue_.start();

    // The handler is chosen by the connection's protocol and attached to every container this
    // layer creates, both outgoing and unrequested.
    protocol_handler_ = DMasterHandlerFactory.masterHandler( connection.protocol() );
    if( DDebug.DEBUG_ON ) 
      DDebug.msg( "AbstractionLayer Created", 4096L, 1099511627776L );
  }


/**
 * Wraps a DServerMessage into a DCommandInstance and a
 * DTranslateInstance, attaches the master handler and queues it
 * for sending.
 * @param serverMsg a DServerMessage
 * @param info a pointer to a DMessageInfo which is an output parameter!
 */

  void toBeSend( DServerMessage serverMsg, DMessageInfo info )
  {
    if( DDebug.DEBUG_ON ) 
      DDebug.msg( "AL got Server Message: " + serverMsg.id(), 4096L, 1099511627776L );

    DTranslateInstance translateContainer = 
      new DTranslateInstance( new DCommandInstance( serverMsg, info ), spom_ );

    translateContainer.masterHandler( protocol_handler_ );

    send_queue_.add( translateContainer );
  }


  void send( DTranslateInstance container )
  {
    try {
      // The flags are tested in the order 2, 1, 8, so bit 2 wins. A return of 3 only finishes the
      // container. A return of 0x21 (33) first reports to the application and then forwards the
      // low-level commands. A value with none of these bits goes to unknowenState.
      int retValue = container.masterHandler().createLowLevelCommand( container );

      if( DDebug.DEBUG_ON ) 
        DDebug.msg( "AlQueue MasterHandler Returned in createLLC with: " + retValue, 
          4096L, 1099511627776L );

      if( ( retValue & 2 ) != 0)
        finish( container );
      else if( ( retValue & 1 ) != 0)
      {
        if( ( retValue & 0x20 ) != 0)
          sendToApplication( container, 268435456 );

        sendToConnectionControlLayer( container );
      }
      else if( ( retValue & 8 ) != 0)
        error( container );
      else
        unknowenState( container );
    }
    catch( NullPointerException e )
    {
      // A NullPointerException from the handler or from the dispatch ends work on this container
      // without reporting anything to the application; it is logged only when DDebug.DEBUG_ON is
      // set.
      if( DDebug.DEBUG_ON ) 
        DDebug.msg( "***************** NULL POINTER EX in createLLC *****************", 
          4096L, 1099511627776L );
    }
  }


  void toBeReceived( DPacketInstance packets )
  {
    if( DDebug.DEBUG_ON ) 
      DDebug.msg( "AL <<<<<<<<<<<<<<<<<< CCL ", 4096L, 1099511627776L );

    DPacket packet_from_C_C_L = packets.receivePacket();
    // The container is null for packets that DConnectionControlLayer.receive could not match to a
    // request id. Such a packet gets a fresh container marked unrequested, carrying the master
    // handler and the packet as its return object, so receive can treat it like an answer.
    DTranslateInstance translate_container = packets.translate_container_;

    if( translate_container == null )
    {
      if( DDebug.DEBUG_ON ) 
        DDebug.msg( "----- UNREQUESTED COMMAND AT AL -----" + packet_from_C_C_L.toString(), 
          2048L, 1099511627776L );

      translate_container = new DTranslateInstance( new DCommandInstance(), spom_ );
      translate_container.unrequested( true );
      translate_container.masterHandler( protocol_handler_ );
      translate_container.returnObject( packet_from_C_C_L );
    }

    // Queueing hands handler work to the receive thread; the calling connection-layer thread waits
    // only if the FIFO is full.
    receive_queue_.add( translate_container );

  }


  void receive( DTranslateInstance container_from_C_C_L )
  {
    try
    {
      int retValue = container_from_C_C_L.masterHandler().
        fillUpHighLevelCommand( container_from_C_C_L );

      if( DDebug.DEBUG_ON ) 
        DDebug.msg( "ALQueue MasterHandler Returned in fillUpHLC with: " + retValue, 
          4096L, 1099511627776L );
  
      // Uses the same flag order as send, with one difference: if none of bits 2, 1 or 8 is set
      // but 0x40 is, nothing is reported or done. With bit 1, send runs directly on the receive
      // thread, so the follow-up low-level commands leave from here.
      if( (retValue & 2) != 0)
        finish( container_from_C_C_L );
      else if( (retValue & 1) != 0)
      { 
        if( (retValue & 0x20) != 0)
          sendToApplication( container_from_C_C_L, 268435456 );

        send( container_from_C_C_L );
      }
      else if( (retValue & 8) != 0 )
        error( container_from_C_C_L );

      else if( (retValue & 0x40) == 0)
      {
        unknowenState( container_from_C_C_L );
      }
    }
    catch( NullPointerException e )
    {
      if( DDebug.DEBUG_ON ) 
        DDebug.msg( "***************** NULL POINTER EX in fillUpHLC *****************", 
          4096L, 1099511627840L );
    }
  }


  private void finish ( DTranslateInstance tc )
  {
    if( DDebug.DEBUG_ON ) 
      DDebug.msg( "***************** unreceived TCs: " + tc.unreceivedLLC(),
        4096L, 1099511627776L );

    // Only a container with no outstanding low-level answers is removed, but the application is
    // told in both cases.
    if( tc.unreceivedLLC() == 0)
      removeContainer( tc );
    sendToApplication( tc, 65536 );

    tc = null;
  }

 
/**
 * creates one DTranslateInstance for each low level command of the
 * given DTranslateInstance and sends them down to the DConnectionControlLayer
 */

  private void sendToConnectionControlLayer( DTranslateInstance container )
  {
    // Each low-level command gets its own container. It shares the parent's command container and
    // carries its index, the command handler, an incremented pending-answer count and an empty
    // DPacket that the answer is read into. DConnectionControlLayer.send is called directly, so
    // this thread blocks until that command's answer has been read.
    for( int i=0; i < container.lowLevelCommandSize(); i++ )
    {
      DTranslateInstance newTC = 
        new DTranslateInstance( container.commandContainer(), spom_ );

      newTC.position( i );
      newTC.commandHandler( container.commandHandler() );
      newTC.incLLC();
      
      DPacket receivePacket = new DPacket();
      newTC.returnObject( receivePacket );

      DPacketInstance packets_to_send_to_C_C_L = 
        new DPacketInstance( container.lowLevelCommand( i ), receivePacket, newTC );

      if( DDebug.DEBUG_ON ) 
        DDebug.msg( "AL  >>>>>>>>>>>>>>>>>> CCL ", 4096L, 1099511627776L );

      conn_contr_layer.send( packets_to_send_to_C_C_L );
    }
  }

  private void sendToApplication( DTranslateInstance container, int status )
  {
    // The application receives only the command container's message info, together with the status
    // code passed in.
    opa_.send( container.commandContainer().message_info_, status );
  }


  private void removeContainer( DTranslateInstance tc )
  {
    if( DDebug.DEBUG_ON ) 
      DDebug.msg("*****************DELETEING TC*****************", 
        6144L, 1099511627840L );
  }


  private void error( DTranslateInstance tc )
  {
    if( DDebug.DEBUG_ON ) 
      DDebug.msg("W A R N I N G : MasterHandler returned Error",
        6144L, 1099511627840L );
   
    // An error already set by the handler is kept; the generic 4098 error is attached only when
    // none is present.
    if( tc.highLevelCommand().error() == null )
    {
      tc.highLevelCommand().error( 
        new DErrorObject( 4098, 
        DStatusObject.get( 4098 ) ) );

      if( DDebug.DEBUG_ON ) 
        DDebug.msg("*****************Error in Translation*****************", 
          6144L, 1099511627840L );
    }

    tc.highLevelCommand().resetRetDescription();

    sendToApplication( tc, 65536 );
    removeContainer( tc );
  }


  private void unknowenState( DTranslateInstance tc )
  {
    // Unlike error, this overwrites any error already set with code 4100.
    tc.highLevelCommand().error(
      new DErrorObject( 4100, 
      DStatusObject.get( 4100 ) ) );

    if( DDebug.DEBUG_ON ) 
      DDebug.msg("********ERROR*********: MasterHandler returned with Unknowen State",
        4096L, 1099511627776L );

    sendToApplication( tc, 65536 );
    removeContainer( tc );
  }

}
