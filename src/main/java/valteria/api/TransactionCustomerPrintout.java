package valteria.api;

import valteria.api.enums.PrintoutResult;

/* <b>Class information:</b> <br>
 * A class representing a printout handler for a transaction printout for the customer.<br>
 * This particular handler is suitable for printouts that can be put into a single
 * pack of data (therefore it is enough to be prepared with a single call).*/
public class TransactionCustomerPrintout 
extends SimplePrintoutHandler
{
	/**
	 * Package-private. The printout is prepared in one native call.
	 */
	TransactionCustomerPrintout()
	{
		
	}
	
	@Override
	protected final PrintoutResult prepareSimplePrintout() 
	{
		// true selects the customer copy. TransactionMerchantPrintout passes false to this same
		// call.
		int result = terminal_.prepareTransactionPrintout(true);
		return PrintoutResult.getInstance(result);
	}
}
