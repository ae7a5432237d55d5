/*
 * Keeps a growable array of object references with a movable read cursor, and callers address
 * elements by position relative to a start index that advances when head elements are removed.
 * Live elements sit in data_ from start_pos_ up to the exclusive end count_, and read_pos_ points
 * into that range. Removing the head only bumps start_pos_ until more than half of the used range
 * is dead, and then trimStartPos rebases the array. Appends grow the power-of-two capacity through
 * realloc, while inserts and middle removals build a fresh array that starts at index 0. With
 * synchronize(true), public methods route through private synchronized twins that either repeat
 * the body or call back into the public method while this buffer's lock is held.
 */
package dino.datastruct.buffer;

public class DObjectBuffer implements Cloneable
{

	private static final int MINSIZE = 2;//must be power of 2

	/**
	 * Backing array; the constructors size it to a power of two no smaller than MINSIZE.
	 */
	private Object[] data_;
	/**
	 * Exclusive end index into data_, not the element count; the live count is count_ -
	 * start_pos_.
	 */
	private int count_;
	/**
	 * Absolute cursor index, kept between start_pos_ and count_; equal to count_ means the cursor
	 * is past the last element.
	 */
	private int read_pos_;
	/**
	 * Index of the first live element; slots below it are dropped heads waiting for trimStartPos
	 * or a rebasing copy.
	 */
	private int start_pos_;

	// when sync_ is set, public methods delegate to a synchronized variant which
	// re-enters the public method with recursive_ set
	private boolean sync_;
	private boolean recursive_;


	public DObjectBuffer()
	{
		this(MINSIZE);
	}

	/**
	 * Capacity is the smallest power of two at least len, never below MINSIZE; for example, len 5
	 * goes 2, 4, 8.
	 */
	public DObjectBuffer(int len)
	{
		int alloc = MINSIZE;
		while (alloc < len)
		{
			alloc *= 2;
		}
		data_ = new Object[alloc];
	}

        /**
         * The elements are copied in with the cursor at 0, and the array may be exactly full: 4
         * elements give capacity 4, so the next append sees 4 <= 5 and doubles to 8.
         */
        public DObjectBuffer(Object[] dat)
        {
		if ((dat == null) || (dat.length < 1))
		{
			data_ = new Object[MINSIZE];
		}
		else
		{
			count_ = dat.length;
			int alloc = MINSIZE;
			while (alloc < count_)
			{
				alloc *= 2;
			}
			data_ = new Object[alloc];
			System.arraycopy(dat, 0, data_, 0, count_);
		}
        }

	/**
	 * Holds dat's lock while copying only dat's live range, so the copy starts at index 0 and the
	 * cursor keeps the same relative offset.
	 */
	public DObjectBuffer(DObjectBuffer dat)
	{
		synchronized (dat)
		{
			count_ = dat.count_ - dat.start_pos_;
			read_pos_ = dat.read_pos_ - dat.start_pos_;
			int alloc = MINSIZE;
			while (alloc < count_)
			{
				alloc *= 2;
			}
			data_ = new Object[alloc];
			System.arraycopy(dat.data_, dat.start_pos_, data_, 0, count_);
		}
	}

	public synchronized void synchronize(boolean sync)
	{
		sync_ = sync;
	}

	public int count()
	{
		if (sync_) return countSynced();
		// Live count, measured from the start index rather than from 0.
		return (count_ - start_pos_);
	}

	private synchronized int countSynced()
	{
		return (count_ - start_pos_);
	}

	public int offset()
	{
		if (sync_) return offsetSynced();
		return (read_pos_ - start_pos_);
	}

	private synchronized int offsetSynced()
	{
		return (read_pos_ - start_pos_);
	}

	/**
	 * Sets the cursor by relative offset, clamped to 0..count(); with start 2 and end 6, off 10
	 * becomes 12, clamps to 6, and offset() then reports 4.
	 */
	public void offset(int off)
	{
		if (sync_ && !Thread.holdsLock(this))
		{
			offsetSynced(off);
			recursive_ = false;
			return;
		}
		off += start_pos_;
		if (off < start_pos_) off = start_pos_;
		else if (off > count_) off = count_;
		read_pos_ = off;
	}

	private synchronized void offsetSynced(int off)
	{
		recursive_ = true;
		offset(off);
	}

