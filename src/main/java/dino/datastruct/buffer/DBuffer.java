/*
 * A growable byte buffer that writes primitives and strings as big-endian bytes and reads them
 * back through a cursor. The live bytes sit in data_ from start_pos_ up to count_, and read_pos_
 * is the cursor between them. The append methods write at count_ and grow the array by doubling.
 * The get methods read at the cursor and advance it, skip, skipBack and offset only move it, and
 * the remove methods read at the cursor and delete those bytes. Bytes before start_pos_ are dead
 * space, freed later by realloc, trimStartPos, compact or clone. No type tags are written, so
 * values must be read back with the same types and in the same order they were appended.
 */
package dino.datastruct.buffer;

/**
 * Each public method has a private synchronized twin that is used when sync_ is set. The twin sets
 * recursive_ and calls the public method again, so the inner call does the work while holding this
 * object's monitor.
 */
public class DBuffer implements Cloneable {
    /**
     * The capacities this class picks start at this value and double, so they are 32 times a power
     * of two, for example 32, 64 or 128.
     */
    private static final int MINSIZE = 32;
    /**
     * Backing array. Bytes from count_ to the end are spare room, and appends keep at least one
     * such byte free.
     */
    private byte[] data_;
    /**
     * An absolute index into data_, one past the last written byte. It is not the live length;
     * count() subtracts start_pos_ from it.
     */
    private int count_;
    /**
     * Absolute index of the next byte that get or remove will read. offset() reports it relative
     * to start_pos_.
     */
    private int read_pos_;
    /**
     * Absolute index of the first live byte. Removing at the front moves it forward, leaving dead
     * bytes behind it until the array is rebuilt.
     */
    private int start_pos_;
    /**
     * When true, public methods take their synchronized twins instead of touching the fields
     * directly.
     */
    private boolean sync_;
    // Set by the *Synced wrappers so the re-entered public method skips the lock check.
    private boolean recursive_;

    /**
     * Starts empty with a capacity of MINSIZE.
     */
    public DBuffer() {
        this(MINSIZE);
    }

    /**
     * The capacity is the smallest doubling of 32 that reaches len, and count starts at 0. For
     * example, len 100 goes 32, 64, 128 and gives 128, while any len of 32 or less gives 32.
     */
    public DBuffer(int len) {
        int alloc = MINSIZE;
        while (alloc < len) {
            alloc <<= 1;
        }
        data_ = new byte[alloc];
    }


    /**
     * Keeps the source's capacity and start_pos_ and copies indices 0..count_, including any dead
     * prefix. read_pos_ starts at start_pos_.
     */
    public DBuffer(DBuffer dat) {
        count_ = dat.count_;
        start_pos_ = dat.start_pos_;
        read_pos_ = start_pos_;
        data_ = new byte[dat.data_.length];
        System.arraycopy(dat.data_, 0, data_, 0, count_);
    }

    /**
     * Live length: bytes appended minus bytes removed from the front. It does not depend on the
     * cursor. The twin is called directly because no recursion flag is needed for a plain read.
     */
    public int count() {
        return sync_ ? countSynced() : (count_ - start_pos_);
    }

    private synchronized int countSynced() {
        return count_ - start_pos_;
    }

    /**
     * The cursor relative to the first live byte, so 0 means nothing has been read since the last
     * front removal or rebuild.
     */
    public int offset() {
        return sync_ ? offsetSynced() : (read_pos_ - start_pos_);
    }

    private synchronized int offsetSynced() {
        return read_pos_ - start_pos_;
    }

    /**
     * Sets the cursor to a position relative to start_pos_, clamped to the range 0 to count()-1.
     * skip, by contrast, can leave the cursor at the very end. Example: start_pos_ 4, count_ 10,
     * off 20 gives 24, which clamps to 9, so offset() then returns 5.
     */
    public void offset(int off) {
        // In sync mode the twin sets recursive_ and re-enters this method, which then takes the
        // plain path under the lock. The flag is cleared here after the twin returns. The void
        // methods below repeat this pattern.
        if (sync_ && !recursive_) {
            offsetSynced(off);
            recursive_ = false;
            return;
        }
        off += start_pos_;
        if (off < start_pos_) {
            off = start_pos_;
        } else if (off >= count_) {
            off = count_ - 1;
        }
        read_pos_ = off;
    }

    private synchronized void offsetSynced(int off) {
        recursive_ = true;
        offset(off);
    }

    /**
     * Moves the cursor by a relative amount; a negative value moves it back. The result is clamped
     * between start_pos_ and count_. Example: read_pos_ 5, count_ 8, skip(10) leaves the cursor at
     * 8, and skip(-10) with start_pos_ 2 leaves it at 2.
     */
    public void skip(int off) {
        if (sync_ && !recursive_) {
            skipSynced(off);
            recursive_ = false;
            return;
        }
        read_pos_ += off;
        if (read_pos_ < start_pos_) {
            read_pos_ = start_pos_;
        } else if (read_pos_ > count_) {
            read_pos_ = count_;
        }
    }

    private synchronized void skipSynced(int off) {
        recursive_ = true;
        skip(off);
    }

    /**
     * Returns the backing array itself, not a copy. It includes the dead prefix and the spare
     * tail, and its indices are absolute. A later reallocation replaces data_, after which a held
     * reference no longer reflects the buffer.
     */
    public synchronized byte[] getData() {
        return data_;
    }

    /**
     * Copies every live byte, from start_pos_ to count_, whatever the cursor position. The cursor
     * is not moved.
     */
    public byte[] getAllData() {
        if (sync_ && !recursive_) {
            return getAllDataSynced();
        }
        // Methods that return a value clear recursive_ at the start of the inner call, because the
        // twin hands the result straight back and leaves no later point to clear it.
        recursive_ = false;
        byte[] ret = new byte[count_ - start_pos_];
        System.arraycopy(data_, start_pos_, ret, 0, count_ - start_pos_);
        return ret;
    }

    private synchronized byte[] getAllDataSynced() {
        recursive_ = true;
        return getAllData();
    }

    /**
     * Copies the bytes from the cursor to count_ without advancing the cursor. The result is empty
     * when everything has been read.
     */
    public byte[] getNotReadData() {
        if (sync_ && !recursive_) {
            return getNotReadDataSynced();
        }
        recursive_ = false;
        byte[] ret = new byte[count_ - read_pos_];
        System.arraycopy(data_, read_pos_, ret, 0, count_ - read_pos_);
        return ret;
    }

    private synchronized byte[] getNotReadDataSynced() {
        recursive_ = true;
        return getNotReadData();
    }

