/*
 * Holds an int key ordered numerically; compareTo returns -1, 0 or 1 and expects another
 * DIntSortable.
 */
package dino.util;

public class DIntSortable implements DSortable {
    int key_;

    public DIntSortable(int key) {
	key_ = key;
    }

    public int compareTo(DSortable cmp) {
	int cmp_key =  ((DIntSortable)cmp).key_;

	if (this.key_ > cmp_key)
	    return 1;
	if (this.key_ < cmp_key)
	    return -1;
	return 0;
    }

}
