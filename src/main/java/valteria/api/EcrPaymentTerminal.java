/*
 * Java facade over NativeEcrPaymentTerminal, with methods that set transaction fields, drive
 * transactions and reports, read results and manage the connection. Native int codes are mapped to
 * enums such as EcrStatus, and native int flags become booleans. The native object and the current
 * printout handler sit in static fields, so every instance shares them and the latest constructor
 * call wins. Report and address text arrives as bytes and is decoded as Cp1250. Printout handler
 * getters track one handler at a time, calling setInactive on the previous one before returning a
 * new subclass.
 */
package valteria.api;

import valteria.api.enums.AuthorizationMethod;
import valteria.api.enums.AuthorizationType;
import valteria.api.enums.CardReaderType;
import valteria.api.enums.CommSerialBaudrate;
import valteria.api.enums.CommSerialDataMode;
import valteria.api.enums.EcrBatchStatus;
import valteria.api.enums.EcrCommProtocol;
import valteria.api.enums.EcrHandlingTerminalRequestsMode;
import valteria.api.enums.EcrStatus;
import valteria.api.enums.EcrTerminalStatus;
import valteria.api.enums.EcrTransactionResult;
import valteria.api.enums.EcrTransactionType;
import valteria.api.enums.EmvCryptogramType;
import valteria.api.enums.TlvTag;
import valteria.api.tlv.Tag;
import valteria.terminal.NativeEcrPaymentTerminal;

import java.io.UnsupportedEncodingException;

public class EcrPaymentTerminal {
	/**
	 * Shared by all instances and reassigned by each constructor, so after another instance is
	 * built an earlier instance's calls go to the newest native object.
	 */
	private static NativeEcrPaymentTerminal terminal; //Native ECR method call
	/**
	 * Last handler issued by a get...PrintoutHandler method; also static, so requesting a handler
	 * through one instance calls setInactive on one issued through another.
	 */
	private static PrintoutHandler printout;
	
	static {
		// Runs once at class load. Any os.name containing "win" in lower case takes the first
		// branch. System.loadLibrary adds the platform prefix and suffix, so both branches load a
		// file named libecrjava. A missing library fails class initialization before any instance
		// exists.
		if(System.getProperty("os.name").toLowerCase().contains("win"))	// windows? 
            System.loadLibrary("libecrjava");  // libecrjava.dll (Windows)
        else
        	System.loadLibrary("ecrjava");     // libecrjava.so (Unix)
	}

	public EcrPaymentTerminal() {
		// A new native object is created and initialized, then handed to PrintoutHandler's static
		// setter; printout is reset to null without calling setInactive on a handler left by an
		// earlier instance.
		terminal = new NativeEcrPaymentTerminal();
		initialize();
		PrintoutHandler.setNativeTerminal(terminal);
		printout = null;
	}

	/**
	 * FUNCTIONS TO SET TRANSACTION FIELDS
	 */
	public final EcrStatus setTransactionType(EcrTransactionType type) {
		// Each setter in this group passes its argument to the native call and maps the returned
		// int through EcrStatus.getInstance; enum arguments go over as getId(), so a null enum
		// throws NullPointerException before any native call.
		return EcrStatus.getInstance(terminal.setTransactionType(type.getId()));
	}
	
	public final EcrStatus setTransactionAmount(final String amount) {
		return EcrStatus.getInstance(terminal.setTransactionAmount(amount));
	}
	
	public final EcrStatus setTransactionTitle(final String title) {
		return EcrStatus.getInstance(terminal.setTransactionTitle(title));
	}
	
	public final EcrStatus setTransactionBlikCode(final String blikCode) {
		return EcrStatus.getInstance(terminal.setTransactionBlikCode(blikCode));
	}
	
	/**
	 * The operation type is a plain int, unlike setTransactionType, so no enum mapping or null
	 * check happens on the Java side.
	 */
	public final EcrStatus setEvoucherOperationType(final int opType) {
		return EcrStatus.getInstance(terminal.setEvoucherOperationType(opType));
	}
	
	public final EcrStatus setEvoucherEan(final String ean) {
		return EcrStatus.getInstance(terminal.setEvoucherEan(ean));
	}

