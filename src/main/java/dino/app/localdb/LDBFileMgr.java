/*
 * Owns the on-disk layout of a local DB: the base, index, document and class directories, a
 * dictionary of named index containers, and a property file that lets a run resume. The
 * constructor first tries to reload state from ldb_temp/ldbini.htm. Only when that file cannot be
 * opened does it start fresh from the ldb_config properties and the index config file, creating
 * the directories and the three internal indices. During a run, addToMappingTrees records
 * documents in two mapping indices, nextLDBId hands out nine-digit document paths, and moveDoc
 * places files under the document directory; finish writes the property file and flushes every
 * index.
 */
package dino.app.localdb;

import dino.app.localdb.ldbutil.DMimeType;
import dino.datastruct.buffer.DObjectBuffer;
import dino.datastruct.dict.DDictDuplicateKeyException;
import dino.datastruct.dict.DSingleValDict;
import dino.datastruct.dict.DSingleValDictEntry;
import dino.datastruct.index.DIndex;
import dino.datastruct.index.DIndexStringKey;
import dino.datastruct.index.DIndexStringObject;
import dino.net.DDescription;
import dino.util.DProperties;
import dino.util.DSGMLTag;
import dino.util.DSGMLTagParser;
import dino.util.DStringSortable;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class LDBFileMgr {
    public    static final int DEFAULT_TREE_ORDER       = 128;
    public    static final int DEFAULT_TREE_MIN_PAGESIZE = 1024;
    public    static final int DEFAULT_TREE_CACHESIZE   = 32;


    /**
     * Phases of a run, saved by saveProperties. INITIALISING is written as
     * Create_Collection_Structure, so it comes back as CREATE_COLLECTION_STRUCTURE on reload.
     */
    static final int INITIALISING = 0;
    static final int CREATE_COLLECTION_STRUCTURE = 1;
    static final int FETCHING_DOCUMNETS = 2;

    /**
     * Names under which the two mapping indices are kept in indextree_. addToMappingTrees keys the
     * first by file name (or GOid) and the second by GOid.
     */
    static final String HW_TO_LDB_ID_IDX   = "_HWId-LDBId_";
    static final String HW_GOID_TO_LDB_ID_IDX   = "_HWGOId-LDBId_";

    static final String LDB_COLL_STRUCT_IDX = "_LDBCollStruct_";

    /**
     * These strings serve both as index names in indextree_ and as MIME type names; getMimeType,
     * for example, returns HTML_FT_IDX for collections.
     */
    static final String HTML_FT_IDX = "text/html";
    static final String PLAIN_FT_IDX = "text/plain";
    static final String TEMPLATE_FT_IDX = "dino/template";

    static final String ATTR_MIME = new String("MimeType");

    static final String FILEBASE_INDEX = "indices/";
    static final String FILEBASE_DOC     = "doc/";
    static final String FILEBASE_CLASSES = "classes/";

    static final String DEFAULT_TEMP_DIR  = "ldb_temp/";

    static final String BASE_HREF = new String("../../../");


    /**
     * Maps each index name, as a DStringSortable, to its LDBIndexContainer. reopenIndex fills it,
     * and saveProperties and flush walk it in key order.
     */
    private DSingleValDict     indextree_;
    /**
     * Static and only tested for null: when set, the property and config files are opened through
     * a file: URL instead of a FileInputStream.
     */
    public static String       url_base_;
    private String             filebase_;
    private String             filebase_index_;
    private String             filebase_doc_;
    private String             filebase_classes_;

    private String             temp_dir_;


	public static int          tree_order_       = DEFAULT_TREE_ORDER;
	public static int          tree_min_pagesize_ = DEFAULT_TREE_MIN_PAGESIZE;
	public static int          tree_cachesize_   = DEFAULT_TREE_CACHESIZE;

	private LDBIndexContainer hw_to_ldb_id_idx_;
	private LDBIndexContainer hw_goid_to_ldb_id_idx_;

	/**
	 * Next document number for nextLDBId, saved so that a resumed run continues the numbering.
	 */
	private int                ldb_id_;
	private int                working_part_;

	private String               prop_filename_;
	private String               config_filename_;

	/**
	 * Root of the documents in two forms: http_root_url_ as configured, which LDBFetchDoc reads,
	 * and hwtp_root_url_ with the scheme replaced by hwtp.
	 */
	String hwtp_root_url_;
	String http_root_url_;


	private LDBFileMgr() { }


	public LDBFileMgr(DProperties ldb_config) throws IOException {
        String ldbdir = ldb_config.getProperty("ldbdir");
        if(ldbdir == null) {
            ldbdir = CreateLDB.DEFAULT_LDB_DIR;
        }

        indextree_     = new DSingleValDict();
        temp_dir_ = DEFAULT_TEMP_DIR;

        prop_filename_ = temp_dir_ + "ldbini.htm";

        // Resume path. A missing property file surfaces as an IOException, which selects the
        // fresh-start branch; a readable file restores directories, URLs, phase, id counter and
        // indices.
        try {
            setValuesFromPropertyFile(prop_filename_, url_base_);
        }
        catch(IOException ex) {
            hwtp_root_url_ = ldb_config.getProperty("root_url");
            if(hwtp_root_url_ == null) {
                System.err.println("Root URL of the Documents to be fetched is not set");
                System.exit(0);
            }

            http_root_url_ = hwtp_root_url_;
            try {
                URL hwtp_url = new URL(hwtp_root_url_);
                // Rewrites the root as the hwtp scheme, keeping host, port and path. getPort() is
                // -1 when no port is given, and then the port is left out.
                hwtp_root_url_ = "hwtp://" + hwtp_url.getHost() + (hwtp_url.getPort() == -1 ? "" : ":" + hwtp_url.getPort()) + hwtp_url.getFile();
            }
            catch(MalformedURLException ex2) {
                System.err.println("ERROR root_url is not valid (" + http_root_url_ + ")");
                System.exit(0);
            }
        

            // Fresh start: each directory is created before any index is opened, because
            // reopenIndex builds index paths from filebase_index_.
            filebase_ = correctDirName(ldbdir);
            createDir(filebase_);

            filebase_index_ = filebase_ + FILEBASE_INDEX;
            createDir(filebase_index_);

            filebase_doc_ = filebase_ + FILEBASE_DOC;
            createDir(filebase_doc_);

            filebase_classes_ = filebase_ + FILEBASE_CLASSES;
            createDir(filebase_classes_);

            config_filename_ = ldb_config.getProperty("config_file");
            if(config_filename_ == null) {
                config_filename_ = CreateLDB.DEFAULT_CONFIG_FILE;
            }

            try {
                // Indices from the config file are added before newSession's internal ones, so
                // they take the lower idx_ directory numbers.
                setValuesFromConfigFile(temp_dir_ + config_filename_, url_base_);
            }
            catch(IOException ex2) {
                System.err.println(ex2);
                System.exit(0);
            }

            newSession();

            working_part_ = LDBFileMgr.INITIALISING;
            url_base_ = null;
            ldb_id_   = 0;
        }
        // Both branches end here. The mapping containers are looked up in indextree_, so on resume
        // they must have been restored from the property file.
        hw_to_ldb_id_idx_        = getIndexContainer(HW_TO_LDB_ID_IDX);
        hw_goid_to_ldb_id_idx_   = getIndexContainer(HW_GOID_TO_LDB_ID_IDX);
    }


    private void setValuesFromPropertyFile(String propfilename, String url_base) throws IOException {
		DataInputStream data_in = null;

		try {
			if(url_base != null) {
				URL url = new URL("file:" + propfilename);
				data_in = new DataInputStream(url.openStream());
			}
			else {
				data_in = new DataInputStream(new FileInputStream(propfilename));
			}
		}
		catch(FileNotFoundException ex) {
            // Turns a missing file into the plain IOException that the constructor reads as no
            // saved session.
            throw new IOException();
        }

        DSGMLTag tag = null;
        DSGMLTagParser tag_parser = new DSGMLTagParser(data_in);
        for(tag = (DSGMLTag)tag_parser.get(); tag != null; tag = (DSGMLTag)tag_parser.get()) {
            // Tags are handled in file order, and reopenIndex uses filebase_index_, so the ldbdir
            // tag has to come before any index tag; saveProperties writes it before the
            // containers.
            if(tag.type_ == 0) {
                if(tag.value_.equals("ldbdir")) {
                    filebase_ = tag.attr("value");
                    filebase_index_ = filebase_ + FILEBASE_INDEX;
                    filebase_doc_ = filebase_ + FILEBASE_DOC;
                    filebase_classes_ = filebase_ + FILEBASE_CLASSES;
                }
                if(tag.value_.equals("root_url")) {
                    http_root_url_ = tag.attr("value");
                    hwtp_root_url_ = "hwtp:" + http_root_url_.substring(http_root_url_.indexOf(":") + 1);
                }
                if(tag.value_.equals("working_part")) {
                    if(tag.attr("value").equalsIgnoreCase("initialising")) {
                        working_part_ = LDBFileMgr.INITIALISING;
                    }
                    else if(tag.attr("value").equalsIgnoreCase("create_collection_structure")) {
                        working_part_ = LDBFileMgr.CREATE_COLLECTION_STRUCTURE;
                    }
                    else {
                        // Any value other than the two recognised ones counts as fetching. The
                        // names are compared ignoring case, so the mixed-case names that
                        // saveProperties writes are recognised.
                        working_part_ = LDBFileMgr.FETCHING_DOCUMNETS;
                    }
                }
                if(tag.value_.equals("ldb_id")) {
                    ldb_id_ = Integer.parseInt(tag.attr("value"));
                }
                if(tag.value_.equals("last_fetched_doc")) {
                    String last_fetched_doc = tag.attr("value");
                }

                // A saved index is reopened in the directory named by its dir attribute, relative
                // to filebase_index_. Search settings are read only when searchable is yes.
                if(tag.value_.equals("index") || tag.value_.equals("fulltextindex")) {
                    String stoplist_file = null;
                    char delimeter_chars[] = null;
                    char ignore_chars[] = null;
                    boolean searchable = false;
                    if(tag.attr("searchable").equalsIgnoreCase("yes")) {
                        searchable = true;
                        stoplist_file = tag.attr("stoplist");
                        if(tag.attr("delimeter_chars") != null)
                            delimeter_chars = tag.attr("delimeter_chars").toCharArray();
                        if(tag.attr("ignore_chars") != null)
                            ignore_chars = tag.attr("ignore_chars").toCharArray();
                    }
                    // Uses the same codes newSession passes: 1 for the collection-structure index
                    // and 2 for the mapping indices.
                    int value_type = 1;
                    if(tag.attr("value_type").equalsIgnoreCase("idx_string_value")) {
                        value_type = 2;
                    }
                    boolean reorganize = false;
                    if(tag.attr("to_be_removed").equalsIgnoreCase("yes")) {
                        reorganize = true;
                    }

                    reopenIndex(tag.attr("name"), value_type,
                                         searchable, reorganize, tag.attr("dir"), stoplist_file,
                                         delimeter_chars, ignore_chars);
                }        
            }		
        }
    }


    private void setValuesFromConfigFile(String config_filename, String url_base) throws IOException {
		DataInputStream data_in = null;

		try {
			if(url_base != null) {
				URL url = new URL("file:" + config_filename);
				data_in = new DataInputStream(url.openStream());
			}
			else {
				data_in = new DataInputStream(new FileInputStream(config_filename));
			}
		}
		catch(FileNotFoundException ex) {
			System.err.println("Could not find PropertyFile (" + config_filename + ")");
            System.exit(0);
        }

        DSGMLTag tag = null;
        DSGMLTagParser tag_parser = new DSGMLTagParser(data_in);
        for(tag = (DSGMLTag)tag_parser.get(); tag != null; tag = (DSGMLTag)tag_parser.get()) {
            // Every index or fulltextindex tag adds a searchable index of value type 2. Empty
            // delimeter_chars or ignore_chars attributes count as absent, and addIndex keeps an
            // index whose name is already registered.
            if((tag.type_ == 0) && (tag.value_.equals("index") ||
                                                 tag.value_.equals("fulltextindex"))) {
                String stoplist_file = null;
                char delimeter_chars[] = null;
                char ignore_chars[] = null;
                boolean searchable = true;
                stoplist_file = tag.attr("stoplist");

                String dc = tag.attr("delimeter_chars");
                if((dc != null) && (dc.length() > 0)) {
                    delimeter_chars = dc.toCharArray();
                }

                dc = tag.attr("ignore_chars");
                if((dc != null) && (dc.length() > 0)) {
                    ignore_chars = dc.toCharArray();
                }

                addIndex(tag.attr("name"), 2,
                             searchable, false, stoplist_file, delimeter_chars, ignore_chars);
            }
        }
    }


    private void newSession() throws IOException {
        // The collection-structure index uses value type 1; the two mapping indices are created
        // with to_be_removed set.
        addIndex(LDB_COLL_STRUCT_IDX, 1,
                     false, false, null, null, null);

        addIndex(HW_TO_LDB_ID_IDX, 2, false, true,
                                      null, null, null);

        addIndex(HW_GOID_TO_LDB_ID_IDX, 2, false, true,
                                           null, null, null);
    }


    /**
     * Overwrites the property file with one tag per line: root_url, ldbdir, working_part, ldb_id
     * and last_fetched_doc, then each container's text in key order.
     */
    public synchronized void saveProperties() throws IOException {
        FileOutputStream data_out = new FileOutputStream(prop_filename_);

        StringBuffer filemgr_output = new StringBuffer();
        filemgr_output.append("<root_url value=\"" + http_root_url_ + "\">\n");
        filemgr_output.append("<ldbdir value=\"" + filebase_ + "\">\n");

        String working = "Create_Collection_Structure";
        if(working_part_ == LDBFileMgr.FETCHING_DOCUMNETS) {
            working = "Fetching_Documents";
        }
        filemgr_output.append("<working_part value=" + working + ">\n");
        filemgr_output.append("<ldb_id value=" + ldb_id_ + ">\n");

        String current_fetched_url = "<NOT IMPLEMENTED, hw_id>";
        filemgr_output.append("<last_fetched_doc value=" + current_fetched_url + ">\n");


        for(DSingleValDictEntry e = indextree_.first(); e != null;
            e = (DSingleValDictEntry)indextree_.next(e.key_)) {

            filemgr_output.append(((LDBIndexContainer)e.value_).toString());
        }

        byte buf[] = new byte[filemgr_output.length()];
        // This deprecated getBytes form copies the low eight bits of each char, so the buffer
        // needs exactly one byte per character.
        filemgr_output.toString().getBytes(0, buf.length, buf, 0);
        data_out.write(buf);

        data_out.close();
    }


    public void flush() throws IOException {
        for(DSingleValDictEntry e = indextree_.first(); e != null;
            e = (DSingleValDictEntry)indextree_.next(e.key_)) {

            ((LDBIndexContainer)e.value_).index_.flush();
        }
    }


    private DIndex reopenIndex(String index_path_name, int value_type,
                        boolean searchable, boolean to_be_removed, String directory,
                        String stoplist, char[] delimeter_chars, char[] ignore_chars)
                throws IllegalArgumentException, IOException
    {
        // The container records the directory relative to filebase_index_, as it is read back.
        String full_directory = correctDirName(filebase_index_ + directory);
        createDir(full_directory);
        LDBIndexContainer new_container = new LDBIndexContainer(index_path_name, value_type,
                                                              searchable, to_be_removed, full_directory,
                                                              directory, stoplist, delimeter_chars,
                                                              ignore_chars);
        try {
            // put reports a name already present with DDictDuplicateKeyException, which is only
            // printed; the new container's index is still returned.
            indextree_.put(new DStringSortable(index_path_name), new_container);
        }
        catch(DDictDuplicateKeyException ex) {
            System.err.println("Fatal Internal Error " + ex);
        }

        return new_container.index_;
    }


    public void finish() throws IOException {
        saveProperties();
        flush();
    }


    private DIndex addIndex(String index_path_name, int index_type, boolean searchable, boolean to_be_removed,
                              String stoplist, char[] delimeter_chars, char[] ignore_chars)
                throws IOException
    {
        System.err.println("indexing: " + index_path_name);
        LDBIndexContainer container = (LDBIndexContainer)indextree_.get(new DStringSortable(index_path_name));
        if(container == null) {
            // New index directories are numbered by how many indices exist, padded with as many
            // zeros as the number has digits: count 0 gives idx_00, 9 gives idx_09 and 12 gives
            // idx_0012.
            String idx_fn = (new Integer(indextree_.count())).toString();
            int count = idx_fn.length();
            for(int i = 0; i < count; ++i) {
                idx_fn = '0' + idx_fn;
            }

            return reopenIndex(index_path_name, index_type, searchable, to_be_removed, "idx_" + idx_fn, stoplist,
                                        delimeter_chars, ignore_chars);
        }
        else {
            return container.index_;
        }
    }


    public void createDir(String directory)
                throws IOException, IllegalArgumentException
    {
        File f = new File(directory);
        try {
            // An existing directory is left alone. A missing path, or one taken by a plain file,
            // goes to mkdirs, and a failure raises IllegalArgumentException; a SecurityException
            // is swallowed.
            if((!f.exists() || !f.isDirectory()) && !f.mkdirs()) {
                throw(new IllegalArgumentException("Cannot create directory (" + directory +
                                                          ") for index !"));
            }
        }
        catch(SecurityException ex) { }
    }


    public String correctDirName(String directory) {
        // convert "\" to "/"
        directory = directory.replace('\\', '/');
        // C:\ldb becomes C:/ldb/, so callers can append sub-directory names directly.
        if(!directory.endsWith("/")) {
            directory = directory + "/";
        }
        return directory;
    }


    public LDBIndexContainer getIndexContainer(String index_path_name) {
        return (LDBIndexContainer)indextree_.get(new DStringSortable(index_path_name));
    }


    public int getWorkingPart() {
        return working_part_;
    }


    public void setWorkingPart(int wp) {
        working_part_ = wp;
    }


    public String getFilebase() {
        return filebase_;
    }


    public final String nextLDBId(String mime_type) throws LDBException {
        // Nine digits allow ids from 0 to 999999999; above that no path can be formed.
        if(ldb_id_ > 999999999) {
            throw(new LDBException("To many Documents for local DB"));
        }

        String ldb_id = String.valueOf(ldb_id_);

        // pad to 9 chars
        int length = ldb_id.length();
        int padding = 9 - length;
        for(int i = 0; i < padding; ++i) {
            ldb_id = '0' + ldb_id;
        }

        StringBuffer file_path = new StringBuffer();
        // Splits the padded id into three levels of three digits: id 1234 pads to 000001234 and
        // gives 000/001/234.
        file_path.append(ldb_id.substring(0, 3) + '/');
        file_path.append(ldb_id.substring(3, 6) + '/');
        file_path.append(ldb_id.substring(6));

        // The counter moves on even if creating the directories below fails.
        ++ldb_id_;

// create missing directorys in path
        int pos = 0;
        // Each pass takes the prefix up to and including the next slash, so for 000/001/234 it
        // creates 000/ and 000/001/ under filebase_doc_. After the last slash indexOf returns -1,
        // which makes pos 0 and ends the loop.
        for(pos = 0; (pos = 1 + file_path.toString().indexOf('/', pos)) != 0;) {
            String d = file_path.toString().substring(0, pos);
            try {
                createDir(filebase_doc_ + d);
            }
            catch(IOException ex) { }
        }

        // The returned path is relative to filebase_doc_, the form moveDoc expects as to_name.
        return file_path.toString() + DMimeType.ext(mime_type);
    }



    public void moveDoc(String from_name, String to_name) {
        File f = new File(from_name);
        // from_name is used as given, while to_name is resolved under filebase_doc_. The target
        // directories must already exist, as nextLDBId creates them.
        File t = new File(filebase_doc_ + to_name);

        // A failed move is logged as an error.
        if(!f.renameTo(t)) {
            System.err.println("ERROR could not move document to: (" + t + ")");
            return;
        }
        System.err.println("Document moved to: (" + t + ")");
    }


    public String getMimeType(DDescription desc) {
        String mime_type = (String)desc.attr(ATTR_MIME);
        if(mime_type == null) {
            if(((String)desc.attr("DocumentType")).equals("collection")) {
                mime_type = HTML_FT_IDX;
            }
            else {
                System.err.println("NO MIME FOUND: " + mime_type);
                mime_type = "<none>";
            }
        }
        else {
            if(mime_type.equals("image/gif")) {  // treated as html
                mime_type = HTML_FT_IDX;
            }
        }

        return mime_type;
    }


    public void addToMappingTrees(DDescription desc, String mime_type) {
        try {
            // The hw key is the description's file name, or its GOid when there is none. Both
            // indices store the mime_type argument as given, and queryDocuments later uses the hw
            // index value as the local file name.
            String key = desc.file();
            if(key == null) {
                key = (String)desc.attr("GOid");
            }
            System.err.println("******adding to mapping trees: " + key);
            hw_to_ldb_id_idx_.index_.put(new DIndexStringKey(key), new DIndexStringObject(mime_type));
            hw_goid_to_ldb_id_idx_.index_.put(new DIndexStringKey((String)desc.attr("GOid")),
                                                                  new DIndexStringObject(mime_type));
        }
        catch(IOException ex) {
            // If the second put fails, the first mapping is already stored.
            System.err.println("IO Exception: " + ex);
        }
    }


    public String getFromHWToLDBId(DDescription desc) {
        DObjectBuffer b = null;
        try {
            b = hw_to_ldb_id_idx_.index_.get(new DIndexStringKey(desc.file()));
        }
        catch(IOException ex) { }
        if(b == null) {
            return null;
        }
        return ((DIndexStringObject)b.first()).value_;
    }


    public String getFromMappingTrees(String key) {
        DObjectBuffer b = null;
        DIndexStringKey dikey = new DIndexStringKey(key);
        try {
            // Tries the hw index first and falls back to the GOid index, so a key present in both
            // resolves to the hw mapping; an I/O error on either lookup counts as not found.
            b = hw_to_ldb_id_idx_.index_.get(dikey);
        }
        catch(IOException ex) { }
        if(b == null) {
            try {
                b = hw_goid_to_ldb_id_idx_.index_.get(dikey);
            }
            catch(IOException ex) { }
        }
        if(b == null) {
            return null;
        }
        return ((DIndexStringObject)b.first()).value_;
    }
}
