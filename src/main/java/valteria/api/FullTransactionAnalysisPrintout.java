package valteria.api;

import valteria.api.enums.PrintoutResult;

/* <b>Class information:</b> <br>
 * A class representing a printout handler for a full transaction analysis transaction.<br>
 * This particular handler is suitable for analyses that require more than
 * a single-go (opening the analysis, adding several analysis requests and 
 * after that finishing it).*/
public class FullTransactionAnalysisPrintout 
extends ExtendedPrintoutHandler
{
	/**
	 * Package-private, so handlers are created only inside this package. The base constructor
	 * opens the native printout context.
	 */
	FullTransactionAnalysisPrintout()
	{
		
	}
	
	@Override
	protected final PrintoutResult startExtendedPrintout() 
	{
		int result = terminal_.startTransactionAnalysis();
		return PrintoutResult.getInstance(result);
	}
	
	@Override
	protected final PrintoutResult addExtendedPrintoutEntry() 
	{
		int result = terminal_.addFullTransactionAnalysisEntry();
		return PrintoutResult.getInstance(result);
	}
	
	@Override
	protected final PrintoutResult finishExtendedPrintout() 
	{
		// The summary section is appended before closing. If it fails, finishTransactionAnalysis
		// is skipped and that result is returned.
		int result = terminal_.addFullTransactionAnalysisSummary();
		PrintoutResult convertedResult = PrintoutResult.getInstance(result);
		if (PrintoutResult.PRINTOUT_OK != convertedResult)
		{
			return convertedResult;
		}
		
		result = terminal_.finishTransactionAnalysis();
		return PrintoutResult.getInstance(result);
	}
}