	public final EcrStatus setAdditionalPrintoutData(final String additionalPrintoutData) {
		return EcrStatus.getInstance(terminal.setAdditionalPrintoutData(additionalPrintoutData));
	}

	public final EcrStatus addFleetCardData(byte[] fleetCardData) {
		// The byte array goes to native as given; no copy or validation happens on the Java side.
		return EcrStatus.getInstance(terminal.addFleetCardData(fleetCardData));
	}

	public final EcrStatus setTransactionTokenGenerationEnabled() {
		return EcrStatus.getInstance(terminal.setTransactionTokenGenerationEnabled());
	}
	
	public final EcrStatus setNumberOfTransactionToComplete(final String number) {
		return EcrStatus.getInstance(terminal.setNumberOfTransactionToComplete(number));
	}
	
	public final EcrStatus setNumberOfTransactionToReverse(final String number) {
		return EcrStatus.getInstance(terminal.setNumberOfTransactionToReverse(number));
	}
	
	public final EcrStatus setTag(Tag tag) {
		// Sends both the tag's type and its data, while setTagToEmpty sends only the type; a null
		// tag throws NullPointerException here.
		return EcrStatus.getInstance(terminal.setTag(tag.getType(), tag.getData()));
	}
	
	public final EcrStatus setTagToEmpty(Tag tag) {
		return EcrStatus.getInstance(terminal.setTagToEmpty(tag.getType()));
	}
	
	public final int getLastReturnCode() {
		// Returns the raw native int with no EcrStatus mapping, unlike the setters above.
		return terminal.getLastReturnCode();
	}

	/**
	 * FUNCTIONS TO READ TRANSACTIONS FROM TERMINAL
	 */
	public final EcrTransactionResult readTransactionResult() {
		// Each reader maps a native int through the matching enum's getInstance or returns the
		// native String, array or object unchanged.
		return EcrTransactionResult.getInstance(terminal.readTransactionResult());
	}

	public final EcrTransactionType readTransactionType() {
		return EcrTransactionType.getInstance(terminal.readTransactionType());
	}
	
	public final EcrTransactionType readOriginalTransactionType() {
		// Uses the same EcrTransactionType mapping as readTransactionType, so the two values can
		// be compared directly.
		return EcrTransactionType.getInstance(terminal.readOriginalTransactionType());
	}
	
	public final CardReaderType readUsedCardReaderType() {
		return CardReaderType.getInstance(terminal.readUsedCardReaderType());
	}

	public final AuthorizationType readAuthorizationType() {
		return AuthorizationType.getInstance(terminal.readAuthorizationType());
	}

	public final AuthorizationMethod readAuthorizationMethod() {
		return AuthorizationMethod.getInstance(terminal.readAuthorizationMethod());
	}
	
	public final EmvCryptogramType readEmvCryptogramType() {
		return EmvCryptogramType.getInstance(terminal.readEmvCryptogramType());
	}

	public final boolean readIfTerminalMadePrinout() {
		// Native flags are ints: any nonzero value, such as 2, yields true and only 0 yields
		// false.
		if (terminal.readIfTerminalMadePrinout() != 0)
			return true;
		else
			return false;
	}

	public final boolean readIfMultilanguagePrintoutIsRequired() {
		if (terminal.readIfMultilanguagePrintoutIsRequired() != 0)
			return true;
		else
			return false;
	}
	
	public final boolean readIfReversalWasManual() {
		// Same nonzero-means-true rule as readIfTerminalMadePrinout.
		if (terminal.readIfReversalWasManual() != 0)
			return true;
		else
			return false;
	}
	
	public final boolean readIfTransactionWasReversal() {
		if (terminal.readIfTransactionWasReversal() != 0)
			return true;
		else
			return false;
	}
	
	public final String readTransactionDate() {
		return terminal.readTransactionDate();
	}

	public final String readTransactionTime() {
		return terminal.readTransactionTime();
	}

	public final String readTransactionCryptogram() {
		return terminal.readTransactionCryptogram();
	}
	
	public final String readTransactionCounter() {
		return terminal.readTransactionCounter();
	}

	public final String readTransactionTvr() {
		return terminal.readTransactionTvr();
	}
	
	public final String readTransactionTsi() {
		return terminal.readTransactionTsi();
	}
	
