/*
 * Checks the printouts built from terminal state. Each test runs transactions or loads report data
 * through EcrPaymentTerminal, takes a printout handler from it, builds the printout and compares
 * the text. A simple handler needs one preparePrintout. An extended handler needs startPrintout,
 * an addPrintoutEntry after each data-loading call, and finishPrintout, and each step prints the
 * data the terminal loaded last. Three helpers drain a handler into lines or into
 * whitespace-collapsed text, checking the count against getNumberOfLines. The layout test changes
 * static dictionary and flag settings and restores them in a finally block.
 */
package valteria.api;

import org.junit.Test;
import valteria.api.enums.PrinoutFiscalFormatId;
import valteria.api.enums.PrintoutDictionaryEntry;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static valteria.api.enums.PrintoutLineSize.*;
import static valteria.api.enums.PrintoutPictureType.*;
import static valteria.api.enums.PrintoutResult.*;

/**
 * Transaction receipts, summary, transaction analysis, DCC analysis, closing day and layout
 * printouts.
 */
public class PrintoutTest {

	/**
	 * Reads lines until getNextLine returns null, then checks that their number matches
	 * getNumberOfLines. After draining, transactionReceipts prepares the handler again before
	 * reading its text.
	 */
	static List<EcrPrintoutLine> lines(PrintoutHandler handler) {
		List<EcrPrintoutLine> lines = new ArrayList<EcrPrintoutLine>();
		for (EcrPrintoutLine line = handler.getNextLine(); line != null; line = handler.getNextLine())
			lines.add(line);
		assertEquals(handler.getNumberOfLines(), lines.size());
		return lines;
	}

	static String text(PrintoutHandler handler) {
		StringBuilder text = new StringBuilder();
		for (EcrPrintoutLine line: lines(handler))
			text.append(line.getText().replaceAll(" +", " ")).append('\n');
		return text.toString();
	}

	static String prepared(SimplePrintoutHandler handler) {
		assertEquals(PRINTOUT_OK, handler.preparePrintout());
		return text(handler);
	}

	@Test
	public void transactionReceipts() {
		// 1250 minor units, printed as 12.50 PLN.
		EcrPaymentTerminal terminal = TransactionTest.sale(new TestCallbacks(), "1250");
		SimplePrintoutHandler merchant = terminal.getTransactionMerchantPrintoutHandler();
		assertEquals(PRINTOUT_OK, merchant.preparePrintout());
		List<EcrPrintoutLine> lines = lines(merchant);
		assertEquals(PIC_LOGO_NORMAL, lines.get(0).getPictureType());
		assertEquals(SIZE_BIG, lines.get(5).getLineSize());
		assertEquals("SALE", lines.get(5).getText());
		String text = prepared(merchant);
		// The merchant copy keeps the first four and last four card digits; the customer copy
		// checked below masks all but the last four.
		for (String part: new String[] {"ul. Źródlana 5\n", "TID 10012345 MID 000000123456789\n", "4012********1234\nVISA\n",
				"AMOUNT 12.50 PLN\n", "PIN VERIFIED\n", "MERCHANT COPY\n"})
			assertTrue(part, text.contains(part));
		assertTrue(prepared(terminal.getTransactionCustomerPrintoutHandler()).contains("************1234\nVISA\n"));

		PrintoutHandler.setFiscalFormatLine(PrinoutFiscalFormatId.FFI_AMOUNT_SALE, new FiscalFormatLine(7, 10));
		SimplePrintoutHandler fiscal = terminal.getTransactionMerchantFiscalPrintoutHandler();
		assertEquals(PRINTOUT_OK, fiscal.preparePrintout());
		boolean found = false;
		for (EcrPrintoutLine line: lines(fiscal))
			found |= line.getLineNumber() == 7 && line.getText().equals("AMOUNT 12.");
		assertTrue(found);
		assertTrue(prepared(terminal.getTransactionCustomerFiscalPrintoutHandler()).contains("\nAMOUNT 12.\n"));
	}

