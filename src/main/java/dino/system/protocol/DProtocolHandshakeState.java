/*
 * Carries the bytes sent and received during a protocol handshake, plus any error it produced. A
 * receive size of zero or less leaves the receive array null.
 */
package dino.system.protocol;

import dino.util.DErrorObject;

public class DProtocolHandshakeState
{
	private byte[] send_;
	private byte[] receive_;

	private DErrorObject errorObject_;

	public byte[] sendingArray()
	{
		return send_;
	}
	
	public byte[] receivingArray()
	{
		return receive_;
	}

	public void sendingArray(byte[] array)
	{
		send_=array;
	}

	public void receivingArray(int size)
	{
		if (size>0)
			receive_=new byte[size];
		else
			receive_=null;
	}
				
	public DErrorObject handshakeError()
	{
		return errorObject_;
	}

	public void handshakeError(DErrorObject errorObject)
	{
		errorObject_=errorObject;
	}
}