	public final String readTransactionAid() {
		return terminal.readTransactionAid();
	}
	
	public final int readTransactionCurrencyCode() {
		// Currency codes come back as raw ints with no enum mapping; the label readers below
		// return Strings instead.
		return terminal.readTransactionCurrencyCode();
	}
	
	public final int readTerminalCurrencyCode() {
		return terminal.readTerminalCurrencyCode();
	}
	
	public final String readTransactionCurrencyLabel() {
		return terminal.readTransactionCurrencyLabel();
	}
	
	public final String readTerminalCurrencyLabel() {
		return terminal.readTerminalCurrencyLabel();
	}
	
	public final char readCurrencyExponent() {
		// The exponent is returned as a char exactly as native gives it, with no conversion to a
		// digit value.
		return terminal.readCurrencyExponent();
	}
	
	public final String readTransactionAmount() {
		// Amounts stay Strings as native returns them; no parsing or rounding happens in Java.
		return terminal.readTransactionAmount();
	}
	
	public final String readTransactionAmountInTerminalCurrency() {
		return terminal.readTransactionAmountInTerminalCurrency();
	}
	
	public final String readTransactionCashback() {
		return terminal.readTransactionCashback();
	}
	
	public final String readTransactionAmountOfTip() {
		return terminal.readTransactionAmountOfTip();
	}

	public final String readAdditionalPrintoutData() {
		return terminal.readAdditionalPrintoutData();
	}

	public final Tag readFleetCardData(TlvTag fleetCardTag) {
		// The Tag's id is taken from the argument, not from native data, and paired with whatever
		// bytes native returns for that id.
		return new Tag(fleetCardTag.getId(), terminal.readFleetCardData(fleetCardTag.getId()));
	}

	public final String readFleetCardProductName(String fleetCardProductNumber) {
		return terminal.readFleetCardProductName(fleetCardProductNumber);
	}

	public final boolean readIfIsFleetCardIndicator() {
		// Fleet card flags use the same nonzero-means-true mapping as the other boolean readers.
		if (terminal.readIfIsFleetCardIndicator() != 0)
			return true;
		else
			return false;
	}

	public final boolean readIfIsFleetCardSignature() {
		if (terminal.readIfIsFleetCardSignature() != 0)
			return true;
		else
			return false;
	}

	public final byte[] readFleetCardProductData(int fleetCardDataType) {
		// fleetCardDataType is a raw int here, unlike readFleetCardData, which takes a TlvTag.
		return terminal.readFleetCardProductData(fleetCardDataType);
	}
	
	public final String readAosa() {
		return terminal.readAosa();
	}

	public final Tag readTag(final TlvTag tlvTag) {
		// As with readFleetCardData, the id comes from the requested TlvTag and only the data
		// comes from native.
		return new Tag(tlvTag.getId(), terminal.readTag(
				tlvTag.getId()));
	}

	public final byte[] readResultTags() {
		// Returns the raw result-tag bytes without wrapping them in Tag objects.
		return terminal.readResultTags();
	}
	
	
	/**
	 * PAYMENT FUNCTIONS
	 * (transactions, summary requests etc.)
	 */
	public final EcrStatus startTransaction() {
		// Each call in this group takes no Java arguments and maps the native int through
		// EcrStatus.getInstance; transaction data reaches native only through the setters above.
		return EcrStatus.getInstance(terminal.startTransaction());
	}
	 
	public final EcrStatus startEvoucherTransaction() {
		return EcrStatus.getInstance(terminal.startEvoucherTransaction());
	}
	
	public final EcrStatus continueTransaction() {
		return EcrStatus.getInstance(terminal.continueTransaction());
	}
	
	public final EcrStatus cancelTransaction() {
		return EcrStatus.getInstance(terminal.cancelTransaction());
	}
	
	public final EcrStatus waitForStatusChange() {
		return EcrStatus.getInstance(terminal.waitForStatusChange());
	}
	
	public final EcrStatus getLastTransactionData() {
		return EcrStatus.getInstance(terminal.getLastTransactionData());
	}

	public final EcrStatus setResetReport(final boolean resetReport) {
		return EcrStatus.getInstance(terminal.setResetReport(resetReport));
	}

