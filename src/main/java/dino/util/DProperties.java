package dino.util;

import dino.awt.DToolkit;
import dino.datastruct.buffer.DObjectBuffer;
import dino.datastruct.dict.DDictDuplicateKeyException;
import dino.datastruct.dict.DSingleValDict;
import dino.datastruct.dict.DSingleValDictEntry;
import dino.datastruct.fifo.DByteFifo;
import dino.net.DUrl;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;

/**
  * @short This class manages properties.
  * Properties can be set via a propertie file, applet parameters
  * or via the method <i>setProperty</i>. 
  * The names of the Properties are not case sensitive!
  * Applets: Properties which start with <b>PROP</b> are automatically taken
  * from the parameter of the applet tag. If they start with <b>SET</b>
  * they are 'set' global.<br><tt><pre>For exmaple:
  * <applet code="DinoApplet.class" width=120 height=20>
  *   <param name="PROP0" value="FirstProperty=propertie1">
  *   <param name="SET0" value="FirstGlobalProperty=value">
  *   <param name="PROP1" value="SecondProperty=propertie2">
  * </applet>
  * </pre></tt>
  * To use different properties for the same applet in the HTML file, please
  * set a different global property name.
  */
public class DProperties {
    private static DSingleValDict globalProperties_;
    private DSingleValDict properties_;
    static {
        globalProperties_ = setDefaultProperties();
    }

    private final static String PROP="PROP";
    private final static String SET="SET";

    /**
     * This creates a empty DProperties object.
     */
    public DProperties() {
        properties_ = new DSingleValDict();
    }

    /**
     * This creates a empty DProperties object and tries to load the properties from the array.
     * @param args The the String array containing the properties
     */
    public DProperties(final String[] args) {
        properties_ = new DSingleValDict();
        load(args);
    }

    /**
     * This creates a empty DProperties object and tries to load the properties from the 
     * propertiefile with the name prop_filename.
     * @param prop_filename The propertie file to load the properties from.
     */
    public DProperties(final String prop_filename) {
        if (DDebug.DEBUG_ON) {
            DDebug.msg("filename: " + prop_filename, 17179869184L, 1099511627776L);
        }
        properties_ = new DSingleValDict();
        load(prop_filename);
    }

    /**
     * This creates a DProperties object from the applet to the given applet.
     * After this all properties of applet whats start with PROP are in the DProperties object.
     * @param applet The applet to get the properties from.
     */
    public DProperties(final Applet applet) {
        properties_ = new DSingleValDict();
        String param;
        DPropertyEntry entry;
        int count = 0;
        // Reads PROP0, PROP1, ... in order and stops at the first missing index, so a gap in the
        // numbering hides every later parameter.
        for (param = applet.getParameter(PROP+count); 
            param != null; 
            param = applet.getParameter(PROP+count)) {
            entry = new DPropertyEntry(param);
            // A parameter without a usable "name=value" form has a null value and is skipped.
            if (entry.value_ != null) {
                try {
                    properties_.put(entry, entry);
                } catch (DDictDuplicateKeyException e) {
                }
            }
            count++;
        }
        count = 0;
        // SETn parameters go into this object and also replace any global entry of the same name.
        for (param = applet.getParameter(SET+count); 
            param != null; 
            param = applet.getParameter(SET+count)) {
            entry = new DPropertyEntry(param);
            if (entry.value_ != null) {
                try {
                    properties_.put(entry, entry);
                } catch (DDictDuplicateKeyException e) {
                }
                // The dict rejects duplicate keys, so an existing global entry is removed and the
                // put retried; the second put succeeds because the key is then gone.
                while (true) {
                    try {
                        globalProperties_.put(entry, entry);
                        break;
                    } catch (DDictDuplicateKeyException e) {
                        globalProperties_.remove(entry);
                    }
                }
            }
            count++;
        }
        // CODEBASE and DOCUMENTBASE are always stored locally and globally, replacing earlier
        // global values, so the last applet constructed decides the global bases.
        try {
            DUrl durl = new DUrl(applet.getCodeBase());
            entry = new DPropertyEntry("DINO.SYSTEM.BCM.CODEBASE", durl.toString());
        } catch (MalformedURLException e) {
            entry = new DPropertyEntry("DINO.SYSTEM.BCM.CODEBASE", applet.getCodeBase().toString());
        }
        try {
            properties_.put(entry, entry);
        } catch (DDictDuplicateKeyException e) {
        }
        while (true) {
            try {
                globalProperties_.put(entry, entry);
            } catch (DDictDuplicateKeyException e) {
                globalProperties_.remove(entry);
                continue;
            }
            break;
        }

        try {
            DUrl durl = new DUrl(applet.getDocumentBase());
            entry = new DPropertyEntry("DINO.SYSTEM.BCM.DOCUMENTBASE", durl.toString());
        } catch (MalformedURLException e) {
            entry = new DPropertyEntry("DINO.SYSTEM.BCM.DOCUMENTBASE", applet.getDocumentBase().toString());
        }
        try {
            properties_.put(entry, entry);
        } catch (DDictDuplicateKeyException e) {
        }
        while (true) {
            try {
                globalProperties_.put(entry, entry);
                break;
            } catch (DDictDuplicateKeyException e) {
                globalProperties_.remove(entry);
            }
        }
    }

