/*
 * Orders strings without regard to case, with ä, ö, ü and ß folded to base letters, so "Äpfel"
 * sorts level with "apfel". compareTo walks the common prefix and then falls back to length.
 */
package dino.util;

public class DGermanStringSortable implements DSortable {
    char[] key_;

    public DGermanStringSortable(){}
    
    public DGermanStringSortable(String key) {
	if (key == null)  throw new NullPointerException();
	int num_chars = key.length();
	key_ = new char[num_chars];
	key.getChars(0, num_chars, key_, 0);
    }

    public int compareTo(DSortable cmp) {

	if (cmp == null) return 1;

	char key_cmp[] = ((DGermanStringSortable)cmp).key_;
	int min_size   = key_.length > key_cmp.length ? key_cmp.length : key_.length;

	for (int j = 0; min_size-- > 0 ; j++) {

	  char c1 = Character.toLowerCase(key_[j]);
	  switch (c1) {
	   case '\u00e4':
	     c1 = 'a';
	     break;
	   case '\u00f6':
	     c1 = 'o';
	     break;
	   case '\u00fc':
	     c1 = 'u';
	     break;
           // ß folds to a single 's', so "Straße" compares like "strase", not "strasse".
           case '\u00df':
	     c1 = 's';
	     break;
	  }

	  char c2 = Character.toLowerCase(key_cmp[j]);
	  switch (c2) {
	   case '\u00e4':
	     c2 = 'a';
	     break;
	   case '\u00f6':
	     c2 = 'o';
	     break;
	   case '\u00fc':
	     c2 = 'u';
	     break;
           case '\u00df':
	     c2 = 's';
	     break;
	  }

	  if (c1 != c2) return c1 - c2;  
	}

	// When one key is a prefix of the other, the shorter sorts first, e.g. "ab" before "abc".
	return key_.length - key_cmp.length;
    }

    public String toString() {
	return new String(key_);
    }
}
