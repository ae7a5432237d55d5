package dino.system.protocol.localdb.localdb10;

import dino.app.localdb.LDBObject;
import dino.datastruct.buffer.DObjectBuffer;
import dino.datastruct.dict.DDictDuplicateKeyException;
import dino.datastruct.dict.DSingleValIntDict;
import dino.datastruct.index.DIndex;
import dino.datastruct.index.DIndexPrefixStringKey;
import dino.datastruct.index.DIndexStringKey;
import dino.datastruct.index.DIndexStringObject;
import dino.lang.DThread;
import dino.net.DDescription;
import dino.system.messages.DMsgSearch;
import dino.system.opa.DServerMessage;
import dino.system.protocol.DHighLevelPH;
import dino.system.protocol.DTranslateInstance;
import dino.system.protocol.localdb.DHighLevelProtocolMH;
import dino.util.DDebug;

import java.io.IOException;

/**
 *	 Handles an DMsgSearch Message, to retrieve the result of a search.
 * 
 *  @see      dino.system.messages.DMsgSearch
 */
public class DMsgSearchCommandHandler implements DHighLevelPH, Runnable {
	/**
	 *  Maximum number of matches (hits) for each search key.
	 */
	private static final int MAX_COUNT_OF_MATHES = 100;
	/**
	 *  The thread in which this command handler runs.
	 */
	private static DThread myThread_;
	/**
	 *  The DTranslateInstance passed in in the method createLowLevelCommand()
	 */
	private DTranslateInstance translateContainer_;


	/**
	 *  Constructor. Defines a new DThread for this instance of
	 *  DMsgSerachCommandHandler.
	 */
	public DMsgSearchCommandHandler() {
		// The thread field is static, so all instances share one search thread; the constructor
		// only creates it the first time.
		if (myThread_ == null)
			myThread_ = new DThread(this, "Search Thread");
	}


	/**
	 *  Stops a running search and starts a new search thread
	 *  for the given message.
	 * 
	 *  @param translateContainer  Class which contains messages
	 *  @return 1
	 */
	public int createLowLevelCommand(DTranslateInstance translateContainer) {

		if (DDebug.DEBUG_ON)
			DDebug.msg("DMsgSearchCommandHandler in createLowLevelCommand",
					   8589934592L, 1099511627776L);
		
		// Only one search runs at a time: a running search is stopped before the new one is
		// started, and translateContainer_ is replaced before start so run() sees the new request.
		if (myThread_.isAlive())
			myThread_.stop();
		myThread_ = new DThread(this, "Search Thread");
		translateContainer_ = translateContainer;
		myThread_.start();

		// 1 tells the caller that the answer arrives later, through retReady or retError from the
		// search thread.
		return 1;
	}



	/**
	 *  Runs the actual search in the title and fulltext indexes.
	 */
	public void run()
	{
		DMsgSearch searchMsg
			= (DMsgSearch) translateContainer_.highLevelCommand();
		searchMsg.status(1);


		// get search query
		DDescription descriptionSetByApp = translateContainer_
			.highLevelCommand().description();
		String searchQuery = (String) descriptionSetByApp.attr("SearchQuery");
		// The query is lower-cased before the prefix lookup, so the indexes are searched with
		// lower-case keys.
		searchQuery = searchQuery.toLowerCase();


		DObjectBuffer search_for = descriptionSetByApp.allAttr("SearchFor");
		try {
			DObjectBuffer matches = null;
			Object[] index = search_for.getAllData();


			// search in titles and fulltexts
			for (int count = 0; count < search_for.count(); count++) {
			    String current_index = (String) index[count];
			    // Each SearchFor entry selects an index by its first letter: "T" for titles, "W"
			    // for fulltext. An entry can match neither and is then ignored.
			    if (current_index.startsWith("T")) { // search in title
					try {
						// get matches
						matches = getMatches(DHighLevelProtocolMH
											 .hwTitleIndexTree_, searchQuery);
						if (matches != null) {
							// adds these *whole* objects which match
							// to the DMsgSearch description
							addDescriptions(matches, translateContainer_);
						}
					}
					catch (StringIndexOutOfBoundsException e) {
					    // do nothing
					}
			    }


			    if (current_index.startsWith("W")) { 
					// search in fulltext
					try {
						matches = getMatches(DHighLevelProtocolMH
											 .hwFulltextIndexTree_,
											 searchQuery);
						
						if (matches != null) {
							// adds these *whole* objects which
							// match to the DMsgSearch description.
							addDescriptions(matches, translateContainer_);
						}
					}
					catch (StringIndexOutOfBoundsException e) {
					    // do nothing
					}
				} // search in fulltext
			} // end for loop
		} // end try-block
		
		catch (IOException e) {
			translateContainer_.retError();
			return;
		}

		translateContainer_.retReady();
	}



