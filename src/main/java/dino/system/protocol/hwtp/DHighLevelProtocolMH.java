/*
 * Selects and runs the HWTP command handler that matches a high level command.
 * createLowLevelCommand derives a class name from the command's class and loads and instantiates
 * it through realCommandHandler. It then stores the handler as the container's master handler and
 * hands the container to it. When no handler can be made, it records error 4096 on the command and
 * returns 8.
 */
package dino.system.protocol.hwtp;

import dino.system.protocol.DHighLevelPH;
import dino.system.protocol.DTranslateInstance;
import dino.util.DDebug;
import dino.util.DErrorObject;
import dino.util.DStatusObject;

// Master handler for the HWTP protocol.
//
// It looks up the handler for the real command, named after the
// class of the high level command, and delegates to it.

public class DHighLevelProtocolMH implements DHighLevelPH {

   /**
    * Selects the handler package: handler names are built under dino.system.protocol.hwtp.hwtp10.
    */
   private static final String PROTOCOL_VERSION="10";

   public int createLowLevelCommand(DTranslateInstance translateContainer) {

      if(DDebug.DEBUG_ON) 
	    DDebug.msg("HWTP CommandHandler started", 
		       4294967296L,
		       1099511627776L);
      // Choose the right Commandhandler
      DHighLevelPH handler = realCommandHandler(translateContainer);
      
      if(handler==null) {
	 if(DDebug.DEBUG_ON) 
	    DDebug.msg("Could not find DHighLevelProtocolMH", 
		       4294967296L,
		       1099511627776L);
	 
	 translateContainer.highLevelCommand().error(new DErrorObject(4096, 
							      DStatusObject.get(4096)) );
	 
	 return 8;
      } else {
	 // set actual MasterHandler
	 translateContainer.masterHandler(handler);
	 // Call the right Handler
	 return handler.createLowLevelCommand(translateContainer);
      }
   }

   /**
    * Returns null for every failure to load, instantiate or cast the class, so the caller sees one
    * outcome for a missing or unusable handler.
    */
   private DHighLevelPH realCommandHandler(DTranslateInstance translateContainer) {
      DHighLevelPH master;

      if(DDebug.DEBUG_ON) 
	 DDebug.msg("CPTEST 1", 
		    4294967296L, 
		    1099511627776L);
      String HighFullclassName = translateContainer.highLevelCommand().getClass().getName();
      if(DDebug.DEBUG_ON) 
	 DDebug.msg("CPTEST 2", 
		    4294967296L, 
		    1099511627776L);
      // lastIndexOf keeps the dot, so for a command class a.b.DMsgDelete this is ".DMsgDelete" and
      // the handler name becomes dino.system.protocol.hwtp.hwtp10.DMsgDeleteCommandHandler.
      String HighClassName = HighFullclassName.substring(HighFullclassName.lastIndexOf("."));

      if(DDebug.DEBUG_ON) 
	 DDebug.msg("HIGHCLASSNAME:"+HighClassName, 
		    4294967296L, 
		    1099511627776L);

      String handlerName="dino.system.protocol.hwtp.hwtp"+PROTOCOL_VERSION+HighClassName+"CommandHandler";
      if(DDebug.DEBUG_ON) 
	 DDebug.msg("Looking for High Level Handler: "+handlerName, 
		    2048L,
		    1099511627776L);

      try {
	 Class highLevelClass= Class.forName(handlerName);
	 // The handler class needs a public no-argument constructor and must implement DHighLevelPH,
	 // or one of the catches below applies.
	 master= (DHighLevelPH) highLevelClass.newInstance();
	 return master;
      }
      catch(ClassNotFoundException e) {
	 if(DDebug.DEBUG_ON) 
	    DDebug.msg("ClassNotFoundException !!!!"+handlerName, 
		       2048L,
		       1099511627776L);
                
      } catch(InstantiationException e) {
	 if(DDebug.DEBUG_ON) 
	    DDebug.msg("InstantiationException !!!!", 
		       2048L,
		       1099511627776L);
      } catch(IllegalAccessException e) {
	 if(DDebug.DEBUG_ON) 
	    DDebug.msg("IllegalAccessException !!!!", 
		       2048L,
		       1099511627776L);
      } catch(ClassCastException e) {
	 if(DDebug.DEBUG_ON) 
	    DDebug.msg("ClassCastException !!!!", 
		       2048L,
		       1099511627776L);
      } catch(Exception e) {
      }
      return null;
      
   }

   /**
    * Only returns 8; after createLowLevelCommand succeeds, the container's master handler is the
    * real command handler instead of this object.
    */
   public int fillUpHighLevelCommand(DTranslateInstance translateContainer) {
      // should never be called
      if(DDebug.DEBUG_ON) 
	 DDebug.msg("Should never be called", 
		    4294967296L, 
		    1099511627776L);
      return 8;
   }
}
