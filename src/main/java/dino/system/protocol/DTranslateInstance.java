/*
 * Holds one command's translation state: its list of low-level packets, a return packet, the
 * command handler and its own attribute. Most other accessors read or write fields of the
 * DCommandInstance it wraps. Translate instances can share one container, so the high-level
 * command, master handler, handler attribute and unreceived low-level count set through one are
 * seen by the others. notifyApplication, retError and retReady send the container's message
 * through the DSpom, either as a broadcast or back to the recorded sender.
 */
package dino.system.protocol;

import dino.datastruct.buffer.DObjectBuffer;
import dino.net.DDescription;
import dino.system.oma.DSpom;
import dino.system.opa.DServerMessage;
import dino.util.DErrorObject;
import dino.util.DStatusObject;

/**
*	class DTranslateInstance
*  This class contains the salient data of this server-client-session.
*
*/
public class DTranslateInstance 
{
	private DObjectBuffer lowLevelCommand_ = new DObjectBuffer();
	private DPacket returnObject_;

	private DHighLevelPH commandHandler_;
	private DCommandInstance commandContainer_;
	
	private int PacketPos_;
	private boolean unrequested_=false;
	
	private DSpom spom_;

	/**
	 * Kept per translate instance, unlike handlerAttr, which lives in the shared container.
	 */
	Object translateAttr_;
	
	public DTranslateInstance(DCommandInstance commandContainer, DSpom spom)
	{
		super();
		commandContainer_   = commandContainer;
		spom_               = spom;
	}

	public void unrequested(boolean value) {
		unrequested_ = value;
	}
	
	public boolean unrequested() {
		return unrequested_;
	}
	
	public void highLevelCommand(DServerMessage highLevelCommand)
	{
		commandContainer_.highLevelCommand_=highLevelCommand;
	}
	
	public DServerMessage highLevelCommand()
	{
		return commandContainer_.highLevelCommand_;
	}


	public void lowLevelCommand(DPacket  lowLevelCommand)
	{
		// Starts a fresh buffer holding only this packet and drops any earlier ones.
		lowLevelCommand_ = new DObjectBuffer();
		lowLevelCommand_.append(lowLevelCommand);
	}
	
	public void addLowLevelCommand(DPacket lowLevelCommand)
	{
		// A null packet is not appended; it resets the list through lowLevelCommand(DPacket)
		// instead.
		if (lowLevelCommand == null)
		{
			lowLevelCommand(lowLevelCommand);
		}
		else
		{
			lowLevelCommand_.append(lowLevelCommand);
		}
	}
	
	public DPacket lowLevelCommand(int i)
	{		
		return (DPacket)lowLevelCommand_.current(i);
	}
	
	public void resetLowLevelCommand() 
	{
		// Empties the existing buffer, whereas lowLevelCommand(DPacket) replaces it.
		lowLevelCommand_.clear();
	}
	
	public int lowLevelCommandSize()
	{
		return lowLevelCommand_.count();
	}
	
    public DPacket returnObject()
	{
		return returnObject_;
	}


	public void returnObject(DPacket returnObject)
	{
		returnObject_=returnObject;
	}

	public void commandHandler(DHighLevelPH commandHandler)
	{
		commandHandler_=commandHandler;
	}

	public DHighLevelPH commandHandler()
	{
		return commandHandler_;
	}
										  
	public void commandContainer(DCommandInstance commandContainer)
	{
		commandContainer_=commandContainer;
	}																	  
	
	public DCommandInstance commandContainer()
	{
		return commandContainer_;
	}
    
	public void position(int pos)
	{
	    PacketPos_=pos;
	}

	public int position()
	{
	    return PacketPos_;
	}
	
	public void masterHandler(DHighLevelPH masterHandler)
	{
		commandContainer_.masterHandler_=masterHandler;
	}

	public DHighLevelPH masterHandler()
	{
		return commandContainer_.masterHandler_;
	}


	public Object translateAttr(){
	    return translateAttr_;
	}

	public void translateAttr(Object handlerAttr){
	    translateAttr_=handlerAttr;
	}


	public Object handlerAttr()
	{
		return commandContainer_.handlerAttr_;
	}

	public void handlerAttr(Object handlerAttr)
	{
		commandContainer_.handlerAttr_=handlerAttr;
	}	

	public DDescription tempDescription()
	{
		return commandContainer_.tempDescription_;
	}	

	public void tempDescription(DDescription description)
	{
		commandContainer_.tempDescription_=description;
	}		

	public void tempHighLevelCommand(DServerMessage highLevelCommand)
	{
		commandContainer_.tempHighLevelCommand_ = highLevelCommand;
	}

	public DServerMessage tempHighLevelCommand()
	{
		return commandContainer_.tempHighLevelCommand_;
	}

	public int unreceivedLLC() {
		// Locks the command container that owns the counter, so translate instances sharing
		// a container exclude each other.
		DCommandInstance container = commandContainer_;
		synchronized(container) {
			return container.unreceivedLLC;
		}
	}

	public void incLLC() {
		// Uses the same container lock as unreceivedLLC, so a read never sees a half-done update.
		DCommandInstance container = commandContainer_;
		synchronized(container) {
			container.unreceivedLLC++;
		}
	}

	public void decLLC() {
		DCommandInstance container = commandContainer_;
		synchronized(container) {
			container.unreceivedLLC--;
		}
	}

	public void notifyApplication(){
	    
	    // Needs message_info_, which only the two-argument DCommandInstance constructor or a
	    // direct assignment sets.
	    DServerMessage msg=
		(DServerMessage)commandContainer_.message_info_.message();
	    
	    // -2 addresses all receivers (broadcast)
	    if(msg.broadcast()){
		spom_.send(msg,-2,268435456,null);
	    } else {
		spom_.send(msg,commandContainer_.message_info_.senderId(),268435456,null);
	    }
	}

	public void retError(){

	    // Keeps an error that is already set and only adds code 4098 with its status text when
	    // none exists.
	    if(highLevelCommand().error()==null){
		highLevelCommand().error(new DErrorObject(4098, DStatusObject.get(4098)));
	    }
	    highLevelCommand().resetRetDescription();
	    
	    DServerMessage msg=(DServerMessage)commandContainer_.message_info_.message();
	    
	    if(msg.broadcast()){
		spom_.send(msg,-2,65536,null);
	    } else {
		spom_.send(msg,commandContainer_.message_info_.senderId(),65536,null);
	    }
	}

	public void retReady(){
	    
	    // Sends with the same arguments as retError but marks no error and leaves the return
	    // description alone.
	    DServerMessage msg=(DServerMessage)commandContainer_.message_info_.message();
	    
	    if(msg.broadcast()){
		spom_.send(msg,-2,65536,null);
	    } else {
		spom_.send(msg,commandContainer_.message_info_.senderId(),65536,null);
	    }
	}
}
