package dino.datastruct.fifo;

import java.io.IOException;

/**
 * A circular byte buffer shared between threads, where every public method synchronizes on the
 * instance and blocked readers and writers wait on its monitor.
 */
public class DByteFifo {

   /**
    * Smallest buffer size that the constructors and setLength() will allocate.
    */
   static final int MINSIZE = 32;
   
   /**
    * Bits of flags_. The first three and the last two are set by callers, while READ_WAITING and
    * WRITE_WAITING are set only around a wait() inside a get, peek or put. Waiting readers share
    * one flag, so a get or peek that clears it on leaving first wakes them all, and any that
    * still has to wait sets it again.
    */
   static final int BLOCKING_READ = 0x01;
   static final int BLOCKING_WRITE = 0x02;
   static final int COMPLETE = 0x04;
   static final int READ_WAITING = 0x08;
   static final int WRITE_WAITING = 0x10;
   static final int INTERRUPTED = 0x20;
   static final int READ_EXACTLY = 0x40;
   static final int ERROR = 0x80;

   static final long TIMEOUT_PERIOD = 5000;

   // This system is completely circular
   // After writing from pos 0 to data_.length-1 and still there are bytes to write
   // the data is continued to be written at start of buffer at pos 0
   // read_pos_ and write_pos_ are pointers into the buffer data_[] with the
   // the following semantics:
   // data_[read_pos_] is the next byte to read
   // data_[write_pos_] is the next byte to be written (which is still empty)
   // a (read_pos_ == write_pos_) is only interpreted as FIFO EMPTY state if
   // count_ is 0, too
   // a (read_pos_ == write_pos_) is only interpreted as FIFO FULL state if
   // count_ is not 0

   /** Flags showing whether there is one or more readers and/or writers waiting.
    *
    * These information is used to show if clear() or a similar method has to
    * call notifyAll()
    */
   int flags_;

   /** The fifo data structure */
   byte data_[];
   
   /** Number of bytes currently in fifo data structure */
   int count_;
   
   /** Read pointer */
   int read_pos_;

   /** Write pointer */
   int write_pos_;

   /** Number of threads currently waiting to read from fifo */
   int waiting_for_read_;
   
   /** Number of threads currently waiting to write to fifo */
   int waiting_for_write_;

   
//
// Constructors and initializing methods
//
   public DByteFifo() {
      this(MINSIZE);
   }
   
   public DByteFifo(int len) {
      int alloc;
      
      // The capacity is always a power of two no smaller than MINSIZE, so len 33 gives 64 and len
      // 0 or a negative len gives 32.
      for (alloc = MINSIZE; alloc < len; alloc *= 2);
      data_ = new byte[alloc];
   }


//
// Format methods
//
   public synchronized int length() {
      return data_.length;
   }

   public synchronized boolean complete() {
      if ((flags_ & COMPLETE) != 0)
         return true;
      return false;
   }
   
   public synchronized void complete(boolean val) {
      if (val)
         flags_ |= COMPLETE;
      else
         flags_ &= ~COMPLETE;
      notifyAll();
   }
   
   public synchronized boolean interrupted() {
      if ((flags_ & INTERRUPTED) != 0)
         return true;
      return false;
   }

   public synchronized void interrupted(boolean val) {
      if (val)
         flags_ |= INTERRUPTED;
      else
         flags_ &= ~INTERRUPTED;
   }
   
   public synchronized boolean error() {
      if ((flags_ & ERROR) != 0)
         return true;
      return false;
   }

   public synchronized void error(boolean val) {
      if (val)
         flags_ |= ERROR;
      else
         flags_ &= ~ERROR;
   }

   public synchronized boolean readExactly() {
      if ((flags_ & READ_EXACTLY) != 0)
         return true;
      return false;
   }

   public synchronized void readExactly(boolean val) {
      if (val)
         flags_ |= READ_EXACTLY;
      else
         flags_ &= ~READ_EXACTLY;
   }
   
   public synchronized int count() {
      return count_;
   }
   
   public synchronized boolean blockingRead() {
      if ((flags_ & BLOCKING_READ) != 0)
         return true;
      return false;
   }
   
   public synchronized void blockingRead(boolean blocking) {
      if (blocking)
         flags_ |= BLOCKING_READ;
      else
         flags_ &= ~BLOCKING_READ;
   }
      