	/**
	 * Moves the cursor by a signed amount, clamped to the live range; a large negative value lands
	 * on the first element.
	 */
	public void skip(int off)
	{
		if (sync_ && !Thread.holdsLock(this))
		{
			skipSynced(off);
			recursive_ = false;
			return;
		}
		read_pos_ += off;
		if (read_pos_ < start_pos_) read_pos_ = start_pos_;
		else if (read_pos_ > count_) read_pos_ = count_;
	}

	private synchronized void skipSynced(int off)
	{
		recursive_ = true;
		skip(off);
	}

	/**
	 * Returns a new array holding the live elements in order; the backing array is not exposed.
	 */
	public Object[] getAllData()
	{
		if (sync_ && !Thread.holdsLock(this))
		{
			return getAllDataSynced();
		}
		recursive_ = false;
		Object[] ret = new Object[count_ - start_pos_];
		System.arraycopy(data_, start_pos_, ret, 0, count_ - start_pos_);
		return ret;
	}

	private synchronized Object[] getAllDataSynced()
	{
		recursive_ = true;
		return getAllData();
	}

	/**
	 * Copies from the cursor to the end, so it is empty when the cursor is past the last element.
	 */
	public Object[] getNotReadData()
	{
		if (sync_ && !Thread.holdsLock(this))
		{
			return getNotReadDataSynced();
		}
		recursive_ = false;
		Object[] ret = new Object[count_ - read_pos_];
		System.arraycopy(data_, read_pos_, ret, 0, count_ - read_pos_);
		return ret;
	}

	private synchronized Object[] getNotReadDataSynced()
	{
		recursive_ = true;
		return getNotReadData();
	}

	/**
	 * A null argument is ignored. Growth happens when the next slot would fill the array, so a
	 * free slot always follows: with length 4 and end 3, 4 <= 4 triggers realloc(8).
	 */
	public void append(Object dat)
	{
		if (sync_ && !Thread.holdsLock(this))
		{
			appendSynced(dat);
			recursive_ = false;
			return;
		}
		if (dat == null) return;
		int size = data_.length;
		if (size <= (count_ + 1))
		{
			realloc(size * 2);
		}
		data_[count_++] = dat;
	}

	private synchronized void appendSynced(Object dat)
	{
		recursive_ = true;
		append(dat);
	}

	/**
	 * Doubles capacity until more than end plus the added length fits; for example, length 4, end
	 * 2 and 3 new items give 4 <= 5, so capacity becomes 8.
	 */
	public void append(Object[] dat)
	{
		if (sync_ && !Thread.holdsLock(this))
		{
			appendSynced(dat);
			recursive_ = false;
			return;
		}
		if ((dat == null) || (dat.length < 1)) return;
		int alloc = data_.length;
		while (alloc <= (count_ + dat.length))
		{
			alloc *= 2;
		}
		if (alloc != data_.length)
		{
			realloc(alloc);
		}
		System.arraycopy(dat, 0, data_, count_, dat.length);
		count_ += dat.length;
	}

	private synchronized void appendSynced(Object[] dat)
	{
		recursive_ = true;
		append(dat);
	}

	/**
	 * Copies only dat's unread part, from dat's cursor to its end; dat's cursor and contents are
	 * not changed.
	 */
	public void append(DObjectBuffer dat)
	{
		if (sync_ && !Thread.holdsLock(this))
		{
			appendSynced(dat);
			recursive_ = false;
			return;
		}
		int dat_available = dat.count_ - dat.read_pos_;
		if (dat_available < 1) return;
		int alloc = data_.length;
		while (alloc <= (count_ + dat_available))
		{
			alloc *= 2;
		}
		if (alloc != data_.length)
		{
			realloc(alloc);
		}
		System.arraycopy(dat.data_, dat.read_pos_, data_, count_, dat_available);
		count_ += dat_available;
	}

	/**
	 * An empty array comes back for len below 1; otherwise arraycopy applies its own bounds checks
	 * to offset and len.
	 */
	private static Object[] copyRange(DObjectBuffer dat, int offset, int len)
	{
		Object[] ret = new Object[len < 1 ? 0 : len];
		if (len > 0) System.arraycopy(dat.data_, offset, ret, 0, len);
		return ret;
	}

