/*
 * Runs card transactions on terminals built by TestCallbacks.register and checks what the terminal
 * reads back: amounts, currency, card and cryptogram data, and which callbacks it called. Each
 * test changes the callbacks' answer fields between transactions. Some flows span several calls: a
 * start that times out and is then continued or cancelled, a preauthorization that is completed
 * and reversed by number, and result tags parsed into a TagStore.
 */
package valteria.api;

import org.junit.Test;
import valteria.api.enums.EcrTerminalStatus;
import valteria.api.enums.TlvTag;
import valteria.api.tlv.Tag;
import valteria.api.tlv.TagStore;

import java.nio.charset.Charset;

import static org.junit.Assert.*;
import static valteria.api.enums.AuthorizationMethod.*;
import static valteria.api.enums.AuthorizationType.*;
import static valteria.api.enums.EcrHandlingTerminalRequestsMode.*;
import static valteria.api.enums.EcrStatus.*;
import static valteria.api.enums.EcrTransactionResult.*;
import static valteria.api.enums.EcrTransactionType.*;

/**
 * Card transaction and its results, terminal requests through callbacks, cancel and continue,
 * completion and reversal, tags, token and last data.
 */
public class TransactionTest {

	/**
	 * Tag text is decoded in this code page so that Polish letters, as in "Zamówienie 7", compare
	 * equal to the strings that were set.
	 */
	static final Charset CP1250 = Charset.forName("Cp1250");

	/**
	 * Gives null when the tag holds no data, which tagsTokenAndLastData checks on a freshly
	 * registered terminal.
	 */
	static String tag(EcrPaymentTerminal terminal, TlvTag tag) {
		byte[] data = terminal.readTag(tag).getData();
		return data == null ? null : new String(data, CP1250);
	}

	static EcrPaymentTerminal sale(TestCallbacks callbacks, String amount) {
		EcrPaymentTerminal terminal = callbacks.register();
		terminal.setTransactionType(TRANS_SALE);
		terminal.setTransactionAmount(amount);
		assertEquals(ECR_OK, terminal.startTransaction());
		return terminal;
	}

	@Test
	public void cardTransactionResults() {
		EcrPaymentTerminal terminal = new TestCallbacks().register();
		assertEquals(ECR_OK, terminal.setTransactionType(TRANS_SALE));
		// Amounts are whole minor units: "12.50" is rejected, and the same value written as "1250"
		// is accepted.
		assertEquals(ECR_ARGUMENT_INVALID, terminal.setTransactionAmount("12.50"));
		assertEquals(ECR_OK, terminal.setTransactionAmount("1250"));
		assertEquals(ECR_OK, terminal.setTransactionTitle("Zamówienie 7"));
		assertEquals(ECR_OK, terminal.setAdditionalPrintoutData("Dziękujemy"));
		// Sets the tip tag directly; this tip of 150 is added to the amount read back below.
		assertEquals(ECR_OK, terminal.setTag(new Tag(TlvTag.TAG_AMOUNT_OF_TIP.getId(), "150".getBytes())));
		assertEquals(ECR_OK, terminal.startTransaction());

		assertEquals(RESULT_TRANS_ACCEPTED, terminal.readTransactionResult());
		assertEquals(TRANS_SALE, terminal.readTransactionType());
		assertEquals(valteria.api.enums.CardReaderType.READER_ICC, terminal.readUsedCardReaderType());
		assertEquals(AUTH_ONLINE, terminal.readAuthorizationType());
		assertEquals(AUTH_METHOD_PIN, terminal.readAuthorizationMethod());
		assertEquals(valteria.api.enums.EmvCryptogramType.CRYPT_TC, terminal.readEmvCryptogramType());
		assertTrue(terminal.readTransactionCryptogram().matches("[0-9A-F]{16}"));
		assertTrue(terminal.readTransactionDate().matches("\\d{4}-\\d\\d-\\d\\d"));
		assertTrue(terminal.readTransactionTime().matches("\\d\\d:\\d\\d:\\d\\d"));
		assertTrue(terminal.readTransactionCounter().matches("[0-9A-F]{4}"));
		assertEquals("0000000000", terminal.readTransactionTvr());
		assertEquals("E800", terminal.readTransactionTsi());
		assertEquals("A0000000031010", terminal.readTransactionAid());
		assertEquals(985, terminal.readTransactionCurrencyCode());
		assertEquals(985, terminal.readTerminalCurrencyCode());
		assertEquals("PLN", terminal.readTransactionCurrencyLabel());
		assertEquals("PLN", terminal.readTerminalCurrencyLabel());
		assertEquals('2', terminal.readCurrencyExponent());
		// The 1250 set plus the 150 tip gives 1400, and the amount is the same in both currencies
		// because the sale is in the terminal's own currency.
		assertEquals("1400", terminal.readTransactionAmount());
		assertEquals("1400", terminal.readTransactionAmountInTerminalCurrency());
		assertEquals("0", terminal.readTransactionCashback());
		assertEquals("150", terminal.readTransactionAmountOfTip());
		assertEquals("Dziękujemy", terminal.readAdditionalPrintoutData());
		assertEquals("Zamówienie 7", tag(terminal, TlvTag.TAG_TRANSACTION_TITLE));
		// The reading must be at most 50000 less the 1400 just charged.
		assertTrue(Long.parseLong(terminal.readAosa()) <= 50000 - 1400);
		assertFalse(terminal.readIfTerminalMadePrinout());
		assertFalse(terminal.readIfMultilanguagePrintoutIsRequired());
		assertFalse(terminal.readIfTransactionWasReversal());
	}

