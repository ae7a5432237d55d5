package dino.datastruct.index;

import dino.datastruct.buffer.DBuffer;
import dino.datastruct.buffer.DObjectBuffer;
import dino.datastruct.dict.DDictDuplicateKeyException;
import dino.datastruct.dict.DSingleValIntDict;
import dino.io.DRandomAccessFile;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 *  class DIndexFileManager is a management layer between <br>
 *  the DIndex class and the database files.
 *
 *  There is a base file (dbfile.0) containing data about <br>
 *  the index structure (format version, root node id, parameters), <br>
 *  and several (16 in format 100) page files (a file name is dbfile.n, <br>
 *  where dbfile is the file base which is given to the <br>
 *  constructor; n is a number between 1 and <br>
 *  num_page_files).
 *
 *  Each node in the btree is stored as an object in one of these
 *  files in a fixed size. The fixed size ranges from min_pagesize
 *  to min_pagesize << (num_page_files - 1). <br>
 *  If the node fits into min_pagesize, the object is
 *  stored in file 1, where each object has this size. If the node
 *  is greater, it is stored in file 2 (2*min_pagesize), and so on.
 *
 *  In order to access a certain node, a second file (dbfile.id) has
 *  been installed, which stores the file numbers and offsets for each node.
 *
 *  If the dbfile.id is damaged, the information as well as the
 *  database could be totally lost. It might be useful to store this
 *  info redundant in another file.
 *
 *  Attention: Do NOT store any pointers to the node file number or the
 *  corresponding offset; they can change during writing nodes !!
 */
final class DIndexFileManager {
    /**
     * Format 100 is the only version accepted by the constructor, initBTree and the base file; any
     * other value is rejected with an exception.
     */
    final static int CURRENT_FORMAT = 100;
    final static int NUM_PAGE_FILES_V100 = 16;
    /**
     * Flag stored as the first int of every page; fromFile rejects a page whose flag lacks this
     * bit.
     */
    final static int VALID = 1;
    /**
     * Written over the flag of a node's old page when the node moves to a larger page file; the
     * slot is not reused.
     */
    final static int DELETED = 2;

    DIndex btree_;

    private String filebase_;
    private URL url_base_;
    private int min_pagesize_;
    private int format_version_;
    private int num_page_files_;

    /**
     * Entries are 13 bytes each, so its length divided by 13 gives the next free node id.
     */
    DRandomAccessFile node_id_file_; // contains file number and offset of each node
    DRandomAccessFile base_file_; // contains format version, parameters, root node id and element counts
    DObjectBuffer page_files_; // vector of DRandomAccessFiles
    DObjectBuffer page_file_elements_; // vector of Integer : counts the number of elements
    // in each file
    // contains the id for the next generated node
    int next_free_node_id_;

    // caching:
    int cache_size_;
    /**
     * Number of entries in the linked list; it may exceed cache_size_ when every older node is
     * locked.
     */
    int cache_count_;

    /**
     * i will store the cache in a double linked list
     */
    DIndexNodeCacheObject youngest_;
    DIndexNodeCacheObject oldest_;

    DSingleValIntDict cache_search_tree_; // contains the entries of the cached objects

    DIndexFileManager(String filebase, String url_base, int min_pagesize, int format_version, int cache_size, DIndex btree)
            throws IllegalArgumentException
    {
        // A cache size of zero or less is rejected before any field is set.
        if (cache_size <= 0) {
            throw new IllegalArgumentException(
                    new StringBuffer("illegal cache size: ").append(cache_size).toString());
        }
        cache_size_ = cache_size;
        btree_ = btree; 
        cache_search_tree_ = new DSingleValIntDict();
        page_files_ = new DObjectBuffer(NUM_PAGE_FILES_V100);
        page_file_elements_ = new DObjectBuffer(NUM_PAGE_FILES_V100);
        // The file base is the prefix for ".0", ".id" and ".1" to ".16".
        filebase_ = new String(filebase);
        if (url_base != null) {
            try {
                url_base_ = new URL(url_base);
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException(
                        new StringBuffer("invalid url base: ").append(url_base).toString());
            }
        }
        min_pagesize_ = min_pagesize;
        // Checked after the assignment, so a thrown exception leaves the field already set;
        // initBTree may later overwrite it from the base file.
        if (min_pagesize <= 0) {
            throw new IllegalArgumentException(
                    new StringBuffer("illegal min pagesize: ")
                    .append(min_pagesize)
                    .toString());
        }
        format_version_ = format_version;
        switch (format_version_) {

            case CURRENT_FORMAT:
                num_page_files_ = NUM_PAGE_FILES_V100;
                break;
            default:
                throw new IllegalArgumentException(
                        new StringBuffer("illegal format version")
                        .append(format_version_)
                        .toString());
        }
    }