	/**
	 * Copies dat's unread part under dat's lock, then appends it under this buffer's lock.
	 */
	private void appendSynced(DObjectBuffer dat)
	{
		Object[] src;
		synchronized (dat)
		{
			src = dat.getNotReadData();
		}
		// dat's lock is released before this one is taken, so this method never holds both at
		// once.
		synchronized (this)
		{
			recursive_ = true;
			append(src);
		}
	}

	/**
	 * offset is used as a raw index into dat's backing array, without adding dat's start index.
	 */
	public void append(DObjectBuffer dat, int offset, int len)
	{
		if (sync_ && !Thread.holdsLock(this))
		{
			appendSynced(dat, offset, len);
			recursive_ = false;
			return;
		}
		if ((dat == null) || (len < 1)) return;
		int alloc = data_.length;
		while (alloc <= (count_ + len))
		{
			alloc *= 2;
		}
		if (alloc != data_.length)
		{
			realloc(alloc);
		}
		System.arraycopy(dat.data_, offset, data_, count_, len);
		count_ += len;
	}

	private void appendSynced(DObjectBuffer dat, int offset, int len)
	{
		Object[] src;
		synchronized (dat)
		{
			src = copyRange(dat, offset, len);
		}
		synchronized (this)
		{
			recursive_ = true;
			append(src);
		}
	}

	/**
	 * Puts dat just before the current element, so the cursor ends up on the new element. The
	 * array is always rebuilt from index 0, and capacity doubles only when the live count already
	 * equals the length.
	 */
	public void insert(Object dat)
	{
		if (sync_ && !Thread.holdsLock(this))
		{
			insertSynced(dat);
			recursive_ = false;
			return;
		}
		int alloc = (count_ - start_pos_) >= data_.length
				? (2 * data_.length)
				: data_.length;
		Object[] dest = new Object[alloc];
		System.arraycopy(data_, start_pos_, dest, 0, read_pos_ - start_pos_);
		System.arraycopy(data_, read_pos_, dest, (read_pos_ - start_pos_) + 1, count_ - read_pos_);
		data_ = dest;
		data_[read_pos_ - start_pos_] = dat;
		// Same as count_ = count_ - start_pos_ + 1: rebases the end index to 0 and adds the one
		// new slot.
		count_ -= start_pos_ - 1;
		read_pos_ -= start_pos_;
		start_pos_ = 0;
	}

	private synchronized void insertSynced(Object dat)
	{
		recursive_ = true;
		insert(dat);
	}

	/**
	 * pos is relative, and pos equal to count() is accepted, which adds at the end; anything
	 * further throws. The cursor index is rebased but not moved past the new element.
	 */
	public void insert(int pos, Object dat)
	{
		if (sync_ && !Thread.holdsLock(this))
		{
			insertSynced(pos, dat);
			recursive_ = false;
			return;
		}
		int real_pos = pos + start_pos_;
		if (real_pos > count_)
		{
			throw new ArrayIndexOutOfBoundsException();
		}
		int alloc = (count_ - start_pos_) >= data_.length
				? (2 * data_.length)
				: data_.length;
		Object[] dest = new Object[alloc];
		System.arraycopy(data_, start_pos_, dest, 0, pos);
		System.arraycopy(data_, real_pos, dest, pos + 1, count_ - real_pos);
		data_ = dest;
		data_[pos] = dat;
		count_ -= start_pos_ - 1;
		read_pos_ -= start_pos_;
		start_pos_ = 0;
	}

	private synchronized void insertSynced(int pos, Object dat)
	{
		recursive_ = true;
		insert(pos, dat);
	}

	/**
	 * Inserts the whole array at the cursor, with the cursor left on its first element. The later
	 * elements are shifted right by dat.length.
	 */
	public void insert(Object[] dat)
	{
		if (sync_ && !Thread.holdsLock(this))
		{
			insertSynced(dat);
			recursive_ = false;
			return;
		}
		if ((dat == null) || (dat.length < 1)) return;
		int alloc = data_.length;
		while (alloc <= ((count_ + dat.length) - start_pos_))
		{
			alloc *= 2;
		}
		Object[] dest = new Object[alloc];
		System.arraycopy(data_, start_pos_, dest, 0, read_pos_ - start_pos_);
		System.arraycopy(data_, read_pos_, dest, (read_pos_ - start_pos_) + dat.length, count_ - read_pos_);
		System.arraycopy(dat, 0, dest, read_pos_ - start_pos_, dat.length);
		data_ = dest;
		// Equivalent to end = end - start + dat.length after the rebase to index 0.
		count_ -= start_pos_ - dat.length;
		read_pos_ -= start_pos_;
		start_pos_ = 0;
	}

