/*
 * Non-fiscal closing-day printout hooks: they call startClosingDay, addClosingDayTransaction and
 * finishClosingDay on the inherited terminal_ and map each int code through
 * PrintoutResult.getInstance.
 */
package valteria.api;

import valteria.api.enums.PrintoutResult;

public class ClosingDayPrintout extends ExtendedPrintoutHandler {

	ClosingDayPrintout() {
		super();
	}

	@Override
	protected final PrintoutResult startExtendedPrintout() {
		int result = terminal_.startClosingDay();
		return PrintoutResult.getInstance(result);
	}

	@Override
	protected final PrintoutResult addExtendedPrintoutEntry() {
		int result = terminal_.addClosingDayTransaction();
		return PrintoutResult.getInstance(result);
	}

	@Override
	protected final PrintoutResult finishExtendedPrintout() {
		int result = terminal_.finishClosingDay();
		return PrintoutResult.getInstance(result);
	}

}