	@Test
	public void aosaFallsWithEachAcceptedSaleOfTheTestCard() {
		// Each sale call builds its own terminal. The second reading must be the first less 300,
		// floored at 0: a first reading of 1000 gives 700, and 200 gives 0.
		long before = Long.parseLong(sale(new TestCallbacks(), "100").readAosa());
		assertEquals(Math.max(0, before - 300), Long.parseLong(sale(new TestCallbacks(), "300").readAosa()));
	}

	@Test
	public void requestsGoToTheCallbacks() {
		TestCallbacks callbacks = new TestCallbacks();
		EcrPaymentTerminal terminal = callbacks.register();
		callbacks.amount = "2000";
		callbacks.cashback = "500";
		// With no PIN given, the sale falls back to a signature, which is read back below as
		// AUTH_METHOD_SIGN.
		callbacks.pin = false;
		// No amount is set, so the terminal asks for one through getAmount (2000) and then for
		// cashback (500).
		terminal.setTransactionType(TRANS_CASHBACK);
		assertEquals(ECR_OK, terminal.startTransaction());
		// These are prefixes of expected entries. 2000 plus 500 cashback is 2500 minor units,
		// shown as 25.00 in the currency and signature prompts.
		for (String call: new String[] {"getAmount", "waitForCard", "getCashbackAmount", "askForCurrency PLN 25.00",
				"waitForPin", "showPromptScreen", "askForSignature 25.00 PLN", "showOkScreen ACCEPTED",
				"waitForCardRemoval", "handleDevLog startTransaction: 0", "handleCommLog ECR->TRM",
				"handleBusLog"})
			assertTrue(call, callbacks.called(call));
		assertFalse(callbacks.called("askForCopy"));
		assertTrue(callbacks.statuses.contains(EcrTerminalStatus.STATUS_WAITING_FOR_PIN));
		assertEquals(AUTH_METHOD_SIGN, terminal.readAuthorizationMethod());
		assertEquals("500", terminal.readTransactionCashback());
		assertEquals("2500", terminal.readTransactionAmount());

		callbacks.calls.clear();
		// Answering no on the yes/no screen cancels the refund, so startTransaction returns
		// ECR_CANCEL and the result is an interruption, not a refusal.
		callbacks.yes = false;
		terminal.setTransactionType(TRANS_REFUND);
		terminal.setTransactionAmount("100");
		assertEquals(ECR_CANCEL, terminal.startTransaction());
		assertTrue(callbacks.called("showYesNoScreen"));
		assertEquals(RESULT_TRANS_INTERRUPTED_BY_USER, terminal.readTransactionResult());

		callbacks.calls.clear();
		// Index 1 of the offered options is chosen, and the test expects 1 back as the first byte
		// of the e-voucher operation type tag.
		callbacks.selection = 1;
		callbacks.userData.add("59012341");
		callbacks.amount = "1000";
		assertEquals(ECR_OK, terminal.startEvoucherTransaction());
		assertTrue(callbacks.called("askForSelection SELECT OPERATION: COUPON SALE,COUPON CANCEL"));
		assertTrue(callbacks.called("getUserData ENTER EAN"));
		// All eight digits of the queued EAN pass the terminal's character check.
		assertEquals("yyyyyyyy", callbacks.allowed);
		assertEquals(1, terminal.readTag(TlvTag.TAG_EV_OPERATION_TYPE).getData()[0]);
	}

