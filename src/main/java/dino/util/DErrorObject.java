package dino.util;

import dino.net.DDescription;

/**
 * Carries an error code, a message, an optional description and an optional extra string.
 */
public class DErrorObject {

  //error code saying that no low level net handler was available
  public static final int NO_LOW_LEVEL_HANDLER_FOUND = 2049;

  //error code saying that socket creation was impossible
  public static final int CANNOT_CREATE_SOCKET = 2050;

  //error code saying that connection creation was impossible
  public static final int CANNOT_CREATE_CONNECTION = 2051;

  //meaningful error message
  private String errorMessage_;

  //integer value of the error
  private int errorInt_;

  //description of the error reason if necessary
  private DDescription description_;

  //another additional error string
  private String additionalErrorString_;

  public DErrorObject () {}

  public DErrorObject(int i) {
    errorInt_ = i;
    // The message is looked up by code through DStatusObject.
    errorMessage_ = DStatusObject.get(errorInt_);
  }

  //constructor with Int and Message
  public DErrorObject (int i, String message) {
    errorInt_ = i;
    errorMessage_ = message;
  }

  //constructor with Int, Message and Description
  public DErrorObject(int i, String message, DDescription description) {
    errorInt_ = i;
    errorMessage_ = message;
    description_ = description;
  }

  //constructor with ErrorObject and Description
  public DErrorObject(DErrorObject err, DDescription description) {
    // Copies code and message from err but replaces its description with the one given; err must
    // not be null.
    errorInt_ = err.errorInt();
    errorMessage_ = err.errorMessage();
    description_ = description;
  }

  public DErrorObject(DErrorObject err) {
    errorInt_ = err.errorInt();
    errorMessage_ = err.errorMessage();
    description_ = err.description();
  }

  public void additionalErrorString(String additionalErrorString) {
    additionalErrorString_ = additionalErrorString;
  }

  public String additionalErrorString() {
    return additionalErrorString_;
  }

  private synchronized void errorMessage (String errorMessage) {
    errorMessage_ = errorMessage;
  }

  public synchronized String errorMessage () {
    return errorMessage_;
  }

  void errorInt (int errorInt) {
    errorInt_ = errorInt;
  }

  public int errorInt () {
    return errorInt_;
  }

  private void description (DDescription description) {
    description_ = description;
  }

  public DDescription description () {
    return description_;
  }

  /**
   * A null argument leaves this object unchanged; the description is never copied here.
   */
  private void set (DErrorObject errOb) {
    if (errOb != null) {
      errorInt_ = errOb.errorInt();
      errorMessage_ = errOb.errorMessage();
    }
  }

  /**
   * Output has the form "ERROR(2050) :message" plus a newline, with a second line noting that a
   * description is set.
   */
  public String toString() {
    String output = new StringBuffer("ERROR(").append(errorInt_).append(") :").
      append(errorMessage_).append("\n").toString();
    if (description_ != null) {
      output = new StringBuffer(output).append("ref to Description is set\n").toString();
    }
    return output;
  }
}