    /** 
     * This sets the property with the name property to the value value.
     * The property is only added to this DProperties object,
     * not to the global DPropertie object with all properties.
     * @param property The name of the property to set.
     * @param value The new value for this property.
     */
    public void setProperty(final String property, final String value) {
        // A null value is ignored rather than stored, so a property can't be cleared through this
        // method.
        if (value == null) return;
        DPropertyEntry entry = new DPropertyEntry(property, value);
        // Guards an entry whose name is null; keeps the name check in place in case
        // DPropertyEntry(String, String) stops converting the name directly.
        if (entry.name_ == null) return;
        // Unlike the constructors, a local duplicate is replaced here, so the newest value wins.
        while (true) {
            try {
                properties_.put(entry, entry);
                return;
            } catch (DDictDuplicateKeyException e) {
                properties_.remove(entry);
            }
        }
    }

    /**
     * This returns the value of the property with the name name
     * as a String object.
     * The name is case-insensitive. If you look for a property
     * the system looks first for a local property.
     * If nothing found the global properties are searched.
     * A name of the form "BASE:PROPERTY" searches the most local property first,
     * shortening BASE at its last '.' after each miss.
     * For example, the name "DINO.TOMCAT:LANGUAGE" will give first
     * the property "DINO.TOMCAT.LANGUAGE", second "DINO.LANGUAGE"
     * and null if nothing was found.
     * @param name Is the name of the property to be read.
     * @return The string value of the property or null.
     */
    public String getProperty(String name) {
        if (name == null) return null;
        // Entry names are stored upper case, so the lookup key is upper-cased to make names
        // case-insensitive.
        name = name.toUpperCase();
        DPropertyEntry key = new DPropertyEntry(name, null);
        DPropertyEntry entry;
        int pos = name.indexOf(':');
        String prop, base;
        int i;
        // A plain name checks local properties first, then global ones.
        if (pos == -1) {
            entry = (DPropertyEntry)properties_.get(key);
            if (entry == null) entry = (DPropertyEntry)globalProperties_.get(key);
            return (entry == null) ? null : entry.value_;
        }
        // if pos == 0 or pos is the last character in the name, it doesn't make sense to search for it.
        if (pos < 1 || pos >= name.length() - 1) {
            return null;
        }
        prop = name.substring(pos + 1);
        base = name.substring(0, pos);
        // All local candidates are tried before any global one, so a local "DINO.LANGUAGE" beats a
        // global "DINO.TOMCAT.LANGUAGE".
        while (true) {
            // The probe key is reused by changing only its name, so no entry is allocated per
            // step.
            key.name_ = base + '.' + prop;
            entry = (DPropertyEntry)properties_.get(key);
            if (entry != null) return entry.value_;
            i = base.lastIndexOf('.');
            if (i == -1) break;
            base = base.substring(0, i);
        }
        // The base is reset so the global pass walks the same chain from the longest name.
        base = name.substring(0, pos);
        while (true) {
            key.name_ = base + '.' + prop;
            entry = (DPropertyEntry)globalProperties_.get(key);
            if (entry != null) return entry.value_;
            i = base.lastIndexOf('.');
            if (i == -1) return null;
            base = base.substring(0, i);
        }
    }

