/*
 * Checks report, DCC analysis, transaction analysis and batch queries over a fixed set of
 * transactions. transactions builds that set on a freshly registered terminal, and run sets type
 * and amount and asserts that the start succeeded. entries compares the loaded title and entries
 * with name, count and amount triples. Each query follows the same order: a generate call, a
 * selector such as cardset, currency or transaction id, then a getter that loads what
 * readReportTitle and readReportEntry return.
 */
package valteria.api;

import org.junit.Test;
import valteria.api.enums.EcrBatchStatus;
import valteria.api.enums.EcrTransactionType;
import valteria.api.enums.TlvTag;
import valteria.api.tlv.Tag;

import static org.junit.Assert.*;
import static valteria.api.enums.EcrStatus.*;
import static valteria.api.enums.EcrTransactionType.*;

/**
 * Reports, DCC analysis, transaction analysis, batch.
 */
public class ReportTest {

	static void run(EcrPaymentTerminal terminal, EcrTransactionType type, String amount) {
		terminal.setTransactionType(type);
		// Reconcile and reversal runs pass null, so no amount is set for them.
		if (amount != null)
			terminal.setTransactionAmount(amount);
		assertEquals(ECR_OK, terminal.startTransaction());
	}

	/**
	 * A new batch and report: Visa sales 10.00 and 40.00 (DCC, in EUR), a Mastercard sale 20.00, a
	 * Visa refund 3.00 and a Visa sale 7.00 that is reversed: transactions 1 to 5.
	 */
	static EcrPaymentTerminal transactions(TestCallbacks callbacks) {
		EcrPaymentTerminal terminal = callbacks.register();
		// A reconcile and a reset report run first, so the sums checked by the tests count only
		// the transactions that follow.
		run(terminal, TRANS_RECONCILE, null);
		terminal.setResetReport(true);
		assertEquals(ECR_OK, terminal.generateReport());
		run(terminal, TRANS_SALE, "1000");
		// The card-number tag affects only the next sale: the 20.00 sale falls into cardset 2,
		// while the refund and sale after it stay in cardset 1.
		terminal.setTag(new Tag(TlvTag.TAG_CARD_NUMBER.getId(), "5500000000000004".getBytes()));
		run(terminal, TRANS_SALE, "2000");
		run(terminal, TRANS_REFUND, "300");
		run(terminal, TRANS_SALE, "700");
		// Reverses transaction 4, the 7.00 sale, so it is left out of the totals: the sales then
		// make 10.00 + 20.00 + 40.00 = 70.00.
		terminal.setNumberOfTransactionToReverse("4");
		run(terminal, TRANS_REVERSAL, null);
		// currency = 1 makes this sale the DCC one. Setting it back to 0 keeps later sales on the
		// same callbacks out of DCC.
		callbacks.currency = 1;
		run(terminal, TRANS_SALE, "4000");
		callbacks.currency = 0;
		return terminal;
	}

	static void entries(EcrPaymentTerminal terminal, String title, Object... entries) {
		assertEquals(title, terminal.readReportTitle());
		// The values come in triples of name, count and amount, so 6 values check entries 0 and 1.
		for (int i = 0; i < entries.length / 3; i++) {
			EcrReportEntry entry = terminal.readReportEntry(i);
			assertEquals(entries[3 * i], entry.getEntryName());
			assertEquals(entries[3 * i + 1], entry.getTransactionCount());
			// The amount goes through Number so that int literals compare with the long summary
			// amount.
			assertEquals(((Number)entries[3 * i + 2]).longValue(), entry.getSummaryAmount());
			assertEquals(ECR_OK, entry.getEcrStatus());
		}
		// The index just past the last expected entry has to read as null, so an extra entry fails
		// the check.
		assertNull(terminal.readReportEntry(entries.length / 3));
	}

	@Test
	public void report() {
		EcrPaymentTerminal terminal = transactions(new TestCallbacks());
		assertEquals(ECR_OK, terminal.generateReport());
		assertEquals(ECR_OK, terminal.setCardsetId(1));
		assertEquals(ECR_OK, terminal.getReportCardsetSummary());
		// Cardset 1 holds two sales, 10.00 + 40.00 = 50.00, and the 3.00 refund.
		entries(terminal, "VISA", "SALE", 2, 5000, "REFUND", 1, 300);
		terminal.setCardsetId(2);
		assertEquals(ECR_OK, terminal.getReportCardsetSummary());
		entries(terminal, "MASTERCARD", "SALE", 1, 2000);
		assertEquals(ECR_OK, terminal.getReportTotalSummary());
		entries(terminal, "TOTAL", "SALE", 3, 7000, "REFUND", 1, 300);
	}

