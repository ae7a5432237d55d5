/*
 * Growable int array holding count_ values at the front of data_, plus a read cursor (offset_).
 * Capacity starts at MINSIZE and grows by doubling, so it stays a power of two. Appends and
 * inserts grow or rebuild the array as needed. get() reads at the cursor without removing, while
 * get(int) removes a value. When another DIntBuffer is appended or inserted whole, only its unread
 * part, from its offset_ to its count_, is copied.
 */
package dino.datastruct.buffer;

public class DIntBuffer
{
  /**
   * Smallest capacity; every allocation size starts here and doubles until it is large enough.
   */
  final static int MINSIZE = 2;

  /**
   * Backing array whose length is the capacity; only indices below count_ hold values.
   */
  private int[]  data_;
  private int    count_;
  /**
   * Read cursor used by get(), and the start of the part that other buffers copy from this one.
   */
  private int    offset_;


  public
  DIntBuffer()
  {
    this(MINSIZE);
  }

  public
  DIntBuffer(int len)
  {
    // Rounds the capacity up to a power of two, e.g. len 5 gives 2, 4, 8; zero or negative len
    // gives 2.
    int alloc = MINSIZE;
    while ( alloc < len ) alloc *= 2;
    data_ = new int[alloc];
  }

  public
  DIntBuffer(int[] dat)
  {
    // A null or empty source yields an empty buffer of minimum capacity.
    if ( dat == null || dat.length < 1 ) {
      data_ = new int[MINSIZE];
      return;
    }

    count_ = dat.length;
    int alloc = MINSIZE;
    while ( alloc < count_ ) alloc *= 2;
    data_ = new int[alloc];
    System.arraycopy(dat,0,data_,0,count_);
  }

  public
  DIntBuffer(DIntBuffer dat)
  {
    count_ = dat.count_;
    offset_ = dat.offset_;
    // Same capacity and cursor as the source but a separate array, so later changes to one do not
    // reach the other.
    data_ = new int[dat.data_.length];
    System.arraycopy(dat.data_,0,data_,0,count_);
  }

  public
  synchronized int
  count()
  {
    return count_;
  }

  public
  synchronized int
  offset()
  {
    return offset_;
  }

  public
  synchronized void
  offset(int off)
  {
    // Clamped to the last element first, so an empty buffer keeps its cursor at 0.
    if ( off >= count_) off = count_ - 1 ;
    if ( off < 0      ) off = 0        ;

    offset_ = off;
  }

  public
  synchronized int[]
  getData()
  {
    // Returns the backing array itself, including unused slots from count_ up; realloc, insert and
    // get(int) later swap in a new array.
    return data_;
  }

  public
  synchronized void
  append(int dat)
  {
    // Doubles only when the array is full, e.g. capacity 4 with 4 values grows to 8.
    if ( count_ >= data_.length ) realloc(2*data_.length);

    data_[count_++] = dat;
  }

  public
  synchronized void
  append(DIntBuffer dat)
  {
    // Nothing is copied when the source has no unread values past its cursor.
    if ( dat.count_ - dat.offset_ < 1) return;

    int alloc = data_.length;

    // Doubles from the current capacity until everything fits, e.g. capacity 8, count 3, adding 6
    // needs 9, so it grows to 16.
    for ( ; count_ + (dat.count_ - dat.offset_) > alloc ; alloc *= 2 );

    if ( alloc >= data_.length ) realloc(alloc);

    System.arraycopy(dat.data_,dat.offset_,data_,count_,dat.count_ - dat.offset_);
    count_+= dat.count_ - dat.offset_;
  }

  public
  synchronized void
  append(DIntBuffer dat, int offset, int len)
  {
    // Copies len values from dat starting at the given offset; dat's own cursor is not used.
    if ( len < 1) return;

    int alloc = data_.length;

    for ( ; count_ + len > alloc ; alloc *= 2 );

    if ( alloc >= data_.length ) realloc(alloc);

    System.arraycopy(dat.data_,offset,data_,count_,len);
    count_+=len;
  }

  public
  synchronized void 
  append(int[] dat)
  {
    if ( dat == null || dat.length < 1 ) return;

    int alloc = data_.length;

    for ( ; count_ + dat.length > alloc ; alloc *= 2 );

    if ( alloc >= data_.length ) realloc(alloc);

    System.arraycopy(dat,0,data_,count_,dat.length);
    count_+= dat.length;
  }

