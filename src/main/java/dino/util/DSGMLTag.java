package dino.util;

import dino.datastruct.dict.DDictDuplicateKeyException;
import dino.datastruct.dict.DSingleValDict;
import dino.datastruct.dict.DSingleValDictEntry;

/**
 * A tag (tag, text or comment) of the SGML/XML format. 
 * A DSGMLTag object is like a XML tag element but it is also used
 * for free text between tags or comments/PIs.
 * All tag attributes are stored case-sensitive.
 */
public class DSGMLTag {
    public static final int TAG = 0;
    public static final int TEXT = 1;
    public static final int COMMENT = 2;

    /*
     * Type can be one of the three static elements TAG, TEXT, COMMENT
     */
    public int type_;
    /*
     * "<br/>" is a XML tag with type_ TAG and value_ br
     * "text" is a XML text with type_ TEXT and value_ text
     * "<!-- comment -->" is a XML comment with type_ COMMENT and value_ comment
     */
    public String value_;

    /*
     * This defines the string in front of the tag if it is define in the source string. 
     * It can contain whitespace and <?...?> constructs.
     * For example: "   <test/>", the leading_string_ is "   ".
     */
    public String leading_string_;
    /*
     * This saves the attributes of the XML tag element (not for the other XML types!).
     */
    private DSingleValDict attributes_ = new DSingleValDict();

    private DSGMLTag() {
    }

    /**
     * This constructor ignores type, so type_ stays 0, which is TAG.
     */
    public DSGMLTag(int type) {
    }

    public DSGMLTag(int type, String value) {
        type_ = type;
        value_ = value;
    }

    /**
     * This adds the key attribute to this tag. If there is a same key
     * its value will be overwritten.
     */
    public void attr(final String key, String value) { 
        if (key == null) return;
        // A null value is stored as an empty string, so attr(key) returns null only for missing
        // keys.
        if (value == null) value = new String();
        boolean not_indexed = true;
        // Replaces an existing key by removing it and retrying, since the dict rejects duplicates.
        while (not_indexed) {
            try {
                this.attributes_.put(new DStringSortable(key), value);
                not_indexed = false;
            } catch (DDictDuplicateKeyException e) {
                this.attributes_.remove(new DStringSortable(key));
            }
        }
    }

    public String attr(final String key) {
        return (String)this.attributes_.get(new DStringSortable(key));
    }

    public void removeAttr(final String key) {
        this.attributes_.remove(new DStringSortable(key));
    }
 
    /**
     * If the type of this object is TAG the attributes are formated 
     * using <tt>&lt;</tt> and <tt>&gt;</tt>
     * If the type is TEXT or COMMENT the value_ is returned.
     */
	public String toTag() {
        String ret;
        if (type_ == TEXT || type_ == COMMENT) { // This is a text or comment object
            return value_;
        }
        // Tag names and attribute keys are written upper case, so the output doesn't keep the
        // input's case.
        ret = new StringBuffer("<").append(value_.toUpperCase()).toString();
        // The leading text goes in front of "<" so whitespace before the tag survives.
        if (this.leading_string_ != null) {
            ret = new StringBuffer(this.leading_string_).append(ret).toString();
        }
        DSingleValDictEntry entry = attributes_.first();
        while (entry != null) {
            String key = ((DStringSortable)entry.key_).key_.toUpperCase();
            String value = (String)entry.value_;
            // Quotes values that hold a space past the first character or any upper-case letter; a
            // value starting with a space or holding other special characters stays unquoted.
            if (value.indexOf(' ') > 0 || !(value.toLowerCase().equals(value))) {
                value = new StringBuffer(String.valueOf('"')).append(value).append('"').toString();
            }
            ret = new StringBuffer(ret).append(' ').append(key).append("=").append(value).toString();
            entry = attributes_.next(((DStringSortable)entry.key_));
        }
        ret = new StringBuffer(ret).append(">").toString();
        return ret;
    }

    /**
     * This makes a string from this tag between 
     * <tt>[type:type_,value:value_,attr{"key"="value",...,"key"="value"}]</tt>
     */
    public String toString() {
        String ret = new StringBuffer("[type:").append(type_).append(", value:").append(value_).append(", attr:{").toString();
        DSingleValDictEntry entry = attributes_.first();
        while (entry != null) {
            String key = ((DStringSortable)entry.key_).key_;
            String value = (String)entry.value_;
            ret = new StringBuffer(ret).append(key).append("=").append(value).toString();
            entry = attributes_.next(((DStringSortable)entry.key_));
            if (entry != null) {
                ret = new StringBuffer(ret).append(", ").toString();
            }
        }
        ret = new StringBuffer(ret).append("}]").toString();
        return ret;
    }
}