   public synchronized boolean blockingWrite() {
      if ((flags_ & BLOCKING_WRITE) != 0)
         return true;
      return false;
   }
   
   public synchronized void blockingWrite(boolean blocking) {
      if (blocking)
         flags_ |= BLOCKING_WRITE;
      else
         flags_ &= ~BLOCKING_WRITE;
   }


   /** Waits in that method until there is the next read from fifo.
    *
    * This method can be useful if the next step is to read a specific
    * amount of bytes from a fifo. But you need to know if and when there
    * are more bytes in the fifo. If this method doesn't return you know
    * that either the fifo can't hold more data or the fifo is marked as
    * complete or ...
    */
   public synchronized void waitForNextRead() throws IOException {
      waiting_for_read_ ++;
      while (true) {
         try {
            // A reader already blocked inside a get or peek counts as a deadlock here, because
            // this call would only wait behind it.
            if ((flags_ & READ_WAITING) != 0) {
               waiting_for_read_ --;
               throw new IOException("Deadlock");
            }

            // Once COMPLETE or ERROR is set, no further data is expected, so this method throws
            // rather than wait forever.
            if (((flags_ & COMPLETE) == 0) && ((flags_ & ERROR) == 0)) {
               wait();
            } else {
               waiting_for_read_ --;
               throw new IOException("would wait infinitely");
            }
            // Any notifyAll() ends the wait, even if nothing was read, and an interrupt only
            // restarts the loop.
            waiting_for_read_ --;
            break;
         } catch(InterruptedException e) { };
      }
   }

   /** Waits in that method until there is the next write to fifo.
    *
    * This method can be useful if the next step is to write a specific
    * amount of bytes from a fifo. But you need to know if and when the
    * length changes of the fifo. If this method doesn't return you know
    * that either the fifo can't hold more data or the fifo is marked as
    * complete or ...
    */
   public synchronized void waitForNextWrite() throws IOException {
      waiting_for_write_ ++;
      while (true) {
         try {
            // A writer already blocked inside a put counts as a deadlock here, because this call
            // would only wait behind it.
            if ((flags_ & WRITE_WAITING) != 0) {
               waiting_for_write_ --;
               throw new IOException("Deadlock");
            }

            if (((flags_ & COMPLETE) == 0) && ((flags_ & ERROR) == 0)) {
               wait();
            } else {
               waiting_for_write_ --;
               throw new IOException("would wait infinitely");
            }
            waiting_for_write_ --;
            break;
         } catch(InterruptedException e) { };
      }
   }

   public synchronized void clear() {
      count_ = 0;
      read_pos_ = write_pos_ = 0;

      // Only wakes waiters when one could be blocked, which avoids a needless notifyAll().
      if (((flags_ & WRITE_WAITING) != 0) || (waiting_for_read_ > 0))
         notifyAll();
   }
   
   /** Sets the length of the internal data structure.
    *
    * Use this method only before strong needed otherwise it allocates memory
    * which may not be used.
    */
   public synchronized void setLength(int len) {
      byte tmp[];
      int alloc;

      // TODO: if the fifo is partially used the fifo is moved to offset 0
      // make this a little bit more efficient by just filling up the space
      // at top beginning from write_pos_ (if there are no blocking writes
      // waiting)

      // check first if length is enough to hold all data in buffer
      // if not expand the full fifo data structure
      if (count_ > len)
         len = count_;

      // allocate the buffer of re-allocate if not empty
      for (alloc = MINSIZE; alloc < len; alloc *= 2);
      tmp = new byte[alloc];
      // Copies the live bytes to offset 0 of the new buffer. With the 32-byte buffer, read_pos_ 30
      // and write_pos_ 2 (count 4), bytes 30..31 go to 0..1 and bytes 0..1 go to 2..3, leaving
      // write_pos_ at 4.
      if (count_ == 0)
         read_pos_ = write_pos_ = 0;
      if (count_ > 0) {
         if (write_pos_ > read_pos_) {
            System.arraycopy(data_, read_pos_, tmp, 0, write_pos_ - read_pos_);
            write_pos_ -= read_pos_;
            read_pos_ = 0;
         } else {
            System.arraycopy(data_, read_pos_, tmp, 0, data_.length - read_pos_);
            System.arraycopy(data_, 0, tmp, data_.length - read_pos_, write_pos_);
            write_pos_ += data_.length - read_pos_;
            if (write_pos_ >= alloc)
               write_pos_ = 0;
            read_pos_ = 0;
         }
      }
      data_ = tmp;

      if (((flags_ & WRITE_WAITING) != 0) || (waiting_for_read_ > 0))
         notifyAll();
   }

//
// Format methods
//
   public synchronized void skip(int num_bytes) {
      // A count larger than the stored bytes is clamped, so skipping past the end just empties the
      // fifo.
      if (num_bytes > count_)
         num_bytes = count_;
      read_pos_ += num_bytes;
      if (read_pos_ >= data_.length)
         read_pos_ -= data_.length;
      count_ -= num_bytes;

      if (((flags_ & WRITE_WAITING) != 0) || (waiting_for_read_ > 0))
         notifyAll();
   }
   
