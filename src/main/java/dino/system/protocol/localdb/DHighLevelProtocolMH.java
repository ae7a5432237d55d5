package dino.system.protocol.localdb;

import dino.datastruct.index.DIndex;
import dino.system.protocol.DHighLevelPH;
import dino.system.protocol.DTranslateInstance;
import dino.util.DDebug;
import dino.util.DErrorObject;
import dino.util.DStatusObject;

/**
 * Master handler for the local database protocol: dispatches a high level command to
 * dino.system.protocol.localdb.localdb10.<message class>CommandHandler, which answers from the
 * indexes of the database held in the static fields below.
 */
public class DHighLevelProtocolMH implements DHighLevelPH {

  private int protocolversion_ = 10;

  /** Id of the root collection of the opened database. */
  public static String rootName_;
  public static DIndex hwAttributesIndexTree_;
  public static DIndex hwTitleIndexTree_;
  public static DIndex hwFulltextIndexTree_;
  public static DIndex hwAttributesIndexById_;
  public static DIndex ldbNameIndexTree_;

  public int createLowLevelCommand(DTranslateInstance translateContainer) {
    DHighLevelPH realCommandHandler = realCommandHandler(translateContainer);
    if (realCommandHandler == null) {
      translateContainer.highLevelCommand().error(new DErrorObject(4096, DStatusObject.get(4096)));
      return 8;
    }
    translateContainer.masterHandler(realCommandHandler);
    return realCommandHandler.createLowLevelCommand(translateContainer);
  }

  private DHighLevelPH realCommandHandler(DTranslateInstance translateContainer) {
    String HighFullclassName = translateContainer.highLevelCommand().getClass().getName();
    String HighClassName = HighFullclassName.substring(HighFullclassName.lastIndexOf("."));
    String handlerName = new StringBuffer("dino.system.protocol.localdb.localdb").append(protocolversion_).append(HighClassName).append("CommandHandler").toString();
    try {
      return (DHighLevelPH) Class.forName(handlerName).newInstance();
    } catch (Exception e) {
      DDebug.msg(new StringBuffer("No handler: ").append(handlerName).toString(),
                 1152921504606846976L, 1099511627776L);
    }
    return null;
  }

  /**
   * This class only dispatches; filling up is done by the handler stored as master handler.
   */
  public int fillUpHighLevelCommand(DTranslateInstance translateContainer) {
    return 8;
  }
}