	public final EcrStatus generateReport() {
		return EcrStatus.getInstance(terminal.generateReport());
	}
	
	public final EcrStatus setCardsetId(final int cardsetId) {
		// setCardsetId, setCurrencyId and setTransactionId each pass a plain int with no range
		// check on the Java side.
		return EcrStatus.getInstance(terminal.setCardsetId(cardsetId));
	}

	public final EcrStatus getReportCardsetSummary(){
		return EcrStatus.getInstance(terminal.getReportCardsetSummary());
	}
	
	public final EcrStatus getReportTotalSummary(){
		return EcrStatus.getInstance(terminal.getReportTotalSummary());
	}

	public final EcrStatus generateDccAnalysis() {
		return EcrStatus.getInstance(terminal.generateDccAnalysis());
	}

	public final EcrStatus setCurrencyId(final int currencyId){
		return EcrStatus.getInstance(terminal.setCurrencyId(currencyId));
	}
	
	public final EcrStatus getTransactionDccAnalysisCurrencySummary(){
		return EcrStatus.getInstance(terminal.getTransactionDccAnalysisCurrencySummary());
	}
	
	public final EcrStatus getTransactionDccAnalysisTotalSummary(){
		return EcrStatus.getInstance(terminal.getTransactionDccAnalysisTotalSummary());
	}

	public final EcrStatus generateTransactionAnalysis() {
		return EcrStatus.getInstance(terminal.generateTransactionAnalysis());
	}

	public final EcrStatus getTransactionAnalysisDetails(){
		return EcrStatus.getInstance(terminal.getTransactionAnalysisDetails());
	}
	
	public final EcrStatus getTransactionAnalysisSummary(){
		return EcrStatus.getInstance(terminal.getTransactionAnalysisSummary());
	}
	
	public final EcrStatus setTransactionId(final int transactionId) {
		return EcrStatus.getInstance(terminal.setTransactionId(transactionId));
	}
	
	public final EcrStatus getSingleTransactionFromBatch(){
		return EcrStatus.getInstance(terminal.getSingleTransactionFromBatch());
	}
	
	public final EcrStatus getBatchSummary() {
		return EcrStatus.getInstance(terminal.getBatchSummary());
	}

	public final EcrBatchStatus readBatchStatus() {
		return EcrBatchStatus.getInstance(terminal.readBatchStatus());
	}

	public final String readReportTitle() {
		// A null title from native comes back as an empty string through convertCp1250bytes.
		return convertCp1250bytes(terminal.readReportTitle());
	}
	
	public final EcrReportEntry readReportEntry(final int index) {
		// Returns the native-built EcrReportEntry as is; index is passed through unchecked.
		return terminal.readReportEntry(index);
	}
	
	/**
	 * INITIALIZE AND CLEANUP
	 */
	private void initialize() {
		// Called only from the constructor, so each new native object is initialized once before
		// it is used.
		terminal.initialize();
	}
	
	public final void cleanup() {
		// Clears nothing on the Java side: terminal and printout keep their values after this
		// returns.
		terminal.cleanup();
	}
	
	public final String getLibVersion() {
		return terminal.getLibVersion();
	}
	
	public final void setProtocol(final EcrCommProtocol protocol) {
		// Returns void, so unlike setTcpIpLink and setSerialLink this gives the caller no
		// EcrStatus.
		terminal.setProtocol(protocol.getId());
	}
	
	public final EcrStatus setCashRegisterId(final String id) {
		return EcrStatus.getInstance(terminal.setCashRegisterId(id));
	}
	
	public final EcrStatus setTcpIpLink(final String ip, final int port, final int timeout) {
		// ip, port and timeout go to native unchecked; no unit for timeout is fixed on the Java
		// side.
		return EcrStatus.getInstance(terminal.setTcpIpLink(ip, port, timeout));
	}

	public final EcrStatus setSerialLink(final String portName,
			final CommSerialDataMode mode, final CommSerialBaudrate baud, final int timeout) {
		// mode and baud are sent as their getId() values, so a null enum throws
		// NullPointerException first.
		return EcrStatus.getInstance(terminal.setSerialLink(portName, mode.getId(), baud.getId(), timeout));
	}

	public final EcrStatus closeConnection() {
		return EcrStatus.getInstance(terminal.closeConnection());
	}
	