    /**
     * Appends the source's live bytes starting at its start_pos_, so bytes it has already read are
     * included. The source's cursor is not moved.
     */
    public void append(DBuffer dat) {
        if (sync_ && !recursive_) {
            appendSynced(dat);
            recursive_ = false;
            return;
        }
        if (dat == null) {
            return;
        }
        int dat_available = dat.count_ - dat.start_pos_;
        if (dat_available < 1) {
            return;
        }
        // The <= test keeps at least one spare byte. Because count_ is absolute, a dead prefix
        // also counts toward the need. Example: length 32, count_ 30, adding 2 gives 32 <= 32, so
        // the capacity becomes 64.
        int alloc = data_.length;
        while (alloc <= (count_ + dat_available)) {
            alloc <<= 1;
        }
        // realloc runs only when the array must grow. It also moves the live bytes down to index
        // 0, which drops any dead prefix.
        if (alloc != data_.length) {
            realloc(alloc);
        }
        System.arraycopy(dat.data_, dat.start_pos_, data_, count_, dat_available);
        count_ += dat_available;
    }


    /**
     * Takes this buffer's monitor and then the source's, so neither buffer changes during the
     * copy.
     */
    private synchronized void appendSynced(DBuffer dat) {
        synchronized (dat) {
            recursive_ = true;
            append(dat);
        }
    }


    /**
     * Here offset is an absolute index into dat's backing array, not relative to dat's start_pos_.
     * len is not checked against the source's count, and len below 1 appends nothing.
     */
    public void append(DBuffer dat, int offset, int len) {
        if (sync_ && !recursive_) {
            appendSynced(dat, offset, len);
            recursive_ = false;
            return;
        }
        if (dat == null || len < 1) {
            return;
        }
        int alloc = data_.length;
        while (alloc <= count_ + len) {
            alloc <<= 1;
        }
        if (alloc != data_.length) {
            realloc(alloc);
        }
        System.arraycopy(dat.data_, offset, data_, count_, len);
        count_ += len;
    }

    private synchronized void appendSynced(DBuffer dat, int offset, int len) {
        synchronized (dat) {
            recursive_ = true;
            append(dat, offset, len);
        }
    }

    /**
     * Appends a whole array. A null or empty array appends nothing.
     */
    public void append(byte[] dat) {
        if (sync_ && !recursive_) {
            appendSynced(dat);
            recursive_ = false;
            return;
        }
        if (dat == null || dat.length < 1) {
            return;
        }
        int alloc = data_.length;
        while (alloc <= (count_ + dat.length)) {
            alloc <<= 1;
        }
        if (alloc != data_.length) {
            realloc(alloc);
        }
        System.arraycopy(dat, 0, data_, count_, dat.length);
        count_ += dat.length;
    }

    private synchronized void appendSynced(byte[] dat) {
        recursive_ = true;
        append(dat);
    }

    /**
     * Appends len bytes from dat starting at offset. A null array or len below 1 appends nothing.
     */
    public void append(byte[] dat, int offset, int len) {
        if (sync_ && !recursive_) {
            appendSynced(dat, offset, len);
            recursive_ = false;
            return;
        }
        if (dat == null || len < 1) {
            return;
        }
        int alloc = data_.length;
        while (alloc <= (count_ + len)) {
            alloc <<= 1;
        }
        if (alloc != data_.length) {
            realloc(alloc);
        }
        System.arraycopy(dat, offset, data_, count_, len);
        count_ += len;
    }

    private synchronized void appendSynced(byte[] dat, int offset, int len) {
        recursive_ = true;
        append(dat, offset, len);
    }

    /**
     * Doubling once is enough for a single byte. The same <= rule as the other appends keeps one
     * spare byte free.
     */
    public void append(byte dat) {
        if (sync_ && !recursive_) {
            appendSynced(dat);
            recursive_ = false;
            return;
        }
        int size = data_.length;
        if (size <= count_ + 1) {
            realloc(size << 1);
        }
        data_[count_++] = dat;
    }

    private synchronized void appendSynced(byte dat) {
        recursive_ = true;
        append(dat);
    }

    /**
     * Writes 1 for true and 0 for false, which is the pair of values getBoolean tells apart.
     */
    public void append(boolean dat) {
        if (sync_ && !recursive_) {
            appendSynced(dat);
            recursive_ = false;
            return;
        }
        int size = data_.length;
        if (size <= count_ + 1) {
            realloc(size << 1);
        }
        data_[count_++] = (byte) (dat ? 1 : 0);
    }

    private synchronized void appendSynced(boolean dat) {
        recursive_ = true;
        append(dat);
    }

    // Stored as a 4-byte big-endian length followed by the low byte of each char.
    public void append(String dat) {
        if (sync_ && !recursive_) {
            appendSynced(dat);
            recursive_ = false;
            return;
        }
        // Null writes nothing at all; an empty string writes the length 0.
        if (dat == null) {
            return;
        }
        // Reserves room for the 4-byte length prefix plus one byte per char.
        int alloc = data_.length;
        while (alloc <= (count_ + dat.length() + 4)) {
            alloc <<= 1;
        }
        if (alloc != data_.length) {
            realloc(alloc);
        }
        int dat_length = dat.length();
        // The prefix is the char count, most significant byte first. Example: a two-char string
        // writes 00 00 00 02 and then two bytes, so count_ grows by 6.
        data_[count_++] = (byte) (dat_length >>> 24);
        data_[count_++] = (byte) (dat_length >>> 16);
        data_[count_++] = (byte) (dat_length >>> 8);
        data_[count_++] = (byte) (dat_length);
        // Only chars 0 to 255 come back unchanged, because getString turns each stored byte back
        // into a char in that range.
        dat.getBytes(0, dat.length(), data_, count_);
        count_ += dat.length();
    }

    private synchronized void appendSynced(String dat) {
        recursive_ = true;
        append(dat);
    }

    /**
     * Two bytes, high byte first. For example, -2 is written as FF FE.
     */
    public void append(short dat) {
        if (sync_ && !recursive_) {
            appendSynced(dat);
            recursive_ = false;
            return;
        }
        int alloc = data_.length;
        while (alloc <= (count_ + 2)) {
            alloc <<= 1;
        }
        if (alloc != data_.length) {
            realloc(alloc);
        }
        data_[count_++] = (byte) (dat >>> 8);
        data_[count_++] = (byte) (dat);
    }

    private synchronized void appendSynced(short dat) {
        recursive_ = true;
        append(dat);
    }