	private synchronized void insertSynced(Object[] dat)
	{
		recursive_ = true;
		insert(dat);
	}

	/**
	 * Same as the single-element positional insert, but the gap is dat.length wide and the
	 * capacity loop keeps at least one free slot.
	 */
	public void insert(int pos, Object[] dat)
	{
		if (sync_ && !Thread.holdsLock(this))
		{
			insertSynced(pos, dat);
			recursive_ = false;
			return;
		}
		if ((dat == null) || (dat.length < 1)) return;
		int real_pos = pos + start_pos_;
		if (real_pos > count_)
		{
			throw new ArrayIndexOutOfBoundsException();
		}
		int alloc = data_.length;
		while (alloc <= ((count_ + dat.length) - start_pos_))
		{
			alloc *= 2;
		}
		Object[] dest = new Object[alloc];
		System.arraycopy(data_, start_pos_, dest, 0, pos);
		System.arraycopy(data_, real_pos, dest, pos + dat.length, count_ - real_pos);
		System.arraycopy(dat, 0, dest, pos, dat.length);
		data_ = dest;
		count_ -= start_pos_ - dat.length;
		read_pos_ -= start_pos_;
		start_pos_ = 0;
	}

	private synchronized void insertSynced(int pos, Object[] dat)
	{
		recursive_ = true;
		insert(pos, dat);
	}

	/**
	 * Inserts dat's unread part at this buffer's cursor; dat itself is only read.
	 */
	public void insert(DObjectBuffer dat)
	{
		if (sync_ && !Thread.holdsLock(this))
		{
			insertSynced(dat);
			recursive_ = false;
			return;
		}
		if (dat == null) return;
		int dat_available = dat.count_ - dat.read_pos_;
		if (dat_available < 1) return;
		int alloc = data_.length;
		while (alloc <= ((count_ + dat_available) - start_pos_))
		{
			alloc *= 2;
		}
		Object[] dest = new Object[alloc];
		System.arraycopy(data_, start_pos_, dest, 0, read_pos_ - start_pos_);
		System.arraycopy(data_, read_pos_, dest, (read_pos_ - start_pos_) + dat_available, count_ - read_pos_);
		System.arraycopy(dat.data_, dat.read_pos_, dest, read_pos_ - start_pos_, dat_available);
		data_ = dest;
		count_ -= start_pos_ - dat_available;
		read_pos_ -= start_pos_;
		start_pos_ = 0;
	}

	private void insertSynced(DObjectBuffer dat)
	{
		Object[] src;
		synchronized (dat)
		{
			src = dat.getNotReadData();
		}
		synchronized (this)
		{
			recursive_ = true;
			insert(src);
		}
	}

	/**
	 * An empty dat returns before the bounds check, so an out-of-range pos with nothing to insert
	 * does not throw.
	 */
	public void insert(int pos, DObjectBuffer dat)
	{
		if (sync_ && !Thread.holdsLock(this))
		{
			insertSynced(pos, dat);
			recursive_ = false;
			return;
		}
		if (dat == null) return;
		int real_pos = pos + start_pos_;
		int dat_available = dat.count_ - dat.read_pos_;
		if (dat_available < 1) return;
		if (real_pos > count_)
		{
			throw new ArrayIndexOutOfBoundsException();
		}
		int alloc = data_.length;
		while (alloc <= ((count_ + dat_available) - start_pos_))
		{
			alloc *= 2;
		}
		Object[] dest = new Object[alloc];
		System.arraycopy(data_, start_pos_, dest, 0, pos);
		System.arraycopy(data_, real_pos, dest, pos + dat_available, count_ - real_pos);
		System.arraycopy(dat.data_, dat.read_pos_, dest, pos, dat_available);
		data_ = dest;
		count_ -= start_pos_ - dat_available;
		read_pos_ -= start_pos_;
		start_pos_ = 0;
	}

	private void insertSynced(int pos, DObjectBuffer dat)
	{
		Object[] src;
		synchronized (dat)
		{
			src = dat.getNotReadData();
		}
		synchronized (this)
		{
			recursive_ = true;
			insert(pos, src);
		}
	}