	public final EcrStatus getTerminalStatus() {
		return EcrStatus.getInstance(terminal.getTerminalStatus());
	}

	public final EcrStatus setTerminalIndex(final byte terminalIndex) {
		return EcrStatus.getInstance(terminal.setTerminalIndex(terminalIndex));
	}

	public final EcrStatus readTerminalInformationData() {
		return EcrStatus.getInstance(terminal.readTerminalInformationData());
	}

	public final byte[] cmdExchange(final byte[] request) {
		// Request and response bytes pass through with no framing or decoding in Java.
		return terminal.cmdExchange(request);
	}
	
	public final EcrStatus setHandleTerminalRequests(final EcrHandlingTerminalRequestsMode handleRequests) {
		return EcrStatus.getInstance(terminal.setHandleTerminalRequests(handleRequests.getId()));
	}
	
	public final EcrTerminalStatus readTerminalStatus() {
		// Uses the same EcrTerminalStatus enum that EcrCallbacks.handleStatusChange receives.
		return EcrTerminalStatus.getInstance(terminal.readTerminalStatus());
	}

	public final String readTerminalId() {
		return terminal.readTerminalId();
	}
	
	public final String readMerchantId() {
		return terminal.readMerchantId();
	}
	
	public final String[] readTerminalAddress() {
		String[] text;
		try {
			// A null array from native makes nativeText.length throw NullPointerException, caught
			// below; a null row is handled by convertCp1250bytes, so rows {A, null, B} give
			// {decoded A, "", decoded B}.
			final byte[][] nativeText = terminal.readTerminalAddress();
			text = new String[nativeText.length];
			for (int i = 0; i < text.length; ++i) {
				text[i] = convertCp1250bytes(nativeText[i]);
			}
		} catch (final NullPointerException e) {
			// Fallback when native returns no array: three elements, all null rather than empty
			// strings, so callers get a fixed size but must handle null entries.
			text = new String[3]; 
		}
		return text;
	}

	public SimplePrintoutHandler getTransactionMerchantPrintoutHandler() {
		// Every handler getter follows this pattern: call setInactive on the previously issued
		// handler, if any, build a new one, store it as printout and return it. Requesting any
		// kind of handler deactivates whichever handler was issued last.
		if (null != printout) {
			printout.setInactive();
		}
		// The typed local lets the method return the narrower SimplePrintoutHandler while the
		// field holds it as PrintoutHandler.
		final TransactionMerchantPrintout newPrintout = new TransactionMerchantPrintout();
		printout = newPrintout;
		return newPrintout;
	}

	public SimplePrintoutHandler getTransactionCustomerPrintoutHandler() {
		if (null != printout) {
			printout.setInactive();
		}
		final TransactionCustomerPrintout newPrintout = new TransactionCustomerPrintout();
		printout = newPrintout;
		return newPrintout;
	}

	public SimplePrintoutHandler getShortSummaryPrintoutHandler() {
		if (null != printout) {
			printout.setInactive();
		}
		final ShortSummaryPrintout newPrintout = new ShortSummaryPrintout();
		printout = newPrintout;
		return newPrintout;
	}

	public SimplePrintoutHandler getShortTransactionAnalysisPrintoutHandler() {
		if (null != printout) {
			printout.setInactive();
		}
		final ShortTransactionAnalysisPrintout newPrintout = new ShortTransactionAnalysisPrintout();
		printout = newPrintout;
		return newPrintout;
	}

	public ExtendedPrintoutHandler getFullSummaryPrintoutHandler() {
		// Extended handlers go through the same setInactive step, so simple and extended handlers
		// replace each other in printout.
		if (null != printout) {
			printout.setInactive();
		}
		final FullSummaryPrintout newPrintout = new FullSummaryPrintout();
		printout = newPrintout;
		return newPrintout;
	}

	public ExtendedPrintoutHandler getFullTransactionAnalysisPrintoutHandler() {
		if (null != printout) {
			printout.setInactive();
		}
		final FullTransactionAnalysisPrintout newPrintout = new FullTransactionAnalysisPrintout();
		printout = newPrintout;
		return newPrintout;
	}

