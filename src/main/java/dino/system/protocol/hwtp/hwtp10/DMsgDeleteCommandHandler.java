/*
 * Turns a delete command into one HWTP "Delete" request and reads its reply. createLowLevelCommand
 * builds the header from the command's description fields and queues a packet whose only object is
 * that header string, which the low level handler sends as the HTTP body. fillUpHighLevelCommand
 * leaves the reply to DDescriptionParser.
 */
package dino.system.protocol.hwtp.hwtp10;

import dino.datastruct.dict.DMultiValDict;
import dino.system.protocol.DHighLevelPH;
import dino.system.protocol.DPacket;
import dino.system.protocol.DTranslateInstance;
import dino.util.DDebug;

public class DMsgDeleteCommandHandler implements DHighLevelPH {

   public int createLowLevelCommand(DTranslateInstance translateContainer) {
      if(DDebug.DEBUG_ON) {
	 DDebug.msg("DMsgDeleteCommandHandler in createLowLevelCommand", 
		    4294967296L, 
		    1099511627776L);
      }
      DHighLevelPH actuelCH = translateContainer.commandHandler();
      // A packet is only built when the container has no command handler yet; otherwise the method
      // returns 8.
      if(actuelCH==null) {
	 DMultiValDict fields = DFieldsCreater.getDescriptions(translateContainer.highLevelCommand());
	 String hwtpHeader = DHWTPHeader.createHeader("Delete", fields);
	 DPacket packet = new DPacket();
	 packet.newObjects(1);
	 packet.addObject(hwtpHeader);
	 translateContainer.addLowLevelCommand(packet);
	 return 1;
      } else {
	 return 8;
      }
   }

   public int fillUpHighLevelCommand(DTranslateInstance translateContainer) {
      if(DDebug.DEBUG_ON) {
	 DDebug.msg("DMsgDeleteCommandHandler in fillUpHighLevelCommand", 
		    4294967296L, 
		    1099511627776L);
      }
      DHighLevelPH actuelCH=translateContainer.commandHandler();
      int retValue=DDescriptionParser.fillUpHighLevelCommand(translateContainer);
      return retValue;
   }
}