	/**
	 * Like the other buffer inserts at the cursor, but it takes len elements from dat's backing
	 * array starting at the raw index offset.
	 */
	public void insert(DObjectBuffer dat, int offset, int len)
	{
		if (sync_ && !Thread.holdsLock(this))
		{
			insertSynced(dat, offset, len);
			recursive_ = false;
			return;
		}
		if ((dat == null) || (len < 1)) return;
		int alloc = data_.length;
		while (alloc <= ((count_ + len) - start_pos_))
		{
			alloc *= 2;
		}
		Object[] dest = new Object[alloc];
		System.arraycopy(data_, start_pos_, dest, 0, read_pos_ - start_pos_);
		System.arraycopy(data_, read_pos_, dest, (read_pos_ - start_pos_) + len, count_ - read_pos_);
		System.arraycopy(dat.data_, offset, dest, read_pos_ - start_pos_, len);
		data_ = dest;
		count_ -= start_pos_ - len;
		read_pos_ -= start_pos_;
		start_pos_ = 0;
	}

	private void insertSynced(DObjectBuffer dat, int offset, int len)
	{
		Object[] src;
		synchronized (dat)
		{
			src = copyRange(dat, offset, len);
		}
		synchronized (this)
		{
			recursive_ = true;
			insert(src);
		}
	}

	/**
	 * Combines a relative insert position in this buffer with a raw offset into dat's backing
	 * array.
	 */
	public void insert(int pos, DObjectBuffer dat, int offset, int len)
	{
		if (sync_ && !Thread.holdsLock(this))
		{
			insertSynced(pos, dat, offset, len);
			recursive_ = false;
			return;
		}
		if ((dat == null) || (len < 1)) return;
		int real_pos = pos + start_pos_;
		if (real_pos > count_)
		{
			throw new ArrayIndexOutOfBoundsException();
		}
		int alloc = data_.length;
		while (alloc <= ((count_ + len) - start_pos_))
		{
			alloc *= 2;
		}
		Object[] dest = new Object[alloc];
		System.arraycopy(data_, start_pos_, dest, 0, pos);
		System.arraycopy(data_, real_pos, dest, pos + len, count_ - real_pos);
		System.arraycopy(dat.data_, offset, dest, pos, len);
		data_ = dest;
		count_ -= start_pos_ - len;
		read_pos_ -= start_pos_;
		start_pos_ = 0;
	}

	private void insertSynced(int pos, DObjectBuffer dat, int offset, int len)
	{
		Object[] src;
		synchronized (dat)
		{
			src = copyRange(dat, offset, len);
		}
		synchronized (this)
		{
			recursive_ = true;
			insert(pos, src);
		}
	}

	/**
	 * Returns the element under the cursor, or null when the cursor is at the end.
	 */
	public Object current()
	{
		if (sync_) return currentSynced();
		if ((read_pos_ < count_) && (read_pos_ >= start_pos_))
			return data_[read_pos_];
		return null;
	}

	private synchronized Object currentSynced()
	{
		if ((read_pos_ < count_) && (read_pos_ >= start_pos_))
			return data_[read_pos_];
		return null;
	}

	/**
	 * Reads by relative position without moving the cursor; out-of-range positions yield null
	 * rather than an exception.
	 */
	public Object current(int pos)
	{
		if (sync_) return currentSynced(pos);
		int real_pos = pos + start_pos_;
		if ((real_pos < count_) && (real_pos >= start_pos_))
			return data_[real_pos];
		return null;
	}

	private synchronized Object currentSynced(int pos)
	{
		int real_pos = pos + start_pos_;
		if ((real_pos < count_) && (real_pos >= start_pos_))
			return data_[real_pos];
		return null;
	}

	/**
	 * Moves the cursor to the first live element and returns it, or returns null if the buffer is
	 * empty.
	 */
	public synchronized Object first()
	{
		if (sync_) return firstSynced();
		read_pos_ = start_pos_;
		if (read_pos_ >= count_) return null;
		return data_[read_pos_];
	}

	private synchronized Object firstSynced()
	{
		read_pos_ = start_pos_;
		if (read_pos_ >= count_) return null;
		return data_[read_pos_];
	}

	/**
	 * Advances only when a following element exists; on the last element it returns null and the
	 * cursor stays put.
	 */
	public Object next()
	{
		if (sync_) return nextSynced();
		if ((read_pos_ + 1) >= count_) return null;
		return data_[++read_pos_];
	}