	/**
	 *  search in a directory, uses an DIndexKey.
	 *  The return value is a DObjectBuffer with all matches,
	 *  at most 100 of them.
	 * 
	 *  @param idx  the name of the dictionary
	 *  @param key  the key to search for
	 *  @return  DObjectBuffer with DIndexStringObjects
	 *           (names of associated LDBObjects), or null on error
	 */
	private DObjectBuffer getMatches(DIndex idx, String key) {

		DObjectBuffer ldbNames = null;
		try {
			if (DDebug.DEBUG_ON)
				DDebug.msg("getMatches...("+ key +", "+ idx +")",
						   1152921504606846976L, 2199023255552L);
			// Prefix lookup: every key starting with the query matches, up to MAX_COUNT_OF_MATHES
			// entries per index.
			ldbNames = idx.getRange(new DIndexPrefixStringKey(key),
									MAX_COUNT_OF_MATHES);
			// 100 is the maximum numbers of matches in DObjectBuffer
			
			return ldbNames;
		}

		catch (IOException e) {
			if (DDebug.DEBUG_ON)
				DDebug.msg("IOException..."+ e, 1152921504606846976L,
						   2199023255552L);
			return null;
		}
		
		catch (NullPointerException e) {
			if (DDebug.DEBUG_ON)
			    DDebug.msg("NullPointerException in getMatches..."+ e,
						   1152921504606846976L, 2199023255552L);
			return null;
		}
	}


	// true if one of the first length categories in index matches data
	private boolean isInside(Object[] index, String data, int length) {
		for (int count = 0; count < length; count++) {
			String indexed = (String) index[count];
			if (indexed.startsWith("F") &&
				data.startsWith("Inschriften.Fund-Verwahrungsort")) {
				return true;
			}
			if (indexed.startsWith("Ma") &&
				data.startsWith("Inschriften.Majuskel")) {
				return true;
			}
			if (indexed.startsWith("Mi") &&
				data.startsWith("Inschriften.Minuskel")) {
				return true;
			}

			if (indexed.equals(data)) {
				return true;
			}
		}
		return false;
	}

	
	// true if the name of the object belongs to one of the categories in search_in
	private boolean isInside(DObjectBuffer search_in, LDBObject ldbInstance) {
		Object[] index = search_in.getAllData();
		String name = null;
		try {
			name = (String) ldbInstance.getAttribute("Name").first();
		} catch (java.lang.NullPointerException e) {
			// on error: do nothing
		}
		
		for (int count = 0; count < search_in.count(); count++) {
			String indexed = (String) index[count];
			if (((String) index[count]).startsWith("F") &&
				name.startsWith("Inschriften.F")) {
				return true;
			}
			if (((String) index[count]).startsWith("Ma") &&
				name.startsWith("Inschriften.Ma")) {
				return true;
			}
			if (((String) index[count]).startsWith("Mi") &&
				name.startsWith("Inschriften.Mi")) {
				return true;
			}
		}
		return false;
	}

	

