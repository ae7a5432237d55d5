/*
 * Checked exception for failures while building the local database, with an optional message.
 */
package dino.app.localdb;

public class LDBException extends Exception
{
public LDBException () { super (); }

public LDBException (String s) { super (s); }
}
