/*
 * Keeps a growable byte sequence in an array whose capacity is a power of two, tracked by three
 * absolute indices: start_pos_ marks the first live byte, read_pos_ is a cursor, and count_ is the
 * end. Appends write at count_. Inserts and most removals rebuild the array so that start_pos_
 * becomes 0. Removing the first live byte only advances start_pos_, until trimStartPos compacts
 * the array. After synchronize(true), most public methods route through a private synchronized
 * twin, which either repeats the body under the lock or calls back into the public method. That
 * second pass sees the lock held and does the work.
 */
package dino.datastruct.buffer;

public class DByteBuffer implements Cloneable
{
  /**
   * Serves both as the smallest capacity and as the growth factor, so every capacity computed
   * below is 2, 4, 8, and so on.
   */
  private static final int MINSIZE = 2;

  /**
   * Backing array; only the slots from start_pos_ up to count_ hold live bytes.
   */
  private byte[] data_;
  /**
   * Absolute end index (exclusive), not the number of live bytes; count() subtracts start_pos_.
   */
  private int count_;
  /**
   * Absolute cursor, kept by the clamping methods between start_pos_ and count_.
   */
  private int read_pos_;
  // index of the first valid byte; bytes before it have been removed from the front
  private int start_pos_;
  /**
   * When false, the public methods run without any locking.
   */
  private boolean sync_;
  // set while a synchronized wrapper re-enters its public counterpart
  private boolean recursive_;
  
  public DByteBuffer() { this(MINSIZE); }

  /**
   * Rounds the requested size up to a power of two, for example len 5 gives 2, 4, then 8; a len of
   * 2 or less gives 2. The buffer starts empty.
   */
  public DByteBuffer(int len)
  {
    int nmax = MINSIZE;
    while (nmax < len) nmax *= MINSIZE;

    data_ = new byte[nmax];
  }
  
  public DByteBuffer(byte[] dat)
  {
    // A null or empty array yields an empty buffer of minimum capacity.
    if (dat == null || dat.length < 1)
      data_ = new byte[MINSIZE];
    else
    {
      count_ = dat.length;
      int nmax = MINSIZE;
      while (nmax < count_) nmax *= MINSIZE;
      data_ = new byte[nmax];
      System.arraycopy(dat, 0, data_, 0, count_);
    }
  }
  
  /**
   * The copy keeps the source's start_pos_ offset and array length.
   */
  public DByteBuffer(final DByteBuffer dat)
  {
    // All bytes from index 0 up to count_ are copied, including those before start_pos_. sync_ is
    // not copied, so the copy starts unsynchronized.
    count_ = dat.count_;
    start_pos_ = dat.start_pos_;
    read_pos_ = dat.read_pos_;
    data_ = new byte[dat.data_.length];
    System.arraycopy(dat.data_, 0, data_, 0, count_);
  }
  
  public synchronized void synchronize(boolean sync) { sync_ = sync; }
  
  public int count() { if (sync_) return countSynced(); return count_ - start_pos_; }
  private synchronized int countSynced() { return count_ - start_pos_; }
  
  /**
   * Returns the cursor relative to the first live byte.
   */
  public int offset() { if (sync_) return offsetSynced(); return read_pos_ - start_pos_; }
  private synchronized int offsetSynced() { return read_pos_ - start_pos_; }
  
  public void offset(int off)
  {
    // When sync_ is set, the call re-enters through the synchronized twin; the second pass holds
    // the lock, so it skips this branch and does the work under the lock.
    if (sync_ && !Thread.holdsLock(this)) { offsetSynced(off); recursive_ = false; return; }
    // The position is given relative to start_pos_ and clamped to the live range; for example,
    // start 3, count_ 10 and off 20 give 23, which is clamped to 10.
    off += start_pos_;
    if (off < start_pos_)
      off = start_pos_;
    else if (off > count_)
      off = count_;
    read_pos_ = off;
  }
  private synchronized void offsetSynced(int off) { recursive_ = true; offset(off); }
  
