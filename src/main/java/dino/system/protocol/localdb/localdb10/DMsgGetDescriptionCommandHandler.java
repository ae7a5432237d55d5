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
 *	 Handles an DMsgGetDescription Message, to retrieve the
 *	 description of a file.
 * 
 *  @see      dino.system.messages.DMsgGetDescription
 */
public class DMsgGetDescriptionCommandHandler implements DHighLevelPH {
	/**
	 *  Name of the root collection file.
	 */
	private static final String ROOT_NAME = "rootcollection";


	/**
	 *  Appends the description of the root file to the message.
	 * 
	 *  @param translateContainer  Class which contains messages
	 *  @return 2
	 */
	public int createLowLevelCommand(DTranslateInstance translateContainer) {

		if (DDebug.DEBUG_ON)
			DDebug.msg("DMsgGetDescriptionCommandHandler "
					   +"in createLowLevelCommand",
					   8589934592L, 1099511627776L);
		
		// getting Description, attributes and data
		DDescription descriptionSetByApp = translateContainer
			.highLevelCommand().description();
		// getting filename
		String fileName = descriptionSetByApp.file();
		// The result of endsWith is discarded; the lookup below always uses the root name,
		// whatever file was requested.
		fileName.endsWith(ROOT_NAME);
		fileName = DHighLevelProtocolMH.rootName_;

		// finding and using LDBObject
		try {
			// get LDBObject
			LDBObject ldbInstance = idxGetLDBObject(DHighLevelProtocolMH
				.hwAttributesIndexTree_, fileName);


			// fill up description
			DDescription description =
				LDBDescriptionHandler.fillUpDescription(ldbInstance);
		

			String fileBase = translateContainer.highLevelCommand()
				.description().file();
			// Keeps everything up to and including the last '/', so the URL becomes the request's
			// directory followed by doc/ and the root name, e.g. "/a/b/x" gives "localdb:///a/b/doc/"
			// plus the root name.
			fileBase = fileBase.substring(0, fileBase.lastIndexOf('/')+1);
			
			description.generalURL("localdb://" +fileBase +"doc/" +fileName);
		

			translateContainer.highLevelCommand().appendRetDescription(
				description);
		}

		catch (IOException e) {
			// could not get LDBObject...
			if (DDebug.DEBUG_ON)
				DDebug.msg("LDBGetDescriptionCommendHandler: Could not get "
						   +"LDBObject", 8589934592L, 1099511627776L);
		}
		// 2 is returned even when the LDBObject could not be read; then no description is
		// appended.
		return 2;
	}



	/**
	 *  get an LDBObject from a Dictionary.
	 * 
	 * @param  idx  name of the dictionary as DIndex
	 * @param  key  name of the key
	 */
	private final LDBObject idxGetLDBObject(DIndex idx, String key)
		throws IOException
	{

		// get DObjectBuffer with associated LDBObject
		DObjectBuffer dobuf = idx.get(new DIndexStringKey(key));

		// A missing key yields null rather than an exception, so callers must handle a null
		// LDBObject.
		if (dobuf == null)
			return null;

		return (LDBObject) dobuf.first();
	}



	/**
	 *  nothing happens...
	 */
	public int fillUpHighLevelCommand(
								DTranslateInstance translateContainer)
	{
		DDebug.msg("DMsgGetDescriptionCommandHandler in "
				   +"fillUpHighLevelCommand",
				   8589934592L, 1099511627776L);
		return 8; // this should never be called, since we do not send anything
	}

}
