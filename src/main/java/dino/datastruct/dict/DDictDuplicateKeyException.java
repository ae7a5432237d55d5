/*
 * Checked exception with a no-argument and a message constructor.
 */
package dino.datastruct.dict;

public class DDictDuplicateKeyException extends Exception
{
  public DDictDuplicateKeyException() { }
  public DDictDuplicateKeyException(String msg) { super(msg); }
}