  public void skip(int off)
  {
    if (sync_ && !Thread.holdsLock(this)) { skipSynced(off); recursive_ = false; return; }
    // Moves the cursor by a signed amount, clamped so it neither passes the end nor falls before
    // the first live byte.
    read_pos_ += off;
    if (read_pos_ < start_pos_)
      read_pos_ = start_pos_;
    else if (read_pos_ > count_)
      read_pos_ = count_;
  }
  private synchronized void skipSynced(int off) { recursive_ = true; skip(off); }
  
  public byte[] getAllData()
  {
    if (sync_ && !Thread.holdsLock(this)) return getAllDataSynced();
    recursive_ = false;
    // Returns a copy of the live bytes; the cursor is not moved.
    final byte[] ret = new byte[count_ - start_pos_];
    System.arraycopy(data_, start_pos_, ret, 0, count_ - start_pos_);
    return ret;
  }
  private synchronized byte[] getAllDataSynced() { recursive_ = true; return getAllData(); }
  
  public byte[] getNotReadData()
  {
    if (sync_ && !Thread.holdsLock(this)) return getNotReadDataSynced();
    recursive_ = false;
    // Returns a copy of the bytes from the cursor to the end; the cursor stays where it is.
    final byte[] ret = new byte[count_ - read_pos_];
    System.arraycopy(data_, read_pos_, ret, 0, count_ - read_pos_);
    return ret;
  }
  private synchronized byte[] getNotReadDataSynced() { recursive_ = true; return getNotReadData(); }
  
  public void append(byte dat)
  {
    if (sync_ && !Thread.holdsLock(this)) { appendSynced(dat); return; }
    int size = data_.length;
    // Grows before the write whenever the array would become full, so one slot always stays free;
    // with capacity 4 and count_ 3, the array grows to 8 before index 3 is written. realloc also
    // moves the live bytes to index 0.
    if (size <= count_ + 1) realloc(MINSIZE * size);
    data_[count_++] = dat;
  }
  private synchronized void appendSynced(byte dat) { append(dat); }
  
  public void append(final byte[] dat)
  {
    if (sync_ && !Thread.holdsLock(this)) { appendSynced(dat); recursive_ = false; return; }
    
    if (dat == null || dat.length < 1)
      return;
    int nmax = data_.length;
    while (nmax <= count_ + dat.length) nmax *= MINSIZE;
    if (nmax != data_.length) realloc(nmax);
    System.arraycopy(dat, 0, data_, count_, dat.length);
    count_ += dat.length;
  }
  private synchronized void appendSynced(final byte[] dat) { recursive_ = true; append(dat); }
  
  public void append(final DByteBuffer dat)
  {
    if (sync_ && !Thread.holdsLock(this)) { appendSynced(dat); recursive_ = false; return; }
    
    // Takes only the source's unread bytes, from its cursor to its end, and leaves the source's
    // cursor unchanged.
    final int dat_available = dat.count_ - dat.read_pos_;
    if (dat_available < 1) return;
    int nmax = data_.length;
    while (nmax <= count_ + dat_available) nmax *= MINSIZE;
    if (nmax != data_.length) realloc(nmax);
    System.arraycopy(dat.data_, dat.read_pos_, data_, count_, dat_available);
    count_ += dat_available;
  }
  private synchronized void appendSynced(final DByteBuffer dat)
  {
    // Locks this buffer first and then the source, so no other thread can change the source during
    // the copy.
    synchronized(dat) { recursive_ = true; append(dat); }
  }
  
  public void append(final DByteBuffer dat, int offset, int len)
  {
    if (sync_ && !Thread.holdsLock(this)) { appendSynced(dat, offset, len); recursive_ = false; return; }
    
    if (dat == null || len < 1) return;
    int nmax = data_.length;
    while (nmax <= count_ + len) nmax *= MINSIZE;
    if (nmax != data_.length) realloc(nmax);
    // offset indexes dat.data_ directly and is not shifted by the source's start_pos_.
    System.arraycopy(dat.data_, offset, data_, count_, len);
    count_ += len;
  }
  private synchronized void appendSynced(final DByteBuffer dat, int offset, int len)
  {
    synchronized(dat) { recursive_ = true; append(dat, offset, len); }
  }
  
