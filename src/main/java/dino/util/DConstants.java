/*
 * Zero strings whose lengths set the hex digit counts: 2, 4, 8 and 16.
 */
package dino.util;

public final class DConstants {
    public static final String HEX_STR_ZERO_BYTE = "00";
    public static final String HEX_STR_ZERO_SHORT = "0000";
    public static final String HEX_STR_ZERO_INT = "00000000";
    public static final String HEX_STR_ZERO_LONG = "0000000000000000";
}