    /**
     * This returns a DObjectBuffer with the Strings of all properties.
     */
    public DObjectBuffer propertyNames() {
        DObjectBuffer buf = new DObjectBuffer();
        DSingleValDictEntry entry = properties_.first();
        while (entry != null) {
            buf.append(((DPropertyEntry)entry.key_).toString());
            // next() takes the current key and returns the following entry in key order, or null
            // after the last one.
            entry = properties_.next(entry.key_);
        }
        return buf;
    }

    /**
     * This prints all properties to the given stream.
     * @param out This defines the PrintStream to write the output to.
     * If out is null, nothing is send.
     */
    public void list(final PrintStream out) {
        if (out == null) return;
        out.println(this.toString());
    }

    /**
     * This returns a string with all the properties.
     */
    public String toString() {
        StringBuffer sbuf = new StringBuffer("------ List of all Properties ------\n");
        DSingleValDictEntry entry = properties_.first();
        while (entry != null) {
            sbuf.append(((DPropertyEntry)entry.key_).toString());
            sbuf.append("\n");
            entry = properties_.next(entry.key_);
        }
        sbuf.append("\n------ Properties List End ------");
        return sbuf.toString();
    }

    /**
     * This returns a image. The name is read in from the properties.
     * It uses DToolkit.loadImage() to get a working Image.
     * @see dino.awt.DToolkit#loadImage
     * @param name The name of the properties to get the URL of the image to read in.
     */
    public Image getImage(final String name) {
        String string = getProperty(name);
        if (string != null) {
            // Relative image paths resolve against the DOCUMENTBASE property, which is read
            // through getProperty and so may come from the global defaults.
            return DToolkit.loadImage(string, this.getDocumentBase());
        } else {
            return null;
        }
    }

    /**
     * This returns a image. The name is read in from the properties.
     * It uses DToolkit.loadImage() to get a working Image.
     * The baseURL is a DUrl to the directory of the image file.
     * @see dino.awt.DToolkit#loadImage
     * @param name The name of the properties to get the URL of the image to read in.
     * @param baseURL The DUrl of the directory to find the image file.
     */
    public Image getImage(final String name, final DUrl baseURL) {
        String string = getProperty(name);
        if (string != null) {
            return DToolkit.loadImage(string, baseURL);
        } else {
            return null;
        }
    }

