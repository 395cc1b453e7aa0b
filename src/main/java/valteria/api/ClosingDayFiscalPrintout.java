/*
 * Fills the start, add-entry and finish hooks of ExtendedPrintoutHandler for a fiscal closing-day
 * printout: each calls the matching fiscal closing-day method on the inherited terminal_ and maps
 * its int code through PrintoutResult.getInstance.
 */
package valteria.api;

import valteria.api.enums.PrintoutResult;

public class ClosingDayFiscalPrintout extends ExtendedPrintoutHandler {

	ClosingDayFiscalPrintout() {
		super();
	}

	@Override
	protected final PrintoutResult startExtendedPrintout() {
		int result = terminal_.startFiscalClosingDay();
		return PrintoutResult.getInstance(result);
	}

	@Override
	protected final PrintoutResult addExtendedPrintoutEntry() {
		int result = terminal_.addFiscalClosingDayTransaction();
		return PrintoutResult.getInstance(result);
	}

	@Override
	protected final PrintoutResult finishExtendedPrintout() {
		int result = terminal_.finishFiscalClosingDay();
		return PrintoutResult.getInstance(result);
	}

}