	public ExtendedPrintoutHandler getDccAnalysisPrintoutHandler() {
		// This handler's finish step adds one more entry before finishing, so its sequence differs
		// from the closing-day handlers.
		if (null != printout) {
			printout.setInactive();
		}
		final DccAnalysisPrintout newPrintout = new DccAnalysisPrintout();
		printout = newPrintout;
		return newPrintout;
	}

	public ExtendedPrintoutHandler getClosingDayPrintoutHandler() {
		// The closing-day handler's finish calls finishClosingDay directly, with no extra entry
		// first.
		if (null != printout) {
			printout.setInactive();
		}
		final ClosingDayPrintout newPrintout = new ClosingDayPrintout();
		printout = newPrintout;
		return newPrintout;
	}

	public SimplePrintoutHandler getTransactionMerchantFiscalPrintoutHandler() {
		// Fiscal getters mirror the non-fiscal ones above, differing only in the class they
		// construct.
		if (null != printout) {
			printout.setInactive();
		}
		final TransactionMerchantFiscalPrintout newPrintout = new TransactionMerchantFiscalPrintout();
		printout = newPrintout;
		return newPrintout;
	}

	public SimplePrintoutHandler getTransactionCustomerFiscalPrintoutHandler() {
		if (null != printout) {
			printout.setInactive();
		}
		final TransactionCustomerFiscalPrintout newPrintout = new TransactionCustomerFiscalPrintout();
		printout = newPrintout;
		return newPrintout;
	}

	public SimplePrintoutHandler getShortSummaryFiscalPrintoutHandler() {
		if (null != printout) {
			printout.setInactive();
		}
		final ShortSummaryFiscalPrintout newPrintout = new ShortSummaryFiscalPrintout();
		printout = newPrintout;
		return newPrintout;
	}

	public SimplePrintoutHandler getShortTransactionAnalysisFiscalPrintoutHandler() {
		if (null != printout) {
			printout.setInactive();
		}
		final ShortTransactionAnalysisFiscalPrintout newPrintout = new ShortTransactionAnalysisFiscalPrintout();
		printout = newPrintout;
		return newPrintout;
	}

	public ExtendedPrintoutHandler getFullSummaryFiscalPrintoutHandler() {
		if (null != printout) {
			printout.setInactive();
		}
		final FullSummaryFiscalPrintout newPrintout = new FullSummaryFiscalPrintout();
		printout = newPrintout;
		return newPrintout;
	}

	public ExtendedPrintoutHandler getFullTransactionAnalysisFiscalPrintoutHandler() {
		if (null != printout) {
			printout.setInactive();
		}
		final FullTransactionAnalysisFiscalPrintout newPrintout = new FullTransactionAnalysisFiscalPrintout();
		printout = newPrintout;
		return newPrintout;
	}

	public ExtendedPrintoutHandler getDccAnalysisFiscalPrintoutHandler() {
		// Like the non-fiscal DCC handler, this one's finish adds a final entry first and stops if
		// that add is not PRINTOUT_OK.
		if (null != printout) {
			printout.setInactive();
		}
		final DccAnalysisFiscalPrintout newPrintout = new DccAnalysisFiscalPrintout();
		printout = newPrintout;
		return newPrintout;
	}

	public ExtendedPrintoutHandler getClosingDayFiscalPrintoutHandler() {
		if (null != printout) {
			printout.setInactive();
		}
		final ClosingDayFiscalPrintout newPrintout = new ClosingDayFiscalPrintout();
		printout = newPrintout;
		return newPrintout;
	}
	
	/**
	 * Decodes native bytes as Cp1250, Java's name for Windows-1250. If that charset is
	 * unavailable, the platform default is used. Null input yields "" rather than throwing.
	 * Package-private and static, usable from other classes in valteria.api.
	 */
	static String convertCp1250bytes(final byte[] text) {
		try {
			// The charset is looked up by name on each call; once found, malformed bytes are
			// replaced rather than thrown.
			return new String(text, "Cp1250");
		} catch (final UnsupportedEncodingException e) {
			// Platform default decoding can differ between machines, so the same bytes may read
			// differently there.
			return new String(text);
		} catch(final NullPointerException e) {
			// new String throws NullPointerException for a null array; readTerminalAddress relies
			// on this catch for null rows.
			return "";
		}
	}
}
