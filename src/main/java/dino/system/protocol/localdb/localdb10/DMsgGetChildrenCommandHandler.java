package dino.system.protocol.localdb.localdb10;

import dino.app.localdb.LDBObject;
import dino.datastruct.buffer.DObjectBuffer;
import dino.datastruct.index.DIndex;
import dino.datastruct.index.DIndexStringKey;
import dino.net.DDescription;
import dino.system.protocol.DHighLevelPH;
import dino.system.protocol.DTranslateInstance;
import dino.system.protocol.localdb.DHighLevelProtocolMH;
import dino.util.DDebug;

import java.io.IOException;

/**
 *  Handles an DMsgGetChildren Message, to retrieve the children
 *  of a node.
 * 
 *  @see dino.system.messages.DMsgGetChildren
 */
public class DMsgGetChildrenCommandHandler implements DHighLevelPH {
	/**
	 *  Name of the root collection file.
	 */
	private static final String ROOT_NAME = "rootcollection";


	/**
	 *  Looks up the node of the requested file and walks through
	 *  its children, notifying the application about once a second.
	 *  Nodes of a SearchTree are not handled.
	 * 
	 *  @param translateContainer Class which conatins messages
	 *  @return 2 when done, 8 if the index could not be read
	 */
	public int createLowLevelCommand(DTranslateInstance translateContainer) {
		DDescription descriptionSetByApp
		= translateContainer.highLevelCommand().description();

		
		// forbidden to send getChildrenCommand to SearchTreeList
		if (descriptionSetByApp.attr("SearchTree") != null &&
				descriptionSetByApp.attr("SearchTree").equals("true")) {
			if (DDebug.DEBUG_ON)
				DDebug.msg("can't send getChildrenCommand to SearchTree...",
						   1152921504606846976L, 2199023255552L);
			return 2;
		}
		
		String fileName = descriptionSetByApp.file();

		// Keeps the path after the first "doc/", the id the attributes index is keyed by; a file
		// name without "doc/" makes indexOf return -1 and substring throws.
		fileName = fileName.substring(fileName.indexOf("doc/") + 4);
		if (DDebug.DEBUG_ON)
			DDebug.msg("FileName: " +fileName, 1152921504606846976L, 1099511627776L);

		try {
			// get LDBNode
			DObjectBuffer dobuf = DHighLevelProtocolMH
				.hwAttributesIndexTree_.get(new DIndexStringKey(fileName));


			// get LDBObject from DObjectBuffer
			LDBObject ldbInstance = (LDBObject) dobuf.first();


			// get all children of this node
			DObjectBuffer children = ldbInstance.getChildren();
			if (DDebug.DEBUG_ON)
				DDebug.msg("child: |"+children.first()+"|",
						   1152921504606846976L, 1099511627776L);


			// The children are walked forwards from index 0, or backwards from the last index when
			// reverse_sort is set; either way every child is visited once.
			boolean reverse_sort = false;
			int child_count = children.count();
			int count = 0;
			long oldtime = System.currentTimeMillis();
			// a collection without children answers none
			if (child_count == 0)
				return 2;


			// compare the titles of the first and the last child
			dobuf = DHighLevelProtocolMH.hwAttributesIndexTree_
				.get(new DIndexStringKey((String) children.first()));
			LDBObject first = (LDBObject) dobuf.first();
			dobuf = DHighLevelProtocolMH.hwAttributesIndexTree_
				.get(new DIndexStringKey((String) children.last()));
			LDBObject last = (LDBObject) dobuf.first();
			// Only the first and last titles are compared, so the direction follows the two ends
			// of the list; with a single child both are the same object and the walk goes
			// forwards.
			if (((String) first.getAttribute("Title").first())
				.compareTo(((String) last.getAttribute("Title").first())) > 0) {
				// children are in descending title order: walk backwards
				reverse_sort = true;
				count = child_count - 1;
			}


			Object[] data = children.getAllData();


			// base path of the file, up to "doc/"
			String fileBase = translateContainer.highLevelCommand()
				.description().file();
			// Unlike the lookup key, this uses the last "doc/", so the prefix ends before the
			// final occurrence.
			fileBase = fileBase.substring(0,fileBase.lastIndexOf("doc/"));


			// go through all children
			DIndex structure_index = DHighLevelProtocolMH
				.hwAttributesIndexTree_;
			// The do-while needs at least one child, which the check above makes sure of.
			do {
				String childName = (String) data[count];
				// each child with its attributes and its localdb URL
				LDBObject child = (LDBObject) structure_index.get(new DIndexStringKey(childName)).first();
				DDescription description = LDBDescriptionHandler.fillUpDescription(child);
				description.generalURL("localdb://" + fileBase + "doc/" + childName);
				translateContainer.highLevelCommand().appendRetDescription(description);
				long newtime = System.currentTimeMillis();
				// The application is notified at most about once per second, measured from the
				// previous notification, not after every child.
				if (newtime - oldtime > 1000) {
					translateContainer.notifyApplication();
					oldtime = newtime;
				}


				if (reverse_sort)
					count --;
				else
					count ++;

			} while (count >= 0 && count < child_count);


			// 2 is returned both here and for a SearchTree request, so a caller cannot tell a
			// skipped request from a finished one.
			return 2;

		}

		catch (IOException e) {
			return 8;
		}
	}





	/**
	 *  nothing happens...
	 *  @param translateContainer Class which contains messages
	 */
	public int fillUpHighLevelCommand(DTranslateInstance translateContainer) {
		
		DDebug.msg("DMsgGetChildrenCommandHandler in fillUpHighLevelCommand",
				   8589934592L, 1099511627776L);
		
		return 8;
	}
}
