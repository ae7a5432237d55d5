package dino.system.opa;

import dino.datastruct.dict.DDictDuplicateKeyException;
import dino.datastruct.dict.DSingleValIntDict;
import dino.net.DUrl;
import dino.system.protocol.DLowLevelHandlerIfc;
import dino.system.protocol.DPacket;
import dino.util.DDebug;
import dino.util.DErrorObject;

import java.io.DataInputStream;

/**
 * The Connection Control Layer manages connections to servers. The
 * DConnectionControlLayer avoids creating unnecessary connections and
 * tries to reuse already established connections.
 *
 * The DConnectionControlLayer uses one or more DLowLevelLayer's to
 * establish a connection with and send them packets.
 *
 */
class DConnectionControlLayer
{

  private DLowLevelHandlerIfc low_level_handler_;
  private DLowLevelLayer[] low_level_layer_;
  private DAbstractionLayer abstraction_layer_;
  private DUrl connection_;
  private DSingleValIntDict packet_dict_;

  private DCCLSendThread send_queue_;

  private final static int DEFAULT_PACKET_FIFO_SIZE = 256;

  private final static int DEFAULT_UNREQUESTED_COMMAND_FIFO_SIZE = 256;

  /**
   * Constructs a DConnectionControlLayer Object
   * @param abstraction_layer. the layer answers are handed up to
   * @param connection. URL to the server
   * @see DUrl
   */
  DConnectionControlLayer( DAbstractionLayer abstraction_layer, DUrl connection )
  {
    abstraction_layer_ = abstraction_layer;

    packet_dict_ = new DSingleValIntDict();

    connection_ = connection;
    // The handler can be null for an unknown protocol, and the next line would then throw.
    low_level_handler_ = DLowLevelHandlerFactory.get( connection_.protocol() );

    // A port of -1 means none was given, so the protocol's default port is used.
    if( connection_.port() == -1 )
      connection_.port( low_level_handler_.defaultPort() );

    // Slots are empty at first and filled lazily by getFreeLayer, up to the handler's parallel
    // limit.
    low_level_layer_ = new DLowLevelLayer[ low_level_handler_.maxParalellConnections() ];

    send_queue_ = new DCCLSendThread( this );
    send_queue_.start();

    if( DDebug.DEBUG_ON )
      DDebug.msg( "ConnectionControlLayer Created", 2048L, 1099511627776L );
  }

  
/**
 * adds the packets_from_A_L to the queue which is running 
 * in a separate Thread
 */

  void toBeSend( DPacketInstance packets_from_A_L )
  {
    send_queue_.add( packets_from_A_L );
  }

  
/**
 * sends the packet over a free DLowLevelLayer and then
 * reads the answer from it
 */

  void send( DPacketInstance packets_from_A_L )
  {
		DLowLevelLayer layer = getFreeLayer();

    if( ( layer.status_ & 1 ) == 0 || layer.closed() ) // physical connection not established
    {
      DErrorObject error = layer.connect();

      // On a connect failure the error goes up with receive status 1, and the packet is never sent
      // or registered.
      if( error != null ) // something went wrong while call to connect()
      {
        if( DDebug.DEBUG_ON )
          DDebug.msg("*****CCL ERROR in establishing Connection",
            2048L, 1099511627776L );

        DPacket receive_packet_from_A_L = packets_from_A_L.receivePacket();
        receive_packet_from_A_L.error( error );
        receive_packet_from_A_L.status( 1 );

        abstraction_layer_.toBeReceived( packets_from_A_L );
        return;
      }
    }

    DPacket send_packet_from_A_L = packets_from_A_L.sendPacket();

    // The packet is registered under its id before writing, so receive can match the answer. A
    // repeated id throws and the packet is dropped with only a console message.
    int id = low_level_handler_.id( send_packet_from_A_L );
    try
    {
      packet_dict_.put( id, packets_from_A_L );

      low_level_handler_.fillUpOutData( send_packet_from_A_L, layer.out_stream_ );
      // Status bits used here: 1 means connected, 2 means busy sending, 4 means waiting for an
      // answer. Both 2 and 4 are cleared once their step ends.
      layer.status_ &= ~2;

      // Reads whatever answer comes next on this stream, which is matched by id and may belong to
      // another request or to none.
      receive( layer.in_stream_ );
      layer.status_ &= ~4;
    }
    catch( DDictDuplicateKeyException e )
    {
      System.out.println( "FATAL ERROR: could not add Packet to AVL-Tree in CCL" );
    }
  }


/**
 * reads the id of an answer, looks up the matching packets
 * and hands them up to the A_L filled with the received data
 */

  void receive( DataInputStream fifo_from_L_L_L )
  {
    int id = low_level_handler_.id( fifo_from_L_L_L );

    DPacketInstance packets_from_A_L = (DPacketInstance) packet_dict_.remove( id );

    if( packets_from_A_L == null ) // unrequested command received
    {
      DPacket unrequested_receive_packet_to_A_L = new DPacket();

      DPacket empty_send_packet_from_A_L = new DPacket();
      DPacketInstance packets_to_A_L =
        new DPacketInstance( empty_send_packet_from_A_L, unrequested_receive_packet_to_A_L, id );

      abstraction_layer_.toBeReceived( packets_to_A_L );

      low_level_handler_.fillUpInData( fifo_from_L_L_L, unrequested_receive_packet_to_A_L );

      // Wakes one thread waiting in getFreeLayer for a layer to become usable.
      synchronized( this )
      {
        notify();
        return;
      }
    }

    abstraction_layer_.toBeReceived( packets_from_A_L );

    low_level_handler_.fillUpInData( fifo_from_L_L_L, packets_from_A_L.receivePacket() );

    if( DDebug.DEBUG_ON )
      DDebug.msg( "ConnectionControlLayer: commandFinished", 268435456L, 1099511627776L );

    synchronized( this )
    {
      notify();
    }
  }


// private methods



/**
 * returns a free DLowLevelLayer
 */

  private synchronized DLowLevelLayer getFreeLayer()
  {
    DLowLevelLayer not_the_best_but_O_K = null;

    while( true )
    {
      for( int count = 0; count < low_level_handler_.maxParalellConnections(); count++ )
      {
        DLowLevelLayer layer = low_level_layer_[ count ];

        // A new layer is returned without being connected; send connects it because status bit 1
        // is clear.
        if( layer == null )
        {
          low_level_layer_[ count ] = new DLowLevelLayer( this, low_level_handler_, connection_.host(), connection_.port() );
          return( low_level_layer_[ count ] );
        }

        // A layer whose connection failed is free to connect again.
        if( layer.status_ == 0 )
          return( layer );

        if( ( layer.status_ & 1 ) != 0 && ( layer.status_ & 2 ) == 0 )
        {
          if( ( layer.status_ & 4 ) == 0 )
          {
            return( layer );
          }
          not_the_best_but_O_K = layer;
        }
      }

      if( not_the_best_but_O_K != null )
      {
        return( not_the_best_but_O_K );
      }

      if( DDebug.DEBUG_ON )
        DDebug.msg( "Waiting for free connection in CCL", 268435456L,
          1099511627776L );
      try
      {
        // An interrupt is swallowed and the search simply repeats.
        wait();
      }
      catch( InterruptedException e )
      {
      }
    }
  }

}
