package dino.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Static debug switchboard: a message prints only when DEBUG_ON is set, its level bit is in the
 * level mask and its group bit is in the group mask; every setter is ignored while DEBUG_ON is
 * false.
 */
public final class DDebug {

  // global debug flag
  public static boolean DEBUG_ON = false;

  /**********************************************************************
   *                D E B U G   L E V E L
   *
   * you can set the following Debug Levels
   *  -> DDebug.setDebugLevel() will force these levels
   *  -> DDebug.addDebugLevel() will add/or this levels
   *  -> DDebug.removeDebugLevel() will remove these levels
   *
   **********************************************************************/
  public static final long NOTHING         = 0x00;
  /**
   * Every bit except the sign bit, so it covers all levels defined here.
   */
  public static final long ALL             = 0x7FFFFFFFFFFFFFFFL;
  public static final long METHOD_ENTRY    = 0x01;
  public static final long METHOD_EXIT     = 0x02;
  public static final long MSG_SEND        = 0x04;
  public static final long MSG_RCV         = 0x08;

  /**********************************************************************
   *              D E B U G   G R O U P S
   *
   * you can set the following Debug Groups
   *  -> DDebug.setDebugGroup() will force these levels
   *  -> DDebug.addDebugGroup() will add/or this levels
   *  -> DDebug.removeDebugGroup() will remove these levels
   *
   * Predefined Groups:
   *   OMA :         for debugging OMA issues
   *   SERVER:       for debugging DINOServer
   *   COLLABORATION: for debugging Collaboration Service issues
   *   TESTAPP:        for debugging test application issues
   *   BCM:           for debugging Binary Client Manager issues
   *   SPOM:          for debugging Specific Purpose Object Models issues
   *   HTTPHANDLER:     for debugging the HTTP Handler
   *   PIPE     :     for debugging pipes
   *   THREAD:       for debugging threads
   *   MESSAGE:       for debugging messages
   **********************************************************************/
  public static final long COLLABORATION      = 0x010;
  /**
   * Group bits must stay distinct single bits, since msg tests them with a bitwise and against the
   * group mask.
   */
  public static final long WHITEBOARD         = 0x020;
  public static final long MONITOR            = 0x040;
  public static final long OMA                = 0x080;
  public static final long ALM                = 0x100;
  public static final long SERVER             = 0x200;
  public static final long TREEVIEW           = 0x400;
  public static final long OPA                = 0x800;
  public static final long ABSTRACTIONLAYER   = 0x1000;
  public static final long HGCSPHANDLER         = 0x2000;
  public static final long CHAT               = 0x4000;
  public static final long TESTAPP            = 0x8000;
  public static final long COM_CENTRE         = 0x10000;
  public static final long BCM                = 0x20000;
  public static final long APPLET             = 0x40000;
  public static final long LOCALDB            = 0x80000;
  public static final long SEARCH             = 0x100000;
  public static final long MESSAGE            = 0x200000;
  public static final long SPOM               = 0x400000;
  public static final long CALLBACK           = 0x800000;
  public static final long PIPE               = 0x1000000;
  public static final long LOCALMAP           = 0x2000000;
  public static final long DAEMON             = 0x4000000;
  public static final long TOOLKIT            = 0x8000000;
  public static final long CCL                = 0x10000000;
  public static final long LLL                = 0x20000000;
  public static final long HTTPHANDLER          = 0x40000000;
  public static final long SERIALIZE          = 0x80000000L;
  public static final long HWTPHANDLER          = 0x100000000L;
  public static final long LDBHANDLER        = 0x00000200000000L;
  public static final long PROPERTIES         = 0x400000000L;    // 0x00 0000 0004 0000 0000
  public static final long THREAD             = 0x800000000L;    // 0x00 0000 0008 0000 0000
  /**
   * Same bit as KLAUS, so enabling one of them enables the other.
   */
  public static final long LAUNCHER           = 0x1000000000L;  // 0x00 0000 0010 0000 0000
  public static final long PRIVATE            = 0x1000000000000000L;

  /**********************************************************************
   *                C O M M O N   G R O U P S
   *
   * Some common groups that can be use from different classes
   **********************************************************************/

  public static final long COMMON = 0x01;

