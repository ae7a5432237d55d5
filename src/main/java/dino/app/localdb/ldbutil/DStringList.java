package dino.app.localdb.ldbutil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * This is an append-only sequential file of strings, stored
 * with a RandomAccessFile.<br>
 * Layout:<br>
 * Version String "DStringList100"<br>
 * Long with the Position of the Read-Pointer<br>
 * Strings written with writeUTF. This list will be empty in the beginning, you can
 * append more and more strings to it or retrieve at any time just one at the
 * current read pointer.<br>
 */

public class DStringList {
  /**
   * Written with writeBytes, one byte per char, so the header length equals VERSION.length().
   */
  public static final String VERSION = "DStringList100";

  /**
   * The stored read pointer sits right after the version header, at byte offset 14 for the
   * 14-character VERSION.
   */
  protected long read_ptr_pos_ = VERSION.length();
  protected RandomAccessFile in_, out_;
  protected String name_;
  protected long read_ptr_;

  private DStringList() {

  }

  public DStringList(String name) throws IOException {
    name_ = name;
    open();
  }

  public void open() throws IOException {
    if (out_ != null)
      return; // already open

    out_ = new RandomAccessFile(name_, "rw");
    // All writes go to the end of the file. Only close() and open() seek back to overwrite the
    // stored read pointer.
    out_.seek(out_.length()); // append only
    in_ = new RandomAccessFile(name_, "r");
    if (out_.length() == 0) {
      // first Access
      out_.writeBytes(VERSION);
      out_.writeLong(0); // placeholder for the position of next read
      // the position of the first string is known only now
      out_.seek(read_ptr_pos_);
      // For a new file this stores 22 (14 header bytes plus an 8-byte long), which is the offset
      // of the first string.
      out_.writeLong(out_.length());
    }
    // check Version
    byte[] b = new byte[VERSION.length()];
    in_.readFully(b);
    if (VERSION.compareTo(new String(b, 0)) != 0)
      throw new IOException("DStringList " + name_ + " has wrong Version");
    read_ptr_ = in_.readLong();
    // Reading resumes at the persisted pointer, so strings removed before the last close are not
    // returned again.
    in_.seek(read_ptr_);
  }

  public void close() throws IOException {
    if (out_ != null)
    {
      out_.seek(read_ptr_pos_);
      // Persists how far the list has been consumed. Without this, reopening would return strings
      // that were already removed.
      out_.writeLong(read_ptr_);
      out_.close();
    }
    if (in_ != null)
      in_.close();
    out_ = in_ = null;
  }

  /** Writes to the file specified */
  public void append(String s) throws IOException {
    out_.writeUTF(s);
  }

  /** Gets the current String from the list. Null if no more String there. Read
   * pointer not moved.
   */
  public String get() throws IOException {
    // Reaching the end of the file means the list is empty. Each call reads the next string, and
    // remove() only commits the position.
    if (in_.getFilePointer() == in_.length())
      return null;
    String s = in_.readUTF();
    return s;
  }

  /** Removes the String that has been returned by last get */
  public void remove() throws IOException {
    // Commits everything read so far as removed, not just the last string.
    read_ptr_ = in_.getFilePointer();
  }

  public void flush() throws IOException {
    close();
    // Closing writes the read pointer and releases the file, and reopening reloads it from disk.
    open();
  }

  /** deletes the file if read_pointer is at list end. Do that only after flush()
   * to ensure that all data is written to disk.
   */
  public boolean deleteIfEmpty() throws IOException {
    boolean b = read_ptr_ == in_.length();
    // The file must be closed before File.delete() can remove it. The object stays closed
    // afterwards, even when nothing is deleted.
    close(); // required to entirely remove file
    if (b) {
      File f = new File(name_);
      return f.delete();
    }
    else
      return false;
  }

  protected void finalize() {
    try { close(); } catch (IOException e) { }
  }

}