    /**
     * This returns a DUrl. The base URL is read from 
     * the property DINO.SYSTEM.BCM.DOCUMENTBASE.
     * @param name The name of the property containing the string with the URL.
     */
    public DUrl getDUrl(final String name) {
        String string = getProperty(name);
        try {
            // A missing property passes a null string to DUrl; only MalformedURLException is
            // turned into null here.
            return new DUrl(this.getDocumentBase(), string);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * This returns the DUrl read from the property DINO.SYSTEM.BCM.DOCUMENTBASE
     * or null if it is malformed.
     */
    public DUrl getDocumentBase() {
        try {
            return new DUrl(this.getProperty("DINO.SYSTEM.BCM.DOCUMENTBASE"));
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * This returns a DUrl. The baseURL is a DUrl to the directory of the image file.
     * @param name The name of the property containing the string with the URL.
     * @param baseURL The DUrl of the directory to find the image file.
     */
    public DUrl getDUrl(final String name, final DUrl baseURL) {
        String string = getProperty(name);
        try {
            return new DUrl(baseURL, string);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * Not implemented, always returns null.
     * @param name The name of the property.
     */
    public Object getObject(final String name) {
        return null;
    }

    /**
     * This returns a integer. The value of the property with the name name
     * is converted to a integer if possible else -1 is returned.
     * @param name The name of the property containing the int as a string.
     */
    public int getInt(String name) {
        // Returns -1 when the property is missing or not a number, so a stored "-1" can't be told
        // apart from a missing one.
        String string = getProperty(name);
        try {
            // Auto-unboxing of the Integer; a null string makes valueOf throw, which is caught
            // below.
            return Integer.valueOf(string);
        } catch (NumberFormatException e) {
            return -1;
        } catch (NullPointerException e) {
            return -1;
        }
    }

    /**
     * This returns a byte. The value of the property with the name name
     * is converted to a byte if possible else -1 is returned.
     * @param name The name of the property containing the byte as a string.
     */
    public byte getByte(String name) {
        String string = getProperty(name);
        try {
            // Parsed as int and then truncated, so "300" becomes 44 (300 - 256) and not an error.
            return (byte)Integer.valueOf(string).intValue();
        } catch (NumberFormatException e) {
            return -1;
        } catch (NullPointerException e) {
            return -1;
        }
    }

    /**
     * This returns a long. The value of the property with the name name
     * is converted to a long if possible else 0 is returned.
     * @param name The name of the property containing the long as a string.
     */
    public long getLong(final String name) {
        // Returns 0 when the property is missing or not a number, unlike getInt which returns -1.
        String string = getProperty(name);
        try {
            return Long.valueOf(string);
        } catch (NumberFormatException e) {
            return 0;
        } catch (NullPointerException e) {
            return 0;
        }
    }

    /**
     * This returns a float. The value of the property with the name name
     * is converted to a float if possible else Float.NaN is returned.
     * @param name The name of the property containing the float as a string.
     */
    public float getFloat(final String name) {
        String string = getProperty(name);
        try {
            return Float.valueOf(string);
        } catch (NumberFormatException e) {
            return Float.NaN;
        } catch (NullPointerException e) {
            return Float.NaN;
        }
    }

    /**
     * This returns a double. The value of the property with the name name
     * is converted to a double if possible else Double.NaN is returned.
     * @param name The name of the property containing the double as a string.
     */
    public double getDouble(final String name) {
        String string = getProperty(name);
        try {
            return Double.valueOf(string);
        } catch (NumberFormatException e) {
            return Double.NaN;
        } catch (NullPointerException e) {
            return Double.NaN;
        }
    }

    /**
     * This returns a char. The value of the property with the name name
     * is converted to a char by getting the first char from the string
     * stored in the property.
     * @param name The name of the property containing the char as a string.
     */
    public char getChar(final String name) {
        String string = getProperty(name);
        if (string == null) {
            // A missing property and an empty value both return char 0.
            return (char)0;
        } else if (string.length() >= 1) {
            return string.charAt(0);
        } else {
            return (char)0;
        }
    }

    /**
     * This returns a boolean. The value of the property with the name name
     * is converted to a boolean.
     * @param name The name of the property containing the boolean as a string.
     */
    public boolean getBoolean(final String name) {
        // Only "true", ignoring case, gives true; a missing property gives false.
        return Boolean.valueOf(getProperty(name)).booleanValue();
    }

    /**
     * This returns a color. The value of the property with the name name
     * is parsed to form a color.
     * If it starts with "0X", "#" or "0" the numbers are parsed as hexadecimal or octal
     * If it is a leading 0, the number is parsed as octal,
     * else decimal is taken.
     * @param name The name of the property containing the color value as a string.
     * @return The color from the parameter or null if the parsing fails.
     */
    public Color getColor(final String name) {
        int i;
        String string = getProperty(name);
        if (string == null) return null;
        // Upper-casing lets "0x" match and has no effect on hex digits.
        string = string.toUpperCase();
        try {
            // Hex is tested before octal, so "0X10" is not read as octal.
            if (string.startsWith("0X")) { //Starting with 0X means hexadecimal
                i = Integer.valueOf(string.substring(2), 16);
            } else if (string.startsWith("#")) {
                i = Integer.valueOf(string.substring(1), 16);
            } else if (string.startsWith("0") && string.length() > 1) {
                i = Integer.valueOf(string.substring(1), 8);
            } else {
                i = Integer.valueOf(string);
            }
            // Color(int) takes 0xRRGGBB and ignores the higher bits, so "#FF0000" is red.
            return new Color(i);
        } catch (NumberFormatException e) {
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * This tries to read in the properties from the given file of the name filename.
     * @param file_name The name of the property-file
     * @see load(InputStream)
     */
    public synchronized void load(final String file_name) {
        InputStream in_stream;
        try {
            File file = new File(file_name);
            // The stream isn't closed here; load(InputStream) reads it to the end.
            in_stream = new FileInputStream(file);
            load(in_stream);
        } catch (FileNotFoundException e) {
            System.out.println("Propertie File not found: " + file_name);
        }
    }

    public synchronized void load(DByteFifo in) {
    }

    public synchronized void load(String[] in) {
    }

    /**
     * This loads the properties from the InputStream.
     * @param in_stream The InputStream to read the properties from.
     */
    public synchronized void load(InputStream in_stream) {
        DSGMLTagParser parser = new DSGMLTagParser(in_stream);
        DSGMLTag tag = parser.get();
        DPropertyEntry entry = null;

        while (tag != null) {
            // Only <param> tags are used; text, comments and other tags are skipped.
            if (tag.type_ == DSGMLTag.TAG && tag.value_.equals("param")) {
                entry = new DPropertyEntry(tag.attr("value"));
                // A constructor never gives null, so this check always passes; an entry whose
                // value is null can reach put here, unlike the applet path.
                if (entry != null) {
                    try {
                        // As in the applet constructor, the first local entry of a name wins.
                        this.properties_.put(entry, entry);
                    } catch (DDictDuplicateKeyException e) {
                    }
                    // The attribute lookup is case-sensitive, so only names starting with
                    // lower-case "set" go global, and a param without a name attribute stays
                    // local.
                    if (tag.attr("name") != null && tag.attr("name").startsWith("set")) {
                        while (true) {
                            try {
                                this.globalProperties_.put(entry, entry);
                                break;
                            } catch (DDictDuplicateKeyException e) {
                                this.globalProperties_.remove(entry);
                            }
                        }
                    }
                }
            } 

            tag = parser.get();
        }
        // After loading a file, both bases point to the working directory as a file URL, replacing
        // earlier global values.
        String current_dir = "file:///" + System.getProperty("user.dir") + "/";
        
        //Some systems use backslashes instead of slashes to divide the dirs
        current_dir = current_dir.replace('\\', '/');

        entry = new DPropertyEntry("DINO.SYSTEM.BCM.CODEBASE", current_dir);
        try {
            this.properties_.put(entry, entry);
        } catch (DDictDuplicateKeyException e) {
        }
        while (true) {
            try {
                this.globalProperties_.put(entry, entry);
            } catch (DDictDuplicateKeyException e) {
                this.globalProperties_.remove(entry);
                continue;
            }
            break;
        }

        entry = new DPropertyEntry("DINO.SYSTEM.BCM.DOCUMENTBASE", current_dir);
        try {
            this.properties_.put(entry, entry);
        } catch (DDictDuplicateKeyException e) {
        }
        while (true) {
            try {
                this.globalProperties_.put(entry, entry);
                break;
            } catch (DDictDuplicateKeyException e) {
                this.globalProperties_.remove(entry);
            }
        }
    }

    public synchronized void save(final OutputStream out) {
    }

    public synchronized void save(DByteFifo out) {
    }

    /**
     * This sets all properties of this DProperties object to global properties visible
     * for the whole system.
     * Attention: This can overwrite values of other (global) properties with the same name!
     */
    public void setGlobalAll() {
        DSingleValDictEntry dictEntry = properties_.first();
        while (dictEntry != null) {
            DPropertyEntry entry = (DPropertyEntry)dictEntry.key_;
            // Each local entry replaces the global one of the same name; the entry object is
            // shared, not copied.
            while (true) {
                try {
                    globalProperties_.put(entry, entry);
                } catch (DDictDuplicateKeyException e) {
                    globalProperties_.remove(entry);
                    continue;
                }
                break;
            }
            if (DDebug.DEBUG_ON) {
                DDebug.msg("Properties setGlobalAll: property is " + entry, 17179869184L, 137438953472L);
            }
            // Moves on by key in the local dict, so changing the global dict doesn't disturb the
            // walk.
            dictEntry = properties_.next(entry);
        }
    }

    /**
     * This sets the local property 'property' to global so it is visible for the 
     * whole system.
     * Attention: This can overwrite values of other (global) properties with the same name! 
     * @param property The name of the property to set to global.
     */
    public boolean setGlobal(final String property) {
        String name;
        if (DDebug.DEBUG_ON) {
            DDebug.msg("Properties setGlobal: property is:" + property, 17179869184L, 137438953472L);
        }
        if (property == null) return false;
        // Upper-cased so the probe matches the stored names.
        name = property.toUpperCase();
        DPropertyEntry entry = new DPropertyEntry(name, null);
        // The probe object is swapped for the stored entry, which carries the value.
        entry = (DPropertyEntry)properties_.get(entry);
        if (entry == null) return false;
        while (true) {
            try {
                globalProperties_.put(entry, entry);
                return true;
            } catch (DDictDuplicateKeyException e) {
                globalProperties_.remove(entry);
            }
        }
    }

    /**
     * This returns a dict with default properties. The default is for all applications.
     */
    private static DSingleValDict setDefaultProperties() {
        String pathseparator;
        String vendor;
        DSingleValDict dict = new DSingleValDict();
        DPropertyEntry entry;

        try {
            entry = new DPropertyEntry("DINO.SYSTEM.BCM.CODEBASE", "file:./");
            dict.put(entry, entry);
            entry = new DPropertyEntry("DINO.SYSTEM.BCM.DOCUMENTBASE", "file:./");
            dict.put(entry, entry);
            entry = new DPropertyEntry("DINO.SYSTEM.OMA.DEFAULTRECEIVER.1", "dino.system.bcm.DMsgRegisterBcm");
            dict.put(entry, entry);
            entry = new DPropertyEntry("DINO.SYSTEM.BCM.DMSGREGISTERBCM", "1");
            dict.put(entry, entry);
            entry = new DPropertyEntry("DINO.SYSTEM.OMA.DEFAULTRECEIVER.2", "dino.system.alm.DMsgRegisterAlm");
            dict.put(entry, entry);
            entry = new DPropertyEntry("DINO.SYSTEM.ALM.DMSGREGISTERALM", "2");
            dict.put(entry, entry);
            entry = new DPropertyEntry("DINO.SYSTEM.OMA.DEFAULTRECEIVER.3", "dino.system.opa.DMsgRegisterOpa");
            dict.put(entry, entry);
            entry = new DPropertyEntry("DINO.SYSTEM.OPA.DMSGREGISTEROPA", "3");
            dict.put(entry, entry);
            entry = new DPropertyEntry("DINO.SYSTEM.OMA.DEFAULTRECEIVER.4", "dino.system.scm.DMsgRegisterScm");
            dict.put(entry, entry);
            entry = new DPropertyEntry("DINO.SYSTEM.SCM.DMSGREGISTERSCM", "4");
            dict.put(entry, entry);
            vendor = System.getProperty("java.vendor");
            entry = new DPropertyEntry("JAVA.VENDOR", vendor);
            dict.put(entry, entry);
            // Read inside the outer try, so a refused read skips only these two entries, not the
            // defaults above.
            try {
                //The security manager could forbid this ... so use a try block.
                pathseparator = System.getProperty("path.separator");
                entry = new DPropertyEntry("PATH.SEPARATOR", pathseparator);
                dict.put(entry, entry);

                String classpath = System.getProperty("java.class.path");
                entry = new DPropertyEntry("JAVA.CLASS.PATH", classpath);
                dict.put(entry, entry);
            } catch (SecurityException e) {
                //This can be ignored, just no properties are set.
            }
        } catch (DDictDuplicateKeyException e) {
            System.out.println("Exception in DProperties.setDefaultProperties");
        }
        return dict;
    }
}
