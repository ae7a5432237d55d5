/*
 * Builds the field dictionaries that DHWTPHeader.createHeader turns into "key=value" request
 * lines. Descriptions are identified by GOid, by Name or by their file name. A file name starting
 * with "0x" is sent as a GOid with '_' turned back into spaces. getIdentify sends the User and
 * Passwd attributes.
 */
package dino.system.protocol.hwtp.hwtp10;

import dino.datastruct.dict.DMultiValDict;
import dino.system.opa.DServerMessage;
import dino.util.DDebug;
import dino.util.DStringSortable;

public class DFieldsCreater {
   
   static DMultiValDict getDescriptions(DServerMessage message) {
      String key="GOid";
      String value = (String)message.description().attr("GOid");
      if(value==null) {
	 key="Name";
	 value=(String)message.description().attr("Name");
	 if(value==null) {
	    // With neither attribute set, the file name is used; e.g. "/0xA_B" becomes GOid "0xA B"
	    // and "/doc" becomes Name "doc".
	    value=message.description().file();
	    //	    (!) dino accept names starting with "/" but not
	    //	    Dino Servers.
	    if(value.startsWith("/")) {
	       value=value.substring(1);
	    }
	    if(value.startsWith("0x")) {
	       key="GOid";
	       value=value.replace('_',' ');
	    }
	 }
      }
      DMultiValDict fields=new DMultiValDict();
      fields.put(new DStringSortable(key),value);
      return fields;
   }

   static DMultiValDict getAllDescriptions(DServerMessage message) {
      DMultiValDict fields=new DMultiValDict();
      int countDescriptions = message.descriptionSize();
      if (DDebug.DEBUG_ON) DDebug.msg("getAllDescriptions count: " + countDescriptions, 
				      4294967296L,
				      1099511627776L);

      // Every non-null description adds one value, so several values share the key Name or GOid;
      // the appended '\n' plus createHeader's own line break leaves an empty line after each.
      for (int i=0; i<countDescriptions; i++) {
	 String key="Name";
	 if(message.description(i) == null) {
	    continue;
	 }
	 // look for Name, else use the file name
	 String value=(String)message.description(i).attr("Name");
	 if(value==null) {
	    value=message.description(i).file();
	    if(value.startsWith("/")) {
	       value=value.substring(1);
	    }
	    if(value.startsWith("0x")) {
	       key="GOid";
	       value=value.replace('_',' ');
	    }
	 }
	 
	 if (DDebug.DEBUG_ON) DDebug.msg("Description " + i + " found: " + value, 
					 4294967296L,
					 1099511627776L);
	 fields.put(new DStringSortable(key),value+'\n');
      }
      return fields;
   }
  
   static DMultiValDict getIdentify(DServerMessage message) {
      String key="USER";
      String value = (String)message.description().attr("User");
      DMultiValDict fields=new DMultiValDict();
      fields.put(new DStringSortable(key),value);
      
      key="PASSWD";
      value = (String)message.description().attr("Passwd");
      fields.put(new DStringSortable(key),value);

      return fields;
   }
}