  public void insert(byte dat)
  {
    if (sync_ && !Thread.holdsLock(this)) { insertSynced(dat); recursive_ = false; return; }
    // Doubles the capacity when the live bytes already fill the array; otherwise the new array
    // keeps the current length.
    int nmax = (count_ - start_pos_ >= data_.length) ? MINSIZE*data_.length : data_.length;
    byte[] dest = new byte[nmax];
    // Copies the bytes before the cursor, then the bytes from the cursor on, leaving one free slot
    // at the cursor for the new byte.
    System.arraycopy(data_, start_pos_, dest, 0, read_pos_ - start_pos_);
    System.arraycopy(data_, read_pos_, dest, read_pos_ - start_pos_ + 1, count_ - read_pos_);
    data_ = dest;
    data_[read_pos_ - start_pos_] = dat;
    // count_ becomes the old live count plus one. read_pos_ is rebased onto the new array, so
    // current() now returns the inserted byte; for example, start 2, read 4 and count_ 6 end as
    // read 2 and count_ 5.
    count_ -= start_pos_ - 1;
    read_pos_ -= start_pos_;
    start_pos_ = 0;
  }
  private synchronized void insertSynced(byte dat) { recursive_ = true; insert(dat); }
  
  public void insert(int pos, byte dat)
  {
    if (sync_ && !Thread.holdsLock(this)) { insertSynced(pos, dat); recursive_ = false; return; }
    // pos counts from the first live byte, and it may equal count() to add at the end.
    int real_pos = pos + start_pos_;
    if (real_pos > count_) throw new ArrayIndexOutOfBoundsException();
    int nmax = (count_ - start_pos_ >= data_.length) ? MINSIZE*data_.length : data_.length;
    byte[] dest = new byte[nmax];
    System.arraycopy(data_, start_pos_, dest, 0, pos);
    System.arraycopy(data_, real_pos, dest, pos + 1, count_ - real_pos);
    data_ = dest;
    data_[pos] = dat;
    count_ -= start_pos_ - 1;
    // read_pos_ is only rebased and is not moved past the inserted byte.
    read_pos_ -= start_pos_;
    start_pos_ = 0;
  }
  private synchronized void insertSynced(int pos, byte dat) { recursive_ = true; insert(pos, dat); }  
  
  public void insert(final byte[] dat)
  {
    if (sync_ && !Thread.holdsLock(this)) { insertSynced(dat); recursive_ = false; return; }
    if (dat == null || dat.length < 1) return;
    
    int nmax = data_.length;
    while (nmax <= count_ + dat.length - start_pos_) nmax *= MINSIZE;
    byte[] dest = new byte[nmax];
    System.arraycopy(data_, start_pos_, dest, 0, read_pos_ - start_pos_);
    System.arraycopy(data_, read_pos_, dest, read_pos_ - start_pos_ + dat.length, count_ - read_pos_);
    // The inserted bytes fill the gap left at the old cursor, which now points at the first of
    // them.
    System.arraycopy(dat, 0, dest, read_pos_ - start_pos_, dat.length);
    data_ = dest;
    count_ -= start_pos_ - dat.length;
    read_pos_ -= start_pos_;
    start_pos_ = 0;
  }
  private synchronized void insertSynced(final byte[] dat) { recursive_ = true; insert(dat); }
  