    /**
     * Flushes dirty cached nodes before closing files; num_page_files_ is counted down to zero
     * here, so the manager cannot be used afterwards.
     */
    protected void finalize() throws Throwable {
        flushCache();

        node_id_file_.close();
        base_file_.close();
        // Closes page files at indices num_page_files_-1 down to 0.
        while (num_page_files_-- > 0)
            ((DRandomAccessFile) page_files_.current(num_page_files_)).close();



        super.finalize();
    }

    /**
     * flushs all cached nodes to the file and reopens the files
     */
    void flushCache() throws IOException
    {
        DIndexNodeCacheObject current;
        int count;

        // Walks from youngest to oldest, writing only dirty nodes; the cache itself is left
        // intact.
        current = youngest_;
        while (current != null) {
            toFile(current.node_);
            current = current.older_;
        }

        // Closing and reopening forces buffered writes to reach the disk; the files are reopened
        // in "rw" mode.
        node_id_file_.close();
        base_file_.close();
        count = num_page_files_;
        while (count-- > 0)
            ((DRandomAccessFile) page_files_.current(count)).close();

        base_file_ = new DRandomAccessFile(new StringBuffer(filebase_).append(".0").toString(), "rw");
        node_id_file_ = new DRandomAccessFile(new StringBuffer(filebase_).append(".id").toString(), "rw");

        // Page files are reopened in order so that index n-1 again holds file ".n".
        page_files_.clear();
        count = 1;
        while (count <= num_page_files_) {
            page_files_.append(
                    new DRandomAccessFile(new StringBuffer(filebase_).append(".").
                    append(count).toString(), "rw"));
            count++;
        }
    }

    /**
     * initBTree() initializes the main characteristics of the BTree
     * and, if necessary, creates a base file on the disk.
     * If there is not a base file on the disk, the method creates it and <br>
     * initializes it with the parameters: <br>
     * - version (1 integer) <br>
     * - min_pagesize_ (1 integer) <br>
     * - min_node_entries (1 integer) <br>
     * - root node id (1 integer) <br>
     * - list of page_file_elements (num_page_files integers) <br>
     * These parameters are copied to the btree structure described<br>
     * in the DIndex class.
     * If the base file already exists, the method reads from it the<br>
     * necessary parameters and opens the page files ".n".<br>
     * Returns the id of the root node.
     */
 
