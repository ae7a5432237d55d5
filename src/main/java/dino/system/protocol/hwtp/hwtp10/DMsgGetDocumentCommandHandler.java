package dino.system.protocol.hwtp.hwtp10;

import dino.datastruct.buffer.DObjectBuffer;
import dino.datastruct.dict.DMultiValDict;
import dino.net.DDescription;
import dino.net.DDocument;
import dino.system.protocol.DHighLevelPH;
import dino.system.protocol.DPacket;
import dino.system.protocol.DTranslateInstance;
import dino.util.DDebug;
import dino.util.DErrorObject;
import dino.util.DStringSortable;

/**
 * get document.<br>
 * Sends a GET request for the document file and fills the content length,
 * content type and the document data into the high level command.
 */
public class DMsgGetDocumentCommandHandler implements DHighLevelPH {


  /**
   * Is called to create the low level command string from the high level
   * command. Should also try to preparse the high level command and
   * write it to sub structures of the high level command.
   *
   * @param translateContainer
   *   The container with the high level command and if avaliable the low
   *   level command string.
   *
   * @return
   *   The state of the translation process.
   *
   */
  public int createLowLevelCommand(DTranslateInstance translateContainer) {
    // Debug trace, printed only when DEBUG_ON is set.
    if (DDebug.DEBUG_ON) {
      DDebug.msg("DMsgGetDocumentCommandHandler in createLowLevelCommand",
                 4294967296L,
                 1099511627776L);
    }

    DHighLevelPH actuelCH;
    actuelCH = translateContainer.commandHandler();
    // The request is built only when no command handler is set; otherwise status 8 is returned and
    // nothing is queued.
    if (actuelCH == null) {
      // request line: "GET <file>\n"
      String fileString = (new StringBuffer("GET ")).append
                     (translateContainer.highLevelCommand().description().file())
                     .append('\n').toString();

      DPacket packet;
      packet = new DPacket();
      packet.newObjects(1);
      // The packet carries one plain string, "GET " plus the file of the description plus a
      // newline; for the file "a.html" this is "GET a.html\n". It is not built through the header
      // helper.
      packet.addObject(fileString);
      translateContainer.addLowLevelCommand(packet);

      return 1;
    } else {
      return 8;
    }
  }

  /**
   * Is called to create the high level command string from the low level
   * commands and returns.
   * Has only to fill in the returns if any arrived else it can be a dummy.
   *
   * @param translateContainer
   *   The container with the high level command and if avaliable the low
   *   level command string and the returning data.
   *
   * @return
   *   The state of the translation process.
   *
   */
  public int fillUpHighLevelCommand(DTranslateInstance translateContainer) {
    if (DDebug.DEBUG_ON) {
      DDebug.msg("DMsgGetDocumentCommandHandler in fillUpHighLevelCommand",
                 4294967296L,
                 1099511627776L);
    }

    DPacket returnObject = translateContainer.returnObject();
    // The low level handler stores the reply header before the document's first byte, and runs
    // after this: the blocking peek waits for it (or for the end of a failed or empty reply).
    if (returnObject.error() == null) {
      try {
        returnObject.peek(0);
      } catch (Exception e) {
      }
    }
    // The first object of the reply must be the header dictionary; a different type throws
    // ClassCastException.
    DMultiValDict httpHeader = (DMultiValDict) returnObject.nextObject();
    if (httpHeader == null) {
      translateContainer.highLevelCommand().error(returnObject.error() != null ? returnObject.error() : new DErrorObject(2052));
      return 8;
    }

    DDescription descr = translateContainer.highLevelCommand().description();

    DObjectBuffer httpContentLengthBuf;
    // Keys are looked up in lower case, so the dictionary must hold lower-case names. A missing
    // key or an empty buffer breaks the first() call.
    httpContentLengthBuf = httpHeader.get(new DStringSortable("content-length"));
    String httpContentLength = (String) httpContentLengthBuf.first();
    // The value is copied to the description as "Content-length", with its case changed from the
    // header name.
    descr.attr("Content-length", httpContentLength);
    // This print to standard error happens on every reply, whatever the DEBUG_ON setting.
    System.err.println("Content-length"+httpContentLength);
    
    DObjectBuffer httpContentTypeBuf;
    httpContentTypeBuf = httpHeader.get(new DStringSortable("content-type"));
    // A reply without a content type (the server has no such document) carries no document.
    if (httpContentTypeBuf == null) {
      translateContainer.highLevelCommand().error(new DErrorObject(2052));
      return 8;
    }
    String httpContentType = (String) httpContentTypeBuf.first();
    descr.attr("Content-type", httpContentType);
    System.err.println("Content-type"+httpContentType);
    
    // The description, now holding both content attributes, is returned. It must be set after the
    // two attr calls so the caller sees them.
    translateContainer.highLevelCommand().retDescription(translateContainer.highLevelCommand().description());
    // The rest of the packet, after the header object taken above, becomes the document data.
    translateContainer.highLevelCommand().retDocument(new DDocument(returnObject.fifo()));

    // Status 2 is returned after the reply has been filled in.
    return 2;
  }


}
