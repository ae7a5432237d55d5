/*
 * Loads a protocol's low-level handler by reflection and returns null if the class cannot be found
 * or instantiated.
 */
package dino.system.opa;

import dino.system.protocol.DLowLevelHandlerIfc;

class DLowLevelHandlerFactory
{

  private static final String PACKAGE = "dino.system.protocol";
  private static final String LOW_LEVEL_HANDLER = "DLowLevelProtocolHandler";

  static DLowLevelHandlerIfc get( String protocol )
  {
    try
    {
      // For example, protocol "HTTP" gives dino.system.protocol.http.DLowLevelProtocolHandler. The
      // class needs an accessible no-argument constructor.
      Class lowLevelHandlerClass = Class.forName( PACKAGE + '.' + protocol.toLowerCase() + '.' + LOW_LEVEL_HANDLER );
      DLowLevelHandlerIfc lowLevelHandlerIfc = (DLowLevelHandlerIfc) lowLevelHandlerClass.newInstance();
      return( lowLevelHandlerIfc );
    }
    catch( ClassNotFoundException | InstantiationException | IllegalAccessException e )
    {
      System.err.println( "Could not get LowLevelHandler for Protocol: " + protocol );
      return( null );
    }
  }

}
