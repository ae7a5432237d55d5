/*
 * Maps numeric status codes to fixed English descriptions with one static switch. The codes are
 * grouped in ranges: commands below 1000, connection errors in the 2000s, application errors in
 * the 4000s and query errors in the 6000s. Any code without a case gets a generic fallback text.
 */
package dino.util;

public class DStatusObject
{
  static public String get (int status) {

    switch(status) {

      // IDs 1-999 represent Commands

      // Command Descriptions;
      case 1:
        // Each command uses three codes: in progress, finished and starting. Getting Anchors uses
        // 40 to 42 for these.
        return "Reference Copying";
      case 2:
        return "Reference Copy Command finished succesfully";
      case 3:
        return "Starting Reference Copy Command";

      case 11:
        return "Moving";
      case 12:
        return "DMsgMove Command finished succesfuly";
      case 13:
        return "Starting DMsgMove Command";

      case 21:
        return "Deleting";
      case 22:
        return "Deleting Command finished succesfully";
      case 23:
        return "Starting Deleting Command";

      case 40:
        return "Getting Anchors";
      case 41:
        return "Getting Anchors finished succesfully";
      case 42:
        return "Starting Getting Anchors Command";

      case 49:
        return "Anchors loaded: ";

      // IDs 2000-2999 represent Connection Errors


      case 2049:
        return "No LowLevel Handler for this Server Msg found";

      case 2050:
        // 2050 falls through the empty statement into 2051, so both return the same text.
        ;
      case 2051:
        return "Could not Create Connection to Server";

      case 2052:
        return "Could not establish Handshake";

      // IDs 4000-4999 represent Application Errors

      case 4096:
        return "No Master Handler for this Server Msg found";

      case 4097:
        return "Error in Sequence of Commands";

      case 4098:
        return "Error in Translation of Commands";

      case 4099:
        return "Could not get Protocol Version";

      case 4100:
        return "Unknowen Handler Return Value";

      case 4101:
        return "Server Message not correctly filled out by Application";

      // IDs 6000-6999 represent Query Errors
      case 6000:
        return "Syntax Error in Search Query";
    }

    // Reached by every code without a case, including 0 and negative values.
    return "No description for this dino.system.status.Status";
  }
}
