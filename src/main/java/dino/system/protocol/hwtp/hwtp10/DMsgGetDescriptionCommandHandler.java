package dino.system.protocol.hwtp.hwtp10;

import dino.datastruct.dict.DMultiValDict;
import dino.system.protocol.DHighLevelPH;
import dino.system.protocol.DPacket;
import dino.system.protocol.DTranslateInstance;
import dino.util.DDebug;

/**
 * GetDescription.<br>
 * The description of the document is the information about the document,
 * meaning (Title, ..)  and  creating (Date,..) or modifying.
 */
public class DMsgGetDescriptionCommandHandler implements DHighLevelPH {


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
    // Output goes through DDebug only when DEBUG_ON is set; the two long arguments are passed on
    // unchanged to DDebug.msg, the same pair in every handler here.
    if (DDebug.DEBUG_ON) {
      DDebug.msg("DMsgGetDescriptionCommandHandler in createLowLevelCommand",
                 4294967296L,
                 1099511627776L);
    }

    DHighLevelPH actuelCH;
    actuelCH = translateContainer.commandHandler();
    // A null command handler means this handler runs as the top-level step, so it builds the
    // packet itself; any other handler set on the container gives status 8 and no packet is added.
    if (actuelCH == null) {
      // The header fields come from the description of the high level command, as in the anchor,
      // reference and parent handlers.
      DMultiValDict fields = DFieldsCreater.getDescriptions(
                                          translateContainer.highLevelCommand());
      // The header is built under the command name "GetDescription" and holds exactly one object,
      // so the reply parser gets a single header string for this request.
      String hwtpHeader = DHWTPHeader.createHeader("GetDescription", fields);
      DPacket packet;

      packet = new DPacket();
      // Room is reserved for one object, matching the single addObject call below.
      packet.newObjects(1);
      packet.addObject(hwtpHeader);
      translateContainer.addLowLevelCommand(packet);

      // Status 1 reports that a low level command was queued; 8 is returned when another handler
      // is set.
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
      DDebug.msg("DMsgGetDescriptionCommandHandler in fillUpHighLevelCommand",
                 4294967296L,
                 1099511627776L);
    }

    // The reply is parsed by the shared description parser, whose return value is passed back as
    // the status.
    return DDescriptionParser.fillUpHighLevelCommand(translateContainer);
  }

}
