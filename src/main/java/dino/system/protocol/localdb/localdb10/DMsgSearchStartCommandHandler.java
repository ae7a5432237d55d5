package dino.system.protocol.localdb.localdb10;

import dino.system.protocol.DHighLevelPH;
import dino.system.protocol.DTranslateInstance;
import dino.util.DDebug;

/**
 *	 Handles an DMsgSearchStart Message, to retrieve nothing.
 * 
 *  @see      dino.system.messages.DMsgSearchStart
 */
public class DMsgSearchStartCommandHandler implements DHighLevelPH {
	/**
	 *  Maximum number of matches (hits) for each search key.
	 */
	private static final int MAX_COUNT_OF_MATHES = 100;
	/**
	 *  The directory in wich the files lie.
	 */
	private String fileBase_;


	/**
	 *  Do nothing...
	 */
	public int createLowLevelCommand(DTranslateInstance translateContainer) {

		if (DDebug.DEBUG_ON)
			DDebug.msg("DMsgSearchStartCommandHandler in createLowLevelCommand",
					   8589934592L, 1099511627776L);

		// 2 is returned at once, as nothing is looked up for this message.
		return 2;
	}

	/**
	 *  Nothing happens...
	 */
	public int fillUpHighLevelCommand(
		DTranslateInstance translateContainer)
	{
		// The message is printed even with debugging off; 8 is returned because no answer is
		// expected here.
		DDebug.msg("DMsgSearchStartCommandHandler in fillUpHighLevelCommand",
				   8589934592L, 1099511627776L);
		return 8;	
	}

}
