package valteria.api;

import valteria.api.enums.PrintoutResult;

/* <b>Class information:</b> <br>
 * A class representing a printout handler for a single printout.<br>
 * This particular handlers are suitable for printouts that can be put into a single
 * pack of data (therefore it is enough to be prepared with a single call).*/
public abstract class SimplePrintoutHandler 
extends PrintoutHandler
{	
	/**
	 * A blocked handler returns PRINTOUT_CTX_NOT_INITIALIZED without calling the subclass.
	 */
	public PrintoutResult preparePrintout()
	{
		if (isBlocked_)
		{
			return PrintoutResult.PRINTOUT_CTX_NOT_INITIALIZED;
		}
		
		return prepareSimplePrintout();
	}
	
	/**
	 * Subclasses make one native prepare call here. It runs only while the handler is not blocked.
	 */
	protected abstract PrintoutResult prepareSimplePrintout();
}