    int initBTree() throws IOException
    {
        int count;
        DBuffer buf;
        DIndexNode root;
        int root_node_id;

        if (url_base_ != null) {
            // In URL mode, only the base header is read; page files and the id file are not
            // opened, and no local state such as page_file_elements_ is filled.
            URL init_file = new URL(url_base_, new StringBuffer(filebase_).append(".0").toString());
            DataInputStream stream = new DataInputStream(init_file.openStream());
            if (stream == null)
                throw new IOException("cannot open input stream");
            format_version_ = stream.readInt();
            switch (format_version_) {

                case CURRENT_FORMAT:
                    
                    num_page_files_ = NUM_PAGE_FILES_V100;
                    // min_pagesize > 0 ?
                    min_pagesize_ = stream.readInt();
                    if (min_pagesize_ <= 0)
                        throw new IOException(
                                new StringBuffer("illegal min pagesize: ").append(min_pagesize_)
                                .toString());
                    // min_node_entries_ > 0 ?
                    btree_.min_node_entries_ = stream.readInt();
                    if (btree_.min_node_entries_ <= 0)
                        throw new IOException(
                                new StringBuffer("illegal tree order: ").append(btree_.min_node_entries_)
                                .toString());

                    // The maximum node size is always twice the minimum; the value is derived, not
                    // stored.
                    btree_.max_node_entries_ = 2*btree_.min_node_entries_;
                    root_node_id = stream.readInt();
                    stream.close();
                    stream = null;
                    init_file = null;
                    return root_node_id;
                default:
                    throw new IOException(
                            new StringBuffer("illegal format version: ")
                            .append(format_version_)
                            .toString());
            }
        } else { // local file
            base_file_ = new DRandomAccessFile(new StringBuffer(filebase_).append(".0").toString(), "rw");
            node_id_file_ = new DRandomAccessFile(new StringBuffer(filebase_).append(".id").toString(), "rw");
            // recover the next free node id (each entry in the id file takes 13 bytes):
            next_free_node_id_ =	(int) ((node_id_file_.length())/
                13L);
            if (base_file_.length() > 0) { // if there is already a base file
                buf = new DBuffer(4);
                // The version is read alone first, because the header length depends on it.
                base_file_.read(buf.getData(), 0, 4);
                format_version_ = buf.getInt();

                switch (format_version_) {

                    case CURRENT_FORMAT:
                        num_page_files_ = NUM_PAGE_FILES_V100;
                        // For format 100, the remaining header is 12 + 16*4 = 76 bytes: min
                        // pagesize, min entries, root id, then one element count per page file.
                        buf.setLength(12+num_page_files_*4);
                        // Resets the read position, because the buffer is refilled from the start
                        // of the file after the version int.
                        buf.offset(0);
                        // read 12 + 4 * num_page_files_ bytes from base_file
                        base_file_.read(buf.getData(), 0,buf.count());
                        min_pagesize_ = buf.getInt();
                        if (min_pagesize_ <= 0)
                            throw new IOException(
                                    new StringBuffer("illegal min pagesize: ").append(min_pagesize_)
                                    .toString());
                        btree_.min_node_entries_ = buf.getInt();
                        if (btree_.min_node_entries_ <= 0)
                            throw new IOException(
                                    new StringBuffer("illegal tree order: ").append(btree_.min_node_entries_)
                                    .toString());
                        btree_.max_node_entries_ = 2 * btree_.min_node_entries_;
                        root_node_id = buf.getInt();
                        // append num_page_files DRandomAccessFiles to page_files_
                        // and the number of elements in file to page_file_elements_
                        count = 1;
                        // Element counts and page files are appended in the same order, so index
                        // n-1 in both refers to file ".n".
                        while (count <= num_page_files_) {
                            int elements = buf.getInt();
                            if (elements < 0)
                                throw new IOException(new StringBuffer("illegal number of nodes in file: ")
                                .append(elements).toString());
                            page_file_elements_.append(new Integer(elements));
                            page_files_.append(
                                    new DRandomAccessFile(new StringBuffer(filebase_).append(".")
                                    .append(count).toString(), "rw"));
                            count++;
                        }
                        break;
                    default:
                        throw new IOException(
                                new StringBuffer("illegal format version: ").append(format_version_).
                                toString());
                }
            } else { // in this case there is not "base_file_"
                /*
                 * Create the ".0" file from the BTree parameters,
                 * create a root node and open the page files ".1..n".
                 */
                buf = new DBuffer();
                // A new base file uses the parameters given to the constructor and the tree's
                // current min_node_entries_.
                buf.append(format_version_);
                buf.append(min_pagesize_);
                buf.append(btree_.min_node_entries_);
                // The root is created before the page files are opened; it is only cached, so it
                // is not written until it is evicted or flushed.
                root = new DIndexNode(this, next_free_node_id_++);
                toCache(root);
                root_node_id = root.node_id_;
                buf.append(root_node_id);
                count = 1;
                while (count <= num_page_files_) {
                    buf.append(0);
                    page_file_elements_.append(new Integer(0));
                    page_files_.append(
                            new DRandomAccessFile(new StringBuffer(filebase_).append(".").append(count).toString(),
                            "rw"));
                    count++;
                }
                // The header layout matches rewriteBaseFile: version, min pagesize, min entries,
                // root id, then 16 zero counts.
                base_file_.write(buf.getData(),0,buf.count());
                return root_node_id;
            }
        }
        return root_node_id;
    }

