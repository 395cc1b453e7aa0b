package valteria.api;

import valteria.api.enums.PrintoutResult;

/* <b>Class information:</b> <br>
 * A class representing a printout handler for a full summary transaction.<br>
 * This particular handler is suitable for summaries that require more than
 * a single-go (opening the summary, adding several summary requests and 
 * after that finishing it).*/
public class FullSummaryFiscalPrintout 
extends ExtendedPrintoutHandler
{
	/**
	 * Package-private, so handlers are created only inside this package. The base constructor
	 * opens the native printout context.
	 */
	FullSummaryFiscalPrintout()
	{
		
	}
	
	@Override
	protected final PrintoutResult startExtendedPrintout() 
	{
		int result = terminal_.startFiscalFullSummary();
		return PrintoutResult.getInstance(result);
	}
	
	@Override
	protected final PrintoutResult addExtendedPrintoutEntry() 
	{
		int result = terminal_.addFiscalFullSummaryEntry();
		return PrintoutResult.getInstance(result);
	}
	
	@Override
	protected final PrintoutResult finishExtendedPrintout() 
	{
		// Finishing first sends one more entry. If that fails, finishFiscalFullSummary is never
		// called and the failing result is returned.
		PrintoutResult convertedResult = addExtendedPrintoutEntry();
		if (PrintoutResult.PRINTOUT_OK != convertedResult)
		{
			return convertedResult;
		}
		
		int result = terminal_.finishFiscalFullSummary();
		return PrintoutResult.getInstance(result);
	}
}