    /**
     * Same layout as a short, so getChar and getShort read each other's bytes.
     */
    public void append(char dat) {
        if (sync_ && !recursive_) {
            appendSynced(dat);
            recursive_ = false;
            return;
        }
        int alloc = data_.length;
        while (alloc <= (count_ + 2)) {
            alloc <<= 1;
        }
        if (alloc != data_.length) {
            realloc(alloc);
        }
        data_[count_++] = (byte) (dat >>> 8);
        data_[count_++] = (byte) (dat);
    }

    private synchronized void appendSynced(char dat) {
        recursive_ = true;
        append(dat);
    }

    /**
     * Four bytes, most significant first. For example, 256 is written as 00 00 01 00.
     */
    public void append(int dat) {
        if (sync_ && !recursive_) {
            appendSynced(dat);
            recursive_ = false;
            return;
        }
        int alloc = data_.length;
        while (alloc <= (count_ + 4)) {
            alloc <<= 1;
        }
        if (alloc != data_.length) {
            realloc(alloc);
        }
        data_[count_++] = (byte) (dat >>> 24);
        data_[count_++] = (byte) (dat >>> 16);
        data_[count_++] = (byte) (dat >>> 8);
        data_[count_++] = (byte) (dat);
    }

    private synchronized void appendSynced(int dat) {
        recursive_ = true;
        append(dat);
    }

    /**
     * Eight bytes, from bits 63 to 56 first down to bits 7 to 0 last.
     */
    public void append(long dat) {
        if (sync_ && !recursive_) {
            appendSynced(dat);
            recursive_ = false;
            return;
        }
        int alloc = data_.length;
        while (alloc <= (count_ + 8)) {
            alloc <<= 1;
        }
        if (alloc != data_.length) {
            realloc(alloc);
        }
        data_[count_++] = (byte) (dat >>> 56);
        data_[count_++] = (byte) (dat >>> 48);
        data_[count_++] = (byte) (dat >>> 40);
        data_[count_++] = (byte) (dat >>> 32);
        data_[count_++] = (byte) (dat >>> 24);
        data_[count_++] = (byte) (dat >>> 16);
        data_[count_++] = (byte) (dat >>> 8);
        data_[count_++] = (byte) (dat);
    }

    private synchronized void appendSynced(long dat) {
        recursive_ = true;
        append(dat);
    }

    public void append(float dat) {
        if (sync_ && !recursive_) {
            appendSynced(dat);
            recursive_ = false;
            return;
        }
        // floatToIntBits maps every NaN to one standard bit pattern, and the bits are then written
        // exactly like an int.
        int data = Float.floatToIntBits(dat);
        int alloc = data_.length;
        while (alloc <= (count_ + 4)) {
            alloc <<= 1;
        }
        if (alloc != data_.length) {
            realloc(alloc);
        }
        data_[count_++] = (byte) (data >>> 24);
        data_[count_++] = (byte) (data >>> 16);
        data_[count_++] = (byte) (data >>> 8);
        data_[count_++] = (byte) (data);
    }

    private synchronized void appendSynced(float dat) {
        recursive_ = true;
        append(dat);
    }

    public void append(double dat) {
        if (sync_ && !recursive_) {
            appendSynced(dat);
            recursive_ = false;
            return;
        }
        // doubleToLongBits likewise turns every NaN into one pattern, and the bits are then
        // written like a long.
        long data = Double.doubleToLongBits(dat);
        int alloc = data_.length;
        while (alloc <= (count_ + 8)) {
            alloc <<= 1;
        }
        if (alloc != data_.length) {
            realloc(alloc);
        }
        data_[count_++] = (byte) (data >>> 56);
        data_[count_++] = (byte) (data >>> 48);
        data_[count_++] = (byte) (data >>> 40);
        data_[count_++] = (byte) (data >>> 32);
        data_[count_++] = (byte) (data >>> 24);
        data_[count_++] = (byte) (data >>> 16);
        data_[count_++] = (byte) (data >>> 8);
        data_[count_++] = (byte) (data);
    }

    private synchronized void appendSynced(double dat) {
        recursive_ = true;
        append(dat);
    }

    /**
     * Reads the byte at the cursor and advances by 1. Nothing is checked against count_, so the
     * caller must make sure count() - offset() is at least 1. Only the array bound is enforced, by
     * the runtime.
     */
    public byte getByte() {
        return sync_ ? getByteSynced() : data_[read_pos_++];
    }

    private synchronized byte getByteSynced() {
        return data_[read_pos_++];
    }

    /**
     * Returns null, not an empty array, when len is 0 or less. Otherwise it copies len bytes from
     * the cursor and advances the cursor by len.
     */
    public byte[] getByteArray(int len) {
        if (sync_ && !recursive_) {
            return getByteArraySynced(len);
        }
        recursive_ = false;
        if (len <= 0) {
            return null;
        }
        byte[] ret = new byte[len];
        System.arraycopy(data_, read_pos_, ret, 0, len);
        read_pos_ += len;
        return ret;
    }

    private synchronized byte[] getByteArraySynced(int len) {
        recursive_ = true;
        return getByteArray(len);
    }

    /**
     * Only a stored 1 reads as true; any other byte value reads as false.
     */
    public boolean getBoolean() {
        return sync_ ? getBooleanSynced() : (data_[read_pos_++] == 1 ? true : false);
    }

    private synchronized boolean getBooleanSynced() {
        return data_[read_pos_++] == 1 ? true : false;
    }

    /**
     * Reads the 4-byte length and then that many bytes, advancing the cursor by 4 + len in total.
     * Example: 00 00 00 03 followed by three bytes gives a 3-char string and moves the cursor 7.
     */
    public String getString() {
        if (sync_ && !recursive_) {
            return getStringSynced();
        }
        recursive_ = false;
        int off = read_pos_;
        read_pos_ += 4;
        int len = 0;
        // The & 0xff mask keeps bytes 0x80 to 0xFF positive, so a byte of 0x80 adds 128 to the
        // length rather than -128.
        len |= (char) (data_[off++] & 0xff);
        len <<= 8;
        len |= (char) (data_[off++] & 0xff);
        len <<= 8;
        len |= (char) (data_[off++] & 0xff);
        len <<= 8;
        len |= (char) (data_[off++] & 0xff);
        read_pos_ += len;
        // The String(byte[], hibyte, offset, count) constructor with hibyte 0 turns each byte into
        // a char from 0 to 255. This undoes append(String) for such chars.
        return new String(data_, 0, off, len);
    }

    private synchronized String getStringSynced() {
        recursive_ = true;
        return getString();
    }

