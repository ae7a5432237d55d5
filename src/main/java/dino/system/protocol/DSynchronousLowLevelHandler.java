/*
 * Base for low-level handlers that leaves the handshake, fifo creation, data framing and
 * connection settings to subclasses. It supplies only packet ids: send and receive ids come from
 * two separate counters that start at zero and rise by one per call, whatever the argument.
 */
package dino.system.protocol;

import dino.datastruct.fifo.DByteFifo;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
* implementation for a low-level-protocol-handler. 
*/
public abstract class DSynchronousLowLevelHandler implements DLowLevelHandlerIfc
{ 
	
	/**
	 * An int counter, so ids wrap to negative after Integer.MAX_VALUE calls.
	 */
	private int sendIdCounter_;
    private int receiveIdCounter_;
	
	//
	// interface DLowLevelHandlerIfc (low-level)
	//
	public abstract DProtocolHandshakeState handshake();
	
	public abstract DByteFifo createReceiveFifo();
	
	public abstract DByteFifo createSendFifo();
	
	public abstract DPacket receivePacket(DPacket packet);
	
	public abstract void fillUpOutData(DPacket sendPacket,
									DataOutputStream protocolData);
	
	public abstract void fillUpInData(DataInputStream protocolData,
									DPacket packet);
	
	public abstract int defaultPort();
	
	public int id(DPacket send_packet){
		return sendIdCounter_++;
	}
	
	public int id(DataInputStream receiveFifo){
		return receiveIdCounter_++;

	}
	
	public abstract boolean isConnectionOriented();
	
	public abstract int maxParalellConnections();
	
}
