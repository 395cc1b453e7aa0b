package valteria.api;

import valteria.api.enums.PrintoutResult;

/* <b>Class information:</b> <br>
 * A class representing a printout handler for a transaction printout for the merchant.<br>
 * This particular handler is suitable for printouts that can be put into a single
 * pack of data (therefore it is enough to be prepared with a single call).*/
public class TransactionMerchantFiscalPrintout 
extends SimplePrintoutHandler
{
	/**
	 * Package-private. The printout is prepared in one native call.
	 */
	TransactionMerchantFiscalPrintout()
	{
		
	}
	
	@Override
	protected final PrintoutResult prepareSimplePrintout() 
	{
		// false selects the merchant copy. TransactionCustomerFiscalPrintout passes true to this
		// same call.
		int result = terminal_.prepareTransactionFiscalPrintout(false);
		return PrintoutResult.getInstance(result);
	}
}