   public synchronized byte get() throws IOException, DFifoEmptyException {
      byte ret;

      try {
         // Blocks only while BLOCKING_READ is set and COMPLETE is clear. Otherwise an empty fifo
         // throws DFifoEmptyException.
         while (count_ <= 0) {
            // If already completed or not blocking and nothing in fifo
            // signal an empty fifo
            if (((flags_ & COMPLETE) != 0) || ((flags_ & BLOCKING_READ) == 0))
               throw new DFifoEmptyException("Fifo empty");
   
            // if blocking state is allowed
            // while counter is smaller than num_bytes_necessary
            // check periodically if it got bigger
   
            try {
               flags_ |= READ_WAITING;
               wait();
            } catch(InterruptedException e) { };
         }
         
         ret = data_[read_pos_ ++];
         
         if (read_pos_ >= data_.length)
            read_pos_ = 0;
         count_ --;
      } finally {
         if (((flags_ & (WRITE_WAITING | READ_WAITING)) != 0) || (waiting_for_read_ > 0))
            notifyAll();
         flags_ &= ~READ_WAITING;
      }
      return ret;
   }

   public synchronized byte[] get(int num_bytes) 
         throws IOException, DFifoEmptyException {

      int len, bytes_necessary = 1;
      byte ret[];

      if (num_bytes <= 0)
         return null;

      // num_bytes "are necessary", so we wait for them
      // if blocking_ is not set, and a not empty fifo
      // contains less bytes than necessary then we return
      // the remaining bytes
      if ((flags_ & READ_EXACTLY) != 0) {
         if (num_bytes > data_.length)
            throw new IOException("Fifo to small to satisfy request");
         bytes_necessary = num_bytes;
      }

      try {
         while (count_ < bytes_necessary) {
            // If already completed or not blocking and nothing in fifo
            // signal an empty fifo
            if (((flags_ & COMPLETE) != 0) || ((flags_ & BLOCKING_READ) == 0)) {
               // Once the fifo is complete or non-blocking, a partial result is returned instead
               // of throwing, as long as any bytes remain.
               if (count_ > 0)
                  break;
               throw new DFifoEmptyException("Fifo empty");
            }
   
            // if blocking state is allowed
            // while counter is smaller than num_bytes_necessary
            // check periodically if it got bigger
   
            try {
               flags_ |= READ_WAITING;
               wait();
            } catch(InterruptedException e) { };
         }
   
         // using this block the algorithmen has only to check one possibility
         // 1. read_pos_ is ahead write_pos_
   
         len = (count_ < num_bytes) ? count_ : num_bytes;
   
         // copy data over to new buffer
         ret = new byte[len];
         // The read wraps past the end of the buffer. With length 32, read_pos_ 30 and len 5, two
         // bytes are copied from the tail, three from the head, and read_pos_ becomes 3.
         if ((write_pos_ <= read_pos_) && ((read_pos_ + len) > data_.length)) {
            System.arraycopy(data_, read_pos_, ret, 0, data_.length - read_pos_);
            System.arraycopy(data_, 0, ret, data_.length - read_pos_, 
                  len - data_.length + read_pos_);
            read_pos_ += len - data_.length;
            if (read_pos_ >= data_.length)
               read_pos_ -= data_.length;
         } else {
            System.arraycopy(data_, read_pos_, ret, 0, len);
            read_pos_ += len;
            if (read_pos_ >= data_.length)
               read_pos_ = 0;
         }

         // decrement the number of bytes in fifo buffer
         count_ -= len;
      } finally {
         if (((flags_ & (WRITE_WAITING | READ_WAITING)) != 0) || (waiting_for_read_ > 0))
            notifyAll();
         flags_ &= ~READ_WAITING;
      }
      return ret;
   }