  /* get some free developer ids */
  public static final long KLAUS  = 0x1000000000L;
  /**
   * Developer ids are also group bits, above the named groups and below PRIVATE.
   */
  public static final long GUNDE  = 0x2000000000L;
  public static final long GEORG  = 0x4000000000L;
  public static final long DENIS  = 0x8000000000L;
  public static final long DIDI   = 0x10000000000L;
  public static final long HARALD = 0x20000000000L;
  public static final long HUBSI  = 0x40000000000L;
  public static final long HEIMO  = 0x80000000000L;
  public static final long MPI    = 0x100000000000L;
  public static final long CHRISSIE = 0x200000000000L;
  public static final long SIMON = 0x400000000000L;
  public static final long CPROM = 0x800000000000L;

  /**********************************************************************
   *                D E B U G   O P T I O N S
   *
   * you can switch on/off the following options:
   *  -> Delimiter line
   *  -> Thread name
   *  -> Stack trace
   *
   * use removeDebugOption() to deactivate the option
   *
   **********************************************************************/

  /**
   * include a Delimiter into the debug output
   */
  public static final long DELIM_LINE = 0x01;

  /**
   * include the current running thread into the debug output
   */
  public static final long THREADNAME = 0x02;

  /**
   * the name of the calling method in the debug output
   */
  public static final long CALLERNAME = 0x04;

  /**
   * add a timestamp to the debug output
   */
  public static final long TIMESTAMP  = 0x08;

  /**
   * include the full stacktrace to the debug output
   */
  public static final long STACKTRACE = 0x10;

  /**
   * profiler mode: method entry/exit produce one profiling line each,
   * the msg method outputs nothing
   */
  public static final long PROFILING_MODE = 0x8000000000000000L;

  /**
   * simple mode, with this mode set the msg method only outputs the passed string to
   * the debug output stream
   */
  public static final long SIMPLE_MODE = 0x4000000000000000L;


  // DEBUG VARIABLES
  private static long debug_level_mask_;
  /**
   * Starts with only COMMON enabled, which is the group used for method entry and exit messages.
   */
  private static long debug_group_mask_   = COMMON;
  /**
   * Starts in simple mode, so only the MSG line is printed until the option mask is changed.
   */
  private static long debug_option_mask_  = SIMPLE_MODE;
  private static PrintStream outstream_   = System.err;
  private static Date start_time_         = new Date();
  private static ByteArrayOutputStream print_buffer_ = new ByteArrayOutputStream();

  /**
   * Returns the milliseconds since class load when TIMESTAMP is on and the message printed,
   * otherwise 0.
   */
  public static synchronized long msg(String msg, long level, long group) {
    if (!DDebug.DEBUG_ON) return 0;
    long timestamp = 0;

    // Profiling mode suppresses ordinary messages, leaving only the entry and exit lines.
    if ((debug_option_mask_ & PROFILING_MODE) != 0) return 0;

    if ((level & debug_level_mask_) == 0) {
      return 0;
    }

    if ((group & debug_group_mask_) == 0) {
      return 0;
    }

    // In simple mode all wrapper tags, timestamp, thread and caller lines are skipped.
    if ((debug_option_mask_ & SIMPLE_MODE) == 0) {
      if ((debug_option_mask_ & DELIM_LINE) != 0) {
        outstream_.println("<!-- ------------------------------------------------------ -->");
      }

      outstream_.println("<DEBUG>");

      if ((debug_option_mask_ & TIMESTAMP) != 0) {
        Date current = new Date();
        // Elapsed time is relative to start_time_, set when the class loads, not to the message
        // before.
        timestamp = current.getTime() - start_time_.getTime();
        outstream_.println(new StringBuffer("<TIME>").append(timestamp).append("ms</TIME>").toString());
      }

      if ((debug_option_mask_ & THREADNAME) != 0) {
        outstream_.println(new StringBuffer("<THREAD>").
                           append(Thread.currentThread().getName()).append("</THREAD>").toString());
      }

      if ((debug_option_mask_ & CALLERNAME) != 0) {
        outstream_.println(new StringBuffer("<CALLER>").append(callingMethod()).append("</CALLER>").toString());
      }
    }

    outstream_.println(new StringBuffer("<MSG>").append(msg).append("</MSG>").toString());

    if ((debug_option_mask_ & SIMPLE_MODE) == 0) {
      if ((debug_option_mask_ & STACKTRACE) != 0) {
        outstream_.println("<STACK>");
        outstream_.println(getStackTrace());
        outstream_.println("</STACK>");
      }

      outstream_.println("</DEBUG>");
    }
    return timestamp;
  }

