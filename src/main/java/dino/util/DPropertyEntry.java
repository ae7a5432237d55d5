/*
 * Holds one property as an upper-cased name and a value, parsed from "name=value" text or given
 * directly; ordering by name alone lets DProperties' dictionaries replace and look up entries by
 * name.
 */
package dino.util;

class DPropertyEntry implements DSortable {
    String name_;
    String value_;
    final static char DELIM='=';
    final static char TYPE_DELIM=':';
    final static char POINT='.';

    DPropertyEntry() {
    }

    DPropertyEntry(String param) {
        int pos;

        if (DDebug.DEBUG_ON) {
            DDebug.msg("In DProperty Entry: param is " + param, 17179869184L, 137438953472L);
        }
        if (param == null) {
            value_ = null;
            if (DDebug.DEBUG_ON) {
                DDebug.msg("In DProperty Entry: Value is null", 17179869184L, 137438953472L);
            }
        } else {
            pos = param.indexOf(DELIM);
            // At least two characters must precede '=' and one follow it: "ab=c" gives name "AB",
            // value "c", while "a=b" leaves value_ null, which callers treat as no entry.
            if (pos > 1 && pos < param.length() - 1) {
                name_ = param.substring(0, pos).trim().toUpperCase();
                value_ = param.substring(pos + 1).trim();
            } else {
                value_ = null;
            }
        }
    }

    DPropertyEntry(String name, String value) {
        name_ = name.toUpperCase();
        value_ = value;
    }

    public String toString() {
        return new StringBuffer("PropertyEntry: name: ").append(name_).append(" value: ").append(value_).toString();
    }

    public int compareTo(final DSortable cmp) {
        if (cmp == null) {
            return 1;
        } else {
            // The value is ignored, so a key entry with a null value finds the stored entry.
            return name_.compareTo(((DPropertyEntry)cmp).name_);
        }
    }
}
