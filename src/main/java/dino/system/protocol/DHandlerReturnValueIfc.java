package dino.system.protocol;

/**
* interface of the return values of the protocol handlers.
*/
public interface DHandlerReturnValueIfc
{
	/* High-Level-Handler */
	public final int PENDING        = 0x00000001;
	/**
	 * Each value is a single bit, so a handler result can combine several with bitwise OR.
	 */
	public final int READY          = 0x00000002;
	public final int CREATED				= 0x00000004;
	public final int ERROR					= 0x00000008;
	public final int DOSEND					= 0x00000020;
	public final int WORKING				= 0x00000040;
}