  /**
   * With profiling on, prints a line such as "E:120:main:Foo.bar:Baz.run:121", giving time,
   * thread, the method that called in, its caller, then time again.
   */
  public static synchronized void msgMethodEntry() {
    if (!DDebug.DEBUG_ON) return;

    if ((debug_option_mask_ & PROFILING_MODE) != 0) {
      String m;
      outstream_.print(new StringBuffer("E:").
                         append(Long.toString((new Date()).getTime() - start_time_.getTime())).
                         append(":").
                         append(Thread.currentThread().getName()).
                         append(":").toString());
      // The first line of the trace is the Throwable header; the next lines are frames, and frames
      // inside DDebug are skipped.
      StringTokenizer st = new StringTokenizer(getStackTrace(), "\n");
      try {
        m = st.nextToken();
        m = st.nextToken();
        while (m.indexOf("DDebug.") != -1) m = st.nextToken();
        int start = 0;
        int end   = m.indexOf('(');
        if (end == -1) end = m.length();
        int help  = 0;
        while( (help = m.indexOf(' ', start)) != -1) start = help + 1;
        outstream_.print(new StringBuffer(m.substring(start, end)).append(":").toString());
      }
      catch (NoSuchElementException e) {
        // Reached when the trace runs out before a frame outside DDebug is found; the line is then
        // left without its tail.
        outstream_.println("ERROR (class DDebug): unknown stack trace output format");
        return;
      }
      try {
        m = st.nextToken();
        int start = 0;
        int end   = m.indexOf('(');
        if (end == -1) end = m.length();
        int help  = 0;
        while( (help = m.indexOf(' ', start)) != -1 && help < end) start = help + 1;
        outstream_.print(new StringBuffer(m.substring(start, end)).append(":").toString());
      }
      catch (NoSuchElementException e) {
        // The caller's caller is optional; a shallow stack just prints an empty field.
        outstream_.print(":");
      }
      outstream_.println((new java.util.Date()).getTime() - start_time_.getTime());
    }
    else {  // profiling mode off

      // Checked here as well as in msg so callingMethod, which builds a stack trace, is not run
      // for suppressed messages.
      if ((METHOD_ENTRY & debug_level_mask_) == 0) {
        return;
      }

      if ((COMMON & debug_group_mask_) == 0) {
        return;
      }

      // When CALLERNAME is set msg already prints the caller, so the method name is left out of
      // the text.
      if ((debug_option_mask_ & CALLERNAME) == 0) {
        msg(new StringBuffer("entering ").append(callingMethod()).toString(), DDebug.METHOD_ENTRY,
            DDebug.COMMON);
      }
      else {
        msg(new StringBuffer("entering Method").toString(), METHOD_ENTRY, COMMON);
      }
    }
  }


  /**
   * Same as msgMethodEntry, with "L:" and "leaving" in place of "E:" and "entering".
   */
  public static synchronized void msgMethodExit() {
    if (!DDebug.DEBUG_ON) return;

    if ((debug_option_mask_ & PROFILING_MODE) != 0) {
      String m;
      outstream_.print(new StringBuffer("L:").
                         append(Long.toString((new Date()).getTime() - start_time_.getTime())).
                         append(":").
                         append(Thread.currentThread().getName()).
                         append(":").toString());
      StringTokenizer st = new StringTokenizer(getStackTrace(), "\n");
      try {
        m = st.nextToken();
        m = st.nextToken();
        while (m.indexOf("DDebug.") != -1) m = st.nextToken();
        int start = 0;
        int end   = m.indexOf('(');
        if (end == -1) end = m.length();
        int help  = 0;
        while( (help = m.indexOf(' ', start)) != -1) start = help + 1;
        outstream_.print(new StringBuffer(m.substring(start, end)).append(":").toString());
      }
      catch (NoSuchElementException e) {
        outstream_.println("ERROR (class DDebug): unknown stack trace output format");
        return;
      }
      try {
        m = st.nextToken();
        int start = 0;
        int end   = m.indexOf('(');
        if (end == -1) end = m.length();
        int help  = 0;
        while( (help = m.indexOf(' ', start)) != -1 && help < end) start = help + 1;
        outstream_.print(new StringBuffer(m.substring(start, end)).append(":").toString());
      }
      catch (NoSuchElementException e) {
        outstream_.print(":");
      }
      outstream_.println((new java.util.Date()).getTime() - start_time_.getTime());
    }
    else {  // profiling mode off

      if ((METHOD_EXIT & debug_level_mask_) == 0) {
        return;
      }
  
      if ((COMMON & debug_group_mask_) == 0) {
        return;
      }

      if ((debug_option_mask_ & CALLERNAME) == 0) {
        msg(new StringBuffer("leaving ").append(callingMethod()).toString(), DDebug.METHOD_EXIT,
            DDebug.COMMON);
      }
      else {
        msg(new StringBuffer("leaving Method").toString(), DDebug.METHOD_EXIT, DDebug.COMMON);
      }
    }
  }

