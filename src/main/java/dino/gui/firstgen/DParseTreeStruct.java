package dino.gui.firstgen;

import dino.datastruct.dict.DDictDuplicateKeyException;
import dino.datastruct.dict.DSingleValDict;
import dino.util.DStringSortable;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 *  Class implementing a parser for the action structure tree object.
 *  The syntax is very simple:
 *	   each entry consists of a type line, a title line and an action line,
 *     followed by the action strings of its children, terminated by an empty line.
 *	   Each line must end with \012, or \015\012.
 */
public class DParseTreeStruct
{
  /**
   * Must hold at least one full line, since a line that does not fit in the buffer is never
   * completed and parsing stalls on it.
   */
  final static int BUF_SIZE = 4096;  // buffer size (for data read from the input stream)

  private InputStream input_stream_; 
  /**
   *  Default dictionary, implemented as a singlevalue dictionary
   *  tree ds contains the following elements:
   *    key 	- action string of the entry
   *    object - the entry itself
   */
  public DSingleValDict tree_;

  /**
   *  Constructor.
   *  @param filename 	name of the file to be parsed.
   */
  public DParseTreeStruct(String filename) throws FileNotFoundException {
  	// The dictionary is created before the stream is opened, so it exists even if opening the file
  	// fails.
  	tree_ = new DSingleValDict();
  	try {
      // On a SecurityException the stream stays null and a later parse() will throw a
      // NullPointerException.
      input_stream_ = new FileInputStream(filename);
    } catch (SecurityException e) { ; }
  }

