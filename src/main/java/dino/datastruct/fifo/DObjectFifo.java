package dino.datastruct.fifo;

import java.io.IOException;

/**
 * A dynamically expandable FIFO.  The fifo data buffer itself is an array of
 * objects.  The Get and Put methods are specified to throw an IOException if
 * the blocking read or write flags are set to false and the fifo is full
 * or empty.  If these flags are set to true these methods will block until
 * further data is read or put into the Fifo.
 */
public class DObjectFifo
{
  static final int MINSIZE = 0x20;       //32

  static final int BLOCKING_READ =  0x01;
  static final int BLOCKING_WRITE = 0x02;
  static final int COMPLETE =       0x04;
  static final int READ_WAITING =   0x08;
  static final int WRITE_WAITING =  0x10;
  static final int INTERRUPTED =    0x20;
  static final int READ_EXACTLY =   0x40;
  static final int ERROR =          0x80;

  int flags_;  //bit flags
  Object[] data_;
  int count_;
  int read_pos_;
  int write_pos_;


  /**
   * new DObjectFifo with the minimum capacity
   */
  public DObjectFifo()
  {
    this( MINSIZE );
  }

  /**
   * new DObjectFifo
   * @param len integer the size of the new Fifo
   */
  public DObjectFifo(int len)
  {
    // Capacity is rounded up to a power of two, never below 32; a zero or negative len still
    // allocates 32.
    int alloc = MINSIZE;
    while( alloc < len )
      alloc *= 2;
    data_ = new Object[ alloc ];
  }

  /**
   * Get the capacity of the DObjectFifo
   *
   * @return int capacity of the fifo (not size)
   */
  synchronized public int length()
  {
    return data_.length;
  }

  /**
   * Check for the completion flag
   * @return boolean status of fifo completion
   */
  synchronized public boolean complete()
  {
    if( (flags_ & COMPLETE) != 0 )
      return true;
    else
      return false;
  }

  /**
   * Set completion flag and wake the waiting threads.
   * @param val boolean status of fifo completion
   */
  synchronized public void complete( boolean val )
  {
    if( val )
      flags_ |= COMPLETE;
    else
      flags_ &= ~COMPLETE;
    // Wakes every waiting thread so each blocked reader can see COMPLETE and stop with an
    // IOException.
    notifyAll();
  }

  /**
   * Check for the interruption flag
   * @return boolean interruption flag
   */
  synchronized public boolean interrupted()
  {
    if( (flags_ & INTERRUPTED) != 0 )
      return true;
    else
      return false;
  }

  /**
   * Set interruption flag.
   * @param val boolean interruption flag
   */
  synchronized public void interrupted( boolean val )
  {
    if( val )
      flags_ |= INTERRUPTED;
    else
      flags_ &= ~INTERRUPTED;
  }

  /**
   * Check for error
   * @return boolean returns true if an error occurred during processing
   */
  synchronized public boolean error()
  {
    if( (flags_ & ERROR) != 0 )
      return true;
    else
      return false;
  }


  /**
   * Set error flag status
   * @param val boolean to set error flag to
   */
  synchronized public void error( boolean val )
  {
    if( val )
      flags_ |= ERROR;
    else
      flags_ &= ~ERROR;
  }

  /**
   * Check if reads from the fifo must be of a specified size
   * @return boolean true if reads must be for complete group of data
   */
  synchronized public boolean readExactly()
  {
    if( (flags_ & READ_EXACTLY) != 0 )
      return true;
    else
      return false;
  }

  /**
   * Set readExact flag
   * @param val boolean to set readExact flag status
   */
  synchronized public void readExactly( boolean val )
  {
    if( val )
      flags_ |= READ_EXACTLY;
    else
      flags_ &= ~READ_EXACTLY;
  }

  /**
   * Returns the number of objects in the fifo
   * @return int
   */
  synchronized public int count()
  {
    return count_;
  }

  /**
   * Check if read operations will block if insufficient data
   * is present to satisfy the request.
   *
   * @return boolean blocking read present.
   */
  synchronized public boolean blockingRead()
  {
    if( (flags_ & BLOCKING_READ) != 0 )
      return true;
    else
      return false;
  }

  /**
   * Set read blocking state
   * @param blocking boolean if true read operations will wait for sufficient
   *        data to be written into the fifo before returning.
   */
  synchronized public void blockingRead( boolean blocking )
  {
    if( blocking )
      flags_ |= BLOCKING_READ;
    else
      flags_ &= ~BLOCKING_READ;
  }