  /*
   * NOTE: only use this private method if you check before that
   * DEBUG is enabled
   */
  private static String callingMethod() {
    // Returns the first frame outside DDebug with "at " and the argument part stripped, for
    // example "dino.net.Foo.bar".
    if (!DDebug.DEBUG_ON) return null;

    // Throws NoSuchElementException if the trace has no frame outside DDebug.
    StringTokenizer st = new StringTokenizer(getStackTrace(), "\n");
    String m = st.nextToken();
    m = st.nextToken();

    while (m.indexOf("DDebug.") != -1) m = st.nextToken();
    
    int start = 0;
    int end   = m.indexOf('(');
    if (end == -1) end = m.length();
    int help  = 0;
    while( (help = m.indexOf(' ', start)) != -1) start = help + 1;
      
    return m.substring(start, end);
  }

  /*
   * NOTE: only use this private method if you check before that
   * DEBUG is enabled
   */
  private static String getStackTrace() {
    if (!DDebug.DEBUG_ON) return null;

    // The shared buffer is reused and reset after each call, so callers must hold the class lock,
    // as the synchronized public methods do.
    new Throwable().printStackTrace(new PrintStream(print_buffer_));
    String stack_trace = (print_buffer_.toString());
    print_buffer_.reset();
    return stack_trace;
  }

  /**
   * Sets the debug level of the debug output
   */
  public static synchronized void setDebugLevel(long level) {
    if (!DDebug.DEBUG_ON) return;
    debug_level_mask_ = level;
  }

  /**
   * Adds the debug level of the debug output
   */
  public static synchronized void addDebugLevel(long level) {
    if (!DDebug.DEBUG_ON) return;
    debug_level_mask_ |= level;
  }

  /**
   * Removes the debug level of the debug output
   */
  public static synchronized void removeDebugLevel(long level) {
    if (!DDebug.DEBUG_ON) return;
    debug_level_mask_ &= ~level;
  }

  /**
   * Sets the debug group of the debug output
   */
  public static synchronized void setDebugGroup(long group) {
    if (!DDebug.DEBUG_ON) return;
    debug_group_mask_ = group;
  }

  /**
   * Adds the debug group of the debug output
   */
  public static synchronized void addDebugGroup(long group) {
    if (!DDebug.DEBUG_ON) return;
    debug_group_mask_ |= group;
  }

  /**
   * Removes the debug group of the debug output
   */
  public static synchronized void removeDebugGroup(long group) {
    if (!DDebug.DEBUG_ON) return;
    debug_group_mask_ &= ~group;
  }

  /**
   * Sets the debug option of the debug output
   */
  public static synchronized void setDebugOption(long option) {
    if (!DDebug.DEBUG_ON) return;
    debug_option_mask_ = option;
  }

  /**
   * Adds the debug option of the debug output
   */
  public static synchronized void addDebugOption(long option) {
    if (!DDebug.DEBUG_ON) return;
    debug_option_mask_ |= option;
  }

  /**
   * Removes the debug option of the debug output
   */
  public static synchronized void removeDebugOption(long option) {
    if (!DDebug.DEBUG_ON) return;
    debug_option_mask_ &= ~option;
  }

  /**
   * Sets a new output stream for displaying debug messages
   */
  public static synchronized void debugOutputStream(PrintStream output_stream) throws IllegalArgumentException {
    // Null is rejected, since every output line goes through this stream.
    if (!DDebug.DEBUG_ON) return;
    if (output_stream == null) throw new IllegalArgumentException();
    outstream_ = output_stream;
  }
}
