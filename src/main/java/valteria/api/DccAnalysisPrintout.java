/*
 * Non-fiscal DCC-analysis printout hooks, shaped like the fiscal variant: start and add-entry call
 * startDccAnalysis and addDccAnalysisEntry and map the int code through
 * PrintoutResult.getInstance.
 */
package valteria.api;

import valteria.api.enums.PrintoutResult;

public class DccAnalysisPrintout extends ExtendedPrintoutHandler {

	DccAnalysisPrintout() {
		super();
	}

	@Override
	protected final PrintoutResult startExtendedPrintout() {
		int result = terminal_.startDccAnalysis();
		return PrintoutResult.getInstance(result);
	}

	@Override
	protected final PrintoutResult addExtendedPrintoutEntry() {
		int result = terminal_.addDccAnalysisEntry();
		return PrintoutResult.getInstance(result);
	}

	@Override
	protected final PrintoutResult finishExtendedPrintout() {
		// Calls addExtendedPrintoutEntry once more before finishDccAnalysis; if that entry is not
		// PRINTOUT_OK, its result is returned and finishing never happens.
		PrintoutResult convertedResult = addExtendedPrintoutEntry();
		if (PrintoutResult.PRINTOUT_OK != convertedResult) {
			return convertedResult;
		}
		int result = terminal_.finishDccAnalysis();
		return PrintoutResult.getInstance(result);
	}

}
