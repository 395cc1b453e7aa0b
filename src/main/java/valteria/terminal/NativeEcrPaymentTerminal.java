/*
 * Declares the JNI entry points of the native library, with no Java logic of their own. The native
 * side keeps state between calls. Setters store link, transaction, report and printout parameters,
 * start and generate calls act on them, and read*, get*Summary and getNextLine calls read what the
 * last action produced. Report data is loaded by a summary or detail getter before its entries are
 * read. Full printouts are built as a start call, one add call per loaded entry and a finish call,
 * and each of these has a fiscal twin.
 */
package valteria.terminal;

import valteria.api.EcrPrintoutLine;
import valteria.api.EcrReportEntry;

/**
 * Native bindings of libecrjava. The int results are codes that EcrPaymentTerminal maps to
 * EcrStatus, and the printout handlers to PrintoutResult.
 */
public class NativeEcrPaymentTerminal {

	/**
	 * Each native method binds to a native symbol derived from its class, package and method name,
	 * so renaming or moving any of them in Java breaks the link to its native function.
	 */
	public native void initialize();
	public native void cleanup();
	public native String getLibVersion();
	public native void setProtocol(byte protocol);
	public native int setCashRegisterId(String id);
	/**
	 * Through the wrapper, an empty address, ports 0, 65536 and 70000 and a timeout of -1 are
	 * rejected with the argument-invalid code.
	 */
	public native int setTcpIpLink(String ip, int port, int timeout);
	/**
	 * The data mode and baud rate cross as single bytes, and an empty port name is rejected.
	 */
	public native int setSerialLink(String portName, byte mode, byte baud, int timeout);
	public native int closeConnection();
	public native int getTerminalStatus();
	/**
	 * In TerminalLinkTest, the information and status reads fail while index 1 is selected and
	 * work again after index 0 is set.
	 */
	public native int setTerminalIndex(byte terminalIndex);
	public native int readTerminalInformationData();
	/**
	 * Sends a raw TLV request and returns the reply bytes. In SpecialTransactionTest, tags sent
	 * with empty values come back filled where the terminal has a value, and a two-byte request
	 * gives null.
	 */
	public native byte[] cmdExchange(byte[] request);
	public native int setHandleTerminalRequests(int handleRequests);
	public native int readTerminalStatus();
	public native String readTerminalId();
	public native String readMerchantId();
	/**
	 * The address lines come back as raw bytes for the Java side to decode. Through the wrapper
	 * they read as three null Strings until terminal information has been read.
	 */
	public native byte[][] readTerminalAddress();

	public native int setTransactionType(byte type);
	public native int setTransactionAmount(String amount);
	public native int setTransactionTitle(String title);
	public native int setTransactionBlikCode(String blikCode);
	public native int setEvoucherOperationType(int opType);
	public native int setEvoucherEan(String ean);
	public native int setAdditionalPrintoutData(String additionalPrintoutData);
	/**
	 * Takes a whole TLV buffer. A bare sale-item list is rejected, and the same list wrapped in
	 * its list tag is accepted.
	 */
	public native int addFleetCardData(byte[] fleetCardData);
	public native int setTransactionTokenGenerationEnabled();
	public native int setNumberOfTransactionToComplete(String number);
	public native int setNumberOfTransactionToReverse(String number);
	/**
	 * In ReportTest a card-number tag set this way changes the cardset of the next sale only.
	 */
	public native int setTag(int type, byte[] data);
	public native int setTagToEmpty(int type);
	public native int getLastReturnCode();

	public native int readTransactionResult();
	public native int readTransactionType();
	public native int readOriginalTransactionType();
	public native int readUsedCardReaderType();
	public native int readAuthorizationType();
	public native int readAuthorizationMethod();
	public native int readEmvCryptogramType();
	public native int readIfTerminalMadePrinout();
	public native int readIfMultilanguagePrintoutIsRequired();
	public native int readIfReversalWasManual();
	public native int readIfTransactionWasReversal();
	public native String readTransactionDate();
	public native String readTransactionTime();
	public native String readTransactionCryptogram();
	public native String readTransactionCounter();
	public native String readTransactionTvr();
	public native String readTransactionTsi();
	public native String readTransactionAid();
	public native int readTransactionCurrencyCode();
	public native int readTerminalCurrencyCode();
	public native String readTransactionCurrencyLabel();
	public native String readTerminalCurrencyLabel();
	public native char readCurrencyExponent();
	/**
	 * Amounts cross as strings of minor units, as in "300" for the 3.00 refund.
	 */
	public native String readTransactionAmount();
	public native String readTransactionAmountInTerminalCurrency();
	public native String readTransactionCashback();
	public native String readTransactionAmountOfTip();
	public native String readAdditionalPrintoutData();
	/**
	 * Takes a fleet-card tag id and returns that value's bytes, which the wrapper returns as a
	 * Tag.
	 */
	public native byte[] readFleetCardData(int fleetCardTag);
	public native String readFleetCardProductName(String fleetCardProductNumber);
	public native int readIfIsFleetCardIndicator();
	public native int readIfIsFleetCardSignature();
	public native byte[] readFleetCardProductData(int fleetCardDataType);
	public native String readAosa();
	public native byte[] readTag(int tag);
	public native byte[] readResultTags();