	@Test
	public void terminalAnswersWhatItHandles() {
		TestCallbacks callbacks = new TestCallbacks();
		EcrPaymentTerminal terminal = callbacks.register();
		callbacks.card = callbacks.pin = false;
		// The card and PIN answers are false, yet with no requests handled by callbacks the sale
		// still succeeds. waitForCard is never called, while status changes are still reported.
		assertEquals(ECR_OK, terminal.setHandleTerminalRequests(REQUESTS_HANDLE_NONE));
		terminal.setTransactionAmount("700");
		assertEquals(ECR_OK, terminal.startTransaction());
		assertFalse(callbacks.called("waitForCard"));
		assertFalse(callbacks.called("askForCopy"));
		assertTrue(callbacks.statuses.contains(EcrTerminalStatus.STATUS_WAITING_FOR_CARD));
		assertEquals(AUTH_METHOD_PIN, terminal.readAuthorizationMethod());
		assertTrue(terminal.readIfTerminalMadePrinout());
		// The printing indicator is 2 here and 1 below, where askForCopy answered no.
		assertEquals("2", tag(terminal, TlvTag.TAG_PRINTING_INDICATOR));

		assertEquals(ECR_OK, terminal.setHandleTerminalRequests(REQUESTS_HANDLE_CHOSEN_BY_TERMINAL));
		// An amount of 150000 leads to a referral. The code from getAuthorizationCode is stored in
		// the result, and currency index 1 picks EUR.
		callbacks.authorizationCode = "AB12";
		callbacks.currency = 1;
		callbacks.copy = false;
		terminal.setTransactionAmount("150000");
		assertEquals(ECR_OK, terminal.startTransaction());
		assertFalse(callbacks.called("waitForCard"));
		assertTrue(callbacks.called("getAuthorizationCode"));
		assertTrue(callbacks.called("askForCopy"));
		assertEquals(AUTH_REFERRAL, terminal.readAuthorizationType());
		assertEquals("AB12", tag(terminal, TlvTag.TAG_AUTHORIZATION_CODE));
		assertEquals("1", tag(terminal, TlvTag.TAG_PRINTING_INDICATOR));
		assertEquals(978, terminal.readTransactionCurrencyCode());
		assertEquals("EUR", terminal.readTransactionCurrencyLabel());
		// The transaction amount is in EUR, while the terminal-currency amount stays at the 150000
		// that was set.
		assertEquals("35250", terminal.readTransactionAmount());
		assertEquals("150000", terminal.readTransactionAmountInTerminalCurrency());
		assertTrue(terminal.readIfMultilanguagePrintoutIsRequired());

		// An empty authorization code gets the referral refused with an AAC cryptogram.
		callbacks.authorizationCode = "";
		terminal.setTransactionAmount("150000");
		assertEquals(ECR_OK, terminal.startTransaction());
		assertEquals(RESULT_TRANS_REFUSED, terminal.readTransactionResult());
		assertEquals(valteria.api.enums.EmvCryptogramType.CRYPT_AAC, terminal.readEmvCryptogramType());
		// No amount was set after the refused sale, and starting again is expected to give
		// ECR_DATA_MISSING.
		assertEquals(ECR_DATA_MISSING, terminal.startTransaction());
	}

	@Test
	public void refusedSignatureIsReversedByTheTerminal() {
		TestCallbacks callbacks = new TestCallbacks();
		// With no PIN the sale goes to signature. Refusing the signature makes the terminal
		// reverse the sale itself, so the reversal is not manual.
		callbacks.pin = callbacks.signature = false;
		EcrPaymentTerminal terminal = callbacks.register();
		terminal.setTransactionAmount("800");
		assertEquals(ECR_OK, terminal.startTransaction());
		assertEquals(RESULT_TRANS_REFUSED, terminal.readTransactionResult());
		assertTrue(terminal.readIfTransactionWasReversal());
		assertFalse(terminal.readIfReversalWasManual());
	}

