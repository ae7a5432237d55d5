package dino.system.protocol;

import dino.datastruct.fifo.DByteFifo;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
* interface to define the low-level-protocol-handler. It
* implements the interface between the transport layer and
* the high-level-protocol-handler.
*/
public interface DLowLevelHandlerIfc 
{
	/**
	* id of the low-level-command.
	* @param send_packet a packet to send.
	* @return a numerical identifiery. 
	*/
	public int id(DPacket send_packet); 
	
	/**
	 * id of received low-level data.
	 * @param dataInput data that has been received.
	 * @return a numerical identifiery.
	 */
	
	public int id(DataInputStream dataInput);
	
	
	/**
	* fillup a packet to receive.
	* @param packet a packet to fill up 
	* @return the filled up packet. 
	*/
	DPacket receivePacket(DPacket packet);
	
	/**
	* creates a fifo for the incoming data
	* @return the created fifo 
	*/
	
	public DByteFifo createReceiveFifo();
	
	/**
	* creates a fifo for the outgoing data
	*/
	public DByteFifo createSendFifo();

	/**
	* handshake for the connection. 
	* @return the handshake-state of the protocol.
	*/
	DProtocolHandshakeState handshake();

	/**
	* fills up a binary outputdata in a DataOutputStream 
	* in the dependency of a DPacket
	* @param send_packet a packet to fill up 
	* @param data a DataOutputStream into which a fill up
	*/
	public void fillUpOutData(DPacket send_packet,
									DataOutputStream data);
	
	/**
	* fills up a binary inputdata ind a DPacket in
	* dependency of a DataInputStream
	* @param data the protocolData to fill up a DPacket
	* @param packet a packet to fill up
	*/
	public void  fillUpInData(DataInputStream data,
									DPacket packet);
	
	
	/**
	* returns the default port for the Server 
	* @return the default port for the Server.
	*/
	public int defaultPort();

	/**
	* returns if own socketImplementation is needed.
	* @return false if own socketImplementation is needed, else true 
	*/
	
	public boolean isConnectionOriented();
	
	/**
	 * No implementation is shown in this package; DSynchronousLowLevelHandler leaves it abstract.
	 */
	public int maxParalellConnections();
	
	
}
