/*
 * Fiscal DCC-analysis printout hooks: start and add-entry forward to the fiscal DCC calls on the
 * inherited terminal_ and map each int code through PrintoutResult.getInstance.
 */
package valteria.api;

import valteria.api.enums.PrintoutResult;

public class DccAnalysisFiscalPrintout extends ExtendedPrintoutHandler {

	DccAnalysisFiscalPrintout() {
		super();
	}

	@Override
	protected final PrintoutResult startExtendedPrintout() {
		int result = terminal_.startFiscalDccAnalysis();
		return PrintoutResult.getInstance(result);
	}

	@Override
	protected final PrintoutResult addExtendedPrintoutEntry() {
		int result = terminal_.addFiscalDccAnalysisEntry();
		return PrintoutResult.getInstance(result);
	}

	@Override
	protected final PrintoutResult finishExtendedPrintout() {
		// Finishing adds one more entry first; a non-OK result from that add is returned and
		// finishFiscalDccAnalysis is skipped.
		PrintoutResult convertedResult = addExtendedPrintoutEntry();
		if (PrintoutResult.PRINTOUT_OK != convertedResult) {
			return convertedResult;
		}
		int result = terminal_.finishFiscalDccAnalysis();
		return PrintoutResult.getInstance(result);
	}

}
