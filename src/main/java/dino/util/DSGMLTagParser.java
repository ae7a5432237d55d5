package dino.util;

import dino.datastruct.fifo.DByteFifo;
import dino.datastruct.fifo.DFifoEmptyException;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * Splits an SGML/HTML byte stream into alternating text and tag tokens; bytes are widened to chars
 * one by one, so multi-byte encodings are not decoded.
 */
public class DSGMLTagParser
	implements Runnable
{

final static int INITIAL_WORD_SIZE   = 12;
final static int DEFAULT_BUFFER_SIZE = 8192;

// Delimiter Caracters which terminate a token and have to be passed
protected final static char[] TAG_DELIM_SET =
  new char[] { '<', ' ', '>', '\r', '\n', ' ', '\t' };

/**
 * Set after a text token was returned, because that token already consumed the opening '<' of the
 * following tag.
 */
private boolean next_is_tag_;
/**
 * Holds bytes read from in_stream_ but not yet returned; grows by doubling when a token does not
 * fit.
 */
private DByteFifo cach_buffer_;
private int buffer_size_;
// The parser always reads from in_stream_.
// When a DByteFifo is parsed, a thread copies the fifo data
// into out_stream_, which is piped into in_stream_.
private InputStream      in_stream_;
private DByteFifo        in_fifo_;
private PipedOutputStream out_stream_;

/**
 * Leaves every field null, so get() would fail; only the public constructors give a usable parser.
 */
private DSGMLTagParser ()
{
}

// Constructor used if a stream is parsed
public DSGMLTagParser (InputStream in_stream)
{
  super();
  in_stream_ = in_stream;
  buffer_size_ = DEFAULT_BUFFER_SIZE;
  cach_buffer_ = new DByteFifo(buffer_size_);
}


// Constructor used if a DFifo is parsed
// The fifo is converted to a stream through a pipe.
// An own thread reads from the Fifo and writes its
// data into the pipe
public DSGMLTagParser (DByteFifo in_fifo)
{
  super();
  in_fifo_ = in_fifo;
  buffer_size_ = DEFAULT_BUFFER_SIZE;
  cach_buffer_ = new DByteFifo(buffer_size_);
  // If the pipe cannot be connected, the exception is swallowed and no copy thread runs, so reads
  // from in_stream_ will not receive fifo data.
  try
  {
    out_stream_ = new PipedOutputStream();
    in_stream_ = new PipedInputStream();
    out_stream_.connect ((PipedInputStream)in_stream_);
    // The copy thread must run apart from the reader: a PipedOutputStream blocks once the pipe
    // buffer is full until get() drains it.
    Thread my_thread = new Thread (this);
    my_thread.start();
  }
  catch (IOException e)
  {
  }
}


// Copies the fifo data into the pipe until the fifo is empty
public void run ()
{
  byte[] data;

  try
  {
  while (true)
  {
	// Loops until the fifo signals empty; closing the pipe afterwards is what lets the reader see
	// end of stream (-1).
	data = in_fifo_.get(2048);
	out_stream_.write (data);
        out_stream_.flush();
	data = new byte [2048];
  }
  } catch (DFifoEmptyException e)
  {
  } catch (IOException e2)
  {
  }

  try
  {
    out_stream_.close();
  }
  catch (IOException e)
  {
  }

}


// Gets the next structed  DSGMLTag from the Stream
// This is either a  DSGMLTag with the whole Text between
// tags or an actual Tag
public DSGMLTag get ()
{
  DSGMLTag ret;
  byte[] data;

  if(next_is_tag_)
  {
    next_is_tag_ = false;
    return getTag();
  }
  else
  {
    // Data is everything up to and including the next '<'; when the stream ends first, the text
    // left in the buffer is the last token (then null follows).
    if ((data = get ((byte)'<')) == null)
    {
      try
      {
        data = cach_buffer_.get (cach_buffer_.count());
      } catch (Exception e)
      {
      }
      if (data == null)
        return null;
    }

    int length = data.length;
    // At end of input the token may lack the '<', so only a present delimiter is cut off.
    if (data[length-1] == (byte)'<') length--;
    boolean is_text = false;
    // The delimiter is skipped; a chunk of only whitespace counts as no text.
    for (int count=0; count<length; count++)
    {
      if (!isInSet((char)(data[count] & 0xff) ,TAG_DELIM_SET))
      {
        is_text = true;
        break;
      }
    }

    if(is_text)
    {
      // type 1: text
      try {
      ret = new DSGMLTag(1,
                                    new String(data, 0, length));
      } catch (NoSuchMethodError e) {
        ret = new DSGMLTag(1,
                                    new String(data, 0, 0, length));
      }
      // The '<' is already consumed, so the next call must read a tag directly.
      next_is_tag_ = true;
      return ret;
    }
    else if (length == data.length)
    {
      // only whitespace after the last tag
      return null;
    }
    else
    {
      ret = getTag();
      // Whitespace before the tag is kept on the tag instead of being dropped, e.g. "\n  <" gives
      // leading_string_ "\n  ".
      if (data.length > 1)
      {
        try {
        ret.leading_string_ = new String(data, 0, data.length-1);
        } catch (NoSuchMethodError e) {
          ret.leading_string_ = new String(data, 0, 0, data.length-1);
        }
      }
      return ret;
    }
  }
}


// Reads a Tag from the Stream and
// structurs it into a DSGMLTag
protected DSGMLTag getTag()
{
  byte[] data;
  char[] word;
  String key, value;
  int word_end, pos;
  char character;
  boolean to_be_lowercased = true;

  if ((data = get ((byte)'>')) == null) return null;

  // we have a comment
  if(data.length > 2 && data[0] == (byte)'!'
                     && data[1] == (byte)'-'
                     && data[2] == (byte)'-')
  {
    // The comment ends at the first '>' that follows "--" (data ends in '>').
    while (data[data.length-3] != (byte)'-' || data[data.length-2] != (byte)'-')
    {
      byte new_buf[];
      byte append[] = get ((byte)'>');

      // An unterminated comment at end of stream is returned with what was read so far.
      if(append == null || append.length <= 0) break;

      // append get data to old buffer
      new_buf = new byte[data.length + append.length];
      System.arraycopy (data, 0, new_buf, 0, data.length);
      System.arraycopy (append, 0, new_buf, data.length, append.length);
      data = new_buf;
    }

    try {
      key = new String(data);
    } catch (NoSuchMethodError e) {
      key = new String(data, 0);
    }
    next_is_tag_ = false;
    // type 2: comment
    return new DSGMLTag(2, '<' + key);
  }

  word_end = 0;

  word = new char[INITIAL_WORD_SIZE];
  // Stops before the trailing '>'; leading delimiters are skipped, and the tag name ends at the
  // first delimiter after a nonempty word.
  for (pos=0; pos<data.length-1; pos++)
  {
    character = (char)(data[pos] & 0xff);

    if (isInSet(character , TAG_DELIM_SET))
    {
      // If we have a word
      if(word_end > 0)
      {
        break;
      }
    }
    else
    {
      if (word_end >= word.length)
      {
        char[] new_word = new char[word.length * 2];

        System.arraycopy (word, 0, new_word, 0, word_end);
        word = new_word;
      }
      // Quotes are dropped and toggle case folding, so quoted text keeps its case; the toggle
      // carries over into the attribute parsing below.
      if (character == '"')
        to_be_lowercased = !to_be_lowercased;
      else
      {
        if (to_be_lowercased) character = Character.toLowerCase(character);
        word[word_end++] = (char) character;
      }
    }
  }
  key = new String(word, 0, word_end);
  // type 0: tag
  DSGMLTag ret = new DSGMLTag(0, key);

  // Each pass reads one key[=value] pair.
  while (pos < data.length-1)
  {
    word = new char[INITIAL_WORD_SIZE];
    word_end = 0;
    for (; pos<data.length-1; pos++)
    {
      character = (char)(data[pos] & 0xff);

      // The quote character is still stored in attribute keys, unlike in the name and value loops.
      if (character == '=' || isInSet(character , TAG_DELIM_SET))
      {
        if (character == '=')
        {
          pos++;
          break;
        }
        else if (word_end > 0)
          break;
      }
      else
      {
        if (word_end >= word.length)
        {
          char[] new_word = new char[word.length * 2];

          System.arraycopy (word, 0, new_word, 0, word_end);
          word = new_word;
        }
        if (character == '"')
          to_be_lowercased = !to_be_lowercased;
        else if (to_be_lowercased)
          character = Character.toLowerCase(character);
        word[word_end++] = (char) character;
      }
    }
    key = new String(word, 0, word_end);
    // A key that ended at a blank has a value only when '=' comes next; otherwise it is stored
    // with an empty value and the next word starts the next pair.
    if (pos < data.length-1 && data[pos-1] != '=')
    {
      while (pos < data.length-1 && isInSet((char)(data[pos] & 0xff), TAG_DELIM_SET)) pos++;
      if (data[pos] == '=')
        pos++;
      else
      {
        ret.attr (key, "");
        continue;
      }
    }
    word = new char[INITIAL_WORD_SIZE];
    word_end = 0;
    for (; pos<data.length-1; pos++)
    {
      character = (char)(data[pos] & 0xff);

      // Inside quotes delimiters do not end the value, so quoted values may hold spaces.
      if(to_be_lowercased && isInSet(character , TAG_DELIM_SET))
      {
        // If we have a word
        if(word_end > 0)
        {
          break;
        }
      }
      else
      {
        if (word_end >= word.length)
        {
          char[] new_word = new char[word.length * 2];

          System.arraycopy (word, 0, new_word, 0, word_end);
          word = new_word;
        }
        if (character == '"')
          to_be_lowercased = !to_be_lowercased;
        else
        {
          if (to_be_lowercased) character = Character.toLowerCase(character);
          word[word_end++] = (char) character;
        }
      }
    }
    value = new String(word, 0, word_end);
    // Pairs where both key and value are empty, e.g. from trailing whitespace, are not stored.
    if (key.length() > 0 || value.length() > 0)
      ret.attr (key, value);
  }
  return ret;
}


// Get the next token delimited by delim
// if the stream ends or fails before delim is found,
// get returns null
// else get returns the delimited Word including
// the delimiter
private byte[] get (byte delim)
{
  byte[] ret = null;

  try
  {
    ret = cach_buffer_.get (delim);
  } catch (DFifoEmptyException fifo_empty)
  {
    boolean not_finished = true;

  while (not_finished)
  {
    not_finished = false;
    // It was not enough resize the cash buffer
    if(buffer_size_ - cach_buffer_.count() == 0)
    {
      buffer_size_ *= 2;
      cach_buffer_.setLength (buffer_size_);
    }
    byte[] add_data = new byte[buffer_size_ - cach_buffer_.count()];

    try
    {
      int length = in_stream_.read(add_data);
      // End of stream: null, and a partial token stays in the buffer.
      if(length == -1) return null;
      cach_buffer_.put (add_data, 0, length);
      try
      {
        ret = cach_buffer_.get (delim);
      } catch (DFifoEmptyException fifo)
      {
        // If we got not the whole token
        // keep reading until the delimiter arrives
        not_finished = true;
      }
    } catch (IOException e)
    {
      e.printStackTrace();
      return null;
    }
  }
  }
  return ret;
}


// Reads up to the next occurrence of delim
// (compared case-insensitively) and returns
// the text before the delimiter
public String get (String delim)
{
  byte[] buffer, buf, old_buf;

  // Matching is case-insensitive only if the caller's text is lowercase ASCII; the buffer bytes
  // are lowercased char by char.
  delim = delim.toLowerCase();
  int delim_length = delim.length();
  // Reads in chunks ending in the last delimiter char, then checks whether the preceding bytes
  // complete the delimiter; e.g. for "</script>" each chunk ends in '>'.
  buffer = get ((byte)delim.charAt (delim_length-1));
  if (buffer == null) return null;

  boolean finished;

  do
  {
    finished = buffer.length >= delim_length;
    for (int count=0; finished && count < delim_length-1; count++)
    {
      if (delim.charAt(count) !=
          Character.toLowerCase((char)(buffer[buffer.length-delim_length + count] & 0xff)))
      {
        finished = false;
        break;
      }
    }
    if (!finished)
    {
      buf = get ((byte)delim.charAt (delim_length-1));
      if (buf == null) return null;
      old_buf = buffer;
      buffer = new byte[old_buf.length + buf.length];
      System.arraycopy (old_buf, 0, buffer, 0, old_buf.length);
      System.arraycopy (buf, 0, buffer, old_buf.length, buf.length);
    }
  }
  while (!finished);

  try {
    // Drops the delimiter itself from the returned text.
    return new String(buffer, 0, buffer.length-delim_length);
  } catch (NoSuchMethodError e) {
    return new String(buffer, 0, 0, buffer.length-delim_length);
  }
}


boolean isInSet (char ch, char[] set)
{
  for (int i=0; i<set.length; i++)
  {
    if (ch == set[i]) return true;
  }
  return false;
}
}
