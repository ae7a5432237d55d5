/*
 * Dispatches an HTTP high-level command to a handler class found by name at run time.
 * createLowLevelCommand derives the class name from the command's class and the protocol version.
 * It loads and instantiates that class by reflection, records it on the translate container as
 * master handler and hands the container on to it. A missing or unusable handler sets error 4096
 * on the command and yields 8.
 */
package dino.system.protocol.http;

import dino.system.protocol.DHighLevelPH;
import dino.system.protocol.DTranslateInstance;
import dino.util.DDebug;
import dino.util.DErrorObject;
import dino.util.DStatusObject;

public class DHighLevelProtocolMH implements DHighLevelPH {

  /**
   * Inserted into the handler's package name, so version 10 selects the http10 package.
   */
  private int protocolversion_ = 10;
    
  public int createLowLevelCommand(DTranslateInstance translateContainer) {
    if (DDebug.DEBUG_ON)
      DDebug.msg("HTTP CommandHandler started",
                 1073741824L, 1099511627776L);

    DHighLevelPH realCommandHandler = realCommandHandler(translateContainer);
    if (realCommandHandler == null) {
      if (DDebug.DEBUG_ON)
        DDebug.msg("Could not find MasterHandler",
                   1073741824L, 1099511627776L);
      // Both the error code and its status text come from 4096, so the failure travels back on the
      // command itself.
      translateContainer.highLevelCommand().error(new DErrorObject(4096, DStatusObject.get(4096)));
      return 8;
    } else
      translateContainer.masterHandler(realCommandHandler);
    return  realCommandHandler.createLowLevelCommand(translateContainer);
  }
  
  private DHighLevelPH realCommandHandler(DTranslateInstance translateContainer) {
    String HighFullclassName = translateContainer.highLevelCommand().getClass().getName();
    // lastIndexOf keeps the leading dot: a command class ending in .DMsgGetDocument gives
    // dino.system.protocol.http.http10.DMsgGetDocumentCommandHandler. A class name with no dot
    // makes substring(-1) throw here, outside the try, so that exception reaches the caller.
    String HighClassName = HighFullclassName.substring(HighFullclassName.lastIndexOf("."));
    String handlerName = new StringBuffer("dino.system.protocol.http.http").append(protocolversion_).append(HighClassName).append("CommandHandler").toString();
    Class highLevelClass;
    DHighLevelPH master;
    try {
      highLevelClass = Class.forName(handlerName);
      master = (DHighLevelPH) highLevelClass.newInstance();
      return master;
    } catch (ClassNotFoundException e) {
      DDebug.msg(new StringBuffer("ClassNotFoundException !!!!").append(handlerName).toString(),
                 1152921504606846976L, 1099511627776L);
    } catch (InstantiationException e) {
      DDebug.msg("InstantiationException !!!!",
                 1152921504606846976L, 1099511627776L);
    } catch (IllegalAccessException e) {
      DDebug.msg("IllegalAccessException !!!!",
                 1152921504606846976L, 1099511627776L);          
    } catch (ClassCastException e) {
      DDebug.msg("ClassCastException !!!!",
                 1152921504606846976L, 1099511627776L);               
    } catch (Exception e) {
    }
    return null;
  }

  public int fillUpHighLevelCommand(DTranslateInstance translateContainer) {
    if (DDebug.DEBUG_ON)
      DDebug.msg("Should never be called",
                 1073741824L, 1099511627776L);
    return 8;
  }
};
