/*
 * Splits an HTML document into words for LDBFilter. It walks the tags from DSGMLTagParser, indexes
 * and copies text of type 1, copies type 2 unchanged, and rewrites links in every other tag
 * through SGMLLinkEditor before writing it back with toTag. The output goes to the base class's
 * temporary file, and each indexed word is stored under ldb_id.
 */
package dino.app.localdb;

import dino.util.DSGMLTag;
import dino.util.DSGMLTagParser;

public class LDBFilterHTML extends LDBFilter {

 
    public static final int MAX_COUNT_OF_INDEXES = 300;
    private final static char[] DEFAULT_WORT_DELIMETERS = {
        '(',')','[',']',
        '/','*','-','+','=',
        '#','$','%','.',',','-',';',':','\"',
        '?','!','|','&','\r','\n',' ','\t'
    };
    /**
     * Null, so isInSet never matches and no character is dropped from words.
     */
    private final static char[] DEFAULT_WORT_IGNORERS = null;
    private final static String   DEFAULT_STOP_LIST  = "stoplist.en";
    private SGMLLinkEditor      sgml_link_editor_;


    public LDBFilterHTML(LDBIndexContainer html_ft_idx,LDBFileMgr file_mgr,LDBFetchDoc fetch_doc) {

        super(html_ft_idx,file_mgr,fetch_doc,DEFAULT_WORT_DELIMETERS,DEFAULT_WORT_IGNORERS,DEFAULT_STOP_LIST);
        sgml_link_editor_ = new SGMLLinkEditor(file_mgr,fetch_doc);
    }

    void filter(String file,String ldb_id) throws LDBException {
        System.err.println(new StringBuffer().append("STARTING").toString());

        // Must come before getInStream, which is null until the streams are opened.
        createStreams(file);
        DSGMLTagParser parser = new DSGMLTagParser(getInStream());
        for (DSGMLTag tag = parser.get(); 
               tag != null; 
               tag = parser.get()) {  

            // type 1 is indexed and copied, type 2 is copied unchanged,
            // all other tags get their links converted
            if (tag.type_ == 1 ) {
                indexLine(tag.value_,ldb_id);
                write(tag.value_);
            }
            else  if (tag.type_ == 2) {
                write(tag.value_);
            }
            else {
                tag = sgml_link_editor_.convert(tag);
                write(tag.toTag());
            }
        }
        closeStreams();
        System.err.println(new StringBuffer().append("ENDING").toString());
    }

    private void indexLine(String line,String file_name) throws LDBException {

        // Delimiters end the current word; ignored chars are dropped without splitting it. For
        // "Big, red" the comma indexes "big", the space yields an empty word that indexWord drops,
        // and the final call indexes "red". data is as long as the line, so length never overruns
        // it.
        char[] char_line = line.toCharArray();
        char[] data      = new char[char_line.length];
        int    length    = 0;
        for (int count = 0; count < char_line.length; count++) {
            char act = char_line[count];
            if (!toBeIgnord((char) act)) {
                if (isDelim((char) act)) {
                    indexWord(new String(data,0,length), file_name);
                    length = 0;
                }
                else {
                    data[length] = act;
                    length++;
                }
            }
        }
        indexWord(new String(data,0,length),file_name);
    }
}
