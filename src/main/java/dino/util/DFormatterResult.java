package dino.util;

/**
 * This is a helper class that stores the result of a method that extracts a certain type of value from a StringBuffer.
 * The value field may have different types determining the different types of the value obtained by reading.<br>
 * In addition the results offset is stored
 */
public final class DFormatterResult {
    /**
     * The value that has been extracted, and may have different types
     */
    public Object value_;
    /**
     * The offset pointing behind the extracted value
     */
    public Integer offset_;

    public DFormatterResult() {}

    /**
     * The int offset is boxed so both constructors leave offset_ as an Integer.
     */
    public DFormatterResult(Object value, int offset) {
        value_ = value;
        offset_ = new Integer(offset);
    }

    public DFormatterResult(Object value, Integer offset) {
        value_ = value;
        offset_ = offset;
    }
}