	private synchronized Object nextSynced()
	{
		if ((read_pos_ + 1) >= count_) return null;
		return data_[++read_pos_];
	}

	/**
	 * Places the cursor on the last live element; when empty it returns null with the cursor left
	 * at the end index.
	 */
	public Object last()
	{
		if (sync_) return lastSynced();
		read_pos_ = count_;
		if (count_ <= start_pos_) return null;
		if ((--read_pos_) < start_pos_) return null;
		return data_[read_pos_];
	}

	private synchronized Object lastSynced()
	{
		read_pos_ = count_;
		if (count_ <= start_pos_) return null;
		if ((--read_pos_) < start_pos_) return null;
		return data_[read_pos_];
	}

	/**
	 * At the first element it returns null without moving the cursor.
	 */
	public Object previous()
	{
		if (sync_) return previousSynced();
		if ((read_pos_ - 1) < start_pos_) return null;
		return data_[--read_pos_];
	}

	private synchronized Object previousSynced()
	{
		if ((read_pos_ - 1) < start_pos_) return null;
		return data_[--read_pos_];
	}

	/**
	 * Removes the element under the cursor and returns the one after it, which becomes the
	 * cursor's element.
	 */
	public Object removeGetNext()
	{
		if (sync_ && !Thread.holdsLock(this))
		{
			return removeGetNextSynced();
		}
		recursive_ = false;
		if ((read_pos_ >= count_) || (read_pos_ < start_pos_))
		{
			return null;
		}
		int current = read_pos_;
		// The removed element was the last one: the end shrinks and the cursor moves past the end,
		// so null is returned.
		if ((read_pos_ + 1) >= count_)
		{
			count_--;
			read_pos_ = count_;
			return null;
		}
		Object ret = data_[++read_pos_];
		// Head removal only advances the start index; the cursor already points at the returned
		// element.
		if (current == start_pos_)
		{
			start_pos_++;
			read_pos_ = start_pos_;
			// Trims once the dead prefix exceeds half the end index; for example, start 3 and end
			// 5 gives 6 > 5.
			if ((2 * start_pos_) > count_)
			{
				trimStartPos();
			}
                        return ret;
		}
		count_--;
		// Middle removal copies the survivors into a right-sized array: the elements before
		// current, then the elements after it.
		int alloc = MINSIZE;
		while (alloc < (count_ - start_pos_))
		{
			alloc *= 2;
		}
		Object[] newdata = new Object[alloc];
		int offset = current - start_pos_;
		int real_end_pos = current + 1;
		System.arraycopy(data_, start_pos_, newdata, 0, offset);
		System.arraycopy(data_, real_end_pos, newdata, offset, count_ - current);
		data_ = newdata;
		count_ -= start_pos_;
		// the returned element moved down into the removed slot
		read_pos_--;
		read_pos_ -= start_pos_;
		start_pos_ = 0;
		return ret;
	}

	private synchronized Object removeGetNextSynced()
	{
		recursive_ = true;
		return removeGetNext();
	}

	/**
	 * Removes the element under the cursor and returns the element before it, leaving the cursor
	 * there; removing the head returns null and puts the cursor on the new first element.
	 */
	public Object removeGetPrevious()
	{
		if (sync_ && !Thread.holdsLock(this))
		{
			return removeGetPreviousSynced();
		}
		recursive_ = false;
		if ((read_pos_ >= count_) || (read_pos_ < start_pos_))
		{
			return null;
		}
		int current = read_pos_;
		if (read_pos_ > start_pos_)
		{
			Object ret = data_[--read_pos_];
			count_--;
			// current is now at or past the shrunk end, so it was the last element and no copy is
			// needed.
			if (current >= count_) return ret;
			int alloc = MINSIZE;
			while (alloc < (count_ - start_pos_))
			{
				alloc *= 2;
			}
			Object[] newdata = new Object[alloc];
			int offset = current - start_pos_;
			int real_end_pos = current + 1;
			System.arraycopy(data_, start_pos_, newdata, 0, offset);
			System.arraycopy(data_, real_end_pos, newdata, offset, count_ - current);
			data_ = newdata;
			count_ -= start_pos_;
			read_pos_ -= start_pos_;
			start_pos_ = 0;
			return ret;
		}
		// Same lazy head drop as in removeGetNext, with the same half-dead trim rule.
		start_pos_++;
		read_pos_ = start_pos_;
		if ((2 * start_pos_) > count_)
		{
			trimStartPos();
		}
		return null;
	}

