/*
 * Does the same for a "GetChildren" request: it sends the description's identifying field and lets
 * DDescriptionParser append each description found in the reply to the command.
 */
package dino.system.protocol.hwtp.hwtp10;

import dino.datastruct.dict.DMultiValDict;
import dino.system.protocol.DHighLevelPH;
import dino.system.protocol.DPacket;
import dino.system.protocol.DTranslateInstance;

public class DMsgGetChildrenCommandHandler implements DHighLevelPH {

   public int createLowLevelCommand(DTranslateInstance translateContainer) {
      
      DHighLevelPH actuelCH = translateContainer.commandHandler();
      // Returns 1 after queuing the single request packet, or 8 when the container already has a
      // command handler.
      if(actuelCH==null) {
	 DMultiValDict fields=DFieldsCreater.getDescriptions(translateContainer.highLevelCommand());
	 String hwtpHeader = DHWTPHeader.createHeader("GetChildren", fields);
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
      
      DHighLevelPH actuelCH=translateContainer.commandHandler();
      int retValue=DDescriptionParser.fillUpHighLevelCommand(translateContainer);
      return retValue;
   }
}
