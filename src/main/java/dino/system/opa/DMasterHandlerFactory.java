/*
 * Loads one high-level protocol handler per protocol name by reflection and keeps it in a static
 * table, so later calls for the same protocol return the same instance. The class name is built
 * from a fixed package, the protocol name and a fixed class name. Any failure to find, create or
 * cast the class yields null, with a debug message when debugging is on.
 */
package dino.system.opa;

import dino.system.protocol.DHighLevelPH;
import dino.util.DDebug;

import java.util.Hashtable;

/**
 * It Returns the MasterHandler depend on the Protocol.<br>
 * The MasterHandler has to be in the Package:<br>
 * <i>dino.system.protocol.&lt;Protocol&gt;.DHighLevelProtocolMH</i>
 */
final class DMasterHandlerFactory{

    /**
     * Keys are protocol names and values are handler instances; no entry is ever removed.
     */
    private static Hashtable masterHandlers_ = new Hashtable();

    private final static String PACKAGE="dino.system.protocol";
    private final static String HANDLER="DHighLevelProtocolMH";

    static DHighLevelPH masterHandler( String protocol ){
      DHighLevelPH master;
      Class masterHandlerClass;
      String masterHandlerName;


      // A null protocol makes this Hashtable lookup throw NullPointerException, because it sits
      // outside the try.
      master = (DHighLevelPH)masterHandlers_.get(protocol);
      if( master != null )return master;

      // For example, protocol "http" gives "dino.system.protocol.http.DHighLevelProtocolMH".
      masterHandlerName =  new StringBuffer(PACKAGE)
                                  .append('.')
                                  .append(protocol)
                                  .append('.')
                                  .append(HANDLER).toString();

      try{
       masterHandlerClass = Class.forName(masterHandlerName);
       // This needs an accessible no-argument constructor, otherwise the Instantiation or
       // IllegalAccess catch below runs; a class that is not a DHighLevelPH ends in the ClassCast
       // catch.
       master = (DHighLevelPH)masterHandlerClass.newInstance();

       if ( master == null ) return null;

       // Only successful creations are cached, so a failing protocol is looked up again on each
       // call.
       masterHandlers_.put(protocol, master);
       if ( DDebug.DEBUG_ON )DDebug.msg( new StringBuffer("new MasterHandler Created, named: ")
                                          .append(masterHandlerName).toString(),
                                          2048L, 1099511627776L );
       return master;

      }catch ( java.lang.ClassNotFoundException e){
       if ( DDebug.DEBUG_ON )DDebug.msg( new StringBuffer("ClassNotFoundException !!!!")
                                          .append(masterHandlerName).toString(),
                                          2048L, 1099511627776L );
      }catch ( java.lang.InstantiationException e){
        if ( DDebug.DEBUG_ON )DDebug.msg( "InstantiationException !!!!",
                                           2048L, 1099511627776L );
      }catch ( java.lang.IllegalAccessException e){
         if ( DDebug.DEBUG_ON )DDebug.msg( "IllegalAccessException !!!!",
                                            2048L, 1099511627776L );
      }catch ( java.lang.ClassCastException e){
         if ( DDebug.DEBUG_ON )DDebug.msg( "ClassCastException !!!!",
                                            2048L, 1099511627776L );
      }catch ( Exception e){
         if ( DDebug.DEBUG_ON )DDebug.msg( "EXEPTION appeared, could not get MasterHandler",
                                            2048L, 1099511627776L );
      }
      return null;

    }

}