	@Test
	public void summaries() {
		EcrPaymentTerminal terminal = ReportTest.transactions(new TestCallbacks());
		// The report is generated and the total summary loaded before the short-summary handlers
		// read it.
		terminal.generateReport();
		terminal.getReportTotalSummary();
		assertTrue(prepared(terminal.getShortSummaryPrintoutHandler()).contains("SUMMARY\nSHORT VERSION\nTOTAL\n"));
		assertTrue(prepared(terminal.getShortSummaryFiscalPrintoutHandler()).contains("\nSALE x3 70.00 PLN\n"));
		for (int fiscal = 0; fiscal < 2; fiscal++) {
			ExtendedPrintoutHandler handler = fiscal == 0 ? terminal.getFullSummaryPrintoutHandler()
					: terminal.getFullSummaryFiscalPrintoutHandler();
			assertEquals(PRINTOUT_OK, handler.startPrintout());
			// Each cardset summary is loaded and then added as one entry. The total, loaded last,
			// becomes the closing section at finishPrintout.
			for (int cardset = 1; cardset <= 2; cardset++) {
				terminal.setCardsetId(cardset);
				terminal.getReportCardsetSummary();
				assertEquals(PRINTOUT_OK, handler.addPrintoutEntry());
			}
			terminal.getReportTotalSummary();
			assertEquals(PRINTOUT_OK, handler.finishPrintout());
			assertTrue(text(handler).contains("LONG VERSION\nVISA\nSALE x2 50.00 PLN\nREFUND x1 3.00 PLN\n"
					+ "MASTERCARD\nSALE x1 20.00 PLN\nTOTAL\nSALE x3 70.00 PLN\nREFUND x1 3.00 PLN\n\n"));
		}
	}

	@Test
	public void transactionAnalysis() {
		EcrPaymentTerminal terminal = ReportTest.transactions(new TestCallbacks());
		terminal.generateTransactionAnalysis();
		terminal.getTransactionAnalysisSummary();
		assertTrue(prepared(terminal.getShortTransactionAnalysisPrintoutHandler()).contains("\nSALE x3 70.00 PLN\n"));
		assertTrue(prepared(terminal.getShortTransactionAnalysisFiscalPrintoutHandler()).contains("\nREFUND x1 3.00 PLN\n"));
		for (int fiscal = 0; fiscal < 2; fiscal++) {
			ExtendedPrintoutHandler handler = fiscal == 0 ? terminal.getFullTransactionAnalysisPrintoutHandler()
					: terminal.getFullTransactionAnalysisFiscalPrintoutHandler();
			assertEquals(PRINTOUT_OK, handler.startPrintout());
			// Transaction 2 is the 20.00 sale from ReportTest.transactions.
			terminal.setTransactionId(2);
			terminal.getTransactionAnalysisDetails();
			assertEquals(PRINTOUT_OK, handler.addPrintoutEntry());
			terminal.getTransactionAnalysisSummary();
			assertEquals(PRINTOUT_OK, handler.finishPrintout());
			assertTrue(text(handler).contains("TRANSACTION 2\nSALE x1 20.00 PLN\nTRANSACTION ANALYSIS\nSALE x3"));
		}
	}

	@Test
	public void dccAnalysis() {
		EcrPaymentTerminal terminal = ReportTest.transactions(new TestCallbacks());
		terminal.generateDccAnalysis();
		// 978 is the currency id under which the DCC sale of ReportTest.transactions is reported
		// as EUR.
		terminal.setCurrencyId(978);
		for (int fiscal = 0; fiscal < 2; fiscal++) {
			ExtendedPrintoutHandler handler = fiscal == 0 ? terminal.getDccAnalysisPrintoutHandler()
					: terminal.getDccAnalysisFiscalPrintoutHandler();
			assertEquals(PRINTOUT_OK, handler.startPrintout());
			terminal.getTransactionDccAnalysisCurrencySummary();
			assertEquals(PRINTOUT_OK, handler.addPrintoutEntry());
			terminal.getTransactionDccAnalysisTotalSummary();
			assertEquals(PRINTOUT_OK, handler.finishPrintout());
			// The DCC sale shows as 9.40 EUR in the currency section and as 40.00 PLN in the DCC
			// total.
			assertTrue(text(handler).contains("DCC ANALYSIS\nEUR\nSALE x1 9.40 EUR\nDCC TOTAL\nEUR x1 40.00 PLN\n"));
		}
	}