    /*
	*Creates a new node by increasing next_free_node_id_
	*Caches the node.
    */
    DIndexNode createNewNode() throws IOException {
        DIndexNode ret;
        // Ids are handed out sequentially and never reused.
        ret = new DIndexNode(this, next_free_node_id_++);
        toCache(ret);
        return ret;
    }

    /**
     * try to get the node from the cache.
     * if it does not exist -> fromFile(target)
     */
    DIndexNode getNode(int target) throws IOException
    {
        DIndexNode ret;
        DIndexNodeCacheObject cache_entry;

        cache_entry = (DIndexNodeCacheObject) cache_search_tree_.get(target);
        if (cache_entry != null) {
            // A cache hit moves the entry to the youngest end, so eviction follows least-recent
            // use.
            youngestInCache(cache_entry);
            ret = cache_entry.node_;
        } else {
            // On a miss, the node is loaded from disk, then cached; caching may evict and write
            // out other unlocked nodes.
            ret = new DIndexNode(this, target);
            fromFile(ret);
            toCache(ret);
        }

        return ret;
    }


    /**
     * Writes a dirty node to its page file. If the node does not fit
     * into its old page file any more (or has none yet), it is moved to
     * the page file with the matching page size, the old entry is marked
     * as deleted and the id file and the base file are updated.
     */
    void toFile(DIndexNode target) throws IOException
    {
        int num_el;
        int bufsize;
        int pagefile_num;
        DBuffer tmp_buf;
        DRandomAccessFile outfile;
        DIndexNodeFilePosition node_pos;
        
        DBuffer buf;
        
        // only modified nodes are written
        if (target.dirty_==false)
        	return;

        node_pos = new DIndexNodeFilePosition(target, node_id_file_);
        if (node_pos.filenumber_ < 0) {
            (new Throwable()).printStackTrace();
            throw new IOException(new StringBuffer("Illegal filenumber in node: ").append(node_pos.filenumber_).toString());
        }
        pagefile_num = node_pos.filenumber_;
        // File number 0 means the node has never been written; it is sized as if it were in file
        // 1, but pagefile_num stays 0 so it takes the "move" path.
        if (pagefile_num == 0)
            node_pos.filenumber_ = 1;
        // Precedence makes this min_pagesize_ << (filenumber - 1); for example, 512 in file 3
        // gives 2048 bytes.
        bufsize = min_pagesize_ << node_pos.filenumber_ - 1;
        buf = new DBuffer(bufsize);
        buf.append(VALID);
        /**
         * Serialize the node into the DBuffer
         */
        target.appendToBuffer(buf);
        if (buf.count() > bufsize) { // update the file number and the buffer if needed
            int shift;
            shift = 1;
            // Finds the smallest power-of-two multiple that fits; for example, with min 512 and a
            // 1500-byte node, shift stops at 2 (2048), giving file 3.
            while (buf.count() > (min_pagesize_ << shift))
                shift++;
            // Only growth is handled; a node that shrinks stays in its larger file.
            buf.setLength(min_pagesize_ << shift);
            node_pos.filenumber_ = shift +1;
            System.err.println(new StringBuffer("FILENUMBER: ").append(node_pos.filenumber_).toString());
        } else {
            buf.setLength(bufsize);
        }
        /**
         * Write the node in the disk
         */
        if (pagefile_num == node_pos.filenumber_) { // old file is the same as new file
            // Same size class means the node is overwritten in place at its existing offset.
            outfile = (DRandomAccessFile) page_files_.current(pagefile_num - 1);
            // write in file page_files_[pagefile_num];
            outfile.seek(node_pos.offset_);
            outfile.write(buf.getData(), 0, buf.count());
        } else {                      // old file is different to new file
            if (pagefile_num > 0) {   // must delete entry in old file
                outfile = (DRandomAccessFile) page_files_.current(pagefile_num - 1);
                outfile.seek(node_pos.offset_);
                tmp_buf = new DBuffer();
                tmp_buf.append(DELETED);
                // Only the 4-byte flag of the old slot is overwritten with DELETED.
                outfile.write(tmp_buf.getData(), 0, tmp_buf.count());
            }
            num_el = ((Integer) page_file_elements_.current(node_pos.filenumber_ - 1)).intValue();
            // New pages are always appended at the end: offset = element count * page size.
            node_pos.offset_ = num_el * buf.count();
            page_file_elements_.replace(node_pos.filenumber_ -1, new Integer(num_el + 1));
            outfile = (DRandomAccessFile) page_files_.current(node_pos.filenumber_ -1);
            outfile.seek(node_pos.offset_);
            outfile.write(buf.getData(), 0, buf.count());
            // The id file and base file are updated only when a node moves; the node's offset
            // therefore changes, which is why callers must not keep positions.
            node_pos.toFile(node_id_file_);
            // write updated num_elements info to base file !!
            rewriteBaseFile();
        }
    }