  public void insert(int pos, final byte[] dat)
  {
    if (sync_ && !Thread.holdsLock(this)) { insertSynced(pos, dat); recursive_ = false; return; }
    if (dat == null || dat.length < 1) return;
    int real_pos = pos + start_pos_;
    if (real_pos > count_) throw new ArrayIndexOutOfBoundsException();
    int nmax = data_.length;
    while (nmax <= count_ + dat.length - start_pos_) nmax *= MINSIZE;
    byte[] dest = new byte[nmax];
    System.arraycopy(data_, start_pos_, dest, 0, pos);
    // The tail is moved first to make room, and then the inserted bytes are written at pos.
    System.arraycopy(data_, real_pos, dest, pos + dat.length, count_ - real_pos);
    System.arraycopy(dat, 0, dest, pos, dat.length);
    data_ = dest;
    count_ -= start_pos_ - dat.length;
    read_pos_ -= start_pos_;
    start_pos_ = 0;
  }
  private synchronized void insertSynced(int pos, final byte[] dat) { recursive_ = true; insert(pos, dat); }
  
  public void insert(final DByteBuffer dat)
  {
    if (sync_ && !Thread.holdsLock(this)) { insertSynced(dat); recursive_ = false; return; }
    if (dat == null) return;
    // Only the source's unread bytes are inserted, and the source's cursor is left unchanged.
    final int dat_available = dat.count_ - dat.read_pos_;
    if (dat_available < 1) return;
    
    int nmax = data_.length;
    while (nmax <= count_ + dat_available - start_pos_) nmax *= MINSIZE;
    byte[] dest = new byte[nmax];
    System.arraycopy(data_, start_pos_, dest, 0, read_pos_ - start_pos_);
    System.arraycopy(data_, read_pos_, dest, read_pos_ - start_pos_ + dat_available, count_ - read_pos_);
    System.arraycopy(dat.data_, dat.read_pos_, dest, read_pos_ - start_pos_, dat_available);
    data_ = dest;
    count_ -= start_pos_ - dat_available;
    read_pos_ -= start_pos_;
    start_pos_ = 0;
  }
  private synchronized void insertSynced(final DByteBuffer dat)
  {
    // Holds both monitors, this buffer and then the source, while inserting.
    synchronized(dat) { recursive_ = true; insert(dat); }
  }
  
  public void insert(int pos, final DByteBuffer dat)
  {
    if (sync_ && !Thread.holdsLock(this)) { insertSynced(pos, dat); recursive_ = false; return; }
    if (dat == null) return;
    int real_pos = pos + start_pos_;
    final int dat_available = dat.count_ - dat.read_pos_;
    if (dat_available < 1) return;
    // Nothing is thrown when the source has no unread bytes, because the method returns before the
    // position check.
    if (real_pos > count_) throw new ArrayIndexOutOfBoundsException();
    
    int nmax = data_.length;
    while (nmax <= count_ + dat_available - start_pos_) nmax *= MINSIZE;
    byte[] dest = new byte[nmax];
    System.arraycopy(data_, start_pos_, dest, 0, pos);
    System.arraycopy(data_, real_pos, dest, pos + dat_available, count_ - real_pos);
    System.arraycopy(dat.data_, dat.read_pos_, dest, pos, dat_available);
    data_ = dest;
    count_ -= start_pos_ - dat_available;
    read_pos_ -= start_pos_;
    start_pos_ = 0;
  }
  private synchronized void insertSynced(int pos, final DByteBuffer dat)
  {
    synchronized(dat) { recursive_ = true; insert(pos, dat); }
  }
  
  public void insert(final DByteBuffer dat, int offset, int len)
  {
    if (sync_ && !Thread.holdsLock(this)) { insertSynced(dat, offset, len); recursive_ = false; return; }
    if (dat == null || len < 1) return;
    
    int nmax = data_.length;
    while (nmax <= count_ + len - start_pos_) nmax *= MINSIZE;
    byte[] dest = new byte[nmax];
    System.arraycopy(data_, start_pos_, dest, 0, read_pos_ - start_pos_);
    System.arraycopy(data_, read_pos_, dest, read_pos_ - start_pos_ + len, count_ - read_pos_);
    // offset indexes dat.data_ directly, so the caller must give a raw array index into the
    // source.
    System.arraycopy(dat.data_, offset, dest, read_pos_ - start_pos_, len);
    data_ = dest;
    count_ -= start_pos_ - len;
    read_pos_ -= start_pos_;
    start_pos_ = 0;
  }
  private synchronized void insertSynced(final DByteBuffer dat, int offset, int len)
  {
    synchronized(dat) { recursive_ = true; insert(dat, offset, len); }
  }
  
