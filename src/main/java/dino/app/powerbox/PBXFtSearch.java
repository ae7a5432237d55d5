/*
 * Runs a full-text search over a prefix-searchable index whose values are anchor strings of the
 * form document#destination. The constructor opens the index, and findWords combines up to three
 * prefix lookups from left to right with OR or AND into a dictionary that maps each document to
 * one destination. For example, word_1 matching {A,B}, AND word_2 matching {B,C}, then OR word_3
 * matching {D} gives {B,D}.
 */
package dino.app.powerbox;

import dino.datastruct.buffer.DObjectBuffer;
import dino.datastruct.dict.DDictDuplicateKeyException;
import dino.datastruct.dict.DSingleValDict;
import dino.datastruct.dict.DSingleValDictEntry;
import dino.datastruct.index.DIndex;
import dino.datastruct.index.DIndexPrefixStringKey;
import dino.datastruct.index.DIndexStringKey;
import dino.datastruct.index.DIndexStringObject;
import dino.net.DUrl;
import dino.util.DStringSortable;

import java.io.IOException;

/**
 *  Klasse fuer eine Fulltext-Suche in der Powerbox.
 */

public class PBXFtSearch {
    /**
     * Index from words to anchor strings, opened once by the constructor and read by findWords.
     */
    DIndex fulltext_index_;

    /**
     * Opens the index file at index_base plus "/i" relative to url_base, so "powerbox" becomes
     * "powerbox/i"; it uses order 128, 1024-byte pages and a cache of 16.
     */
    public PBXFtSearch(String index_base,DUrl url_base)
	throws IOException {
	int cache_size = 16;
	int order = 128;
	int pagesize = 1024*1;
	fulltext_index_ = new DIndex(order,new StringBuffer(String.valueOf(index_base))
				     .append("/i").toString(),
				     url_base.toString(),pagesize,100,cache_size,
		  new DIndexStringKey(""),new DIndexStringObject(""));	   
    }

