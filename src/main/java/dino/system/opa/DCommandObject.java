/*
 * Holds a command's target descriptions and its documents in two DObjectBuffers and gives
 * index-based access to them, mostly turning a failed lookup into a default value instead of an
 * exception. The host, port and protocol getters read the first description that can be read. The
 * per-index status and error accessors go straight to the DDescription at that index.
 */
package dino.system.opa;

import dino.datastruct.buffer.DObjectBuffer;
import dino.net.DDescription;
import dino.net.DDocument;
import dino.util.DDebug;
import dino.util.DErrorObject;

public class DCommandObject
{

  /**
   * This field is package-visible, unlike document_. The description setters replace the buffer
   * rather than change it in place, so a reference taken earlier keeps the old contents.
   */
  DObjectBuffer description_ = new DObjectBuffer();
  private DObjectBuffer document_ = new DObjectBuffer();




  /**
   * The loop moves on only when reading index i throws. The first readable description decides,
   * and an empty buffer, or one where every read fails, yields null.
   */
  public String host()
  {
    for( int i = 0; i < description_.count(); i++ )
    {
      try
      {
        return( ( (DDescription) description_.current( i ) ).host() );
      }
      catch( Exception e )
      {
      }
    }
    return( null );
  }



  /**
   * Uses the same search as host and returns -1 when no description can be read.
   */
  public int port()
  {
    for( int i = 0; i < description_.count(); i++ )
    {
      try
      {
        return( ( (DDescription) description_.current( i ) ).port() );
      }
      catch( Exception e )
      {
      }
    }
    return( -1 );
  }



  public String protocol()
  {
    for( int i = 0; i < description_.count(); i++ )
    {
      try
      {
        return( ( (DDescription) description_.current( i ) ).protocol() );
      }
      catch( Exception e )
      {
      }
    }
    return( null );
  }





  public DObjectBuffer descriptionBuffer()
  {
    return( description_ );
  }



  public DDescription description()
  {
    try
    {
      return( (DDescription) description_.current( 0 ) );
    }
    catch( Exception e )
    {
      return( null );
    }

  }



  /**
   * Replaces the buffer with one that holds just this description.
   */
  public void description( DDescription description )
  {
    description_ = new DObjectBuffer( 1 );
    description_.append( description );
  }



  public void description( DDescription [] description )
  {
    description_ = new DObjectBuffer( description.length );
    description_.append( description );
  }



  /**
   * Builds a new buffer from the given one instead of storing the argument as the field.
   */
  public void description( DObjectBuffer description )
  {
    description_ = new DObjectBuffer( description );
  }


  public void appendDescription( DDescription description )
  {
    description_.append( description );
  }



  public DDescription description( int i )
  {
    try
    {
      return( (DDescription) description_.current( i ) );
    }
    catch( Exception e )
    {
      return( null );
    }
  }



  public int descriptionSize()
  {
    try
    {
      return( description_.count() );
    }
    catch( Exception e )
    {
      return( 0 );
    }
  }



  public void resetDescription()
  {
    description_ = new DObjectBuffer();
  }



  /**
   * Failures are logged through DDebug.msg even when DDebug.DEBUG_ON is off.
   */
  public void status( int status, int i )
  {
    try
    {
      ( (DDescription) description_.current( i ) ).status( status );
    }
    catch( Exception e )
    {
      DDebug.msg(
        "ERROR in ServerMsgObject.status(int,int)",
        2097152L,
        1099511627776L );
    }
  }



  /**
   * A failed lookup returns 0, which callers cannot tell apart from a stored status of 0.
   */
  public int status( int i )
  {
    try
    {
      return( ( (DDescription) description_.current( i ) ).status() );
    }
    catch( Exception e )
    {
      return( 0 );
    }
  }



  /**
   * Clearing first makes the given document the only one, so document() returns it afterwards.
   */
  public void document( DDocument document )
  {
    document_.clear();
    document_.append( document );
  }




  public DDocument document()
  {
    try
    {
      return( (DDocument) document_.current( 0 ) );
    }
    catch( Exception e )
    {
      return( null );
    }
  }



  public void appendDocument( DDocument document )
  {
    document_.append( document );
  }



  public DDocument document( int i )
  {
    try
    {
      return( (DDocument) document_.current( i ) );
    }
    catch( Exception e )
    {
      return( null );
    }
  }



  public int documentSize()
  {
    try
    {
      return( document_.count() );
    }
    catch( Exception e )
    {
      return( 0 );
    }
  }



  /**
   * There is no catch here, so whatever current or the cast throws reaches the caller.
   */
  public void error( DErrorObject errorObject, int i )
  {
    ( (DDescription) description_.current( i ) ).error( errorObject );
  }



  /**
   * Only NullPointerException is caught, so a ClassCastException from an entry that is not a
   * DDescription still propagates, unlike the description getters, which catch every Exception.
   */
  public DErrorObject error( int i )
  {
    try
    {
      return( ( (DDescription) description_.current( i ) ).error() );
    }
    catch( NullPointerException e )
    {
      return( null );
    }
  }



  public int errorInt( int i )
  {
    try
    {
      return( ( (DDescription) description_.current( i ) ).errorInt() );
    }
    catch( NullPointerException e )
    {
      return( 0 );
    }
  }



  public String errorMessage( int i )
  {
    try
    {
      return( ( (DDescription) description_.current( i ) ).errorMessage() );
    }
    catch( NullPointerException e )
    {
      return( null );
    }
  }


}