  public void insert(int pos, final DByteBuffer dat, int offset, int len)
  {
    if (sync_ && !Thread.holdsLock(this)) { insertSynced(pos, dat, offset, len); recursive_ = false; return; }
    if (dat == null || len < 1) return;
    int real_pos = pos + start_pos_;
    if (real_pos > count_) throw new ArrayIndexOutOfBoundsException();
    
    int nmax = data_.length;
    while (nmax <= count_ + len - start_pos_) nmax *= MINSIZE;
    byte[] dest = new byte[nmax];
    System.arraycopy(data_, start_pos_, dest, 0, pos);
    System.arraycopy(data_, real_pos, dest, pos + len, count_ - real_pos);
    System.arraycopy(dat.data_, offset, dest, pos, len);
    data_ = dest;
    count_ -= start_pos_ - len;
    read_pos_ -= start_pos_;
    start_pos_ = 0;
  }
  private synchronized void insertSynced(int pos, final DByteBuffer dat, int offset, int len)
  {
    synchronized(dat) { recursive_ = true; insert(pos, dat, offset, len); }
  }
  
  public byte current()
  {
    if (sync_) return currentSynced();
    // Returns the byte under the cursor; the cursor sits on count_ after reading past the end, and
    // then the method throws.
    if (read_pos_ < count_ && read_pos_ >= start_pos_) return data_[read_pos_];
    throw new ArrayIndexOutOfBoundsException();
  }
  private synchronized byte currentSynced()
  {
    if (read_pos_ < count_ && read_pos_ >= start_pos_) return data_[read_pos_];
    throw new ArrayIndexOutOfBoundsException();
  }
  
  public byte current(int pos)
  {
    if (sync_) return currentSynced(pos);
    // Unlike insert and remove, pos here is an absolute array index, checked against start_pos_
    // and count_.
    if (pos < count_ && pos >= start_pos_) return data_[pos];
    throw new ArrayIndexOutOfBoundsException();
  }
  private synchronized byte currentSynced(int pos)
  {
    if (pos < count_ && pos >= start_pos_) return data_[pos];
    throw new ArrayIndexOutOfBoundsException();
  }
  
  public synchronized byte first()
  {
    if (sync_) return firstSynced();
    // Moves the cursor to the first live byte and returns it.
    read_pos_ = start_pos_;
    return data_[start_pos_];
  }
  private synchronized byte firstSynced()
  {
    read_pos_ = start_pos_;
    return data_[start_pos_];
  }
  
  public byte next()
  {
    if (sync_) return nextSynced();
    // The cursor is advanced before the check, so after the exception it rests on count_.
    if (++read_pos_ >= count_) throw new ArrayIndexOutOfBoundsException();
    return data_[read_pos_];
  }
  private synchronized byte nextSynced()
  {
    if (++read_pos_ >= count_) throw new ArrayIndexOutOfBoundsException();
    return data_[read_pos_];
  }
  
  public byte last()
  {
    if (sync_) return lastSynced();
    // On an empty buffer this gives -1, so the array access throws.
    read_pos_ = count_-1;
    return data_[read_pos_];
  }
  private synchronized byte lastSynced()
  {
    read_pos_ = count_-1;
    return data_[read_pos_];
  }
  
  public byte previous()
  {
    if (sync_) return previousSynced();
    // The cursor is moved back before the check, so after the exception it sits one below
    // start_pos_.
    if (--read_pos_ < start_pos_) throw new ArrayIndexOutOfBoundsException();
    return data_[read_pos_];
  }
  private synchronized byte previousSynced()
  {
    if (--read_pos_ < start_pos_) throw new ArrayIndexOutOfBoundsException();
    return data_[read_pos_];
  }
  