	/**
	 * Runs the transaction prepared by the setters and calls back into Java for prompts while it
	 * runs. The result is read afterwards with the read* methods.
	 */
	public native int startTransaction();
	public native int startEvoucherTransaction();
	public native int continueTransaction();
	public native int cancelTransaction();
	public native int waitForStatusChange();
	public native int getLastTransactionData();

	/**
	 * With reset set, the report generated next still holds the totals, and the one after it is
	 * empty.
	 */
	public native int setResetReport(boolean resetReport);
	public native int generateReport();
	public native int setCardsetId(int cardsetId);
	/**
	 * Each summary getter needs its matching generate call first; without one it answers with the
	 * data-missing code. What it loads is read with readReportTitle and readReportEntry.
	 */
	public native int getReportCardsetSummary();
	public native int getReportTotalSummary();
	public native int generateDccAnalysis();
	public native int setCurrencyId(int currencyId);
	public native int getTransactionDccAnalysisCurrencySummary();
	public native int getTransactionDccAnalysisTotalSummary();
	public native int generateTransactionAnalysis();
	public native int getTransactionAnalysisDetails();
	public native int getTransactionAnalysisSummary();
	public native int setTransactionId(int transactionId);
	public native int getSingleTransactionFromBatch();
	public native int getBatchSummary();
	public native int readBatchStatus();
	public native byte[] readReportTitle();
	/**
	 * Returns null for the index just past the last entry.
	 */
	public native EcrReportEntry readReportEntry(int index);

	/**
	 * In PrintoutTest, a handler obtained earlier reports the not-initialized result once a newer
	 * handler has been obtained, and yields no lines.
	 */
	public native void initializePrintout();
	public native void cleanupPrintout();
	/**
	 * A length of 0 is rejected. With normal 20 and big 3, longer text wraps onto the next line,
	 * so "SALE" prints as "SAL" and "E".
	 */
	public native int setNormalLineLength(int lineLength);
	public native int setSmallLineLength(int lineLength);
	public native int setBigLineLength(int lineLength);
	/**
	 * Phrase texts, address hiding and the signature-verified flag outlast a single printout,
	 * which is why PrintoutTest restores them in a finally block.
	 */
	public native void setDictionaryPhrase(byte phraseId, byte[] text);
	/**
	 * The two arrays are paired by index: texts[i] is the phrase for phraseIds[i].
	 */
	public native int setupDictionary(int[] phraseIds, byte[][] texts);
	public native void setFiscalFormatLine(byte formatId, int lineId, int lineLength);
	public native void setHidingAddress(boolean hideAddress);
	public native void setUsingSignatureVerifiedLine(boolean useSignatureVerifiedLine);
	/**
	 * Line count of the last prepared printout. getNextLine then walks the lines and returns null
	 * after the last one.
	 */
	public native int getNumberOfLines();
	public native EcrPrintoutLine getNextLine();

	/**
	 * customerCopy selects the customer receipt, which masks all card digits but the last four,
	 * where the merchant copy also shows the first four.
	 */
	public native int prepareTransactionPrintout(boolean customerCopy);
	public native int prepareTransactionFiscalPrintout(boolean customerCopy);
	public native int prepareShortSummary();
	public native int prepareFiscalShortSummary();
	public native int prepareShortTransactionAnalysis();
	public native int prepareFiscalShortTransactionAnalysis();
	/**
	 * Each add and each finish prints the report data loaded most recently, so the loading call
	 * has to come before each of them.
	 */
	public native int startFullSummary();
	public native int addFullSummaryEntry();
	public native int finishFullSummary();
	public native int startFiscalFullSummary();
	public native int addFiscalFullSummaryEntry();
	public native int finishFiscalFullSummary();
	public native int startTransactionAnalysis();
	public native int addFullTransactionAnalysisEntry();
	public native int addFullTransactionAnalysisSummary();
	public native int finishTransactionAnalysis();
	public native int startFiscalTransactionAnalysis();
	public native int addFiscalFullTransactionAnalysisEntry();
	public native int addFiscalFullTransactionAnalysisSummary();
	public native int finishFiscalTransactionAnalysis();
	public native int startDccAnalysis();
	public native int addDccAnalysisEntry();
	public native int finishDccAnalysis();
	public native int startFiscalDccAnalysis();
	public native int addFiscalDccAnalysisEntry();
	public native int finishFiscalDccAnalysis();
	public native int startClosingDay();
	public native int addClosingDayTransaction();
	public native int finishClosingDay();
	public native int startFiscalClosingDay();
	public native int addFiscalClosingDayTransaction();
	public native int finishFiscalClosingDay();
}