	/**
	 *  Adds the description of the given objects to the
	 *  DMsgSearch description.
	 *  The given <code>DObjectBuffer</code> contains names of LDBObjects.
	 *  These LDBObjects will be found in <code>hwAttributesIndexById_</code>.
	 *  The full path to the matched LDBObjects will be stored in the
	 *  results of the search.
	 * 
	 *  @param matches     the matches of the search. (an array)
	 *  @param translateContainer  DTranslateInstance
	 */
	private void addDescriptions(
		DObjectBuffer matches, DTranslateInstance translateContainer)
		throws IOException
	{
		if (DDebug.DEBUG_ON)
			DDebug.msg("now in addDescription",
					   1152921504606846976L, 2199023255552L);

		int matchNumber = matches.count();
		Object[] ldbIndexes = matches.getAllData();


		// get from SearchIn the selected Search Categories
		DObjectBuffer search_in
			= translateContainer.highLevelCommand().description()
			.allAttr("SearchIn");
		
		String fileBase = translateContainer.highLevelCommand()
			.description().file();
		// Cuts the request path just before "rootcollection"; the result is prefixed to each
		// match's file name to build its URL.
		fileBase = fileBase.substring(0,fileBase.lastIndexOf("rootcollection"));

		
		// these variables are needed to check if we have time to go on...
		long oldtime = System.currentTimeMillis();

		DIndex search_index = DHighLevelProtocolMH
			.hwAttributesIndexById_;
		DIndex name_index = DHighLevelProtocolMH
			.ldbNameIndexTree_;
		DServerMessage message = translateContainer.highLevelCommand();

		// this is used to check if object is in this msg already
		DSingleValIntDict stored = new DSingleValIntDict();


		for (int count = 0; count < matchNumber; count++) {

			// get data from DIndexStringObject ...
			String ldbIdName
				= ((DIndexStringObject) ldbIndexes[count]).value_;
			
			// restoring LDBObject
			DObjectBuffer dobuf = search_index.get(new
				DIndexStringKey(ldbIdName));
			LDBObject ldbInstance = (LDBObject) dobuf.first();
			if (ldbInstance == null)
				System.err.println("ERROR: ldbInstance in null in "+
								   "DMsgSearchCommandHandler");


			// get attributes of object
			Object buffer = ldbInstance.getAttribute("Name");

			
			if (buffer != null) {
				// if we have attributes check if we have
				// one of the one of the selected Search Categories...

				String name = (String) ldbInstance.getAttribute("Name")
					.first();
				if (isInside(search_in, ldbInstance)) {
					// get description of LDBObject
					DDescription description
						= LDBDescriptionHandler.fillUpDescription(ldbInstance);
					{
						// check the GOid of the object
						
						String oid_string =
							((String) description
							 .attr("GOid")).substring(11);
						
	
						// When parsing fails, oid stays -1, so every unparsable GOid shares that
						// key and only the first is kept.
						int oid = -1;
						try {
							oid = parseInt(oid_string);
						} catch (NumberFormatException e) {
							System.err.println(
								"ERROR: NumberFormatException in "+
								"DMsgSearchCommandHandler"); 
						}


						try {
							stored.put(oid, description); // OK
								

							// The database names each object by its id, under doc/ beside
							// the root collection.
							{
								String fileName = "doc/" + ldbIdName;

								description.generalURL("localdb://" +fileBase
													   +fileName);
								message.appendRetDescription(description);
								
								
								long newtime = System.currentTimeMillis();
								if (newtime - oldtime > 1000) {
									// send data if we've got more than
									// one second to wait
									translateContainer.notifyApplication();
									oldtime = newtime;
								}
		
					
								// Stops adding once more than 100 descriptions are in the message,
								// counting results from earlier calls for the same request.
								if (message.retDescriptionSize() > 100)
									// maximum number of matches...
									return;
							}
						} catch (DDictDuplicateKeyException e) {
						} // okay, no panic... check next object...
					}
				} // end if in search-list...
			} // end if attributes...
		} // end for-loop
	} // end method


	/**
	 *  Nothing happens...
	 */
	public int fillUpHighLevelCommand(
		DTranslateInstance translateContainer)
	{
		DDebug.msg("DMsgSearchCH in fillUpHighLevelCommand",
				   8589934592L, 1099511627776L);
		return 8;	
	}
	
	
	// parses a hexadecimal number
	public static int parseInt(String s)
		throws NumberFormatException {

		if (s == null)
			throw new NumberFormatException("null");


		int result = 0;
		boolean negative = false;
		int i = 0;
		int max = s.length();
			

		if (max > 0) {
			if (s.charAt(0) == '-') {
				negative = true;
				i ++;
			}
			
				
			while (i < max) {
				char ch = s.charAt(i ++);
				int digit = 0;
				
				// Letters up to 'z' are accepted, so "g" gives 16; characters outside 0-9 and
				// letters keep digit 0 instead of being rejected.
				if (ch >= '0' && ch <= '9')
					digit = ch - '0';
	
				else if (ch >= 'A' && ch <= 'Z')
					digit = ch - 'A' + 10;

				else if (ch >= 'a' && ch <= 'z')
					digit = ch - 'a' + 10;


				if (digit < 0)
					throw new NumberFormatException(s);

				
				result *= 16;
				result += digit;
			}
			
			if (negative)
				return -result;

			return result;
		}

		// An empty string is rejected; a lone "-" is not and gives 0.
		throw new NumberFormatException(s);
	}
}