  /**
   * Check if write operations will block if insufficient space
   * exists in the fifo to satisfy the request.
   *
   * @return boolean blocking write present.
   */
  synchronized public boolean blockingWrite()
  {
    if( (flags_ & BLOCKING_WRITE) != 0 )
      return true;
    else
      return false;
  }

  /**
   * Set blocking write option
   * @param blocking boolean if true write operations will be blocked until
   *        sufficient space exists in the fifo to satisfy a request.
   */
  synchronized public void blockingWrite( boolean blocking )
  {
    if( blocking )
      flags_ |= BLOCKING_WRITE;
    else
      flags_ &= ~BLOCKING_WRITE;
  }

  /**
   * Reset the fifo to the empty state.  Previous capacity is retained.
   */
  synchronized public void clear()
  {
    // Old references stay in the array until overwritten; only the positions and count are reset.
    count_ = 0;
    read_pos_ = 0;
    write_pos_ = 0;
  }

  /**
   * Set the minimum size of the Fifo.  If the fifo holds more objects than
   * this at calling time, the minimum size is set to the number of objects
   * held instead.
   *
   * @param len int minimum size of this fifo
   */
  synchronized public void setLength( int len )
  {
    //-- can't make the allocation smaller than current count
    if( count_ > len )
      len = count_;
    //-- find a power of 2 that will hold this much data
    int alloc = MINSIZE;
    // Capacity stays a power of two of at least MINSIZE, e.g. len 100 gives 32, 64, then 128.
    while( alloc < len )
      alloc *= 2;
    //-- allocate the new data array
    Object[] tmp = new Object[ alloc ];
    //-- an empty fifo starts again at the front of the new array
    if( count_ == 0 )
      read_pos_ = write_pos_ = 0;
    //-- copy the data into the new Fifo
    if( count_ > 0 ){
      // When the ring is full, write_pos_ equals read_pos_, so a full fifo takes this wrapped
      // branch and copies both halves.
      if( write_pos_ > read_pos_ ){
        System.arraycopy( data_, read_pos_, tmp, 0,
                          write_pos_-read_pos_ );
        write_pos_ -= read_pos_;
        read_pos_ = 0;
      }else{
        System.arraycopy( data_, read_pos_, tmp, 0,
                          data_.length - read_pos_ );
        System.arraycopy( data_, 0, tmp,
                          data_.length - read_pos_, write_pos_ );
        // The old write_pos_ plus the tail length gives the new count, e.g. length 32, read 30,
        // write 2 gives 2 + 2 = 4 objects starting at 0.
        write_pos_ += data_.length - read_pos_;
        if( write_pos_ >= tmp.length )
          write_pos_ = 0;
        read_pos_ = 0;
      }
    }
    data_ = tmp;
  }

  /**
   * Skip data
   *
   * This method skips the next specified number of objects in the fifo.
   * This method never blocks.  If more objects are requested
   * than are present within the fifo, the lesser of the two is skipped,
   * which in this case would empty the fifo.
   *
   * @param num_objects int
   */
  synchronized public void skip( int num_objects )
  {
    if( num_objects > count_ )
      num_objects = count_;
    // num_objects is capped at count_ and a single subtraction wraps read_pos_ back into range.
    read_pos_ += num_objects;
    if( read_pos_ >= data_.length )
      read_pos_ -= data_.length;
    count_ -= num_objects;
  }

