package valteria.api;

import valteria.api.enums.PrintoutResult;

/* <b>Class information:</b> <br>
 * A class representing a printout handler for a short transaction analysis transaction.<br>
 * This particular handler is suitable for analyses that can be put into a single
 * pack of data (therefore it is enough to be prepared with a single call).*/
public class ShortTransactionAnalysisFiscalPrintout 
extends SimplePrintoutHandler
{
	/**
	 * Package-private. The whole analysis is prepared by the single native call below.
	 */
	ShortTransactionAnalysisFiscalPrintout()
	{
		
	}
	
	@Override
	protected final PrintoutResult prepareSimplePrintout() 
	{
		// After this succeeds, the lines are read with getNumberOfLines and getNextLine.
		int result = terminal_.prepareFiscalShortTransactionAnalysis();
		return PrintoutResult.getInstance(result);
	}
}