  /**
   *  Method parsing structures from a file. 
   */  
  public void parse() {
  	byte cur_chr;  // current character
    int bytes_red; // number of bytes red
    byte[] buffer = new byte[BUF_SIZE]; // input buffer for processing one line (at least)
    byte[] tmp_buf = null;
    
    try  {    	
      // Parser state: 0 type line, 1 title line, 2 action line, 3 child lines up to the blank
      // terminator.
      int status = 0;
      boolean need_refill = false;
      // Offset in buffer of the first unconsumed byte of the current line; bytes before it are
      // discarded on refill.
      int start = 0;
      int end = 0;
      int current_pos = 0;
      bytes_red = input_stream_.read(buffer);
      DTreeStructEntry entry = null;
      while (bytes_red > 0) {
      	while (!need_refill) {
          switch (status) {
            case 0: // get the object's type
            {
              if (current_pos >= bytes_red) {
              	need_refill = true;
              	break;
              }
              entry = new DTreeStructEntry();
              // Scans to the first CR or LF; when the buffer ends first, the state is kept and the
              // same line is rescanned after refill.
              for (cur_chr = buffer[(current_pos++)]; 
              	(cur_chr != '\015') && (cur_chr != '\012') && (current_pos < bytes_red); 
              	cur_chr = buffer[(current_pos++)]) {;}
	          if ((cur_chr != '\015') && (cur_chr != '\012')) { // end-of-buffer without the \n found
	            need_refill = true;
	            break;
	          }
          	// Index of the line terminator, so start..end excludes it.
          	end = current_pos - 1;
          
          	// For CR LF the LF must also be in this buffer, otherwise the line is re-read after
          	// refill so the LF is not mistaken for an empty line.
          	if (cur_chr == '\015') {  // look for subsequent \n
	            if (current_pos >= bytes_red) { 
	              need_refill = true;
	              break;
	            }
	            cur_chr = buffer[current_pos++];
	          }	          
          
	        tmp_buf = new byte[end - start];
	        System.arraycopy(buffer, start, tmp_buf, 0, end - start);
	        // Deprecated hibyte constructor: each byte becomes one char with high byte 0, so input
	        // is treated as Latin-1.
	        String tmp_string = new String(tmp_buf, 0);
	        tmp_buf = null;
            // A type other than these four leaves type_ at 0.
            if (tmp_string.toLowerCase().equals("collection")) {
            	entry.type_ = 1;
            } else if (tmp_string.toLowerCase().equals("image")) {
            	entry.type_ = 2;
            } else if (tmp_string.toLowerCase().equals("video")) {
            	entry.type_ = 3;
            } else if (tmp_string.toLowerCase().equals("text/html")) {
            	entry.type_ = 4;
            }
              
            start = current_pos;
            status++;            
            } // fall through to the title
            
	        case 1: // get the object's title
	        {
              if (current_pos >= bytes_red) {
              	need_refill = true;
              	break;
              }
              for (cur_chr = buffer[(current_pos++)]; 
              	(cur_chr != '\015') && (cur_chr != '\012') && (current_pos < bytes_red); 
              	cur_chr = buffer[(current_pos++)]) {;}
	          if ((cur_chr != '\015') && (cur_chr != '\012')) { // end-of-buffer without the \n found
	            need_refill = true;
	            break;
	          }
          	end = current_pos - 1;
          
          	if (cur_chr == '\015') {  // look for subsequent \n
	            if (current_pos >= bytes_red) { 
	              need_refill = true;
	              break;
	            }
	            cur_chr = buffer[current_pos++];
	          }	          
	          
	        tmp_buf = new byte[end - start];
	        System.arraycopy(buffer, start, tmp_buf, 0, end - start);
	        String tmp_string = new String(tmp_buf, 0);
	        tmp_buf = null;
            entry.title_ = tmp_string;
            start = current_pos;
            status++;            
            } // fall through to the action
            
	        case 2: // get the object's action
	        {
              if (current_pos >= bytes_red) {
              	need_refill = true;
              	break;
              }
              for (cur_chr = buffer[(current_pos++)]; 
              	(cur_chr != '\015') && (cur_chr != '\012') && (current_pos < bytes_red); 
              	cur_chr = buffer[(current_pos++)]) {;}
	          if ((cur_chr != '\015') && (cur_chr != '\012')) { // end-of-buffer without the \n found
	            need_refill = true;
	            break;
	          }
          	end = current_pos - 1;
          
          	if (cur_chr == '\015') {  // look for subsequent \n
	            if (current_pos >= bytes_red) { 
	              need_refill = true;
	              break;
	            }
	            cur_chr = buffer[current_pos++];
	          }	          
	        tmp_buf = new byte[end - start];
	        System.arraycopy(buffer, start, tmp_buf, 0, end - start);
	        String tmp_string = new String(tmp_buf, 0);
	        tmp_buf = null;
            entry.action_ = tmp_string;
            start = current_pos;
            status++;
            } // fall through to the children

            // A blank line (end == start) ends the child list; each non-blank line adds one child
            // action.
            case 3: // get the object's children's actions, end this state with an empty line
              if (current_pos >= bytes_red) {
              	need_refill = true;
              	break;
              }
              while (true) {
                  if (current_pos >= bytes_red) {
                  	need_refill = true;
                  	break;
                  }
	              for (cur_chr = buffer[(current_pos++)]; 
	              	(cur_chr != '\015') && (cur_chr != '\012') && (current_pos < bytes_red); 
	              	cur_chr = buffer[(current_pos++)]) {;}
		          if ((cur_chr != '\015') && (cur_chr != '\012')) { // end-of-buffer without the \n found
		            need_refill = true;
		            break;
		          }
	          	end = current_pos - 1;
	          
	          	if (cur_chr == '\015') {  // look for subsequent \n
		            if (current_pos >= bytes_red) { 
		              need_refill = true;
		              break;
		            }
		            cur_chr = buffer[current_pos++];
		          }	          
		        tmp_buf = new byte[end - start];
		        System.arraycopy(buffer, start, tmp_buf, 0, end - start);
		        String tmp_string = new String(tmp_buf, 0);
		        tmp_buf = null;
	            // A refill can happen mid-list, so children already added stay in entry and the
	            // loop resumes in state 3.
	            if (end == start) {
	            	break;
	            }
	            entry.addChild(tmp_string);	          
	          	start = current_pos;
              } // while (true)
	          if (need_refill) {
	          	break;
	          }              
              start = current_pos;
              status++;        	
        	  break;
          }
          
          // Only a fully read entry is stored; the dictionary is keyed by action, so a duplicate
          // is reported and dropped.
          if (!need_refill) {  // read all fields, create the entry
          	start = current_pos;          
          	status = 0;
          	try {
          		tree_.put(new DStringSortable(entry.action_), entry);
          	} catch (DDictDuplicateKeyException ex) {
          		System.out.println("Two objects with action: " + entry.action_ + " encountered!");
          	}
          }
        }  // while (!need_refill)

	    // Moves the unconsumed tail of the line to the front. Example: bytes_red 4096, start 4090
	    // leaves 6 bytes at 0..5 and the next read fills from 6.
	    if (start < bytes_red) {
          tmp_buf = new byte[bytes_red - start];
          System.arraycopy(buffer, start, tmp_buf, 0, bytes_red - start);
          start = bytes_red - start;
          System.arraycopy(tmp_buf, 0, buffer, 0, start);
	    } else {
          start = 0;
	    }
	    // If start reaches BUF_SIZE, this reads zero bytes and parsing ends with the partial line
	    // lost.
	    bytes_red = input_stream_.read(buffer, start, BUF_SIZE-start);
        if (bytes_red == -1) {
          if (start == 0) {
	 	    return;
	      }
          // At end of file a synthetic LF is appended so a final line without a terminator is
          // still parsed.
          buffer[start] = '\n';
          bytes_red = 1;
        }
        // Total valid bytes is the carried tail plus what was just read.
        bytes_red += start;
        start = 0;
        current_pos = 0;
        need_refill = false;
      }  // while (bytes_red > 0)
      return;
    } catch (IOException e) {
      System.out.println("IOException: " + e);
      e.printStackTrace();
    }
  }
}
