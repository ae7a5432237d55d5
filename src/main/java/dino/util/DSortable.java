package dino.util;

/**
 * Objects that can be ordered against each other.<p>
 *
 */
public interface DSortable {
   /**
     Compares this object with the specified object for order.
    *
    * @param <CODE>sortable_obj </CODE>the object to be compared.
    * @return a negative integer, zero, or a positive integer as this object
    *    is less than, equal to, or greater than the specified object.
    *
    */
   public int compareTo (DSortable sortable_obj);
}