    /**
     * Two bytes, high byte first, advancing the cursor by 2.
     */
    public char getChar() {
        if (sync_ && !recursive_) {
            return getCharSynced();
        }
        recursive_ = false;
        int off = read_pos_;
        read_pos_ += 2;
        char ret = (char) 0;
        ret |= (char) (data_[off++] & 0xff);
        ret <<= 8;
        ret |= (char) (data_[off] & 0xff);
        return ret;
    }

    private synchronized char getCharSynced() {
        recursive_ = true;
        return getChar();
    }

    /**
     * The compound assignments narrow the result back to short. Example: bytes FF FE give 0x00FF,
     * then shifting makes 0xFF00, which is -256 as a short, and OR-ing 0xFE gives -2.
     */
    public short getShort() {
        if (sync_ && !recursive_) {
            return getShortSynced();
        }
        recursive_ = false;
        int off = read_pos_;
        read_pos_ += 2;
        short ret = (short) 0;
        ret |= (char) (data_[off++] & 0xff);
        ret <<= 8;
        ret |= (char) (data_[off] & 0xff);
        return ret;
    }

    private synchronized short getShortSynced() {
        recursive_ = true;
        return getShort();
    }

    /**
     * Four bytes, most significant first, advancing the cursor by 4. For example, 00 00 01 00
     * reads as 256.
     */
    public int getInt() {
        if (sync_ && !recursive_) {
            return getIntSynced();
        }
        recursive_ = false;
        int off = read_pos_;
        read_pos_ += 4;
        int ret = 0;
        ret |= (char) (data_[off++] & 0xff);
        ret <<= 8;
        ret |= (char) (data_[off++] & 0xff);
        ret <<= 8;
        ret |= (char) (data_[off++] & 0xff);
        ret <<= 8;
        ret |= (char) (data_[off++] & 0xff);
        return ret;
    }

    private synchronized int getIntSynced() {
        recursive_ = true;
        return getInt();
    }

    /**
     * This method is synchronized itself as well. When its twin calls it, the thread re-enters a
     * monitor it already holds, which Java monitors allow.
     */
    public synchronized long getLong() {
        if (sync_ && !recursive_) {
            return getLongSynced();
        }
        recursive_ = false;
        int off = read_pos_;
        read_pos_ += 8;
        long ret = 0L;
        // Each byte is masked and widened to long before the shifts, so no sign bits spread into
        // the upper bytes.
        ret |= (long) (char) (data_[off++] & 0xff);
        ret <<= 8;
        ret |= (long) (char) (data_[off++] & 0xff);
        ret <<= 8;
        ret |= (long) (char) (data_[off++] & 0xff);
        ret <<= 8;
        ret |= (long) (char) (data_[off++] & 0xff);
        ret <<= 8;
        ret |= (long) (char) (data_[off++] & 0xff);
        ret <<= 8;
        ret |= (long) (char) (data_[off++] & 0xff);
        ret <<= 8;
        ret |= (long) (char) (data_[off++] & 0xff);
        ret <<= 8;
        ret |= (long) (char) (data_[off] & 0xff);
        return ret;
    }

    private synchronized long getLongSynced() {
        recursive_ = true;
        return getLong();
    }

    /**
     * The bits are assembled exactly as in getInt and then turned back into a float, which undoes
     * append(float).
     */
    public float getFloat() {
        if (sync_ && !recursive_) {
            return getFloatSynced();
        }
        recursive_ = false;
        int off = read_pos_;
        read_pos_ += 4;
        int ret = 0;
        ret |= (char) (data_[off++] & 0xff);
        ret <<= 8;
        ret |= (char) (data_[off++] & 0xff);
        ret <<= 8;
        ret |= (char) (data_[off++] & 0xff);
        ret <<= 8;
        ret |= (char) (data_[off++] & 0xff);
        return Float.intBitsToFloat(ret);
    }

    private synchronized float getFloatSynced() {
        recursive_ = true;
        return getFloat();
    }

    /**
     * The bits are assembled as in getLong and then turned back into a double.
     */
    public double getDouble() {
        if (sync_ && !recursive_) {
            return getDoubleSynced();
        }
        recursive_ = false;
        int off = read_pos_;
        read_pos_ += 8;
        long ret = 0L;
        ret |= (long) (char) (data_[off++] & 0xff);
        ret <<= 8;
        ret |= (long) (char) (data_[off++] & 0xff);
        ret <<= 8;
        ret |= (long) (char) (data_[off++] & 0xff);
        ret <<= 8;
        ret |= (long) (char) (data_[off++] & 0xff);
        ret <<= 8;
        ret |= (long) (char) (data_[off++] & 0xff);
        ret <<= 8;
        ret |= (long) (char) (data_[off++] & 0xff);
        ret <<= 8;
        ret |= (long) (char) (data_[off++] & 0xff);
        ret <<= 8;
        ret |= (long) (char) (data_[off] & 0xff);
        return Double.longBitsToDouble(ret);
    }

    private synchronized double getDoubleSynced() {
        recursive_ = true;
        return getDouble();
    }

    // Removing at the start only advances start_pos_; removing in the middle rebuilds the array.
    public byte removeByte() {
        if (sync_ && !recursive_) {
            return removeByteSynced();
        }
        recursive_ = false;
        byte[] newdata;
        int alloc;
        int offset;
        int read_end_pos;
        // The value is read before any index changes, because both branches below move or delete
        // these bytes.
        byte ret = data_[read_pos_];
        if (read_pos_ == start_pos_) {
            read_pos_++;
            start_pos_++;
            // The array is rebuilt once the dead prefix is more than half of count_. Example:
            // count_ 10 with start_pos_ reaching 6 gives 12 > 10, so trimStartPos moves the 4 live
            // bytes into a 32-byte array.
            if ((start_pos_ << 1) > count_) {
                trimStartPos();
            }
        } else {
            // After the decrement, read_pos_ == count_ means the removed byte was the last live
            // byte. Lowering count_ alone deletes it, and the cursor is left at the end.
            count_--;
            if (read_pos_ == count_) {
                return ret;
            }
            // The new capacity fits the live length after the removal and is at least MINSIZE.
            alloc = MINSIZE;
            while (alloc < count_ - start_pos_) {
                alloc <<= 1;
            }
            newdata = new byte[alloc];
            offset = read_pos_ - start_pos_;
            read_end_pos = read_pos_ + 1;
            // The bytes before the cursor are copied first, then the bytes after the removed range
            // are placed right behind them. Example: start_pos_ 0, read_pos_ 3, count_ 10 now 9:
            // bytes 0 to 2 stay and bytes 4 to 9 move to indices 3 to 8.
            System.arraycopy(data_, start_pos_, newdata, 0, offset);
            System.arraycopy(data_, read_end_pos, newdata, offset,
                    (count_ - read_pos_));
            data_ = newdata;
            // The indices are rebased to the new array. The cursor keeps its relative position and
            // now points at the byte that followed the removed one.
            count_ -= start_pos_;
            read_pos_ -= start_pos_;
            start_pos_ = 0;

        }
        return ret;
    }

