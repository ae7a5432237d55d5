/*
 * Writes byte, short, int and long values into a StringBuffer as lowercase hex of fixed width,
 * padded with leading zeros, and reads them back from a given offset. The widths are the lengths
 * of the DConstants zero strings. Each reader returns a DFormatterResult with the parsed value and
 * the offset just past it, so fields written one after another by the append methods can be read
 * back in the same order.
 */
package dino.util;

public final class DFormatter {
    public static void appendFixedLengthHexRep(StringBuffer buf, byte num) {
        // Masking with 0xff stops sign extension, so the byte -1 gives "ff" rather than
        // "ffffffff".
        final String hex_rep = Integer.toHexString(num & 0xff);
        // Pads up to the width. For example, 10 gives "a", so one "0" is prepended to make "0a".
        if (hex_rep.length() < DConstants.HEX_STR_ZERO_BYTE.length()) {
            buf.append(DConstants.HEX_STR_ZERO_BYTE.substring(0, DConstants.HEX_STR_ZERO_BYTE.length() - hex_rep.length()));
        }
        buf.append(hex_rep);
    }

    public static void appendFixedLengthHexRep(StringBuffer buf, short num) {
        // -1 masks to 0xffff and gives "ffff", and 255 gives "ff", which is padded to "00ff".
        final String hex_rep = Integer.toHexString(num & 0xffff);
        if (hex_rep.length() < DConstants.HEX_STR_ZERO_SHORT.length()) {
            buf.append(DConstants.HEX_STR_ZERO_SHORT.substring(0, DConstants.HEX_STR_ZERO_SHORT.length() - hex_rep.length()));
        }
        buf.append(hex_rep);
    }

    public static void appendFixedLengthHexRep(StringBuffer buf, int num) {
        // Integer.toHexString treats the int as unsigned, so a negative int already fills all
        // eight digits and needs no padding.
        final String hex_rep = Integer.toHexString(num);
        if (hex_rep.length() < DConstants.HEX_STR_ZERO_INT.length()) {
            buf.append(DConstants.HEX_STR_ZERO_INT.substring(0, DConstants.HEX_STR_ZERO_INT.length() - hex_rep.length()));
        }
        buf.append(hex_rep);
    }

    public static void appendFixedLengthHexRep(StringBuffer buf, long num) {
        // As with int, a negative long yields sixteen digits, so only non-negative values can get
        // padding.
        final String hex_rep = Long.toHexString(num);
        if (hex_rep.length() < DConstants.HEX_STR_ZERO_LONG.length()) {
            buf.append(DConstants.HEX_STR_ZERO_LONG.substring(0, DConstants.HEX_STR_ZERO_LONG.length() - hex_rep.length()));
        }
        buf.append(hex_rep);
    }

    public static DFormatterResult getFixedLengthHexByte(StringBuffer buf, int offset) {
        final char[] block = new char[DConstants.HEX_STR_ZERO_BYTE.length()];
        // Copies exactly two characters from offset. getChars throws IndexOutOfBoundsException if
        // fewer remain.
        buf.getChars(offset, offset + DConstants.HEX_STR_ZERO_BYTE.length(), block, 0);
        // The result is an Integer from 0 to 255, so "ff" gives 255 rather than -1, and callers
        // need a cast to byte to get the signed value back.
        return (new DFormatterResult(new Integer(Integer.parseInt(new String(block), 16)), offset + DConstants.HEX_STR_ZERO_BYTE.length()));
    }

    public static DFormatterResult getFixedLengthHexShort(StringBuffer buf, int offset) {
        final char[] block = new char[DConstants.HEX_STR_ZERO_SHORT.length()];
        buf.getChars(offset, offset + DConstants.HEX_STR_ZERO_SHORT.length(), block, 0);
        // Four digits are read, so "ffff" gives 65535, not -1, and the offset moves on by four.
        return (new DFormatterResult(new Integer(Integer.parseInt(new String(block), 16)), offset + DConstants.HEX_STR_ZERO_SHORT.length()));
    }

    public static DFormatterResult getFixedLengthHexInt(StringBuffer buf, int offset) {
        final char[] block = new char[DConstants.HEX_STR_ZERO_INT.length()];
        buf.getChars(offset, offset + DConstants.HEX_STR_ZERO_INT.length(), block, 0);
        // parseUnsignedInt also takes the values above 7fffffff that negative ints are written as.
        return (new DFormatterResult(new Integer(Integer.parseUnsignedInt(new String(block), 16)), offset + DConstants.HEX_STR_ZERO_INT.length()));
    }

    public static DFormatterResult getFixedLengthHexLong(StringBuffer buf, int offset) {
        final char[] block = new char[DConstants.HEX_STR_ZERO_LONG.length()];
        // parseUnsignedLong accepts "ffffffffffffffff" and returns -1L, which restores exactly
        // what the long appender wrote.
        buf.getChars(offset, offset + DConstants.HEX_STR_ZERO_LONG.length(), block, 0);
        return (new DFormatterResult(new Long(Long.parseUnsignedLong(new String(block), 16)), offset + DConstants.HEX_STR_ZERO_LONG.length()));
    }
}
