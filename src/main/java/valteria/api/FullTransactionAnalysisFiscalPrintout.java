package valteria.api;

import valteria.api.enums.PrintoutResult;

/* <b>Class information:</b> <br>
 * A class representing a printout handler for a full transaction analysis transaction.<br>
 * This particular handler is suitable for analyses that require more than
 * a single-go (opening the analysis, adding several analysis requests and 
 * after that finishing it).*/
public class FullTransactionAnalysisFiscalPrintout 
extends ExtendedPrintoutHandler
{
	/**
	 * Package-private, so handlers are created only inside this package. The base constructor
	 * opens the native printout context.
	 */
	FullTransactionAnalysisFiscalPrintout()
	{
		
	}
	
	@Override
	protected final PrintoutResult startExtendedPrintout() 
	{
		int result = terminal_.startFiscalTransactionAnalysis();
		return PrintoutResult.getInstance(result);
	}
	
	@Override
	protected final PrintoutResult addExtendedPrintoutEntry() 
	{
		int result = terminal_.addFiscalFullTransactionAnalysisEntry();
		return PrintoutResult.getInstance(result);
	}
	
	@Override
	protected final PrintoutResult finishExtendedPrintout() 
	{
		// The summary section is appended before closing. If it fails,
		// finishFiscalTransactionAnalysis is skipped and the failing result is returned.
		int result = terminal_.addFiscalFullTransactionAnalysisSummary();
		PrintoutResult convertedResult = PrintoutResult.getInstance(result);
		if (PrintoutResult.PRINTOUT_OK != convertedResult)
		{
			return convertedResult;
		}
		
		result = terminal_.finishFiscalTransactionAnalysis();
		return PrintoutResult.getInstance(result);
	}
}