    private synchronized byte removeByteSynced() {
        recursive_ = true;
        return removeByte();
    }

    /**
     * Returns null when len is 0 or less. Otherwise it copies len bytes at the cursor and then
     * deletes them the same way removeByte does.
     */
    public byte[] removeByteArray(int len) {
        if (sync_ && !recursive_) {
            return removeByteArraySynced(len);
        }
        recursive_ = false;
        byte[] newdata;
        int alloc;
        int offset;
        int read_end_pos;
        if (len <= 0) {
            return null;
        }
        byte[] ret = new byte[len];
        System.arraycopy(data_, read_pos_, ret, 0, len);
        if (read_pos_ == start_pos_) {
            start_pos_ += len;
            read_pos_ += len;
            if ((start_pos_ << 1) > count_) {
                trimStartPos();
            }
        } else {
            count_ -= len;
            // Unlike the other remove methods, this one uses >=. Any removed range that reached
            // count_ is deleted just by lowering count_.
            if (read_pos_ >= count_) {
                return ret;
            }
            alloc = MINSIZE;
            while (alloc < count_ - start_pos_) {
                alloc <<= 1;
            }
            newdata = new byte[alloc];
            offset = read_pos_ - start_pos_;
            read_end_pos = read_pos_ + len;
            System.arraycopy(data_, start_pos_, newdata, 0, offset);
            System.arraycopy(data_, read_end_pos, newdata, offset,
                    (count_ - read_pos_));
            data_ = newdata;
            count_ -= start_pos_;
            read_pos_ -= start_pos_;
            start_pos_ = 0;
        }
        return ret;
    }

    private synchronized byte[] removeByteArraySynced(int len) {
        recursive_ = true;
        return removeByteArray(len);
    }

    /**
     * Reads the byte at the cursor as getBoolean does (only 1 is true) and deletes it as
     * removeByte does.
     */
    public boolean removeBoolean() {
        if (sync_ && !recursive_) {
            return removeBooleanSynced();
        }
        recursive_ = false;
        byte[] newdata;
        int alloc;
        int offset;
        int read_end_pos;
        boolean ret = (data_[read_pos_] == 1 ? true : false);
        if (read_pos_ == start_pos_) {
            read_pos_++;
            start_pos_++;
            if ((start_pos_ << 1) > count_) {
                trimStartPos();
            }
        } else {
            count_--;
            if (read_pos_ == count_) {
                return ret;
            }
            alloc = MINSIZE;
            while (alloc < count_ - start_pos_) {
                alloc <<= 1;
            }
            newdata = new byte[alloc];
            offset = read_pos_ - start_pos_;
            read_end_pos = read_pos_ + 1;
            System.arraycopy(data_, start_pos_, newdata, 0, offset);
            System.arraycopy(data_, read_end_pos, newdata, offset,
                    (count_ - read_pos_));
            data_ = newdata;
            count_ -= start_pos_;
            read_pos_ -= start_pos_;
            start_pos_ = 0;
        }
        return ret;
    }

    private synchronized boolean removeBooleanSynced() {
        recursive_ = true;
        return removeBoolean();
    }

    public String removeString() {
        if (sync_ && !recursive_) {
            return removeStringSynced();
        }
        recursive_ = false;
        byte[] newdata;
        int alloc;
        int offset;
        int read_end_pos;
        int off = read_pos_;
        int len = 0;
        len |= (char) (data_[off++] & 0xff);
        len <<= 8;
        len |= (char) (data_[off++] & 0xff);
        len <<= 8;
        len |= (char) (data_[off++] & 0xff);
        len <<= 8;
        len |= (char) (data_[off++] & 0xff);
        // The string is built before the bytes are deleted. The removed width is the 4-byte prefix
        // plus len bytes.
        String ret = new String(data_, 0, off, len);
        if (read_pos_ == start_pos_) {
            // At the front, start_pos_ jumps to just past the string. For example, a 3-char string
            // moves both indices by 7.
            read_pos_ += 4 + len;
            start_pos_ = read_pos_;
            if ((start_pos_ << 1) > count_) {
                trimStartPos();
            }
        } else {
            // In the middle, the prefix and the chars are cut out together, and the following
            // bytes shift down by 4 + len.
            count_ -= (4 + len);
            if (read_pos_ == count_) {
                return ret;
            }
            alloc = MINSIZE;
            while (alloc < count_ - start_pos_) {
                alloc <<= 1;
            }
            newdata = new byte[alloc];
            offset = read_pos_ - start_pos_;
            read_end_pos = read_pos_ + 4 + len;
            System.arraycopy(data_, start_pos_, newdata, 0, offset);
            System.arraycopy(data_, read_end_pos, newdata, offset,
                    (count_ - read_pos_));
            data_ = newdata;
            count_ -= start_pos_;
            read_pos_ -= start_pos_;
            start_pos_ = 0;
        }
        return ret;
    }

    private synchronized String removeStringSynced() {
        recursive_ = true;
        return removeString();
    }

    /**
     * Decodes like getChar, then deletes 2 bytes, either by moving start_pos_ or by rebuilding the
     * array.
     */
    public char removeChar() {
        if (sync_ && !recursive_) {
            return removeCharSynced();
        }
        recursive_ = false;
        byte[] newdata;
        int alloc;
        int offset;
        int read_end_pos;
        int off = read_pos_;
        char ret = (char) 0;
        ret |= (char) (data_[off++] & 0xff);
        ret <<= 8;
        ret |= (char) (data_[off] & 0xff);
        if (read_pos_ == start_pos_) {
            read_pos_ += 2;
            start_pos_ = read_pos_;
            if ((start_pos_ << 1) > count_) {
                trimStartPos();
            }
        } else {
            count_ -= 2;
            if (read_pos_ == count_) {
                return ret;
            }
            alloc = MINSIZE;
            while (alloc < count_ - start_pos_) {
                alloc <<= 1;
            }
            newdata = new byte[alloc];
            offset = read_pos_ - start_pos_;
            read_end_pos = read_pos_ + 2;
            System.arraycopy(data_, start_pos_, newdata, 0, offset);
            System.arraycopy(data_, read_end_pos, newdata, offset,
                    (count_ - read_pos_));
            data_ = newdata;
            count_ -= start_pos_;
            read_pos_ -= start_pos_;
            start_pos_ = 0;
        }
        return ret;
    }