	@Test
	public void closingDay() {
		EcrPaymentTerminal terminal = ReportTest.transactions(new TestCallbacks());
		// Finishing before startPrintout gives the invalid-data result.
		assertEquals(PRINTOUT_INVALID_DATA, terminal.getClosingDayPrintoutHandler().finishPrintout());
		for (int fiscal = 0; fiscal < 2; fiscal++) {
			ExtendedPrintoutHandler handler = fiscal == 0 ? terminal.getClosingDayPrintoutHandler()
					: terminal.getClosingDayFiscalPrintoutHandler();
			assertEquals(PRINTOUT_OK, handler.startPrintout());
			// Transactions 3 and 4 are the refund and the reversed sale, which prints as "SALE
			// VOIDED".
			for (int id = 3; id <= 4; id++) {
				terminal.setTransactionId(id);
				terminal.getSingleTransactionFromBatch();
				assertEquals(PRINTOUT_OK, handler.addPrintoutEntry());
			}
			terminal.getBatchSummary();
			assertEquals(PRINTOUT_OK, handler.finishPrintout());
			String text = text(handler);
			assertTrue(text.contains("CLOSING DAY\n3 REFUND 3.00 PLN\n4 SALE VOIDED 7.00 PLN\nBATCH "));
			assertTrue(text.contains("\nSALE x3 70.00 PLN\nREFUND x1 3.00 PLN\nBATCH SUCCESS\n"));
		}
	}

	@Test
	public void layout() {
		// A freshly registered terminal has no transaction yet, so its receipt cannot be prepared.
		assertEquals(PRINTOUT_INVALID_DATA, new TestCallbacks().register().getTransactionMerchantPrintoutHandler()
				.preparePrintout());
		TestCallbacks callbacks = new TestCallbacks();
		// Without the PIN the receipt carries a signature line, which the last assertion checks.
		callbacks.pin = false;
		EcrPaymentTerminal terminal = TransactionTest.sale(callbacks, "1250");
		SimplePrintoutHandler previous = terminal.getTransactionCustomerPrintoutHandler();
		SimplePrintoutHandler handler = terminal.getTransactionMerchantPrintoutHandler();
		// The customer handler was taken before the merchant one, so it now reports an
		// uninitialized context and yields no lines.
		assertEquals(PRINTOUT_CTX_NOT_INITIALIZED, previous.preparePrintout());
		assertNull(previous.getNextLine());
		assertEquals(PRINTOUT_INVALID_ARGUMENT, handler.setNormalLineLength(0));
		assertEquals(PRINTOUT_OK, handler.setNormalLineLength(20));
		assertEquals(PRINTOUT_OK, handler.setBigLineLength(3));
		assertEquals(PRINTOUT_OK, handler.setSmallLineLength(30));
		// Normal lines wrap at 20 characters and big lines at 3, so the identifiers split after
		// "MID 000" and "SALE" splits into "SAL" and "E".
		assertTrue(prepared(handler).contains("TID 10012345 MID 000\n000123456789\nSAL\nE\n"));
		try {
			PrintoutHandler.setDictionaryPhrase(PrintoutDictionaryEntry.DICT_MERCHANT_COPY, "KOPIA SPRZEDAWCY");
			assertEquals(PRINTOUT_OK, PrintoutHandler.setupDictionary(new PrintoutDictionaryEntry[] {
					PrintoutDictionaryEntry.DICT_SIGNATURE_VERIFIED}, new String[] {"PODPIS ZGODNY"}));
			PrintoutHandler.setUsingSignatureVerifiedLine(true);
			// With address hiding on, the address lines are left out, so the first one is absent
			// from the text.
			PrintoutHandler.setHidingAddress(true);
			String text = prepared(handler);
			assertTrue(text.contains("PODPIS ZGODNY\n") && text.contains("KOPIA SPRZEDAWCY\n"));
			assertFalse(text.contains("Sklep"));
		}
		finally {
			PrintoutHandler.setDictionaryPhrase(PrintoutDictionaryEntry.DICT_MERCHANT_COPY, "MERCHANT COPY");
			PrintoutHandler.setDictionaryPhrase(PrintoutDictionaryEntry.DICT_SIGNATURE_VERIFIED, "SIGNATURE VERIFIED");
			PrintoutHandler.setUsingSignatureVerifiedLine(false);
			PrintoutHandler.setHidingAddress(false);
		}
		// With the signature-verified line off again, the plain signature line is printed.
		assertTrue(prepared(handler).contains("CARDHOLDER SIGNATURE\n"));
	}
}
