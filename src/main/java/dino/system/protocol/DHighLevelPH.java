package dino.system.protocol;

/**
* interface to define the high-level-protocol-handler
*/
public interface DHighLevelPH extends DHandlerReturnValueIfc
{
	/**
	* triggered, when a high-level-command for server
	* arrived.
	* @param translateInstance the salient data.
	* @return a numerical identifiery. 
	*/
	int createLowLevelCommand(DTranslateInstance translateInstance);

	/**
	* triggered, when internal data is needed to fulfill
	* the high-level-command.
	* @param translateInstance the salient data.
	* @return a numerical identifiery. 
	*/
	int fillUpHighLevelCommand(DTranslateInstance translateInstance);
}