    private synchronized char removeCharSynced() {
        recursive_ = true;
        return removeChar();
    }

    /**
     * Decodes like getShort and removes 2 bytes with the same two branches as removeByte.
     */
    public short removeShort() {
        if (sync_ && !recursive_) {
            return removeShortSynced();
        }
        recursive_ = false;
        byte[] newdata;
        int alloc;
        int offset;
        int read_end_pos;
        int off = read_pos_;
        short ret = (short) 0;
        ret |= (char) (data_[off++] & 0xff);
        ret <<= 8;
        ret |= (char) (data_[off] & 0xff);
        if (read_pos_ == start_pos_) {
            read_pos_ += 2;
            start_pos_ = read_pos_;
            if ((start_pos_ << 1) > count_) {
                trimStartPos();
            }
        } else {
            count_ -= 2;
            if (read_pos_ == count_) {
                return ret;
            }
            alloc = MINSIZE;
            while (alloc < count_ - start_pos_) {
                alloc <<= 1;
            }
            newdata = new byte[alloc];
            offset = read_pos_ - start_pos_;
            read_end_pos = read_pos_ + 2;
            System.arraycopy(data_, start_pos_, newdata, 0, offset);
            System.arraycopy(data_, read_end_pos, newdata, offset,
                    (count_ - read_pos_));
            data_ = newdata;
            count_ -= start_pos_;
            read_pos_ -= start_pos_;
            start_pos_ = 0;
        }
        return ret;
    }

    private synchronized short removeShortSynced() {
        recursive_ = true;
        return removeShort();
    }

    /**
     * Decodes 4 big-endian bytes and removes them. In the middle branch the following bytes move
     * down by 4.
     */
    public int removeInt() {
        if (sync_ && !recursive_) {
            return removeIntSynced();
        }
        recursive_ = false;
        byte[] newdata;
        int alloc;
        int offset;
        int read_end_pos;

        int off = read_pos_;
        int ret = 0;
        ret |= (char) (data_[off++] & 0xff);
        ret <<= 8;
        ret |= (char) (data_[off++] & 0xff);
        ret <<= 8;
        ret |= (char) (data_[off++] & 0xff);
        ret <<= 8;
        ret |= (char) (data_[off++] & 0xff);
        if (read_pos_ == start_pos_) {
            read_pos_ += 4;
            start_pos_ = read_pos_;
            if ((start_pos_ << 1) > count_) {
                trimStartPos();
            }
        } else {
            count_ -= 4;
            if (read_pos_ == count_) {
                return ret;
            }
            alloc = MINSIZE;
            while (alloc < count_ - start_pos_) {
                alloc <<= 1;
            }
            newdata = new byte[alloc];
            offset = read_pos_ - start_pos_;
            read_end_pos = read_pos_ + 4;
            System.arraycopy(data_, start_pos_, newdata, 0, offset);
            System.arraycopy(data_, read_end_pos, newdata, offset,
                    (count_ - read_pos_));
            data_ = newdata;
            count_ -= start_pos_;
            read_pos_ -= start_pos_;
            start_pos_ = 0;
        }
        return ret;
    }

    private synchronized int removeIntSynced() {
        recursive_ = true;
        return removeInt();
    }

    /**
     * Decodes 8 big-endian bytes like getLong and removes them with the same two branches.
     */
    public long removeLong() {
        if (sync_ && !recursive_) {
            return removeLongSynced();
        }
        recursive_ = false;
        byte[] newdata;
        int alloc;
        int offset;
        int read_end_pos;

        int off = read_pos_;
        long ret = 0L;
        ret |= (long) (char) (data_[off++] & 0xff);
        ret <<= 8;
        ret |= (long) (char) (data_[off++] & 0xff);
        ret <<= 8;
        ret |= (long) (char) (data_[off++] & 0xff);
        ret <<= 8;
        ret |= (long) (char) (data_[off++] & 0xff);
        ret <<= 8;
        ret |= (long) (char) (data_[off++] & 0xff);
        ret <<= 8;
        ret |= (long) (char) (data_[off++] & 0xff);
        ret <<= 8;
        ret |= (long) (char) (data_[off++] & 0xff);
        ret <<= 8;
        ret |= (long) (char) (data_[off] & 0xff);
        if (read_pos_ == start_pos_) {
            read_pos_ += 8;
            start_pos_ = read_pos_;
            if ((start_pos_ << 1) > count_) {
                trimStartPos();
            }
        } else {
            count_ -= 8;
            if (read_pos_ == count_) {
                return ret;
            }
            alloc = MINSIZE;
            while (alloc < count_ - start_pos_) {
                alloc <<= 1;
            }
            newdata = new byte[alloc];
            offset = read_pos_ - start_pos_;
            read_end_pos = read_pos_ + 8;
            System.arraycopy(data_, start_pos_, newdata, 0, offset);
            System.arraycopy(data_, read_end_pos, newdata, offset,
                    (count_ - read_pos_));
            data_ = newdata;
            count_ -= start_pos_;
            read_pos_ -= start_pos_;
            start_pos_ = 0;
        }
        return ret;
    }

    private synchronized long removeLongSynced() {
        recursive_ = true;
        return removeLong();
    }

    /**
     * Decodes like getFloat and removes 4 bytes.
     */
    public float removeFloat() {
        if (sync_ && !recursive_) {
            return removeFloatSynced();
        }
        recursive_ = false;
        byte[] newdata;
        int alloc;
        int offset;
        int read_end_pos;

        int off = read_pos_;
        int temp = 0;
        temp |= (char) (data_[off++] & 0xff);
        temp <<= 8;
        temp |= (char) (data_[off++] & 0xff);
        temp <<= 8;
        temp |= (char) (data_[off++] & 0xff);
        temp <<= 8;
        temp |= (char) (data_[off++] & 0xff);
        float ret = Float.intBitsToFloat(temp);
        if (read_pos_ == start_pos_) {
            read_pos_ += 4;
            start_pos_ = read_pos_;
            if ((start_pos_ << 1) > count_) {
                trimStartPos();
            }
        } else {
            count_ -= 4;
            if (read_pos_ == count_) {
                return ret;
            }
            alloc = MINSIZE;
            while (alloc < count_ - start_pos_) {
                alloc <<= 1;
            }
            newdata = new byte[alloc];
            offset = read_pos_ - start_pos_;
            read_end_pos = read_pos_ + 4;
            System.arraycopy(data_, start_pos_, newdata, 0, offset);
            System.arraycopy(data_, read_end_pos, newdata, offset,
                    (count_ - read_pos_));
            data_ = newdata;
            count_ -= start_pos_;
            read_pos_ -= start_pos_;
            start_pos_ = 0;
        }
        return ret;
    }