    /**
     * Reads a node from the disk into memory.
     * - reads from the ".id" file the page file number and the offset
     * of the node (locally or from the url base).
     * - reads from the page file ".n" (n = node_pos.filenumber_) at that
     * offset a page of min_pagesize << (n - 1) bytes into a DBuffer.
     * - checks the valid flag and loads the node from the buffer.
     * @throws IOException 
     */
    void fromFile(DIndexNode target) throws IOException
    {
        int read;
        int skipped;
        int flags;
        int offset;
        URL infile;
        InputStream stream;
        DBuffer buf;
        DIndexNodeFilePosition node_pos;
        /**
         * Read from ".id" file in the DIndexNodePosition
         */
        if (url_base_ != null) {
            infile = new URL(url_base_, new StringBuffer(filebase_).append(".id").toString());
            stream = infile.openStream();
            if (stream == null) {
                throw new IOException("cannot open input stream");
            }
            node_pos = new DIndexNodeFilePosition(target, stream);
            stream.close();
            stream = null;
            infile = null;
        } else {
            node_pos = new DIndexNodeFilePosition(target, node_id_file_);
        }
        
        // Unlike toFile, file number 0 is an error here, because an unwritten node cannot be read.
        if (node_pos.filenumber_ <= 0) {
            (new Throwable()).printStackTrace();
            throw new IOException(new StringBuffer("Illegal filenumber in node: ").append(node_pos.filenumber_).toString());
        }
        // read file in DBuffer buf
        buf = new DBuffer(min_pagesize_ << node_pos.filenumber_ - 1);
        buf.setLength(min_pagesize_ << node_pos.filenumber_ - 1);
        if (url_base_ != null) {
            infile = new URL(url_base_, new StringBuffer(filebase_).append(".").append(node_pos.filenumber_).toString());
            stream = infile.openStream();
            if (stream == null) {
                throw new IOException("cannot open input stream");
            }
            skipped = 0;
            while (true) {
                // skip may advance fewer bytes than asked; when it returns 0, one byte is read
                // instead so that progress is always made.
                skipped = (int) (skipped + stream.skip(node_pos.offset_ - skipped));
                if (skipped == node_pos.offset_) {
                    break;
                }
                if ((read = stream.read()) < 0) {
                    throw new IOException("unexpected end of file");
                }
                skipped++;
            }
            offset = 0;
            // read may return fewer bytes than requested, so the loop continues until the whole
            // page is filled.
            while (offset != buf.count()) {
                if ((read = stream.read(buf.getData(), offset, buf.count() - offset)) < 0) {
                    throw new IOException("unexpected end of file");
                }
                offset += read;
            }

            stream.close();
            stream = null;
            infile = null;
        } else {
        	//Node is in a local file
            DRandomAccessFile page_file = (DRandomAccessFile) page_files_.current(node_pos.filenumber_ - 1);
			
            page_file.seek(node_pos.offset_);
            // The local read is a single call and does not loop on short reads.
            page_file.read(buf.getData(), 0, buf.count());
        }
        // The first int is the VALID/DELETED flag written by toFile; the node data follows it.
        flags = buf.getInt();
        /* if (node is not valid) -> exception*/
        if ((flags & VALID) == 0) {
            throw new IOException("Node to read is not valid");
        } else {
            target.fromBuffer(buf);
        }
    }

