/*
 * Extends a tree entry with a word index of its title so the search list can match titles.
 * addTitleWords splits a string into lowercase ASCII words, spelling out umlauts and ß, and stores
 * them in a growable array. isWordInTitle then does prefix matching on those words. Until
 * addTitleWords has run, the word count is zero and no word matches.
 */
package dino.app.powerbox;

import dino.gui.firstgen.DTreeStructEntry;
import dino.util.DIntSortable;

public class PBXTreeEntry extends DTreeStructEntry {
  public String book_;
  protected String title_word_list_[] = new String[7];
  protected int    number_words_;


  public void setSequenceKey(int pos) {
    sequence_key_ = new DIntSortable(pos);
  }


  public void removeChildren() {
    children_ = null;
    num_children_ = 0;
  }


  public int getNumberWords() {
    return number_words_;
  }


  /**
   * Returns null for a negative or too large position, and also for empty slots past the stored
   * word count.
   */
  public String getTitleWord(int pos) {
    try {
      return (String)title_word_list_[pos];
    }
    catch (ArrayIndexOutOfBoundsException e) {
      return null;
    }
  }


  /**
   * splits a string into its words and adds them to a list
   */
  public void addTitleWords(String str) {
    // Each umlaut or ß becomes two characters, so twice the input length is the worst case and
    // tmppos can never overflow.
    char tmp[] = new char[2*str.length()];
    char strbuf[] = str.toCharArray();
    int tmppos = 0, bufpos;
    String auxstr[];
    char ch;
    title_word_list_ = new String[7];
    number_words_ = 0;
    for (bufpos=0; bufpos < strbuf.length; bufpos++) {
      ch = strbuf[bufpos];
      // Adding 32 maps an uppercase ASCII letter to its lowercase form.
      if ((ch >= 'a') && (ch <= 'z')) tmp[tmppos++] = ch;
      else if ((ch >= 'A') && (ch <= 'Z')) tmp[tmppos++] = (char)(ch+32);
      else if ((ch == '\u00e4') || (ch == '\u00c4')) {
        tmp[tmppos++] = 'a';
        tmp[tmppos++] = 'e';
      }
      else if ((ch == '\u00f6') || (ch == '\u00d6')) {
        tmp[tmppos++] = 'o';
        tmp[tmppos++] = 'e';
      }
      else if ((ch == '\u00fc') || (ch == '\u00dc')) {
        tmp[tmppos++] = 'u';
        tmp[tmppos++] = 'e';
      }
      else if (ch == '\u00df') {
        tmp[tmppos++] = 's';
        tmp[tmppos++] = 's';
      }
      else {
        // Any other character ends the word, and words shorter than two letters are dropped: "Über
        // die A-Zeit" gives ueber, die and zeit, while the single a is skipped.
        if (tmppos >= 2) try {
          title_word_list_[number_words_] = new String(tmp, 0, tmppos);
          number_words_++;
        }
        catch (ArrayIndexOutOfBoundsException e) {
          // When the array is full it doubles, so the first growth goes from 7 to 14 slots.
          auxstr = title_word_list_;
          title_word_list_ = new String[number_words_*2];
          System.arraycopy(auxstr, 0, title_word_list_, 0, number_words_);
          title_word_list_[number_words_] = new String(tmp, 0, tmppos);
          number_words_++;
        }
        tmppos = 0;
      }
    }
    // The loop only saves a word at a separator, so the last word is flushed here.
    if (tmppos >= 2) try {
      title_word_list_[number_words_] = new String(tmp, 0, tmppos);
      number_words_++;
    }
    catch (ArrayIndexOutOfBoundsException e) {
      auxstr = title_word_list_;
      title_word_list_ = new String[number_words_*2];
      System.arraycopy(auxstr, 0, title_word_list_, 0, number_words_);
      title_word_list_[number_words_] = new String(tmp, 0, tmppos);
      number_words_++;
    }
  }


  /**
   * checks whether a word of the title starts with the given word
   */
  public boolean isWordInTitle(String word) {
    // Stored words are lowercase, so a query holding uppercase letters never matches; "zei"
    // matches the word zeit.
    if ((word == null) || (word.length() == 0)) return false;
    for (int pos=0; pos < number_words_; pos++) {
      if (title_word_list_[pos].startsWith(word)) return true;
    }
    return false;
  }


}