   public synchronized byte[] get(byte delim) throws DFifoEmptyException {
      byte ret[] = null;
      
      try {
         int count = 0;
         // Scans from read_pos_ without consuming. If the buffer is wrapped, the scan runs to the
         // end of the array first and then continues from 0 up to write_pos_.
         int current = read_pos_;
         boolean write_pos_behind = count_ > 0 && write_pos_ <= read_pos_;
         
         while (true) {
            if (write_pos_behind) {
               if (current >= data_.length) {
                  write_pos_behind = false;
                  current = 0;
               }
            }
            if (!write_pos_behind) {
               if (current >= write_pos_) {
   
                  // If already completed or not blocking
                  // signal an empty fifo
                  if (((flags_ & COMPLETE) != 0) || 
                        ((flags_ & BLOCKING_READ) == 0))
                     throw new DFifoEmptyException("Fifo empty");
      
                  try {
                     flags_ |= READ_WAITING;
                     wait();
                     // After a wait the buffer may have changed, so the scan restarts from the
                     // current read position.
                     count = 0;
                     
                     // re-initialize the needed values
                     current = read_pos_;
                     write_pos_behind = count_ > 0 && write_pos_ <= read_pos_;
                     
                     continue;
                  } catch(InterruptedException e) { };
                  continue;
               }
            }
            if (data_[current] == delim)
               break;
            count ++;
            current ++;
         }
         
         // The returned bytes include the delimiter itself.
         ret = get(count + 1);
      } catch (IOException e) {
         // ignored, null is returned
      }
      return ret;
   }

   public synchronized byte[] get(byte delim, int max_bytes) throws DFifoEmptyException {
      byte ret[] = null;

      if (max_bytes <= 0)
         return null;
      
      try {
         int count = 0;
         int current = read_pos_;
         boolean write_pos_behind = count_ > 0 && write_pos_ <= read_pos_;
         
         while (true) {
            if (write_pos_behind) {
               if (current >= data_.length) {
                  write_pos_behind = false;
                  current = 0;
               }
            }
            if (!write_pos_behind) {
               if (current >= write_pos_) {
   
                  // If already completed or not blocking
                  // signal an empty fifo
                  if (((flags_ & COMPLETE) != 0) || 
                        ((flags_ & BLOCKING_READ) == 0))
                     throw new DFifoEmptyException("Fifo empty");
      
                  try {
                     flags_ |= READ_WAITING;
                     wait();
                     count = 0;
                     
                     // re-initialize the needed values
                     current = read_pos_;
                     write_pos_behind = count_ > 0 && write_pos_ <= read_pos_;
                     
                     continue;
                  } catch(InterruptedException e) { };
                  continue;
               }
            }
            if (data_[current] == delim)
               break;
            count ++;
            current ++;
            // Stops after max_bytes bytes even if no delimiter was found, so at most max_bytes
            // bytes are returned.
            if (count >= max_bytes)
               break;
         }
         
         ret = get(count < (max_bytes - 1) ? count + 1 : max_bytes);
      } catch (IOException e) {
         // ignored, null is returned
      }
      return ret;
   }

