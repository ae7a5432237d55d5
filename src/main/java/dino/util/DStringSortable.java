/*
 * Wraps a String as a sortable, serializable key. Ordering is String.compareTo of the two keys.
 */
package dino.util;

import dino.serialize.DSerializable;
import dino.serialize.DSerializeFifo;

public class DStringSortable implements DSortable, DSerializable
{
  String key_;

  public DStringSortable() {
  }

  public DStringSortable(String key) {
    // The no-arg constructor leaves key_ null until readFromFifo sets it.
    if(key == null) throw new NullPointerException();
    this.key_ = key;
  }

  public int compareTo ( DSortable cmp ) {
    // everything is bigger than nothing
    if(cmp == null) return 1;
    // Casts its argument, so comparing with another DSortable type throws ClassCastException.
    return key_.compareTo ( ((DStringSortable)cmp).key_ );
  }
  public String toString() {
    return key_;
  }

  public void writeToFifo ( DSerializeFifo out ) throws Exception {
    out.writeBytes ( key_ );
  }
  public void readFromFifo ( DSerializeFifo in )  throws Exception{
    key_ = in.readLine ();
  }

}