  public byte remove()
  {
    if (sync_ && !Thread.holdsLock(this)) return removeSynced();
    recursive_ = false;
    // Removes and returns the byte under the cursor.
    if (read_pos_ >= count_ || read_pos_ < start_pos_) throw new ArrayIndexOutOfBoundsException();
    final byte ret = data_[read_pos_];
    // Removing the first live byte copies nothing: start_pos_ and the cursor step forward. The
    // array is compacted once more than half of count_ lies before start_pos_; with count_ 10,
    // moving start_pos_ from 5 to 6 gives 12 > 10, which triggers trimStartPos.
    if (read_pos_ == start_pos_)
    {
      if (read_pos_ == start_pos_) ++read_pos_;
      if (2 * ++start_pos_ > count_) trimStartPos();
      return ret;
    }
    --count_;
    // If the removed byte was the last one, shrinking count_ is enough, and the cursor is left at
    // the end.
    if (read_pos_ == count_) return ret;
    int nmax = MINSIZE;
    while (nmax < count_ - start_pos_) nmax *= MINSIZE;
    final byte[] newdata = new byte[nmax];
    final int offset = read_pos_ - start_pos_;
    final int real_end_pos = read_pos_ + 1;
    System.arraycopy(data_, start_pos_, newdata, 0, offset);
    System.arraycopy(data_, real_end_pos, newdata, offset, count_ - read_pos_);
    data_ = newdata;
    count_ -= start_pos_;
    read_pos_ -= start_pos_;
    start_pos_ = 0;
    return ret;
  }
  private synchronized byte removeSynced() { recursive_ = true; return remove(); }
  
  public byte remove(int pos)
  {
    if (sync_ && !Thread.holdsLock(this)) return removeSynced(pos);
    recursive_ = false;
    // pos counts from the first live byte; the same front shortcut and rebuild apply as in
    // remove().
    final int real_pos = pos + start_pos_;
    if (real_pos >= count_ || real_pos < start_pos_) throw new ArrayIndexOutOfBoundsException();
    final byte ret = data_[real_pos];
    if (real_pos == start_pos_)
    {
      if (read_pos_ == start_pos_) ++read_pos_;
      if (2 * ++start_pos_ > count_) trimStartPos();
      return ret;
    }
    --count_;
    // Keeps the cursor from pointing beyond the shortened end.
    if (read_pos_ > count_) read_pos_ = count_;
    if (real_pos == count_) return ret;
    int nmax = MINSIZE;
    while (nmax < count_ - start_pos_) nmax *= MINSIZE;
    final byte[] newdata = new byte[nmax];
    final int offset = real_pos - start_pos_;
    final int real_end_pos = real_pos + 1;
    System.arraycopy(data_, start_pos_, newdata, 0, offset);
    System.arraycopy(data_, real_end_pos, newdata, offset, count_ - real_pos);
    data_ = newdata;
    count_ -= start_pos_;
    read_pos_ -= start_pos_;
    start_pos_ = 0;
    return ret;
  }
  private synchronized byte removeSynced(int pos) { recursive_ = true; return remove(pos); }
  
  public void clear()
  {
    if (sync_ && !Thread.holdsLock(this)) { clearSynced(); recursive_ = false; return; }
    // Besides resetting the indices, clearing shrinks the array back to minimum capacity.
    if (count_ == 0) return;
    count_ = 0;
    read_pos_ = 0;
    start_pos_ = 0;
    if (data_.length > MINSIZE) data_ = new byte[MINSIZE];
  }
  private synchronized void clearSynced() { recursive_ = true; clear(); }