   public synchronized byte[] get(String delim) throws DFifoEmptyException {
      byte needle[], haystack[];
      // Skip table for a right-to-left search, indexed by the byte value & 0xff. Each entry holds
      // the distance from that character's last occurrence to the end of the delimiter, so the
      // last character maps to 0.
      int actual_compare_pos, find_length, search_skiptable[] = new int[256];
      int count, needle_pos, haystack_pos, help_num, last_haystack_pos;

      try {
         //
         // Init the skip table of the search
         find_length = count = delim.length();
         while (count -- > 0)
            search_skiptable[delim.charAt(find_length - count - 1)] = count;
         needle = new byte[find_length];
         delim.getBytes(0, find_length, needle, 0);

         // quickPeek() moves the data to offset 0, so data_ can be indexed directly from
         // haystack_pos. The search reads data_, not the returned array.
         haystack = quickPeek();

         needle_pos = find_length - 1;
         haystack_pos = 0;
         last_haystack_pos = count_ - find_length;

         while (true) {
            while ((needle_pos >= 0) && (haystack_pos <= last_haystack_pos)) {
               needle_pos = find_length - 1;
               actual_compare_pos = haystack_pos + find_length - 1;
               while (needle_pos >= 0) {
                  if (needle[needle_pos] != data_[actual_compare_pos]) {
                     if ((help_num = search_skiptable[data_[actual_compare_pos] & 0xff]
                           - (find_length - 1 - needle_pos)) <= 0)
                        help_num = 1;
                     haystack_pos += help_num; count = haystack_pos - 1;
                     break;
                  }
                  needle_pos --; actual_compare_pos --; count ++;
               }
            }

            if (haystack_pos > last_haystack_pos) {
               // If already completed or not blocking
               // signal an empty fifo
               if (((flags_ & COMPLETE) != 0) || 
                     ((flags_ & BLOCKING_READ) == 0))
                  throw new DFifoEmptyException("Fifo empty");
   
               try {
                  flags_ |= READ_WAITING;
                  wait();
                  count = -1;
                  
                  // re-initialize the needed values
                  haystack_pos = 0;
                  last_haystack_pos = count_ - find_length;
                  haystack = quickPeek();
               } catch(InterruptedException e) { };
            } else
               return get(count + 1);
         }
      } catch (IOException e) {
         // ignored, null is returned
      }
      return null;
   }

   public synchronized byte[] get(String delim, int max_bytes) 
         throws DFifoEmptyException {
      byte needle[], haystack[];
      int actual_compare_pos, find_length, search_skiptable[] = new int[256];
      int count, needle_pos, haystack_pos, help_num, last_haystack_pos;

      if (max_bytes <= 0)
         return null;
      try {
         //
         // Init the skip table of the search
         find_length = count = delim.length();
         while (count -- > 0)
            search_skiptable[delim.charAt(find_length - count - 1)] = count;
         needle = new byte[find_length];
         delim.getBytes(0, find_length, needle, 0);

         haystack = quickPeek();

         needle_pos = find_length - 1;
         haystack_pos = 0;
         last_haystack_pos = count_ - find_length;

         while (true) {
            while ((needle_pos >= 0) && (haystack_pos <= last_haystack_pos) &&
                  (count < max_bytes)) {
               needle_pos = find_length - 1;
               actual_compare_pos = haystack_pos + find_length - 1;
               while (needle_pos >= 0) {
                  if (needle[needle_pos] != data_[actual_compare_pos]) {
                     if ((help_num = search_skiptable[data_[actual_compare_pos] & 0xff]
                           - (find_length - 1 - needle_pos)) <= 0)
                        help_num = 1;
                     haystack_pos += help_num; count = haystack_pos - 1;
                     break;
                  }
                  needle_pos --; actual_compare_pos --; count ++;
               }
            }

            if ((haystack_pos > last_haystack_pos) && (count < max_bytes)) {
               // If already completed or not blocking
               // signal an empty fifo
               if (((flags_ & COMPLETE) != 0) || 
                     ((flags_ & BLOCKING_READ) == 0))
                  throw new DFifoEmptyException("Fifo empty");
   
               try {
                  flags_ |= READ_WAITING;
                  wait();
                  count = -1;
                  
                  // re-initialize the needed values
                  haystack_pos = 0;
                  last_haystack_pos = count_ - find_length;
                  haystack = quickPeek();
               } catch(InterruptedException e) { };
            } else
               return get((count > (max_bytes - 1)) ? max_bytes : count + 1);
         }
      } catch (IOException e) {
         // ignored, null is returned
      }
      return null;
   }

   /**
    * Drops leading bytes equal to what, and stops at the first different byte or when the fifo is
    * empty. Writers are not notified.
    */
   public synchronized void skip(byte what) {
      while (count_ > 0) {
         if (data_[read_pos_] != what)
            return;
         if ((++ read_pos_) >= data_.length)
            read_pos_ = 0;
         count_ --;
      }
   }