    private synchronized float removeFloatSynced() {
        recursive_ = true;
        return removeFloat();
    }

    /**
     * Decodes like getDouble and removes 8 bytes.
     */
    public double removeDouble() {
        if (sync_ && !recursive_) {
            return removeDoubleSynced();
        }
        recursive_ = false;
        byte[] newdata;
        int alloc;
        int offset;
        int read_end_pos;

        int off = read_pos_;
        long temp = 0L;
        temp |= (long) (char) (data_[off++] & 0xff);
        temp <<= 8;
        temp |= (long) (char) (data_[off++] & 0xff);
        temp <<= 8;
        temp |= (long) (char) (data_[off++] & 0xff);
        temp <<= 8;
        temp |= (long) (char) (data_[off++] & 0xff);
        temp <<= 8;
        temp |= (long) (char) (data_[off++] & 0xff);
        temp <<= 8;
        temp |= (long) (char) (data_[off++] & 0xff);
        temp <<= 8;
        temp |= (long) (char) (data_[off++] & 0xff);
        temp <<= 8;
        temp |= (long) (char) (data_[off] & 0xff);
        double ret = Double.longBitsToDouble(temp);
        if (read_pos_ == start_pos_) {
            read_pos_ += 8;
            start_pos_ = read_pos_;
            if ((start_pos_ << 1) > count_) {
                trimStartPos();
            }
        } else {
            count_ -= 8;
            if (read_pos_ == count_) {
                return ret;
            }
            alloc = MINSIZE;
            while (alloc < count_ - start_pos_) {
                alloc <<= 1;
            }
            newdata = new byte[alloc];
            offset = read_pos_ - start_pos_;
            read_end_pos = read_pos_ + 8;
            System.arraycopy(data_, start_pos_, newdata, 0, offset);
            System.arraycopy(data_, read_end_pos, newdata, offset,
                    (count_ - read_pos_));
            data_ = newdata;
            count_ -= start_pos_;
            read_pos_ -= start_pos_;
            start_pos_ = 0;
        }
        return ret;
    }

    private synchronized double removeDoubleSynced() {
        recursive_ = true;
        return removeDouble();
    }

    /**
     * The argument's value is ignored; only its type picks how far the cursor moves back, 1 byte
     * here. The cursor stops at start_pos_.
     */
    public void skipBack(byte dat) {
        if (sync_ && !recursive_) {
            skipBackSynced(dat);
            recursive_ = false;
            return;
        }
        read_pos_--;
        if (read_pos_ < start_pos_) {
            read_pos_ = start_pos_;
        }
    }

    private synchronized void skipBackSynced(byte dat) {
        recursive_ = true;
        skipBack(dat);
    }

    /**
     * Moves back by the array's length, undoing append(byte[]) of an array that size. A null array
     * does nothing.
     */
    public void skipBack(byte[] dat) {
        if (sync_ && !recursive_) {
            skipBackSynced(dat);
            recursive_ = false;
            return;
        }
        if (dat == null) {
            return;
        }
        read_pos_ -= dat.length;
        if (read_pos_ < start_pos_) {
            read_pos_ = start_pos_;
        }
    }

    private synchronized void skipBackSynced(byte[] dat) {
        recursive_ = true;
        skipBack(dat);
    }

    /**
     * Moves back 1 byte, the width of an appended boolean.
     */
    public void skipBack(boolean dat) {
        if (sync_ && !recursive_) {
            skipBackSynced(dat);
            recursive_ = false;
            return;
        }
        read_pos_--;
        if (read_pos_ < start_pos_) {
            read_pos_ = start_pos_;
        }
    }

    private synchronized void skipBackSynced(boolean dat) {
        recursive_ = true;
        skipBack(dat);
    }

    /**
     * Moves back by the string's encoded width, length() + 4. For example, a 3-char string moves
     * the cursor back 7. A null string does nothing.
     */
    public void skipBack(String dat) {
        if (sync_ && !recursive_) {
            skipBackSynced(dat);
            recursive_ = false;
            return;
        }
        if (dat == null) {
            return;
        }
        read_pos_ -= (dat.length() + 4);
        if (read_pos_ < start_pos_) {
            read_pos_ = start_pos_;
        }
    }

    private synchronized void skipBackSynced(String dat) {
        recursive_ = true;
        skipBack(dat);
    }

    /**
     * Moves back 2 bytes, the width of a char.
     */
    public void skipBack(char dat) {
        if (sync_ && !recursive_) {
            skipBackSynced(dat);
            recursive_ = false;
            return;
        }
        read_pos_ -= 2;
        if (read_pos_ < start_pos_) {
            read_pos_ = start_pos_;
        }
    }

    private synchronized void skipBackSynced(char dat) {
        recursive_ = true;
        skipBack(dat);
    }

    /**
     * Moves back 2 bytes, the width of a short.
     */
    public void skipBack(short dat) {
        if (sync_ && !recursive_) {
            skipBackSynced(dat);
            recursive_ = false;
            return;
        }
        read_pos_ -= 2;
        if (read_pos_ < start_pos_) {
            read_pos_ = start_pos_;
        }
    }

    private synchronized void skipBackSynced(short dat) {
        recursive_ = true;
        skipBack(dat);
    }

    /**
     * Moves back 4 bytes, the width of an int.
     */
    public void skipBack(int dat) {
        if (sync_ && !recursive_) {
            skipBackSynced(dat);
            recursive_ = false;
            return;
        }
        read_pos_ -= 4;
        if (read_pos_ < start_pos_) {
            read_pos_ = start_pos_;
        }
    }

    private synchronized void skipBackSynced(int dat) {
        recursive_ = true;
        skipBack(dat);
    }

    /**
     * Moves back 8 bytes, the width of a long.
     */
    public void skipBack(long dat) {
        if (sync_ && !recursive_) {
            skipBackSynced(dat);
            recursive_ = false;
            return;
        }
        read_pos_ -= 8;
        if (read_pos_ < start_pos_) {
            read_pos_ = start_pos_;
        }
    }