	private synchronized Object removeGetPreviousSynced()
	{
		recursive_ = true;
		return removeGetPrevious();
	}

	/**
	 * Removes by relative position and returns the element, or null when pos is out of range. The
	 * cursor stays on the same element unless that element was the one removed.
	 */
	public Object remove(int pos)
	{
		if (sync_ && !Thread.holdsLock(this))
		{
			return removeSynced(pos);
		}
		recursive_ = false;
		int real_pos = pos + start_pos_;
		if ((real_pos >= count_) || (real_pos < start_pos_))
		{
			return null;
		}
		Object ret = data_[real_pos];
		// Head removal is lazy; a cursor on the removed head moves onto the new first element.
		if (real_pos == start_pos_)
		{
			start_pos_++;
			if (read_pos_ < start_pos_)
			{
				read_pos_ = start_pos_;
			}
			if ((2 * start_pos_) > count_)
			{
				trimStartPos();
			}
			return ret;
		}
		count_--;
		// Removing the last element needs no copy; a cursor behind it moves to the new end.
		if (real_pos == count_)
		{
			if (read_pos_ > count_)
			{
				read_pos_ = count_;
			}
			return ret;
		}
		int alloc = MINSIZE;
		while (alloc < (count_ - start_pos_))
		{
			alloc *= 2;
		}
		Object[] newdata = new Object[alloc];
		int offset = real_pos - start_pos_;
		int real_end_pos = real_pos + 1;
		System.arraycopy(data_, start_pos_, newdata, 0, offset);
		System.arraycopy(data_, real_end_pos, newdata, offset, count_ - real_pos);
		data_ = newdata;
		// The cursor was after the removed slot, so it moves down with the shifted elements.
		if (read_pos_ > real_pos)
		{
			read_pos_--;
		}
		count_ -= start_pos_;
		read_pos_ -= start_pos_;
		start_pos_ = 0;
		return ret;
	}

	private synchronized Object removeSynced(int pos)
	{
		recursive_ = true;
		return remove(pos);
	}

	/**
	 * Matches by reference identity (==), not equals, and removes only the first match.
	 */
	public boolean remove(Object obj)
	{
		if (sync_ && !Thread.holdsLock(this))
		{
			return removeSynced(obj);
		}
		recursive_ = false;
		for (int pos = start_pos_; pos < count_; pos++)
		{
			if (data_[pos] == obj)
			{
				remove(pos - start_pos_);
				return true;
			}
		}
		return false;
	}

	private synchronized boolean removeSynced(Object obj)
	{
		recursive_ = true;
		return remove(obj);
	}

	/**
	 * Identity match, first occurrence only; returns false when old_obj is absent.
	 */
	public boolean replace(Object old_obj, Object new_obj)
	{
		if (sync_ && !Thread.holdsLock(this))
		{
			return replaceSynced(old_obj, new_obj);
		}
		recursive_ = false;
		for (int pos = start_pos_; pos < count_; pos++)
		{
			if (data_[pos] == old_obj)
			{
				data_[pos] = new_obj;
				return true;
			}
		}
		return false;
	}

	private synchronized boolean replaceSynced(Object old_obj, Object new_obj)
	{
		recursive_ = true;
		return replace(old_obj, new_obj);
	}

	/**
	 * Unlike remove(int), an out-of-range position throws instead of returning null.
	 */
	public void replace(int pos, Object new_obj)
	{
		if (sync_ && !Thread.holdsLock(this))
		{
			replaceSynced(pos, new_obj);
			recursive_ = false;
			return;
		}
		int real_pos = pos + start_pos_;
		if ((real_pos >= count_) || (real_pos < start_pos_))
		{
			throw new ArrayIndexOutOfBoundsException();
		}
		data_[real_pos] = new_obj;
	}

	private synchronized void replaceSynced(int pos, Object new_obj)
	{
		recursive_ = true;
		replace(pos, new_obj);
	}

	/**
	 * Resets all indices and, if the array had grown, shrinks it back to MINSIZE.
	 */
	public void clear()
	{
		if (sync_ && !Thread.holdsLock(this))
		{
			clearSynced();
			recursive_ = false;
			return;
		}
		if (count_ == 0) return;
		count_ = 0;
		read_pos_ = 0;
		start_pos_ = 0;
		if (data_.length > MINSIZE)
		{
			data_ = new Object[MINSIZE];
		}
	}

