/*
 * Holds the state of one high-level server message as it passes through the protocol handlers.
 * DTranslateInstance reads and writes the package-private fields directly, and it locks this
 * object whenever it changes or reads unreceivedLLC.
 */
package dino.system.protocol;

import dino.net.DDescription;
import dino.system.oma.DMessageInfo;
import dino.system.opa.DServerMessage;

/**
*	class DCommandInstance (internal use)
*
*/
public class DCommandInstance 
{
	DServerMessage highLevelCommand_;
	Object handlerAttr_;	

	public DMessageInfo message_info_;

	DDescription tempDescription_;
	DServerMessage tempHighLevelCommand_;

	DHighLevelPH masterHandler_;
	/**
	 * Counts low-level commands not yet received. It starts at zero and is only touched under this
	 * object's lock.
	 */
	int unreceivedLLC;

	public DCommandInstance() {}

	public DCommandInstance(DServerMessage highLevelCommand)
	{
		super();
		highLevelCommand_=highLevelCommand;			
	}	

	public DCommandInstance(DServerMessage highLevelCommand, DMessageInfo info)
	{
		super();
		highLevelCommand_=highLevelCommand;			
		message_info_=info;
	}	
	
	public String toString()
	{
		// Throws NullPointerException if the no-argument constructor was used and no command has
		// been set since.
		String retString=new StringBuffer("highLevelCommand:").append(highLevelCommand_.toString()).toString();
	
		return retString;
	}
	
}