	@Test
	public void dccAnalysis() {
		EcrPaymentTerminal terminal = transactions(new TestCallbacks());
		assertEquals(ECR_OK, terminal.generateDccAnalysis());
		assertEquals(ECR_OK, terminal.setCurrencyId(978));
		assertEquals(ECR_OK, terminal.getTransactionDccAnalysisCurrencySummary());
		// The DCC sale shows as 9.40 in the EUR section, while the DCC total counts it as 40.00 in
		// local currency.
		entries(terminal, "EUR", "SALE", 1, 940);
		assertEquals(ECR_OK, terminal.getTransactionDccAnalysisTotalSummary());
		entries(terminal, "DCC TOTAL", "EUR", 1, 4000);
	}

	@Test
	public void transactionAnalysis() {
		EcrPaymentTerminal terminal = transactions(new TestCallbacks());
		assertEquals(ECR_OK, terminal.generateTransactionAnalysis());
		assertEquals(ECR_OK, terminal.setTransactionId(2));
		assertEquals(ECR_OK, terminal.getTransactionAnalysisDetails());
		entries(terminal, "TRANSACTION 2", "SALE", 1, 2000);
		assertEquals("A0000000041010", terminal.readTransactionAid());
		assertEquals(ECR_OK, terminal.getTransactionAnalysisSummary());
		entries(terminal, "TRANSACTION ANALYSIS", "SALE", 3, 7000, "REFUND", 1, 300);
	}

	@Test
	public void batch() {
		EcrPaymentTerminal terminal = transactions(new TestCallbacks());
		assertEquals(ECR_OK, terminal.setTransactionId(3));
		assertEquals(ECR_OK, terminal.getSingleTransactionFromBatch());
		assertEquals(TRANS_REFUND, terminal.readTransactionType());
		assertEquals("300", terminal.readTransactionAmount());
		assertEquals(ECR_OK, terminal.getBatchSummary());
		assertEquals(EcrBatchStatus.BATCH_SUCCESS, terminal.readBatchStatus());
		assertTrue(terminal.readReportTitle().startsWith("BATCH "));
		assertEquals(3, terminal.readReportEntry(0).getTransactionCount());

		// An open preauthorization makes the batch status incomplete. After a reconcile the status
		// reads the same until getBatchSummary reloads it, and the new batch is empty.
		run(terminal, TRANS_PREAUTH, "500");
		assertEquals(ECR_OK, terminal.getBatchSummary());
		assertEquals(EcrBatchStatus.BATCH_SUCCESS_INCOMPLETED_PREAUTH, terminal.readBatchStatus());
		run(terminal, TRANS_RECONCILE, null);
		assertEquals(EcrBatchStatus.BATCH_SUCCESS_INCOMPLETED_PREAUTH, terminal.readBatchStatus());
		assertEquals(ECR_DATA_MISSING, terminal.getSingleTransactionFromBatch());
		assertEquals(ECR_OK, terminal.getBatchSummary());
		assertEquals(EcrBatchStatus.BATCH_SUCCESS, terminal.readBatchStatus());
		assertNull(terminal.readReportEntry(0));
	}

	@Test
	public void resetAndMissingData() {
		TestCallbacks callbacks = new TestCallbacks();
		transactions(callbacks);
		// Registering again gives a terminal with no generated report, analysis or DCC data, so
		// each summary reports missing data.
		EcrPaymentTerminal terminal = callbacks.register();
		assertEquals(ECR_DATA_MISSING, terminal.getReportTotalSummary());
		assertEquals(ECR_DATA_MISSING, terminal.getTransactionDccAnalysisTotalSummary());
		assertEquals(ECR_DATA_MISSING, terminal.getTransactionAnalysisSummary());

		terminal.setResetReport(true);
		assertEquals(ECR_OK, terminal.generateReport());
		assertEquals(ECR_OK, terminal.getReportTotalSummary());
		assertEquals(3, terminal.readReportEntry(0).getTransactionCount());
		// The report generated with reset still counts three sales, and the next one starts empty
		// and has no cardset 1 data.
		assertEquals(ECR_OK, terminal.generateReport());
		assertEquals(ECR_OK, terminal.getReportTotalSummary());
		assertNull(terminal.readReportEntry(0));
		terminal.setCardsetId(1);
		assertEquals(ECR_DATA_MISSING, terminal.getReportCardsetSummary());

		terminal.generateDccAnalysis();
		// Currency ids with no DCC sales give missing data, and so does transaction id 99 in both
		// the analysis and the batch.
		terminal.setCurrencyId(985);
		assertEquals(ECR_DATA_MISSING, terminal.getTransactionDccAnalysisCurrencySummary());
		terminal.setCurrencyId(840);
		assertEquals(ECR_DATA_MISSING, terminal.getTransactionDccAnalysisCurrencySummary());
		terminal.generateTransactionAnalysis();
		terminal.setTransactionId(99);
		assertEquals(ECR_DATA_MISSING, terminal.getTransactionAnalysisDetails());
		assertEquals(ECR_DATA_MISSING, terminal.getSingleTransactionFromBatch());
	}
}
