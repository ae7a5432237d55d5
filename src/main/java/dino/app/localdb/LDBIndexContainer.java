/*
 * Holds one named index. It records its settings and opens a DIndex whose stored values are either
 * LDBObject or DIndexStringObject, chosen by index_type. Callers such as LDBFilter use the public
 * index_ field directly, and toString renders the settings as an XML-like start tag ending in a
 * newline.
 */
package dino.app.localdb;

import dino.datastruct.index.DIndex;
import dino.datastruct.index.DIndexObject;
import dino.datastruct.index.DIndexStringKey;
import dino.datastruct.index.DIndexStringObject;

import java.io.IOException;

public class LDBIndexContainer {

    /**
     * Value-type codes for index_type; only IDX_LDB_OBJECT_VALUE selects LDBObject values, and any
     * other code gives string values.
     */
    public  static final int IDX_LDB_OBJECT_VALUE = 1;
    public  static final int IDX_STRING_VALUE     = 2;
    public  static final boolean IDX_SEARCHABLE = true;
    public  static final boolean IDX_REMOVE     = true;
    public   DIndex index_;

    private  String index_name_;
    private  int    index_type_;
    private  boolean searchable_;
    private  boolean remove_;
    private  String dir_name_;
    private  String stoplist_;
    private  char[] delimeters_;
    private  char[] ignorings_;

    /**
     * Private, so outside code can only build a container through the full constructor, which
     * always creates index_.
     */
    private LDBIndexContainer() {
    }

    public LDBIndexContainer(String index_name,
                              int    index_type,
                              boolean srch,
                              boolean remove,
                              String filebase,
                              String dir_name,
                              String stoplist,
                              char[] delimeters,
                              char[] ignorings) throws IOException {
        index_name_  = index_name;
        index_type_  = index_type;
        searchable_  = srch;
        remove_      = remove;
        dir_name_    = dir_name;
        stoplist_    = stoplist;
        delimeters_  = delimeters;
        ignorings_   = ignorings;

        //initialize index
        DIndexStringKey index_key = new DIndexStringKey("");
        //dummy key and value objects to initialize the index
        DIndexStringObject index_string_value    = new DIndexStringObject("");
        LDBObject          index_ldb_object_value= new LDBObject();
        DIndexObject       value                 = index_string_value;

        // Any index_type other than 1 keeps the string value prototype.
        if (index_type == IDX_LDB_OBJECT_VALUE) {
            value = index_ldb_object_value;
        }

        // The index files use filebase with "i" appended, so a base of "/db/" gives "/db/i".
        index_ = new DIndex(LDBFileMgr.tree_order_,
                             new StringBuffer().append(filebase).append("i").toString(),
                             LDBFileMgr.url_base_,
                             LDBFileMgr.tree_min_pagesize_,
                             100,
                             LDBFileMgr.tree_cachesize_,
                             index_key,
                             value);
    }

    /**
     * Labels type 2 as Idx_String_Value and every other code as Idx_LDB_Object_value; a name
     * starting with "fulltext" changes the element name. A searchable, non-removable type 2 index
     * "fulltext_en" in dir "docs" with no optional parts gives <fulltextindex name="fulltext_en"
     * Searchable=Yes value_type=Idx_String_Value to_be_removed=No dir="docs"> and a newline.
     */
    public String toString() {
        
        String searchable     = "No";
        if (searchable_) {
            searchable = "Yes";
        }
        String type_of_value  = "Idx_LDB_Object_value";
        if (index_type_ == 2) {
            type_of_value = "Idx_String_Value";
        }
        String removeable      = "No";
        if (remove_) {
            removeable = "Yes";
        }
        String index = "index";
        if (index_name_.startsWith("fulltext")) {
            index = "fulltextindex";
        }
        String  ret = new StringBuffer().append("<").append(index).append(  
                                                   " name=\"")
                                          .append(index_name_).append('"')
                                          .append(" Searchable=")
                                          .append(searchable)
                                          .append(" value_type=")
                                          .append(type_of_value)
                                          .append(" to_be_removed=")
                                          .append(removeable)
                                          .append(" dir=\"")
                                          .append(dir_name_).append('"')
                                          .toString();
        // Optional attributes are appended only when set. StringBuffer.append(char[]) writes the
        // characters themselves, so the delimiters appear as a plain run of chars.
        if (stoplist_ != null) {
            ret = new StringBuffer().append(ret).append(" stoplist=\"").append(stoplist_).append('"').toString();
        }
        if (delimeters_ != null) {
            ret = new StringBuffer().append(ret).append(" delimeter_chars=\"").append(delimeters_).append('"').toString();
        }
        if (ignorings_ != null) {
            ret = new StringBuffer().append(ret).append(" ignore_chars=\"").append(ignorings_).append('"').toString();
        }
        ret = new StringBuffer().append(ret).append(">\n").toString(); 
        return ret;
    }
}