	private synchronized void clearSynced()
	{
		recursive_ = true;
		clear();
	}

	/**
	 * Resizes the capacity to the smallest power of two covering len, then cuts the end and cursor
	 * down to len. For example, len 3 gives capacity 4; realloc keeps 4 live elements and then the
	 * end drops to 3.
	 */
	public void setLength(int len)
	{
		if (sync_ && !Thread.holdsLock(this))
		{
			setLengthSynced(len);
			recursive_ = false;
			return;
		}
		int alloc = MINSIZE;
		while (alloc < len)
		{
			alloc *= 2;
		}
		if (alloc != data_.length)
		{
			realloc(alloc);
		}
		if (count_ > len)
		{
			count_ = len;
		}
		if (read_pos_ >= len)
		{
			read_pos_ = len;
		}
	}

	private synchronized void setLengthSynced(int len)
	{
		recursive_ = true;
		setLength(len);
	}

	/**
	 * Discards every element before the cursor, including read ones, and moves the cursor to 0.
	 * With cursor 3 and end 7, the end becomes 4.
	 */
	public void compact()
	{
		if (sync_ && !Thread.holdsLock(this))
		{
			compactSynced();
			recursive_ = false;
			return;
		}
		if (read_pos_ <= 0) return;
		int alloc = MINSIZE;
		while (alloc < count_)
		{
			alloc *= 2;
		}
		Object[] olddata = data_;
		data_ = new Object[alloc];
		count_ -= read_pos_;
		System.arraycopy(olddata, read_pos_, data_, 0, count_);
		read_pos_ = 0;
		start_pos_ = 0;
	}

	private synchronized void compactSynced()
	{
		recursive_ = true;
		compact();
	}

	/**
	 * Rebases the live range to index 0 in the smallest power-of-two array that holds it, and
	 * clamps the end and cursor to the new capacity.
	 */
	private void trimStartPos()
	{
		int alloc = MINSIZE;
		while (alloc < (count_ - start_pos_))
		{
			alloc *= 2;
		}
		Object[] olddata = data_;
		data_ = new Object[alloc];
		count_ -= start_pos_;
		read_pos_ -= start_pos_;
		if (count_ > alloc)
		{
			count_ = alloc;
		}
		if (read_pos_ > alloc)
		{
			read_pos_ = alloc;
		}
		System.arraycopy(olddata, start_pos_, data_, 0, count_);
		start_pos_ = 0;
	}

	/**
	 * Copies the live range to index 0 of an array of newsize (at least MINSIZE), rebasing the
	 * indices and truncating if newsize is smaller than the live count.
	 */
	private void realloc(int newsize)
	{
		int oldsize = data_.length;
		if (newsize < MINSIZE) newsize = MINSIZE;
		Object[] olddata = data_;
		data_ = new Object[newsize];
		count_ -= start_pos_;
		read_pos_ -= start_pos_;
		if (count_ > newsize)
		{
			count_ = newsize;
		}
		if (read_pos_ > newsize)
		{
			read_pos_ = newsize;
		}
		System.arraycopy(olddata, start_pos_, data_, 0, count_);
		start_pos_ = 0;
	}

	/**
	 * The copy gets its own rebased array, but the elements are shared references; field values
	 * such as sync_ come along through Object.clone.
	 */
	public synchronized Object clone()
	{
		try
		{
			DObjectBuffer buffer = (DObjectBuffer)super.clone();
			buffer.count_ = count_ - start_pos_;
			buffer.read_pos_ = read_pos_ - start_pos_;
			int alloc = MINSIZE;
			while (alloc < buffer.count_)
			{
				alloc *= 2;
			}
			buffer.data_ = new Object[alloc];
			System.arraycopy(data_, start_pos_, buffer.data_, 0, buffer.count_);
			return buffer;
		}
		catch (CloneNotSupportedException e)
		{
			return null;
		}
	}

	/**
	 * Shows the array's default identity text rather than its elements, followed by the start,
	 * cursor and end indices.
	 */
	public String toString()
	{
		if (sync_) return toStringSynced();
		return new String(data_ + "," + start_pos_ + "," + read_pos_ + "," + count_);
	}

	private synchronized String toStringSynced()
	{
		return new String(data_ + "," + start_pos_ + "," + read_pos_ + "," + count_);
	}
}