   public synchronized byte peek(int pos) throws IOException, DFifoEmptyException {
      byte ret;

      if (pos > data_.length)
         throw new ArrayIndexOutOfBoundsException("pos > Fifo length");

      try {
         // Waits until byte pos exists, meaning at least pos + 1 bytes are stored.
         while (count_ <= pos) {
            // If already completed or not blocking and nothing in fifo
            // signal an empty fifo
            if (((flags_ & COMPLETE) != 0) || ((flags_ & BLOCKING_READ) == 0))
               throw new DFifoEmptyException("Fifo empty");
   
            // if blocking state is allowed
            // while counter is smaller than num_bytes_necessary
            // check periodically if it got bigger
   
            try {
               flags_ |= READ_WAITING;
               wait();
            } catch(InterruptedException e) { };
         }
         
         int offset = read_pos_ + pos;
         if (offset >= data_.length)
            offset -= data_.length;
         ret = data_[offset];
      } finally {
         if (((flags_ & (WRITE_WAITING | READ_WAITING)) != 0) || (waiting_for_read_ > 0))
            notifyAll();
         flags_ &= ~READ_WAITING;
      }
      return ret;
   }

   public synchronized byte[] peek(int pos, int num_bytes) 
         throws IOException, DFifoEmptyException {
      byte ret[];

      if (pos > data_.length)
         throw new ArrayIndexOutOfBoundsException("pos > Fifo length");

      try {
         while (count_ <= pos) {
            // If already completed or not blocking and nothing in fifo
            // signal an empty fifo
            if (((flags_ & COMPLETE) != 0) || ((flags_ & BLOCKING_READ) == 0))
               throw new DFifoEmptyException("Fifo empty");
   
            // if blocking state is allowed
            // while counter is smaller than num_bytes_necessary
            // check periodically if it got bigger
   
            try {
               flags_ |= READ_WAITING;
               wait();
            } catch(InterruptedException e) { };
         }

         // Returns fewer than num_bytes when fewer are stored after pos.
         int offset = read_pos_ + pos, len = (count_ < (num_bytes + pos)) ?
               count_ - pos : num_bytes;
         if (offset >= data_.length)
            offset -= data_.length;
         ret = new byte[len];

         // copy in two parts if the requested range wraps around
         if ((offset + len) > data_.length) {
            System.arraycopy(data_, offset, ret, 0, data_.length - offset);
            len -= data_.length - offset;
            System.arraycopy(data_, 0, ret, data_.length - offset, len);
         } else {
            System.arraycopy(data_, offset, ret, 0, len);
         }
      } finally {
         if (((flags_ & (WRITE_WAITING | READ_WAITING)) != 0) || (waiting_for_read_ > 0))
            notifyAll();
         flags_ &= ~READ_WAITING;
      }
      return ret;
   }

   // BE AWARE: This method changes the original fifo !!!
   public synchronized byte[] quickPeek() {
      if (read_pos_ == 0)
         return data_;

      byte tmp[];
      tmp = new byte[data_.length];
      if (count_ > 0) {
         if (write_pos_ > read_pos_) {
            System.arraycopy(data_, read_pos_, tmp, 0, write_pos_ - read_pos_);
            write_pos_ -= read_pos_;
            read_pos_ = 0;
         } else {
            System.arraycopy(data_, read_pos_, tmp, 0, data_.length - read_pos_);
            System.arraycopy(data_, 0, tmp, data_.length - read_pos_, write_pos_);
            write_pos_ += data_.length - read_pos_;
            if (write_pos_ >= data_.length)
               write_pos_ = 0;
            read_pos_ = 0;
         }
      }
      data_ = tmp;
      
      return data_;
   }

   public synchronized void put(byte in) throws IOException {
      try {
         while (count_ >= data_.length) {
            if ((flags_ & BLOCKING_WRITE) == 0)
               throw new IOException("Fifo full");

            try {
               flags_ |= WRITE_WAITING;
               wait();
            } catch(InterruptedException e) { };
         }

         data_[write_pos_ ++] = in;
         if (write_pos_ >= data_.length)
            write_pos_ = 0;
         count_ ++;
      } finally { 
         flags_ &= ~WRITE_WAITING;
         if (((flags_ & READ_WAITING) != 0) || (waiting_for_write_ > 0)) 
            notifyAll();
      }
   }

