package dino.system.protocol.hwtp.hwtp10;

import dino.datastruct.dict.DMultiValDict;
import dino.system.protocol.DHighLevelPH;
import dino.system.protocol.DPacket;
import dino.system.protocol.DTranslateInstance;
import dino.util.DDebug;

/**
 * get out hwtp links.<br>
 *
 */
public class DMsgGetOutAnchorsCommandHandler implements DHighLevelPH {



  /**
   * Is called to create the low level command string from the high level
   * command. Should also try to preparse the high level command and
   * write it to sub structures of the high level command.
   *
   * @param translateContainer
   *   The container with the high level command and if avaliable the low
   *   level command string.
   *
   * @return
   *   The state of the translation process.
   *
   */
  public int createLowLevelCommand(DTranslateInstance translateContainer) {
    // Debug trace, printed only when DEBUG_ON is set.
    if (DDebug.DEBUG_ON) {
      DDebug.msg("DMsgGetOutAnchorsCommandHandler in createLowLevelCommand",
                 4294967296L,
                 1099511627776L);
    }

    DHighLevelPH actuelCH;
    actuelCH = translateContainer.commandHandler();
    // Only a container with no command handler gets a new packet; any other handler gives status
    // 8.
    if (actuelCH == null) {
      DMultiValDict fields;
      // The header fields are built from the description of the high level command.
      fields = DFieldsCreater.getDescriptions(translateContainer.highLevelCommand());
      // Command name "GetOutAnchors"; the header is the only object placed in the packet.
      String hwtpHeader = DHWTPHeader.createHeader("GetOutAnchors", fields);
      DPacket packet;

      packet = new DPacket();
      // One object slot, matching the single addObject call below.
      packet.newObjects(1);
      packet.addObject(hwtpHeader);
      translateContainer.addLowLevelCommand(packet);

      // Status 1 means one low level command was queued.
      return 1;
    } else {
      return 8;
    }

  }

  /**
   * Is called to create the high level command string from the low level
   * commands and returns.
   * Has only to fill in the returns if any arrived else it can be a dummy.
   *
   * @param translateContainer
   *   The container with the high level command and if avaliable the low
   *   level command string and the returning data.
   *
   * @return
   *   The state of the translation process.
   *
   */
  public int fillUpHighLevelCommand(DTranslateInstance translateContainer) {
    if (DDebug.DEBUG_ON) {
      DDebug.msg("DMsgGetOutAnchorsCommandHandler in fillUpHighLevelCommand",
                 4294967296L,
                 1099511627776L);
    }

    // The reply is parsed by the shared description parser, whose status is returned.
    return DDescriptionParser.fillUpHighLevelCommand(translateContainer);
  }


}