  synchronized public Object get()
      throws IOException
  {
    try{
      // A while loop rather than an if, because a wakeup may come from notify() for another
      // reason, such as complete(true), or the data may already be taken.
      while( count_ <= 0 ){
        // Once COMPLETE is set, an empty fifo ends with an IOException even when blocking reads
        // are on, so a reader learns no more data is coming.
        if( ((flags_ & COMPLETE) != 0) ||
                ((flags_ & BLOCKING_READ) == 0) )
          throw new IOException( "Fifo empty" );
        try{
          flags_ |= READ_WAITING;
          // An InterruptedException is swallowed and the loop waits again, so a blocked reader is
          // left only by data, COMPLETE or a cleared blocking flag.
          wait();
        }catch( InterruptedException ex ){
        }
      }
      Object ret = data_[read_pos_++];
      if( read_pos_ >= data_.length )
        read_pos_ = 0;
      count_--;
      return ret;
    }finally{
      // READ_WAITING is cleared on every exit, including the throw, and a waiting writer is woken
      // because a slot may now be free. Waiting readers share the flag, so they are woken too,
      // and any that still has to wait sets it again.
      if( (flags_ & (WRITE_WAITING | READ_WAITING)) != 0 )
        notifyAll();
      flags_ &= ~READ_WAITING;
    }
  }
  synchronized public Object[] get( int num_objects )
      throws IOException
  {
    // Without READ_EXACTLY one object is enough and fewer than num_objects may come back; with it,
    // the call waits for the full count.
    int objects_necessary = 1;
    if( (flags_ & READ_EXACTLY) != 0 ){
      // A request larger than the capacity could never be met under READ_EXACTLY and would block
      // forever, so it fails at once.
      if( num_objects > data_.length )
        throw new IOException( "Fifo to small to satisfy request" );
      objects_necessary = num_objects;
    }
    try{
      while( count_ < objects_necessary ){
        if( ((flags_ & COMPLETE) != 0)
            || ((flags_ & BLOCKING_READ) == 0) )
          throw new IOException( "Fifo empty" );
        try{
          flags_ |= READ_WAITING;
          wait();
        }catch( InterruptedException ex ){
        }
      }
      // The result length is the smaller of count_ and num_objects.
      int len = (count_ < num_objects ? count_ : num_objects);
      Object[] ret = new Object[ len ];
      //-- the requested range wraps around the end of the buffer
      if( (read_pos_ + len) > data_.length ){
        System.arraycopy( data_, read_pos_, ret, 0,
                          data_.length - read_pos_ );
        System.arraycopy( data_, 0, ret,
                          data_.length - read_pos_,
                          len - data_.length + read_pos_ );
        // Same as read_pos_ + len - length, the number of objects taken from the front, e.g.
        // length 32, read 30, len 5 gives 3.
        read_pos_ += (len - data_.length);
        if( read_pos_ >= data_.length )
          read_pos_ -= data_.length;
      }else{
        System.arraycopy( data_, read_pos_, ret, 0, len );
        read_pos_ += len;
        if( read_pos_ >= data_.length )
          read_pos_ = 0;
      }
      count_ -= len;
      return ret;
    }finally{
      if( (flags_ & (WRITE_WAITING | READ_WAITING)) != 0 )
        notifyAll();
      flags_ &= ~READ_WAITING;
    }
  }

  synchronized public Object peek( int pos )
      throws IOException
  {
    // pos is an offset from the oldest object, not an array index; the wait loop below requires
    // count_ > pos.
    if( pos > data_.length )
      throw new ArrayIndexOutOfBoundsException( "pos > Fifo length" );

    try{
      while( count_ <= pos ){
        if( ((flags_ & COMPLETE) != 0)
            || ((flags_ & BLOCKING_READ) == 0) )
          throw new IOException( "Fifo empty" );
        try{
          flags_ |= READ_WAITING;
          wait();
        }catch( InterruptedException ex ){
        }
      }
      pos += read_pos_;
      if( pos >= data_.length )
        pos -= data_.length;
      return data_[ pos ];
    }finally{
      if( (flags_ & (WRITE_WAITING | READ_WAITING)) != 0 )
        notifyAll();
      flags_ &= ~READ_WAITING;
    }
  }
  synchronized public Object[] peek( int pos, int num_objects )
      throws IOException
  {
    if( pos > data_.length )
      throw new ArrayIndexOutOfBoundsException( "pos > Fifo length" );

    try{
      while( count_ <= pos ){
        if( ((flags_ & COMPLETE) != 0)
            || ((flags_ & BLOCKING_READ) == 0) )
          throw new IOException( "Fifo empty" );
        try{
          flags_ |= READ_WAITING;
          wait();
        }catch( InterruptedException ex ){
        }
      }
      int offset = read_pos_ + pos;
      if( offset >= data_.length )
        offset -= data_.length;
      // The result is cut to the objects present from pos on, e.g. count 10, pos 4, num 10 gives
      // 6.
      int len = (count_ < (num_objects + pos) ? (count_ - pos) :
                 num_objects);
      Object[] ret = new Object[ len ];
      //-- the requested range wraps around the end of the buffer
      if( (offset + len) > data_.length ){
        System.arraycopy( data_, offset, ret, 0, data_.length - offset );
        // len becomes the number of objects still to copy from the front of the array.
        len -= (data_.length - offset);
        System.arraycopy( data_, 0, ret, data_.length - offset, len );
      }else
        System.arraycopy( data_, offset, ret, 0, len );

      return ret;
    }finally{
      if( (flags_ & (WRITE_WAITING | READ_WAITING)) != 0 )
        notifyAll();
      flags_ &= ~READ_WAITING;
    }
  }

