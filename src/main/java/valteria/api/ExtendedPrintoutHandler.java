package valteria.api;

import valteria.api.enums.PrintoutResult;

/* <b>Class information:</b> <br>
 * A class representing a printout handler for a single printout.<br>
 * This printout handlers are suitable for printouts that require more than
 * a single-go (opening the printout transaction itself, adding several printout requests and 
 * after that finishing it).*/
public abstract class ExtendedPrintoutHandler 
extends PrintoutHandler
{	
	/**
	 * Starts the printout progress. 
	 * @return a value form {@link valteria.api.enums.PrintoutResult}.
	 */
	public PrintoutResult startPrintout()
	{
		// Every step checks the flag, not only the start. A handler can be set inactive between
		// start, add and finish, and must not touch the native context afterwards.
		if (isBlocked_)
		{
			return PrintoutResult.PRINTOUT_CTX_NOT_INITIALIZED;
		}
		
		return startExtendedPrintout();
	}
	
	/**
	 * Subclasses make the native call here. It is reached only while the handler is not blocked.
	 */
	protected abstract PrintoutResult startExtendedPrintout();
	
	/**
	 * Adds a printout request to an already opened printout.
	 * @return a value form {@link valteria.api.enums.PrintoutResult}.
	 */
	public PrintoutResult addPrintoutEntry()
	{
		if (isBlocked_)
		{
			return PrintoutResult.PRINTOUT_CTX_NOT_INITIALIZED;
		}
		
		return addExtendedPrintoutEntry();
	}
	
	protected abstract PrintoutResult addExtendedPrintoutEntry();
	
	/**
	 * Ends an already filled-in printout and closes its context.
	 * @return a value form {@link valteria.api.enums.PrintoutResult}.
	 */
	public PrintoutResult finishPrintout()
	{
		if (isBlocked_)
		{
			return PrintoutResult.PRINTOUT_CTX_NOT_INITIALIZED;
		}
		
		return finishExtendedPrintout();
	}
	
	protected abstract PrintoutResult finishExtendedPrintout();
}