   public synchronized void put(byte in[]) throws IOException {
      int full_length, remaining;

      // A write longer than the buffer first grows it, so a blocking put can finish once readers
      // drain it.
      if (in.length > data_.length)
         setLength(in.length);
      
      full_length = remaining = in.length;

      try {
         while (remaining > 0) {
            // Without BLOCKING_WRITE, a write that does not fit fully throws before anything is
            // written.
            if ((remaining > (data_.length - count_)) && 
                  ((flags_ & BLOCKING_WRITE) == 0))
               throw new IOException("Fifo full");

            // Writes as much as the free space allows, then waits for readers to make room for the
            // rest.
            int to_write = remaining > (data_.length - count_) ? 
               data_.length - count_ : remaining;
            if ((write_pos_ + to_write) <= data_.length) {
               System.arraycopy(in, full_length - remaining, data_, write_pos_,
                     to_write);
               write_pos_ += to_write;
               if (write_pos_ >= data_.length)
                  write_pos_ = 0;
               count_ += to_write;
            } else {
               System.arraycopy(in, full_length - remaining, data_, write_pos_,
                     data_.length - write_pos_);
               System.arraycopy(in, full_length - remaining + data_.length - write_pos_, 
                     data_, 0, to_write - data_.length + write_pos_);
               write_pos_ = to_write - data_.length + write_pos_;
               count_ += to_write;
            }
            remaining -= to_write;

            // Readers are woken after each chunk, so they can drain the buffer while this writer
            // waits for more space.
            if (((flags_ & READ_WAITING) != 0) || (waiting_for_write_ > 0)) 
               notifyAll();
            if (remaining <= 0)
               break;

            // if blocking state is allowed
            // while counter is smaller than num_bytes_necessary
            // check periodically if it got bigger

            try {
               flags_ |= WRITE_WAITING;
               wait();

            } catch(InterruptedException e) { };
         }
      } finally { 
         flags_ &= ~WRITE_WAITING;
         if (((flags_ & READ_WAITING) != 0) || (waiting_for_write_ > 0)) 
            notifyAll();
      }
   }

   public synchronized void put(byte in[], int offset, int len)
         throws IOException {
      int full_length = len, remaining = len;

      // The bytes are taken from in starting at offset, and len alone decides whether the buffer
      // is grown.
      if (len > data_.length)
         setLength(len);

      try {
         while (remaining > 0) {
            if ((remaining > (data_.length - count_)) &&
                  ((flags_ & BLOCKING_WRITE) == 0))
               throw new IOException("Fifo full");

            int to_write = remaining > (data_.length - count_) ? 
               data_.length - count_ : remaining;
            if ((write_pos_ + to_write) <= data_.length) {
               System.arraycopy(in, offset + full_length - remaining, data_, 
                     write_pos_, to_write);
               write_pos_ += to_write;
               if (write_pos_ >= data_.length)
                  write_pos_ = 0;
               count_ += to_write;
            } else {
               System.arraycopy(in, offset + full_length - remaining, data_, 
                     write_pos_, data_.length - write_pos_);
               System.arraycopy(in, offset + full_length - remaining + 
                     data_.length - write_pos_, data_, 0, 
                     to_write - data_.length + write_pos_);
               write_pos_ = to_write - data_.length + write_pos_;
               count_ += to_write;
            }
            remaining -= to_write;

            if (((flags_ & READ_WAITING) != 0) || (waiting_for_write_ > 0)) 
               notifyAll();
            if (remaining <= 0)
               break;

            // if blocking state is allowed
            // while counter is smaller than num_bytes_necessary
            // check periodically if it got bigger

            try {
               flags_ |= WRITE_WAITING;
               wait();
            } catch(InterruptedException e) { };
         }
      } finally { 
         flags_ &= ~WRITE_WAITING;
         if (((flags_ & READ_WAITING) != 0) || (waiting_for_write_ > 0)) 
            notifyAll();
      }
   }

   public synchronized String toString() {
      if (count_ <= 0)
         return new String();
      byte tmp[] = quickPeek();

      // Uses the deprecated String(byte[], hibyte, offset, count) constructor, which sets the high
      // byte of every char to 0.
      return new String(tmp, 0, 0, count_);
   }
}
