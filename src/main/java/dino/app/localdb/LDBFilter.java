/*
 * Copies a fetched document into a temporary file and records, for each word found in it, the
 * document id under that word in a shared full-text index. Subclasses implement filter, which must
 * call createStreams first, then read through getInStream, write the output and pass text to
 * indexWord, and finish with closeStreams. The two streams are fields shared by those calls. Words
 * are split with the delimiter and ignore sets given to the constructor, lower-cased, and skipped
 * if shorter than two characters.
 */
package dino.app.localdb;

import dino.datastruct.buffer.DObjectBuffer;
import dino.datastruct.index.DIndexStringKey;
import dino.datastruct.index.DIndexStringObject;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/*
** a filter which copies a localy fetched Document into a temporary file
** and indexes its words under the id of the document
*/

public abstract class LDBFilter {
    /**
     * Upper bound on the ids scanned for one word: a word whose id list is longer than this is no
     * longer checked for duplicates.
     */
    public static final int    MAX_COUNT_OF_INDEXES = 300; 
    private static final String TMP_NAME          = "parsedoc.tmp";

    private char[]               word_delimeters_;
    private char[]               word_ignorers_;
    private String               stoplist_;
    private int                  max_count_of_indexes_;
    private LDBIndexContainer    ft_idx_;
    private LDBFileMgr           file_mgr_;
    private LDBFetchDoc          fetch_doc_;
    private FileInputStream      in_stream_;   
    private FileOutputStream     out_stream_;
    public  String               out_name_;

    abstract void filter(String file_name,String ldb_id) throws LDBException;

    public LDBFilter(LDBIndexContainer ft_idx,
                      LDBFileMgr        file_mgr,
                      LDBFetchDoc       fetch_doc,
                      char[]            word_delimeters,
                      char[]            word_ignorers,
                      String            stoplist) {
        
        ft_idx_               = ft_idx;
        file_mgr_             = file_mgr;
        fetch_doc_            = fetch_doc;
        // No separator is inserted, so a base of "/db/" gives "/db/parsedoc.tmp" and filters built
        // on the same base share one temporary file.
        out_name_             = new StringBuffer().append(file_mgr.getFilebase()).append(TMP_NAME).toString();
        word_delimeters_      = word_delimeters;
        word_ignorers_        = word_ignorers;
        stoplist_             = stoplist;
        max_count_of_indexes_ = MAX_COUNT_OF_INDEXES;
    }
    /* 
    ** the following methodes have to be called in the right order!
    ** 1) createStreams first
    ** 2) getInstream,write for r/w Op (call them often
    ** 3) closeStream last
    */

    private  int indexed_words_count_ = 0;


    /**
     * Opens the source document for reading and truncates or creates the temporary output file. A
     * stream that cannot be opened ends the filtering with an LDBException.
     */
    public void createStreams(String in_name) throws LDBException {

        try {
            in_stream_  = new FileInputStream(in_name);
            out_stream_ = new FileOutputStream(out_name_);
        }
        catch (FileNotFoundException e) {
            throw new LDBException(new StringBuffer().append("Could not find File: ").append(in_name).toString());
        }
        catch (IOException e) {
            throw new LDBException(new StringBuffer().append("Cant write to Fil: ").append(out_name_).toString());
        }
    }

    public FileInputStream getInStream() {
        return in_stream_;
    }

    public void write(String data) {
        
        // Null or empty data writes nothing.
        if (data == null ||
            data.length() <= 0) {
            return;
        }
        byte[] out = new byte[data.length()];
        // This String.getBytes overload keeps only the low eight bits of each char, so characters
        // outside Latin-1 are altered in the output.
        data.getBytes(0,data.length(),out,0);
        try {
            out_stream_.write(out);
        }
        catch (IOException e) {
            // A write failure is only printed; filtering goes on and the output file may be
            // incomplete.
            System.err.println(new StringBuffer().append("Cant write to Fil: ").append(out_name_).toString());
        }
    }
 
    /**
     * Both streams must have been opened by createStreams before this runs; an IOException while
     * closing is swallowed.
     */
    public void closeStreams() {

        try {
            in_stream_.close();
            out_stream_.close();
        }catch(IOException e) {
          //nothing should happen
        }
    }

    /**
     * Linear search; a null set contains nothing, so a filter built with null ignore chars ignores
     * no character.
     */
    public boolean isInSet(char character, char[] set) {

        if (set == null) {
            return false;
        }
        for (int count = 0; count < set.length; count++) {
            if (character == set[count]) {
                return true;
            }
        }
        return false;
    }

    public boolean toBeIgnord(char character) {
        return isInSet(character,word_ignorers_);
    }

    public boolean isDelim(char character) {
        return isInSet(character,word_delimeters_);
    }

    /**
     * Adds file_name, the document id passed by the subclass, to the index entry of the
     * lower-cased word unless it is already listed there. Words of zero or one character are
     * dropped, and an IOException from the index becomes an LDBException.
     */
    public void indexWord(String word,String file_name) throws LDBException {
        if (word == null || 
            word.length() <=1) {
            return;
        }
        word = word.toLowerCase();
        DIndexStringKey key = new DIndexStringKey (word);
        try {
            boolean to_be_indexed = true;
            try { //used exceptions to lessen programcode
                //check whether index contains object
                DObjectBuffer buffer = ft_idx_.index_.get(key);
                DIndexStringObject id  = null; 
                boolean allredy_indexed = false;
                // When the word has no entry yet, buffer is null and this count() call throws
                // NullPointerException; the empty catch below leaves to_be_indexed true, so the
                // word gets its first id.
                int buffer_count = buffer.count();
                // Only lists of at most max_count_of_indexes_ ids are scanned; with 301 ids the
                // scan is skipped and the id is put again even if it is present.
                if (buffer != null &&
                    buffer_count <= max_count_of_indexes_) {
                    Object[] data = buffer.getAllData();
                    for (int count = 0; count < buffer_count; count++) {
                        id = (DIndexStringObject) data[count];
                        if (id.value_.equals(file_name)) {
                            allredy_indexed = true;
                            break;
                        }
                    }
                }
                if ( allredy_indexed ) {
                    to_be_indexed = false;
                }
            }catch (NullPointerException e) {
            }

            if (to_be_indexed) {
                // Counts every put, including repeats past the scan limit.
                indexed_words_count_++;
                ft_idx_.index_.put(key, new DIndexStringObject(file_name));
            }
        }catch (java.io.IOException exc) {
            throw new LDBException(new StringBuffer().append("IO-EXCEPTION: ").append(exc).toString());
        }
    }
}