    /*
     * Rewrites the base file with the current format version,
     * parameters, root node id and page_file_elements_.
     */
    public void rewriteBaseFile() throws IOException
    {
        DBuffer buf;
        int count;
        if (base_file_ == null) {
            throw new IOException("no base file");
        }
        // rewrite base information to file:
        base_file_.seek(0);
        buf = new DBuffer();
        buf.append(format_version_);
        buf.append(min_pagesize_);
        buf.append(btree_.min_node_entries_);
        // The root id is taken from the btree, so a new root is persisted the next time a node
        // moves file.
        buf.append(btree_.root_id_);
        count = 0;
        while (count < num_page_files_) {
            buf.append(((Integer) page_file_elements_.current(count++)).intValue());
        }
        base_file_.write(buf.getData(), 0, buf.count());
    }

    /**
     * The node is inserted in the doubly linked list as youngest entry. If the node
     * is already cached, nothing happens.
     * If the cache is too big, the oldest unlocked nodes are written to the file
     * and removed from the cache.
     */
    void toCache(DIndexNode target) throws IOException
    {
        DIndexNodeCacheObject cache_obj;
        DIndexNodeCacheObject current;
        cache_obj = new DIndexNodeCacheObject(target);
        try {
            // The dictionary rejects duplicate ids; this makes caching an already cached node a
            // no-op.
            cache_search_tree_.put(target.node_id_, cache_obj);
        } catch (DDictDuplicateKeyException e) {
            return;            // ignore
        }
        cache_count_++;
        // Insert in double linked list as youngest
        cache_obj.older_ = youngest_;
        if (youngest_ != null)
            youngest_.younger_ = cache_obj;
        youngest_ = cache_obj;
        if (oldest_ == null)
            oldest_ = cache_obj;
        //searching for the oldest unlocked element
        current = oldest_;
        // Eviction starts at the oldest entry and skips locked nodes; the youngest entry, which
        // was just added, is never evicted.
        while (cache_count_ > cache_size_) {

            while ((current != youngest_) && (current.node_.cache_lock_ > 0))
                current = current.younger_; // search for unlocked node

            if (current == youngest_) {
                // there exist no unlocked nodes
                break;              // nothing to do
            }
        //Node is written out of memory, if it is unlocked
            cache_count_--;
            // Removed from lookup before writing, so a getNode call made during toFile would
            // reload the node from disk.
            cache_search_tree_.remove(current.node_.node_id_);
            toFile(current.node_);
            // remove entry:
            if (current.older_ != null) {
                current.older_.younger_ = current.younger_;
            }
            if (current.younger_ != null) {
                current.younger_.older_ = current.older_;
            }

            // If the oldest entry is evicted, its younger neighbour becomes the new list head.
            if (current == oldest_) {
                oldest_ = oldest_.younger_;
                oldest_.older_ = null;
            }

            // The removed entry's younger_ link is still intact, so the scan resumes from the next
            // newer entry.
            current = current.younger_;
        }

    }

    /**
     * The object is changed in the doubly linked list in order to be youngest.
     * If the object is already youngest, nothing happens.
     */
    void youngestInCache(DIndexNodeCacheObject cache_obj)
    {

        if (cache_obj == youngest_)
            return;             // ok it is already the youngest entry
        // remove from list
        if (cache_obj.older_ != null) {
            cache_obj.older_.younger_ = cache_obj.younger_;
        }
        if (cache_obj.younger_ != null) {
            cache_obj.younger_.older_ = cache_obj.older_;
        }
        if (cache_obj == oldest_) {
            oldest_ = cache_obj.younger_;
        }
        // append as youngest entry:
        cache_obj.younger_ = null;
        cache_obj.older_ = youngest_;
        // The object is not the youngest here, so the list has at least two entries and youngest_
        // is non-null.
        youngest_.younger_ = cache_obj;
        youngest_ = cache_obj;
    }
}