  public
  synchronized void
  insert(int pos, int dat)
  {
    if ( pos > count_ )
      throw new ArrayIndexOutOfBoundsException();

    // Every insert copies into a new array, doubling only if full; values from pos on shift right
    // by one, and pos equal to count_ appends.
    int alloc = ( count_ >= data_.length ) ? 2*data_.length : data_.length;
    int[] dest = new int[alloc];
    System.arraycopy(data_,0,dest,0,pos);
    System.arraycopy(data_,pos,dest,pos+1,count_ - pos);
    dest[pos] = dat;
    data_ = dest;
    count_++;
  }

  public
  synchronized void
  insert(int pos, DIntBuffer dat)
  {
    if ( pos > count_ )
      throw new ArrayIndexOutOfBoundsException();

    int alloc = data_.length;
    for ( ; count_ + (dat.count_ - dat.offset_) > alloc ; alloc *= 2);
    int[] dest = new int[alloc];
    System.arraycopy(data_,0,dest,0,pos);
    // The tail is shifted right by the number of unread values in dat to leave a gap, which is
    // then filled from dat's cursor.
    System.arraycopy(data_,pos,dest,pos+(dat.count_ - dat.offset_),count_ - pos);
    System.arraycopy(dat.data_,dat.offset_,dest,pos,dat.count_ - dat.offset_);
    data_ = dest;
    count_+= dat.count_ - dat.offset_;
  }

  public
  synchronized void
  insert(int pos, DIntBuffer dat, int offset, int len)
  {
    if ( pos > count_ || len < 1)
      throw new ArrayIndexOutOfBoundsException();

    int alloc = data_.length;
    for ( ; count_ + len > alloc ; alloc *= 2);
    int[] dest = new int[alloc];
    System.arraycopy(data_,0,dest,0,pos);
    System.arraycopy(data_,pos,dest,pos+len,count_ - pos);
    System.arraycopy(dat.data_,offset,dest,pos,len);
    data_ = dest;
    count_+= len;
  }

  public
  synchronized void
  insert(int pos, int[] dat)
  {
    if ( pos > count_ )
      throw new ArrayIndexOutOfBoundsException();

    int alloc = data_.length;
    for ( ; count_ + dat.length > alloc ; alloc *= 2);
    int[] dest = new int[alloc];
    System.arraycopy(data_,0,dest,0,pos);
    System.arraycopy(data_,pos,dest,pos+dat.length,count_ - pos);
    System.arraycopy(dat,0,dest,pos,dat.length);
    data_ = dest;
    count_+= dat.length;
  }

  public
  synchronized int
  get()
  {
    // Returns the value at the cursor and advances it; nothing is removed and the cursor is not
    // checked against count_.
    return data_[offset_++];
  }

  public
  synchronized int
  get(int pos)
  {
    // Removes the value at pos: later values shift left one into a new array of the same capacity,
    // e.g. [5,6,7] with pos 1 returns 6 and leaves [5,7]; the cursor is not moved.
    int ret = data_[pos];

    int[] dest = new int[data_.length];
    System.arraycopy(data_,0,dest,0,pos);
    System.arraycopy(data_,pos+1,dest,pos,count_ - pos -1);
    data_ = dest;
    count_--;

    return ret;
  }

  public
  synchronized void
  clear()
  {
    // An empty buffer is left as is; otherwise count and cursor reset and the capacity shrinks to
    // MINSIZE.
    if ( count_ == 0 ) return;
    count_ = 0;
    offset_= 0;
    if ( data_.length > MINSIZE ) data_ = new int[MINSIZE];
  }

  public
  synchronized void
  setLength(int len)
  {
    // Sets the capacity, not the count: len is rounded up to a power of two, e.g. 5 gives 8, and
    // realloc truncates count_ to it, e.g. 10 values become 8.
    int alloc = MINSIZE;
    while ( alloc < len ) alloc *= 2;
   
    if (alloc != data_.length) realloc(alloc);
    
    if (offset_ >= len) offset_ = 0;
  }

  private
  synchronized void
  realloc(int newsize)
  {
    int oldsize = data_.length;

    if ( newsize < MINSIZE ) newsize = MINSIZE;

    int olddata[] = data_;
    data_ = new int[newsize];

    // Shrinking keeps the first newsize values; a cursor past the new capacity returns to 0.
    if ( count_ > newsize ) count_ = newsize;
    if ( offset_> newsize ) offset_= 0;

    System.arraycopy(olddata,0,data_,0,count_);
  }
}