  /**
   * Hands back the internal array itself; the caller sees live storage that later puts will
   * overwrite.
   */
  synchronized public Object[] quickPeek()
      throws IOException
  {
    //-- if the fifo is at its beginning, return a reference to the data
    if( read_pos_ == 0 )
      return data_;
    //-- others get a copy of the data re-ordered so as to start at the
    //   `beginning' of the fifo
    Object[] tmp = new Object[ data_.length ];
    if( count_ > 0 ){
      if( write_pos_ > read_pos_ ){
        System.arraycopy( data_, read_pos_, tmp, 0,
                          write_pos_-read_pos_ );
        // The contents are rotated so the oldest object sits at index 0; this changes the fifo's
        // own positions, not only the returned view.
        write_pos_ -= read_pos_;
        read_pos_ = 0;
      }else{
        System.arraycopy( data_, read_pos_, tmp, 0,
                          data_.length - read_pos_ );
        System.arraycopy( data_, 0, tmp,
                          data_.length - read_pos_, write_pos_ );
        write_pos_ += data_.length - read_pos_;
        if( write_pos_ >= tmp.length )
          write_pos_ = 0;
        read_pos_ = 0;
      }
    }
    // The rotated copy becomes the fifo's storage, so the returned array is again the live buffer.
    return data_ = tmp;
  }

  synchronized public void put( Object in )
      throws IOException
  {
    try{
      // With blocking writes off, a full fifo throws instead of waiting; COMPLETE is not checked
      // on the writing side.
      while( count_ >= data_.length ){
        if( (flags_ & BLOCKING_WRITE) == 0 )
          throw new IOException( "Fifo full" );
        try{
          flags_ |= WRITE_WAITING;
          wait();
        }catch( InterruptedException ex ){
        }
      }
      data_[write_pos_++] = in;
      if( write_pos_ >= data_.length )
        write_pos_ = 0;
      count_++;
    }finally{
      // A waiting reader is woken after each put, since there is now at least one object, and
      // so are the other waiting writers, which share the flag and set it again.
      if( (flags_ & (READ_WAITING | WRITE_WAITING)) != 0 )
        notifyAll();
      flags_ &= ~WRITE_WAITING;
    }
  }
  synchronized public void put( Object[] in )
      throws IOException
  {
    // An array larger than the whole capacity grows the fifo first, so a blocking write cannot
    // wait forever for room that never comes.
    if( in.length > data_.length )
      setLength( in.length );
    try{
      // The whole array must fit at once; a partial write never happens.
      while( (count_ + in.length) > data_.length ){
        if( (flags_ & BLOCKING_WRITE) == 0 )
          throw new IOException( "Fifo full" );
        try{
          flags_ |= WRITE_WAITING;
          wait();
        }catch( InterruptedException ex ){
        }
      }
      if( (write_pos_ + in.length) <= data_.length ){
        System.arraycopy( in, 0, data_, write_pos_, in.length );
        write_pos_ += in.length;
        if( write_pos_ >= data_.length )
          write_pos_ = 0;
      }else{
        System.arraycopy( in, 0, data_, write_pos_, data_.length -
                          write_pos_ );
        System.arraycopy( in, data_.length-write_pos_, data_, 0,
                          in.length - data_.length + write_pos_ );
        // The wrapped part lands at the front, so write_pos_ becomes the count copied there, e.g.
        // length 32, write 30, 5 objects gives 3.
        write_pos_ = (in.length - data_.length) + write_pos_;
      }
      count_ += in.length;
    }finally{
      if( (flags_ & (READ_WAITING | WRITE_WAITING)) != 0 )
        notifyAll();
      flags_ &= ~WRITE_WAITING;
    }

  }
  synchronized public void put( Object[] in, int offset, int len )
      throws IOException
  {
    // Only len, not offset, decides the growth and the fit; the slice must lie within in.
    if( len > data_.length )
      setLength( len );
    try{
      while( (count_ + len) > data_.length ){
        if( (flags_ & BLOCKING_WRITE) == 0 )
          throw new IOException( "Fifo full" );
        try{
          flags_ |= WRITE_WAITING;
          wait();
        }catch( InterruptedException ex ){
        }
      }
      if( (write_pos_ + len) <= data_.length ){
        System.arraycopy( in, offset, data_, write_pos_, len );
        write_pos_ += len;
        if( write_pos_ >= data_.length )
          write_pos_ = 0;
      }else{
        System.arraycopy( in, offset, data_, write_pos_,
                          data_.length - write_pos_ );
        // The second copy starts in the source after the part that filled the tail, shifted by
        // offset.
        System.arraycopy( in, data_.length-write_pos_+offset,
                          data_, 0, len - data_.length + write_pos_ );
        write_pos_ = len - data_.length + write_pos_;
      }
      count_ += len;
    }finally{
      if( (flags_ & (READ_WAITING | WRITE_WAITING)) != 0 )
        notifyAll();
      flags_ &= ~WRITE_WAITING;
    }
  }
}
