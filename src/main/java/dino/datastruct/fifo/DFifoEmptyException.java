/*
 * Checked exception the fifo's reads throw when it is empty and cannot wait for more bytes.
 */
package dino.datastruct.fifo;

public class DFifoEmptyException extends Exception {
   
   public DFifoEmptyException() {
      super();
   }

   public DFifoEmptyException(String text) {
      super(text);
   }
}
