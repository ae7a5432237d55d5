package dino.system.protocol.localdb.localdb10;

import dino.app.localdb.LDBObject;
import dino.datastruct.dict.DMultiValDictEntry;
import dino.net.DDescription;
import dino.util.DStringSortable;

/**
 *  This class has the task to fill up a DDescription object
 *  from an LDBObject.
 * 
 *  @see      dino.system.messages.DMsgGetDescription
 */
class LDBDescriptionHandler {

	/**
	 *  Fills a new description with all atrributes
	 *  and their values from the given <code>LDBObject</code>.
	 * 
	 *  @param ldbInstance  the LDBObject to retrieve the description from
	 *  @return  the complete description of LDBObject
	 */	
	static DDescription fillUpDescription(LDBObject ldbInstance) {
		// create a new instance of a DDescription
		DDescription description = new DDescription();

		// first attribute with its values
		DMultiValDictEntry keyAndValue = ldbInstance.firstAttribute();

		// copy every value of every attribute into the description
		while (keyAndValue != null) {
			// Every value of every attribute is added separately, so an attribute with several
			// values shows up several times under the same key.
			Object[] data = keyAndValue.values_.getAllData();
			String key = keyAndValue.key_.toString();

			for (int count = 0; count < keyAndValue.values_.count();count++) {
				String value = (String)data[count];
				description.attr(key, value);
			}


			// Iteration goes on from the current key until nextAttribute returns null.
			keyAndValue = ldbInstance
				.nextAttribute((DStringSortable)keyAndValue.key_);
		}

		return description;
	}

}