  public void setLength(int len)
  {
    if (sync_ && !Thread.holdsLock(this)) { setLengthSynced(len); recursive_ = false; return; }
    // Resizes the capacity to the smallest power of two at or above len, then truncates the live
    // bytes to len and clamps the cursor. A len larger than count() only grows the capacity and
    // adds no bytes. For example, len 5 gives capacity 8, and 10 live bytes are cut to 5.
    int nmax = MINSIZE;
    while (nmax < len) nmax *= MINSIZE;
    if (nmax != data_.length) realloc(nmax);
    if (count_ - start_pos_ > len) count_ = start_pos_ + len;
    if (read_pos_ - start_pos_ >= len) read_pos_ = start_pos_ + len;
  }
  private synchronized void setLengthSynced(int len) { recursive_ = true; setLength(len); }
  
  public void compact()
  {
    if (sync_ && !Thread.holdsLock(this)) { compactSynced(); recursive_ = false; return; }
    // Discards every byte before the cursor, so the cursor becomes the new first live byte at
    // index 0.
    if (read_pos_ <= 0) return;
    int nmax = MINSIZE;
    while (nmax < count_) nmax *= MINSIZE;
    byte[] olddata = data_;
    data_ = new byte[nmax];
    count_ -= read_pos_;
    System.arraycopy(olddata, read_pos_, data_, 0, count_);
    read_pos_ = 0;
    start_pos_ = 0;
  }
  private synchronized void compactSynced() { recursive_ = true; compact(); }
  
  /**
   * Moves the live bytes to the front of a power-of-two array sized for them, and rebases count_
   * and read_pos_.
   */
  private void trimStartPos()
  {
    int nmax = MINSIZE;
    while (nmax < count_ - start_pos_) nmax *= MINSIZE;
    byte[] olddata = data_;
    data_ = new byte[nmax];
    count_ -= start_pos_;
    read_pos_ -= start_pos_;
    if (count_ > nmax) count_ = nmax;
    if (read_pos_ > nmax) read_pos_ = nmax;
    System.arraycopy(olddata, start_pos_, data_, 0, count_);
    start_pos_ = 0;
  }
  
  /**
   * Moves the live bytes to the front of an array of exactly newsize (at least 2), rebasing the
   * indices. Bytes beyond newsize are cut off, which setLength relies on to shrink the buffer.
   */
  private void realloc(int newsize)
  {
    final int oldsize = data_.length;
    if (newsize < MINSIZE) newsize = MINSIZE;
    byte[] olddata = data_;
    data_ = new byte[newsize];
    count_ -= start_pos_;
    read_pos_ -= start_pos_;
    if (count_ > newsize) count_ = newsize;
    if (read_pos_ > newsize) read_pos_ = newsize;
    System.arraycopy(olddata, start_pos_, data_, 0, count_);
    start_pos_ = 0;
  }
  
  public synchronized Object clone()
  {
    try
    {
      // Object.clone makes a shallow copy, and the shared array is then replaced by a power-of-two
      // copy of the live bytes, with count_ and read_pos_ rebased. Since the class implements
      // Cloneable, the catch branch returning null is not reached.
      DByteBuffer buffer = (DByteBuffer)super.clone();
      buffer.count_ = count_ - start_pos_;
      buffer.read_pos_ = read_pos_ - start_pos_;
      int nmax = MINSIZE;
      while (nmax < buffer.count_) nmax *= MINSIZE;
      buffer.data_ = new byte[nmax];
      System.arraycopy(data_, start_pos_, buffer.data_, 0, buffer.count_);
      return buffer;
    }
    catch (CloneNotSupportedException e) { return null; }
  }
  
  public String toString()
  {
    if (sync_) return toStringSynced();
    // Prints the array's identity string, as StringBuffer.append(Object) does for a byte array,
    // followed by start_pos_, read_pos_ and count_.
    return new String(new StringBuffer().append(data_).append(",").append(start_pos_).append(",").
        append(read_pos_).append(",").append(count_).toString());
  }
  private synchronized String toStringSynced()
  {
    return new String(new StringBuffer().append(data_).append(",").append(start_pos_).append(",").
        append(read_pos_).append(",").append(count_).toString());
  }
}