    private synchronized void skipBackSynced(long dat) {
        recursive_ = true;
        skipBack(dat);
    }

    /**
     * Moves back 4 bytes, the width of a float's bits.
     */
    public void skipBack(float dat) {
        if (sync_ && !recursive_) {
            skipBackSynced(dat);
            recursive_ = false;
            return;
        }
        read_pos_ -= 4;
        if (read_pos_ < start_pos_) {
            read_pos_ = start_pos_;
        }
    }

    private synchronized void skipBackSynced(float dat) {
        recursive_ = true;
        skipBack(dat);
    }

    /**
     * Moves back 8 bytes, the width of a double's bits.
     */
    public void skipBack(double dat) {
        if (sync_ && !recursive_) {
            skipBackSynced(dat);
            recursive_ = false;
            return;
        }
        read_pos_ -= 8;
        if (read_pos_ < start_pos_) {
            read_pos_ = start_pos_;
        }
    }

    private synchronized void skipBackSynced(double dat) {
        recursive_ = true;
        skipBack(dat);
    }

    /**
     * Empties the buffer and resets every index to 0. An array larger than MINSIZE is replaced by
     * a fresh 32-byte one; a smaller one is kept, with its old bytes left beyond count_.
     */
    public void clear() {
        if (sync_ && !recursive_) {
            clearSynced();
            recursive_ = false;
            return;
        }
        // An already empty buffer keeps its capacity. For example, new DBuffer(1000) stays at 1024
        // bytes.
        if (count_ == 0) {
            return;
        }
        count_ = 0;
        read_pos_ = 0;
        start_pos_ = 0;
        if (data_.length > MINSIZE) {
            data_ = new byte[MINSIZE];
        }
    }

    private synchronized void clearSynced() {
        recursive_ = true;
        clear();
    }

    /**
     * Sets the live length to len, rounding the capacity to the smallest doubling of 32 that
     * covers it. This can shrink the array and cut off bytes. Example: len 40 gives capacity 64
     * and count() of 40.
     */
    public void setLength(int len) {
        if (sync_ && !recursive_) {
            setLengthSynced(len);
            recursive_ = false;
            return;
        }
        int alloc = MINSIZE;
        while (alloc < len) {
            alloc <<= 1;
        }
        // Reallocating whenever a dead prefix exists guarantees that start_pos_ is 0 afterwards.
        // When no reallocation happens, any bytes between the old end and len keep whatever the
        // array already held.
        if (alloc != data_.length || start_pos_ != 0) {
            realloc(alloc);
        }
        len += start_pos_;
        count_ = len;
        // The cursor is pulled back to the new end if it now lies beyond it.
        if (read_pos_ > len) {
            read_pos_ = len;
        }
    }

    private synchronized void setLengthSynced(int len) {
        recursive_ = true;
        setLength(len);
    }

    // Drops everything before the read position.
    public void compact() {
        if (sync_ && !recursive_) {
            compactSynced();
            recursive_ = false;
            return;
        }
        // A cursor at 0 means nothing was read and no prefix exists, so there is nothing to drop.
        if (read_pos_ <= 0) {
            return;
        }
        // The new capacity fits only the unread bytes. Example: count_ 100, read_pos_ 90 leaves 10
        // bytes, which fit in a 32-byte array.
        int alloc = MINSIZE;
        while (alloc < count_ - read_pos_) {
            alloc <<= 1;
        }
        byte[] olddata = data_;
        data_ = new byte[alloc];
        count_ -= read_pos_;
        System.arraycopy(olddata, read_pos_, data_, 0, count_);
        read_pos_ = 0;
        start_pos_ = 0;
    }

    private synchronized void compactSynced() {
        recursive_ = true;
        compact();
    }

    /**
     * The remove methods call this once the dead prefix passes half of count_. It copies the live
     * bytes into a fresh array sized to fit them, with start_pos_ reset to 0 and the cursor kept
     * at the same relative position.
     */
    private void trimStartPos() {
        int alloc = MINSIZE;
        while (alloc < count_ - start_pos_) {
            alloc <<= 1;
        }
        byte[] olddata = data_;
        data_ = new byte[alloc];
        count_ -= start_pos_;
        read_pos_ -= start_pos_;
        if (count_ > alloc) {
            count_ = alloc;
        }
        if (read_pos_ > alloc) {
            read_pos_ = alloc;
        }
        System.arraycopy(olddata, start_pos_, data_, 0, count_);
        start_pos_ = 0;
    }

    /**
     * Moves the live bytes to index 0 of a new array of newsize, with a minimum of MINSIZE, which
     * drops the dead prefix. When newsize is smaller, as with a shrinking setLength, count_ and
     * read_pos_ are clamped and the tail is cut off. Example: count_ 50, start_pos_ 10, newsize 32
     * keeps 32 of the 40 live bytes.
     */
    private void realloc(int newsize) {
        if (newsize < MINSIZE) {
            newsize = MINSIZE;
        }
        byte[] olddata = data_;
        data_ = new byte[newsize];
        count_ -= start_pos_;
        read_pos_ -= start_pos_;
        if (count_ > newsize) {
            count_ = newsize;
        }
        if (read_pos_ > newsize) {
            read_pos_ = newsize;
        }
        System.arraycopy(olddata, start_pos_, data_, 0, count_);
        start_pos_ = 0;
    }

    /**
     * Returns a copy whose array fits just its live bytes, with start_pos_ 0 and the cursor at the
     * same relative position. Example: start_pos_ 8, read_pos_ 12, count_ 20 gives a copy with
     * count_ 12 and read_pos_ 4.
     */
    public Object clone() {
        if (sync_ && !recursive_) {
            return cloneSynced();
        }
        // recursive_ is cleared before super.clone, so the copy inherits false even when this
        // method was reached through cloneSynced.
        recursive_ = false;
        try {
            // super.clone copies every field, including sync_ and the data_ reference. The lines
            // below replace data_ so the two buffers do not share an array.
            DBuffer buffer = (DBuffer) (super.clone());
            buffer.count_ = count_ - start_pos_;
            buffer.start_pos_ = 0;
            buffer.read_pos_ = read_pos_ - start_pos_;
            int alloc = MINSIZE;
            while (alloc < count_ - start_pos_) {
                alloc <<= 1;
            }
            buffer.data_ = new byte[alloc];
            System.arraycopy(data_, start_pos_, buffer.data_, 0,
                    buffer.count_);
            return buffer;
        } catch (CloneNotSupportedException e) {

        }
        return null;
    }

    private synchronized Object cloneSynced() {
        recursive_ = true;
        return clone();
    }


}