	@Test
	public void cancelAndContinue() {
		TestCallbacks callbacks = new TestCallbacks();
		EcrPaymentTerminal terminal = callbacks.register();
		// With no transaction running, cancel fails and continue lacks data, while the status
		// query still succeeds.
		assertEquals(ECR_FAIL, terminal.cancelTransaction());
		assertEquals(ECR_DATA_MISSING, terminal.continueTransaction());
		assertEquals(ECR_OK, terminal.getTerminalStatus());
		callbacks.card = false;
		terminal.setTransactionAmount("100");
		// Not presenting a card makes the start time out, leaving the sale waiting for
		// continueTransaction or cancelTransaction.
		assertEquals(ECR_TIMEOUT, terminal.startTransaction());
		// One status change is pending and is reported; a second wait finds none and times out.
		assertEquals(ECR_OK, terminal.waitForStatusChange());
		assertEquals(EcrTerminalStatus.STATUS_WAITING_FOR_CARD, terminal.readTerminalStatus());
		assertEquals(ECR_TIMEOUT, terminal.waitForStatusChange());
		callbacks.card = true;
		// Continuing once a card is offered finishes the same 100 sale without a new start.
		assertEquals(ECR_OK, terminal.continueTransaction());
		assertEquals(RESULT_TRANS_ACCEPTED, terminal.readTransactionResult());
		assertEquals("100", terminal.readTransactionAmount());
		assertEquals(ECR_OK, terminal.waitForStatusChange());
		assertEquals(EcrTerminalStatus.STATUS_READY_FOR_NEW_TRAN, terminal.readTerminalStatus());

		callbacks.card = false;
		terminal.setTransactionAmount("100");
		assertEquals(ECR_TIMEOUT, terminal.startTransaction());
		assertEquals(ECR_OK, terminal.cancelTransaction());
		assertEquals(RESULT_TRANS_INTERRUPTED_BY_USER, terminal.readTransactionResult());

		callbacks.card = true;
		// Cancelling from inside waitForPin stops the running start, which then returns
		// ECR_CANCEL. onPin stays set for the rest of this test.
		callbacks.onPin = () -> assertEquals(ECR_OK, terminal.cancelTransaction());
		terminal.setTransactionAmount("100");
		assertEquals(ECR_CANCEL, terminal.startTransaction());
		assertEquals(RESULT_TRANS_INTERRUPTED_BY_USER, terminal.readTransactionResult());
	}

	@Test
	public void completionAndReversal() {
		TestCallbacks callbacks = new TestCallbacks();
		EcrPaymentTerminal terminal = callbacks.register();
		terminal.setTransactionType(TRANS_PREAUTH);
		terminal.setTransactionAmount("5000");
		assertEquals(ECR_OK, terminal.startTransaction());
		String preauth = tag(terminal, TlvTag.TAG_TRANSACTION_NUMBER);

		terminal.setTransactionType(TRANS_COMPLETION);
		// A number containing a letter is rejected at once.
		assertEquals(ECR_ARGUMENT_INVALID, terminal.setNumberOfTransactionToComplete("1a"));
		assertEquals(ECR_OK, terminal.setNumberOfTransactionToComplete(preauth));
		terminal.setTransactionAmount("4500");
		// Completes for 4500, less than the 5000 preauthorized; the result records the
		// preauthorization as the original type.
		assertEquals(ECR_OK, terminal.startTransaction());
		assertEquals(RESULT_TRANS_ACCEPTED, terminal.readTransactionResult());
		assertEquals(TRANS_PREAUTH, terminal.readOriginalTransactionType());
		assertEquals("4500", terminal.readTransactionAmount());
		String completion = tag(terminal, TlvTag.TAG_TRANSACTION_NUMBER);

		terminal.setTransactionType(TRANS_REVERSAL);
		// A reversal names the completion by its number, and it is read back as a manual reversal
		// whose original was the completion.
		assertEquals(ECR_OK, terminal.setNumberOfTransactionToReverse(completion));
		assertEquals(ECR_OK, terminal.startTransaction());
		assertEquals(RESULT_TRANS_ACCEPTED, terminal.readTransactionResult());
		assertTrue(terminal.readIfTransactionWasReversal());
		assertTrue(terminal.readIfReversalWasManual());
		assertEquals(TRANS_COMPLETION, terminal.readOriginalTransactionType());

		// Each of these should be refused: a second completion of the preauthorization, completing
		// a completion, reversing the already reversed completion, and reversing the number 999.
		String[][] refused = {{"COMPLETION", preauth}, {"COMPLETION", completion}, {"REVERSAL", completion},
				{"REVERSAL", "999"}};
		for (String[] request: refused) {
			terminal.setTransactionType(request[0].equals("REVERSAL") ? TRANS_REVERSAL : TRANS_COMPLETION);
			// Both numbers are set on every pass, so whichever one the current type reads holds
			// request[1].
			terminal.setNumberOfTransactionToComplete(request[1]);
			terminal.setNumberOfTransactionToReverse(request[1]);
			// The exchange itself succeeds; the refusal shows only in the transaction result.
			assertEquals(ECR_OK, terminal.startTransaction());
			assertEquals(request[0] + request[1], RESULT_TRANS_REFUSED, terminal.readTransactionResult());
		}
	}