    /**
     *  Es werden alle Dokumente geliefert, die Woerter enthalten, die
     *  mit den Strings beginnen, verknuepft per und/oder.
     *  @param word_1 String ... token
     *  @param is_or_1 boolean
     *  @param word_2 String ... token
     *  @param is_or_2 boolean
     *  @param word_3 String ... token
     *  @return dict
     */
    public DSingleValDict findWords(String word_1,boolean is_or_1, String word_2,boolean is_or_2, String word_3)
	throws IOException {
	// Result keyed by document name, holding one destination per document.
	DSingleValDict dict = new DSingleValDict();
	// first: word_1:
	if(word_1==null || word_1.length()==0) {}
	else {
	    // The prefix key returns every entry whose word starts with word_1, so "comp" also matches
	    // "computer"; a null buffer means no match.
	    DObjectBuffer buf = fulltext_index_.getRange(new DIndexPrefixStringKey(word_1));
	
	    if(buf!=null) {
		Object[] obj_buf = buf.getAllData();
		for(int tmp_count = 0;tmp_count<buf.count();tmp_count++) {
	            String anchor = ((DIndexStringObject)obj_buf[tmp_count]).value_;

		    // The anchor is split at its first '#': "a.htm#s2" has delim_pos 5, giving document
		    // "a.htm" and destination "s2".
		    int delim_pos = anchor.indexOf('#');
		    char document[] = new char[delim_pos];
		    anchor.getChars(0,delim_pos,document,0);
		    char destination[] = new char[anchor.length()-delim_pos-1];
		    anchor.getChars(delim_pos+1,anchor.length(),destination,0);
		    // putOrReplace lets a later match in the same document overwrite the destination, so
		    // the last match wins.
		    dict.putOrReplace(new DStringSortable(new String(document)),new String(destination));
	        }
	    }
	}
	// now: add or reduce with word_2:
	if(word_2==null || word_2.length()==0) {}
	else if(dict.count()!=0 || is_or_1) {
	    // word_2 is looked up only when the result is non-empty or the operator is OR, since AND
	    // with an empty set stays empty; is_or_1 has no effect when word_2 is empty.
	    DObjectBuffer buf = fulltext_index_.getRange(new DIndexPrefixStringKey(word_2));

	    if(buf!=null) {
		Object[] obj_buf = buf.getAllData();
		// OR branch: put throws on a document already present, which is caught, so the earlier
		// destination is kept.
		if(is_or_1) for(int tmp_count = 0;tmp_count<buf.count();tmp_count++) {
		    try {
			String anchor = ((DIndexStringObject)obj_buf[tmp_count]).value_;
			int delim_pos = anchor.indexOf('#');
			char document[] = new char[delim_pos];
			anchor.getChars(0,delim_pos,document,0);
			char destination[] = new char[anchor.length()-delim_pos-1];
			anchor.getChars(delim_pos+1,anchor.length(),destination,0);
			// falls bereits drin equals!!! -> Exception, ist aber egal
			dict.put(new DStringSortable(new String(document)),new String(destination));
		    } catch (DDictDuplicateKeyException ddde) {}
		} else {
		    // and nicht-dict bauen
		    DSingleValDict tmp_dict = new DSingleValDict();
		    // AND branch: the word_2 documents are gathered in tmp_dict, then every document of
		    // the result that is not among them is removed; surviving entries keep their word_1
		    // destination.
		    for(int tmp_count = 0;tmp_count<buf.count();tmp_count++) {
	        	String anchor = ((DIndexStringObject)obj_buf[tmp_count]).value_;
		    	int delim_pos = anchor.indexOf('#');
		    	char document[] = new char[delim_pos];
		    	anchor.getChars(0,delim_pos,document,0);
		    	char destination[] = new char[anchor.length()-delim_pos-1];
		    	anchor.getChars(delim_pos+1,anchor.length(),destination,0);
			tmp_dict.putOrReplace(new DStringSortable(new String(document)),new String(destination));
	    	    }
		    // and dict bauen
		    for(DSingleValDictEntry entry = dict.first();entry!=null;entry = dict.next(entry.key_)) {
			if(!tmp_dict.exists(entry.key_)) dict.remove(entry.key_);
		    } // for entry...
		}
	    } else {// word not in index
		// No match at all: AND empties the result and OR leaves it unchanged.
		if(!is_or_1) dict.clear();
	    }
	}

	// and last word_3:

	if(word_3==null || word_3.length()==0) {}
	else {
	    // word_3 follows the same rules with is_or_2, applied to the result after word_2, so the
	    // evaluation is (word_1 op1 word_2) op2 word_3; with word_2 empty, word_3 combines
	    // directly with the word_1 result.
	    if(dict.count()!=0 || is_or_2) {
		DObjectBuffer buf = fulltext_index_.getRange(new DIndexPrefixStringKey(word_3));

		if(buf!=null) {
		    Object[] obj_buf = buf.getAllData();
		    if(is_or_2) for(int tmp_count = 0;tmp_count<buf.count();tmp_count++) {
			try {
			    String anchor = ((DIndexStringObject)obj_buf[tmp_count]).value_;
			    int delim_pos = anchor.indexOf('#');
			    char document[] = new char[delim_pos];
			    anchor.getChars(0,delim_pos,document,0);
			    char destination[] = new char[anchor.length()-delim_pos-1];
			    anchor.getChars(delim_pos+1,anchor.length(),destination,0);
			    dict.put(new DStringSortable(new String(document)),new String(destination));
			} catch (DDictDuplicateKeyException ddde) {}
		    } else {
			// and nicht-dict bauen
			DSingleValDict tmp_dict = new DSingleValDict();
			for(int tmp_count = 0;tmp_count<buf.count();tmp_count++) {
	            	    String anchor = ((DIndexStringObject)obj_buf[tmp_count]).value_;
			    int delim_pos = anchor.indexOf('#');
			    char document[] = new char[delim_pos];
			    anchor.getChars(0,delim_pos,document,0);
			    char destination[] = new char[anchor.length()-delim_pos-1];
			    anchor.getChars(delim_pos+1,anchor.length(),destination,0);
			    tmp_dict.putOrReplace(new DStringSortable(new String(document)),new String(destination));
			}
			// and dict bauen
			for(DSingleValDictEntry entry = dict.first();entry!=null;entry = dict.next(entry.key_)) {
			    if(!tmp_dict.exists(entry.key_)) dict.remove(entry.key_);
			} // for entry...
		    }
		} else {// word not in index
		    if(!is_or_2) dict.clear();
		}

	    }
	}
	
	// The result is empty when all three words are empty.
	return dict;
    }
    

}
