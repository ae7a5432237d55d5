/*
 * Treats any key that starts with this one as equal, so "ab" matches "abc". Otherwise
 * String.compareTo decides, and any argument that is not a DPrefixStringSortable is cast to
 * DStringSortable.
 */
package dino.util;

public class DPrefixStringSortable implements DSortable {
    String key_;

    public DPrefixStringSortable(String key) {
	if (key == null)  throw new NullPointerException();
	key_ = key;
    }

    public int compareTo(DSortable cmp) {

	if (cmp == null) return 1;

	if ((cmp == null)) return 1;

	if (cmp instanceof DPrefixStringSortable) { 

	  // The test is one-sided: a key "abc" does not match "ab", because "ab" does not start with
	  // "abc".
	  if (((DPrefixStringSortable)cmp).key_.startsWith(key_)) return 0;

  	  return key_.compareTo(((DPrefixStringSortable)cmp).key_);
	}
	else {

	  if (((DStringSortable)cmp).key_.startsWith(key_)) return 0;
	  return key_.compareTo(((DStringSortable)cmp).key_);
	}
    }

    public String toString() {
	return key_;
    }
}