	@Test
	public void tagsTokenAndLastData() {
		TestCallbacks callbacks = new TestCallbacks();
		EcrPaymentTerminal terminal = callbacks.register();
		assertEquals(ECR_OK, terminal.setTag(new Tag(TlvTag.TAG_CASHIER_IDENTIFIER.getId(), "KASJER 3".getBytes())));
		// Empty tags for the authorization code and the masked PAN are sent with the request, and
		// the masked PAN comes back filled in.
		assertEquals(ECR_OK, terminal.setTagToEmpty(new Tag(TlvTag.TAG_AUTHORIZATION_CODE.getId(), null)));
		assertEquals(ECR_OK, terminal.setTagToEmpty(new Tag(TlvTag.TAG_MASKED_PAN.getId(), null)));
		assertEquals(ECR_OK, terminal.setTransactionTokenGenerationEnabled());
		assertEquals(ECR_OK, terminal.setTransactionAmount("990"));
		assertEquals(ECR_OK, terminal.startTransaction());
		assertEquals(ECR_OK.getId(), terminal.getLastReturnCode());
		assertEquals("4012********1234", tag(terminal, TlvTag.TAG_MASKED_PAN));
		assertEquals("KASJER 3", tag(terminal, TlvTag.TAG_CASHIER_IDENTIFIER));

		TagStore store = new TagStore();
		// Parses the raw result tags, which must match what readTag gives; a tag absent from the
		// result reads as null data.
		store.setBuffer(terminal.readResultTags());
		assertArrayEquals(terminal.readTag(TlvTag.TAG_AUTHORIZATION_CODE).getData(),
				store.readTag(TlvTag.TAG_AUTHORIZATION_CODE).getData());
		assertEquals("4012********1234", new String(store.readTag(TlvTag.TAG_MASKED_PAN).getData()));
		assertNull(store.readTag(TlvTag.TAG_AC).getData());
		String token = tag(terminal, TlvTag.TAG_CARD_TOKEN);

		terminal.setTransactionTokenGenerationEnabled();
		terminal.setTransactionAmount("10");
		terminal.startTransaction();
		// The same test card yields the same token again.
		assertEquals(token, tag(terminal, TlvTag.TAG_CARD_TOKEN));

		terminal.setTransactionTokenGenerationEnabled();
		// Setting a card number tag switches to another card, which gets a different token and the
		// MASTERCARD label.
		terminal.setTag(new Tag(TlvTag.TAG_CARD_NUMBER.getId(), "5500000000000004".getBytes()));
		terminal.setTransactionAmount("10");
		terminal.startTransaction();
		String other = tag(terminal, TlvTag.TAG_CARD_TOKEN);
		assertNotEquals(token, other);
		assertEquals("MASTERCARD", tag(terminal, TlvTag.TAG_APP_LABEL));
		assertEquals(ECR_ARGUMENT_INVALID, terminal.setTransactionAmount("-1"));
		// getLastReturnCode follows the latest call, including a rejected setter.
		assertEquals(ECR_ARGUMENT_INVALID.getId(), terminal.getLastReturnCode());

		// A newly registered terminal has no result tags until getLastTransactionData fetches the
		// last transaction, the MASTERCARD one.
		EcrPaymentTerminal again = callbacks.register();
		assertNull(tag(again, TlvTag.TAG_CARD_TOKEN));
		assertEquals(ECR_OK, again.getLastTransactionData());
		assertEquals(other, tag(again, TlvTag.TAG_CARD_TOKEN));
	}
}
