/*
 * Builds a full-text index for one book. main parses a tree file with PBXCreateTree, and getFiles
 * sends each existing file whose action path starts with the book name to indexFile. indexFile
 * copies the file to "<name>.indexed", inserting a numbered named anchor before each opening a tag
 * and before each text run outside a link, and hands every text run with its current anchor to
 * indexLine. indexLine splits the text into lower-cased words and stores each new one in the
 * shared B-tree ft_bt_ under that anchor. index_base_ must be set before the constructor runs, and
 * main flushes the tree after all files.
 */
package dino.app.fulltext;

import dino.app.powerbox.PBXCreateTree;
import dino.app.powerbox.PBXTreeEntry;
import dino.datastruct.dict.DDictDuplicateKeyException;
import dino.datastruct.dict.DSingleValDict;
import dino.datastruct.dict.DSingleValDictEntry;
import dino.datastruct.index.DIndex;
import dino.datastruct.index.DIndexStringKey;
import dino.datastruct.index.DIndexStringObject;
import dino.io.DRandomAccessFile;
import dino.util.DDebug;
import dino.util.DSGMLTag;
import dino.util.DSGMLTagParser;
import dino.util.DStringSortable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FTCreateIndex
{
public static String index_base_;

/**
 * Length is counted after umlaut expansion, so "Öl" becomes "oel" (3 chars) and is kept, while
 * "ab" is dropped.
 */
public static final int MIN_WORD_LENGTH = 3;
public static final int START_MAX_WORD_LENGTH = 1024;

private DIndex ft_bt_;
private char [] data_ = new char [START_MAX_WORD_LENGTH];
private DSingleValDict files_ = new DSingleValDict ();

private String book_;
private int indexed_words_count_ = 0;
public FTCreateIndex () throws IOException
{
int bt_order, bt_cache_size, bt_node_size;
bt_order = 16;
bt_cache_size = 128;
bt_node_size = 1024;

// make sure the basedir exists.
File basedir = new File (index_base_);
try {
	// mkdirs runs only when the path is missing or not a directory, and its failure aborts
	// construction; a SecurityException from these checks is ignored.
	if ((!basedir.exists() || !basedir.isDirectory()) && !basedir.mkdirs())
 		throw new IllegalArgumentException ("Cannot create directory '" + index_base_ + "' for index !");
	} catch (SecurityException exc) { }

// create index btree
ft_bt_ = new DIndex (
	bt_cache_size,
	index_base_ + "/i", // base file name
	null, // no header
	bt_node_size,
	100,
	bt_order,
	new DIndexStringKey (""),
	new DIndexStringObject (""));
}

public static void main (String [] args) throws Throwable
{
DDebug.setDebugGroup (0x1000000000L);
DDebug.addDebugLevel (0x1000000000000000L);
DDebug.setDebugOption   (0x4000000000000000L);
DRandomAccessFile.maxOpenFilesSystemwide (128);

if (args.length != 3)
	{
	System.out.println ("usage: FTCreateIndex <book tree file> <book name> <output directory>");
	return;
	}

try {
	// Must precede the constructor, which takes both the directory and the B-tree base name
	// "<dir>/i" from index_base_.
	index_base_ = args [2];

	FTCreateIndex me = new FTCreateIndex ();
	System.out.println ("B-Tree created");

	PBXCreateTree pc = new PBXCreateTree (args [0], null);
	pc.parse ();

	me.files_ = pc.tree_;
	me.book_ = args [1];
	me.getFiles ();

	me.ft_bt_.flush ();
	}
 catch (IOException exc) { System.err.println ("IO-EXCEPTION: " + exc); }
}

/**
 * Walks files_ in key order until next returns null. Entries for other books are skipped, and a
 * missing path or a directory is announced but not indexed.
 */
private void getFiles ()
{
DSingleValDictEntry entry = files_.first ();
while (entry != null) {
	String action = ((PBXTreeEntry)entry.value_).action_;

	if (action.startsWith (book_)) {
		System.err.println ("Working on file: " + action);

		File file = new File (action);
		if (file.isFile ())
			indexFile (file, action);
		}

	entry = files_.next (entry.key_);
	}
}

/**
 * Anchors are numbered from 0 in each file, so the third anchor in "b/x.htm" is written as <A
 * NAME="$ft_2_ft$"></A> and its index target is "b/x.htm#$ft_2_ft$". A fresh word_dict per file
 * means a word is stored once per file, under the anchor of the first text run containing it.
 */
private void indexFile (File file, String file_name)
{
int anchor_count = 0;


// True from an opening a tag to the next "/a" tag. Text inside a link gets no anchor of its own
// and is indexed under the one placed before that a tag.
boolean in_anchor = false;
try {
	System.gc ();
	try {
		Thread.sleep (100); // give the finalizers/GC some time
		} catch (InterruptedException exc) { }
	System.gc ();

	FileInputStream in = new FileInputStream (file);
	DSGMLTagParser parser = new DSGMLTagParser (in);

	String out_name = file_name + ".indexed";
	FileOutputStream out = new FileOutputStream (out_name);
	DSingleValDict word_dict = new DSingleValDict ();
	DSGMLTag tag = parser.get ();
	byte [] buf;

	String file_anchor = null;
	while (tag != null) {
		if (in_anchor) {
			if (tag.type_ == 0 && tag.value_.compareTo ("/a") == 0)
				in_anchor = false;
			String tag_name = tag.toTag ();
			buf = new byte [tag_name.length ()];
			tag_name.getBytes (0, tag_name.length (), buf, 0);
			out.write (buf);
			}
		else {
			if (tag.type_ == 1) {
				String anchor = "<A NAME=\"$ft_" + anchor_count + "_ft$\"></A>";
				String tag_name = tag.toTag ();
				buf = new byte [anchor.length () + tag_name.length ()];
				anchor.getBytes (0, anchor.length (), buf, 0);
				tag_name.getBytes (0, tag_name.length (), buf, anchor.length ());
				out.write (buf);

				file_anchor = file_name + "#$ft_" + anchor_count + "_ft$";
				++anchor_count;
				}
			else {
				// The value must equal "a" exactly. The anchor is written before the tag, so it
				// stays outside the link it marks.
				if (tag.value_.compareTo ("a") == 0) {
					in_anchor = true;
					String anchor = "<A NAME=\"$ft_" + anchor_count + "_ft$\"></A>";
					String tag_name = tag.toTag ();
					buf = new byte [anchor.length () + tag_name.length ()];
					anchor.getBytes (0, anchor.length (), buf, 0);
					tag_name.getBytes (0, tag_name.length (), buf, anchor.length ());
					out.write (buf);

					file_anchor = file_name + "#$ft_" + anchor_count + "_ft$";
					++anchor_count;
					}
				else {
					String tag_name = tag.toTag ();
					buf = new byte [tag_name.length ()];
					tag_name.getBytes (0, tag_name.length (), buf, 0);
					out.write (buf);
					}
				}
			}
		if (tag.type_ == 1)
			indexLine (tag.value_, file_anchor, word_dict);

		tag = parser.get ();
		}

	in.close ();
	System.out.println ("currently indexed " + indexed_words_count_ + " words.");
	out.close ();
	}
 catch (FileNotFoundException exc) { System.err.println ("FileNotFound EXCEPTION: " + exc); return; }
 catch (IOException exc) { System.err.println ("WARNING: " + exc); return; }
}

/**
 * Letters A-Z are lower-cased, and ä, ö, ü and ß are spelled ae, oe, ue and ss. Each finished word
 * of MIN_WORD_LENGTH or more chars is put in words first, and only when that put raises no
 * DDictDuplicateKeyException is it also put in ft_bt_ and counted. An IOException from the B-tree
 * abandons the rest of s.
 */
private void indexLine (String s, String file_anchor, DSingleValDict words)
{
try {
	char [] chars = s.toCharArray ();
	int data_pos = 0;
	// One step past the end, on a blank, stores the word the text ends with.
	for (int i = 0; i <= chars.length; ++i) {
		char word_char = i < chars.length ? chars [i] : ' ';

		if (word_char >= 'a' && word_char <= 'z') // downcase (char)
			data_ [data_pos++] = word_char;
		else if (word_char >= 'A' && word_char <= 'Z')
			data_ [data_pos++] = (char)(word_char + (char)('a' - 'A'));
		else if (word_char == 228 || word_char == 196) {  // ä,Ä
			data_ [data_pos++] = 'a'; data_ [data_pos++] = 'e';
			}
		else if (word_char == 246 || word_char == 214) {  // ö,Ö
			data_ [data_pos++] = 'o'; data_ [data_pos++] = 'e';
			}
		else if (word_char == 252 || word_char == 220) {  // ü,Ü
			data_ [data_pos++] = 'u'; data_ [data_pos++] = 'e';
			}
		else if (word_char == 223) { // ß
			data_ [data_pos++] = 's'; data_ [data_pos++] = 's';
			}
		else if (word_char == '&' && i + 1 < chars.length) {
			boolean break_word = false;
			char next = chars [i + 1];
			// detect & apply special html character sequences
			if (next == 's') {
				// Only "&szlig;" and "&auml;", "&ouml;", "&uuml;" in either case are decoded; any
				// other entity ends the current word and its letters start a new one.
				if (chars.length > i + 6 && chars [i + 2] == 'z'
					&& chars [i + 3] == 'l' && chars [i + 4] == 'i'
					&& chars [i + 5] == 'g' && chars [i + 6] == ';') {
					i += 6;
					data_ [data_pos++] = 's'; data_ [data_pos++] = 's'; // ß
					}
				else
					break_word = true;
				}
			else if (chars.length > i + 5 && chars [i + 2] == 'u'
				&& chars [i + 3] == 'm' && chars [i + 4] == 'l'
				&& chars [i + 5] == ';') {

				if (next == 'a' || next == 'A') {
					data_ [data_pos++] = 'a';
					data_ [data_pos++] = 'e';
					i += 5; // advance
					}
				else if (next == 'o' || next == 'O') {
					data_ [data_pos++] = 'o';
					data_ [data_pos++] = 'e';
					i += 5; // advance
					}
				else if (next == 'u' || next == 'U') {
					data_ [data_pos++] = 'u';
					data_ [data_pos++] = 'e';
					i += 5; // advance
					}
				else
					break_word = true;
				}
			else
				break_word = true;

			if (break_word /* unknown sequence, break word */) {
				if (data_pos >= MIN_WORD_LENGTH) {
					String s1 = new String (data_, 0, data_pos);
					try {
						words.put (new DStringSortable (s1), null);
						ft_bt_.put (new DIndexStringKey (s1), new DIndexStringObject (file_anchor));
						++indexed_words_count_;
						} catch (DDictDuplicateKeyException exc) { }
						catch (IOException exc) { exc.printStackTrace (); return; }
					}
				data_pos = 0;
				}
			} // escape character
		else { // break word (not a word character)
			// Digits, punctuation, blanks and every char not handled above end the word. For
			// example, "4x4" stores nothing, because "x" is shorter than MIN_WORD_LENGTH.
			if (data_pos >= MIN_WORD_LENGTH) {
				String s1 = new String (data_, 0, data_pos);
				try {
					words.put (new DStringSortable (s1), null);
					ft_bt_.put (new DIndexStringKey (s1), new DIndexStringObject (file_anchor));
					++indexed_words_count_;
					} catch (DDictDuplicateKeyException exc) { }
					catch (IOException exc) { exc.printStackTrace (); return; }
				}
			data_pos = 0;
			}
		} // input word loop
	} catch (ArrayIndexOutOfBoundsException exc) {
		System.err.println ("reallocating: " + exc);
		exc.printStackTrace ();
		// A word longer than data_ lands here. The buffer is doubled and its contents are dropped,
		// then all of s is scanned again. Words stored before the overflow are already in words,
		// so the second pass neither adds them to the B-tree nor counts them again. A word that
		// still does not fit doubles the buffer once more.
		char [] new_data = new char [data_.length * 2];
		data_ = new_data;
		indexLine (s, file_anchor, words);
		}
}

}
