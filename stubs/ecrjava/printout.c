/*
 * Stand-in for libecrjava and the terminal's printer (not the real library): the printout natives
 * of NativeEcrPaymentTerminal. One printout context holds the lines that a prepare call, or start,
 * add and finish, build from the data that the caller loaded; getNextLine hands them to Java as
 * EcrPrintoutLine objects with their text in Cp1250.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "ecrjava.h"

#define MAX_LINES 400
#define PHRASES 140
#define FORMATS 43

/* PrintoutResult, PrintoutLineSize, PrintoutLineType, PrintoutPictureType, PrintoutFontType */
enum { PRINTOUT_OK, PRINTOUT_CTX_NOT_INITIALIZED, PRINTOUT_INVALID_ARGUMENT = 3, PRINTOUT_INVALID_DATA };
enum { SIZE_NORMAL, SIZE_SMALL, SIZE_BIG };
enum { LINE_TEXT, LINE_PIC = 2 };
enum { PIC_NONE, PIC_LOGO_NORMAL = 2, PIC_LINE = 7 };
enum { FONT_NORMAL, FONT_BOLD };
/* PrinoutFiscalFormatId */
enum { FFI_TRANSACTION_NUMBER = 0x01, FFI_TID_MID, FFI_CARD_DATA, FFI_CARD_LABEL, FFI_AMOUNT_SALE,
	FFI_AMOUNT_REFUND, FFI_AMOUNT_PREAUTH, FFI_AMOUNT_CASHBACK, FFI_AMOUNT_TOTAL, FFI_AUTH_CODE, FFI_AOSA,
	FFI_TRANSACTION_VOIDED = 0x0E, FFI_PIN_OK, FFI_SIG_LINE, FFI_SIG_HERE, FFI_MERCHANT_COPY, FFI_CUSTOMER_COPY,
	FFI_AID, FFI_TC, FFI_AAC, FFI_TRANSACTION_DECLINED = 0x18, FFI_TRANSACTION_NUMBER_DCC = 0x1A,
	FFI_CARD_DATA_DCC, FFI_CARD_LABEL_DCC, FFI_AMOUNT_SALE_DCC, FFI_AMOUNT_REFUND_DCC, FFI_AMOUNT_PREAUTH_DCC,
	FFI_AMOUNT_CASHBACK_DCC, FFI_AMOUNT_TOTAL_DCC, FFI_AUTH_CODE_DCC, FFI_AOSA_DCC, FFI_PIN_OK_DCC,
	FFI_SIG_HERE_DCC, FFI_CUSTOM = 0x28, FFI_AMOUNT_OF_TIP, FFI_AMOUNT_OF_TIP_DCC };
/* PrintoutDictionaryEntry */
enum { DICT_MERCHANT_COPY = 0x01, DICT_CUSTOMER_COPY, DICT_TID, DICT_MID, DICT_AID, DICT_TC, DICT_AAC = 0x08,
	DICT_DATE = 0x0C, DICT_TIME, DICT_RECEIPT_NUMBER = 0x10, DICT_AUTH_CODE = 0x12, DICT_SALE = 0x14,
	DICT_AOSA = 0x1A, DICT_AMOUNT = 0x26, DICT_AMOUNT_CASHBACK, DICT_AMOUNT_FULL, DICT_DECIMAL_MARK,
	DICT_SIGNATURE_HERE = 0x2C, DICT_SIGNATURE_VERIFIED = 0x2E, DICT_PIN_VERIFIED, DICT_DECLINE = 0x34,
	DICT_VOIDED = 0x36, DICT_TRANSACTION_TITLE, DICT_SUMMARY, DICT_ANALYSIS, DICT_DCC_ANALYSIS, DICT_CLOSE_DAY,
	DICT_SHORT_VERSION = 0x3D, DICT_LONG_VERSION, DICT_AMOUNT_IN_MERCHANT_CURRENCY_DCC = 0x7B,
	DICT_EXCHANGE_RATE_DCC, DICT_GIFT_TOPUP = 0x83, DICT_AMOUNT_OF_TIP = 0x85 };

/* the default English phrase of each PrintoutDictionaryEntry */
static const char *defaults[PHRASES] = {
	"", "MERCHANT COPY", "CUSTOMER COPY", "TID", "MID", "AID", "TC", "ARQC", "AAC", "REFERENCE CODE",
	"BLIK OPERATOR", "PASSWORD CORRECT", "DATE", "TIME", "PLN", "2", "RECEIPT NO.",
	"VOID FOR RECEIPT NO.", "AUTH. CODE", "EXPIRES", "SALE", "CASHBACK", "PREAUTH", "COMPLETION",
	"REFUND", "REVERSAL", "AVAILABLE OFFLINE", "GIFT ACTIVATION", "GIFT BALANCE", "RECONCILE",
	"CONNECTION TEST", "TMS", "CONTACTLESS", "CHIP", "MAGSTRIPE", "MANUAL", "PAYPASS", "PAYWAVE",
	"AMOUNT", "CASHBACK", "TOTAL", ".", "PLEASE CHARGE MY ACCOUNT", "PLEASE REFUND MY ACCOUNT",
	"CARDHOLDER SIGNATURE", "SIGNATURE NOT REQUIRED", "SIGNATURE VERIFIED", "PIN VERIFIED",
	"VOICE AUTHORIZATION", "ONLINE", "OFFLINE", "REFERRAL", "DECLINED", "NO CONNECTION", "VOIDED",
	"TRANSACTION TITLE", "SUMMARY", "TRANSACTION ANALYSIS", "DCC ANALYSIS", "CLOSING DAY",
	"VOIDS INCLUDED", "SHORT VERSION", "LONG VERSION", "FIRST SLIP", "LAST SLIP", "KEEP RECEIPT",
	"KEEP BILL", "THANK YOU FOR PAYMENT", "CARD SUPPORTS E-PAYMENTS", "SENDING OK", "SENDING FAILED",
	"BALANCE OK", "BALANCE FAILED", "NO TRANSACTIONS", "POS READY", "SALE REPORT",
	"VOIDED SALE REPORT", "REFUND REPORT", "VOIDED REFUND REPORT", "COMPLETION REPORT",
	"VOIDED COMPLETION REPORT", "PREAUTH REPORT", "VOIDED PREAUTH REPORT", "CASHBACK REPORT",
	"TOTAL REPORT", "SUMMARY REPORT", "NUMBER", "MERCHANT COPY", "CUSTOMER COPY", "REFERENCE CODE",
	"BLIK OPERATOR", "PASSWORD CORRECT", "DATE", "TIME", "RECEIPT NO.", "VOID FOR RECEIPT NO.",
	"AUTH. CODE", "EXPIRES", "SALE", "CASHBACK", "PREAUTH", "COMPLETION", "REFUND", "REVERSAL",
	"AVAILABLE OFFLINE", "GIFT ACTIVATION", "GIFT BALANCE", "RECONCILE", "CONNECTION TEST", "TMS",
	"AMOUNT", "CASHBACK", "TOTAL", "PLEASE CHARGE MY ACCOUNT", "PLEASE REFUND MY ACCOUNT",
	"CARDHOLDER SIGNATURE", "SIGNATURE VERIFIED", "PIN VERIFIED", "VOICE AUTHORIZATION", "DECLINED",
	"NO CONNECTION", "VOIDED", "TRANSACTION TITLE", "AMOUNT IN PLN", "EXCHANGE RATE", "FEE MARKUP",
	"DEFAULT FEE MARKUP", "EXCHANGE RATE BASED ON", "PROVIDER", "RATE AT DATE",
	"THANK YOU FOR PAYMENT", "GIFT TOPUP", "GIFT TOPUP", "AMOUNT OF TIP", "AMOUNT OF TIP",
	"SIGNATURE ON FILE", "SIGNATURE ON FILE", "VERIFIED BY DEVICE", "VERIFIED BY DEVICE",
	"SIGNATURE NOT REQUIRED"
};

typedef struct {
	int number, size, background, type, picture, font;
	char text[160];
} Line;

/* the printout context */
static struct {
	int on, n, next, width[3];
	Line line[MAX_LINES];
} ctx;

/* the settings that last for the process: phrases (Cp1250), fiscal format lines, address, signature */
static char phrases[PHRASES][128];
static int phraseSet[PHRASES];
static struct {
	int set, id, length;
} formats[FORMATS];
static int hideAddress, signatureVerified;
static int fiscal, dcc;	/* of the printout being built */

static const char *phrase(int id)
{
	return phraseSet[id] ? phrases[id] : defaults[id];
}

/* a UTF-8 text in Cp1250, in one of a few rotating buffers */
static const char *cp(const char *utf8)
{
	static char b[4][256];
	static int k;

	k = (k + 1) % 4;
	to_cp1250(utf8 ? utf8 : "", b[k], sizeof b[k]);
	return b[k];
}

static const char *money(long long v, int currency)
{
	static char b[4][64];
	static int k;

	k = (k + 1) % 4;
	snprintf(b[k], sizeof b[k], "%s%lld%s%02lld %s", v < 0 ? "-" : "", llabs(v) / 100, phrase(DICT_DECIMAL_MARK),
		llabs(v) % 100, currency_label(currency));
	return b[k];
}

static int line_length(int ffi)
{
	return formats[ffi].set ? formats[ffi].length : ctx.width[SIZE_NORMAL];
}

static void push(int number, int size, int background, int type, int picture, int font, const char *text, int n)
{
	Line *l = &ctx.line[ctx.n];

	if (ctx.n == MAX_LINES)
		return;
	ctx.n++;
	*l = (Line) { number, size, background, type, picture, font };
	snprintf(l->text, sizeof l->text, "%.*s", n, text);
}

/* one element: on a fiscal printout the line of its format id, cut to its length; else wrapped */
static void element(int ffi, int size, int background, int type, int picture, int font, const char *text)
{
	int i, n = strlen(text), w = ctx.width[size];

	if (fiscal)
		push(formats[ffi].set ? formats[ffi].id : ffi, size, background, type, picture, font, text,
			n < line_length(ffi) ? n : line_length(ffi));
	else
		for (i = 0; i == 0 || i < n; i += w)
			push(ctx.n, size, background, type, picture, font, text + i, n - i < w ? n - i : w);
}

static void text(int ffi, int font, const char *s)
{
	element(ffi, SIZE_NORMAL, 0, LINE_TEXT, PIC_NONE, font, s);
}

/* a label and its value, the value at the line's right end */
static void pair(int ffi, int font, const char *label, const char *value)
{
	char b[256];
	int pad = (fiscal ? line_length(ffi) : ctx.width[SIZE_NORMAL]) - (int)strlen(label) - (int)strlen(value);

	snprintf(b, sizeof b, "%s%*s%s", label, pad > 1 ? pad : 1, "", value);
	text(ffi, font, b);
}

static void header(int title, int version)
{
	char b[128];
	int i;

	ctx.n = ctx.next = 0;
	element(FFI_CUSTOM, SIZE_NORMAL, 0, LINE_PIC, PIC_LOGO_NORMAL, FONT_NORMAL, "");
	for (i = 0; i < 3 && !hideAddress; i++)
		text(FFI_CUSTOM, FONT_NORMAL, cp(terminalAddress[i]));
	snprintf(b, sizeof b, "%s %s %s %s", phrase(DICT_TID), terminalId, phrase(DICT_MID), merchantId);
	text(FFI_TID_MID, FONT_NORMAL, b);
	element(FFI_CUSTOM, SIZE_BIG, 1, LINE_TEXT, PIC_NONE, FONT_BOLD, phrase(title));
	if (version)
		text(FFI_CUSTOM, FONT_NORMAL, phrase(version));
}

static const char *tag(int id)
{
	static char b[4][256];
	static int k;

	k = (k + 1) % 4;
	return tlv_str(&loaded.tags, id, b[k], sizeof b[k]) < 0 ? NULL : b[k];
}

/* the phrase of a transaction type: DICT_SALE to DICT_REVERSAL, DICT_AOSA, DICT_GIFT_ACTIVATION to DICT_TMS */
static int type_phrase(int type)
{
	if (type <= TRANS_REVERSAL)
		return DICT_SALE + type;
	if (type < TRANS_GIFT_TOPUP)
		return DICT_SALE + type + 1;
	return type == TRANS_GIFT_TOPUP ? DICT_GIFT_TOPUP : DICT_SALE;
}

static int transaction(int customer, int fisc)
{
	Trans *t = &loaded;
	int amount = t->type == TRANS_REFUND ? FFI_AMOUNT_REFUND : t->type == TRANS_PREAUTH ? FFI_AMOUNT_PREAUTH
		: FFI_AMOUNT_SALE;

	if (!ctx.on)
		return PRINTOUT_CTX_NOT_INITIALIZED;
	if (!hasLoaded)
		return PRINTOUT_INVALID_DATA;
	fiscal = fisc;
	dcc = t->dcc;
#define F(id) (dcc ? id##_DCC : id)
	header(type_phrase(t->type), 0);
	pair(FFI_CUSTOM, FONT_NORMAL, phrase(DICT_DATE), tag(TAG_TRANSACTION_DATE));
	pair(FFI_CUSTOM, FONT_NORMAL, phrase(DICT_TIME), tag(TAG_TRANSACTION_TIME));
	if (tag(TAG_TRANSACTION_NUMBER))
		pair(F(FFI_TRANSACTION_NUMBER), FONT_NORMAL, phrase(DICT_RECEIPT_NUMBER), tag(TAG_TRANSACTION_NUMBER));
	if (tag(TAG_MASKED_PAN)) {
		text(F(FFI_CARD_DATA), FONT_NORMAL, tag(customer && tag(TAG_MASKED_PAN_FOR_CUSTOMER)
			? TAG_MASKED_PAN_FOR_CUSTOMER : TAG_MASKED_PAN));
		text(F(FFI_CARD_LABEL), FONT_NORMAL, tag(TAG_APP_LABEL));
	}
	if (tag(TAG_AID))
		pair(FFI_AID, FONT_NORMAL, phrase(DICT_AID), tag(TAG_AID));
	if (tag(TAG_TRANSACTION_TITLE))
		pair(FFI_CUSTOM, FONT_NORMAL, phrase(DICT_TRANSACTION_TITLE), tag(TAG_TRANSACTION_TITLE));
	if (t->cashback || t->tip) {
		pair(dcc ? amount + FFI_AMOUNT_SALE_DCC - FFI_AMOUNT_SALE : amount, FONT_BOLD, phrase(DICT_AMOUNT),
			money(t->amount, 985));
		if (t->cashback)
			pair(F(FFI_AMOUNT_CASHBACK), FONT_BOLD, phrase(DICT_AMOUNT_CASHBACK), money(t->cashback, 985));
		if (t->tip)
			pair(F(FFI_AMOUNT_OF_TIP), FONT_BOLD, phrase(DICT_AMOUNT_OF_TIP), money(t->tip, 985));
		pair(F(FFI_AMOUNT_TOTAL), FONT_BOLD, phrase(DICT_AMOUNT_FULL), money(t->txTotal, t->currency));
	}
	else
		pair(dcc ? amount + FFI_AMOUNT_SALE_DCC - FFI_AMOUNT_SALE : amount, FONT_BOLD, phrase(DICT_AMOUNT),
			money(t->txTotal, t->currency));
	if (dcc) {
		pair(FFI_CUSTOM, FONT_NORMAL, phrase(DICT_EXCHANGE_RATE_DCC), tag(TAG_EXCHANGE_RATE));
		pair(FFI_CUSTOM, FONT_BOLD, phrase(DICT_AMOUNT_IN_MERCHANT_CURRENCY_DCC), money(t->total, 985));
	}
	if (tag(TAG_AUTHORIZATION_CODE))
		pair(F(FFI_AUTH_CODE), FONT_NORMAL, phrase(DICT_AUTH_CODE), tag(TAG_AUTHORIZATION_CODE));
	if (t->crypt == 0 || t->crypt == 1)
		pair(t->crypt ? FFI_TC : FFI_AAC, FONT_NORMAL, phrase(t->crypt ? DICT_TC : DICT_AAC), tag(TAG_AC));
	if (t->result != RESULT_ACCEPTED)
		element(FFI_TRANSACTION_DECLINED, SIZE_BIG, 0, LINE_TEXT, PIC_NONE, FONT_BOLD, phrase(DICT_DECLINE));
	else if (t->wasReversal)
		element(FFI_TRANSACTION_VOIDED, SIZE_BIG, 0, LINE_TEXT, PIC_NONE, FONT_BOLD, phrase(DICT_VOIDED));
	else if (t->authMethod == 1)
		text(F(FFI_PIN_OK), FONT_NORMAL, phrase(DICT_PIN_VERIFIED));
	else if (t->authMethod == 2 && signatureVerified)
		text(F(FFI_SIG_HERE), FONT_NORMAL, phrase(DICT_SIGNATURE_VERIFIED));
	else if (t->authMethod == 2) {
		element(FFI_SIG_LINE, SIZE_NORMAL, 0, LINE_PIC, PIC_LINE, FONT_NORMAL, "");
		text(F(FFI_SIG_HERE), FONT_NORMAL, phrase(DICT_SIGNATURE_HERE));
	}
	if (tag(TAG_VLP_LIMIT))
		pair(F(FFI_AOSA), FONT_NORMAL, phrase(DICT_AOSA), money(atoll(tag(TAG_VLP_LIMIT)), 985));
	text(customer ? FFI_CUSTOMER_COPY : FFI_MERCHANT_COPY, FONT_BOLD,
		phrase(customer ? DICT_CUSTOMER_COPY : DICT_MERCHANT_COPY));
	if (tag(TAG_ADDITIONAL_PRINTOUT_DATA_FROM_ECR))
		text(FFI_CUSTOM, FONT_NORMAL, tag(TAG_ADDITIONAL_PRINTOUT_DATA_FROM_ECR));
	return PRINTOUT_OK;
}

/* the loaded report: its title and an entry a line, when it is of one of two kinds */
static int entries(int fisc, int kind, int otherKind)
{
	char b[128];
	int i;

	if (!ctx.on)
		return PRINTOUT_CTX_NOT_INITIALIZED;
	if (report.kind != kind && report.kind != otherKind)
		return PRINTOUT_INVALID_DATA;
	fiscal = fisc;
	text(FFI_CUSTOM, FONT_BOLD, cp(report.title));
	for (i = 0; i < report.n; i++) {
		snprintf(b, sizeof b, "%s x%d", cp(report.e[i].name), report.e[i].count);
		pair(FFI_CUSTOM, FONT_BOLD, b, money(report.e[i].amount, report.currency));
	}
	return PRINTOUT_OK;
}

static int start(int fisc, int title, int version)
{
	if (!ctx.on)
		return PRINTOUT_CTX_NOT_INITIALIZED;
	fiscal = fisc;
	dcc = 0;
	header(title, version);
	return PRINTOUT_OK;
}

static int finish(int fisc)
{
	if (!ctx.on)
		return PRINTOUT_CTX_NOT_INITIALIZED;
	fiscal = fisc;
	element(FFI_CUSTOM, SIZE_NORMAL, 0, LINE_PIC, PIC_LINE, FONT_NORMAL, "");
	return PRINTOUT_OK;
}

/* a short version in one call: header, the loaded report, end */
static int prepare(int fisc, int title, int kind, int otherKind)
{
	if (ctx.on && report.kind != kind && report.kind != otherKind)
		return PRINTOUT_INVALID_DATA;
	if (start(fisc, title, DICT_SHORT_VERSION) != PRINTOUT_OK)
		return PRINTOUT_CTX_NOT_INITIALIZED;
	entries(fisc, kind, otherKind);
	return finish(fisc);
}

/* the closing day's entry: the transaction loaded from the batch */
static int closing_entry(int fisc)
{
	char b[128];

	if (!ctx.on)
		return PRINTOUT_CTX_NOT_INITIALIZED;
	if (!hasLoaded)
		return PRINTOUT_INVALID_DATA;
	fiscal = fisc;
	snprintf(b, sizeof b, "%d %s%s%s", loaded.number, type_name(loaded.type), loaded.reversed ? " " : "",
		loaded.reversed ? phrase(DICT_VOIDED) : "");
	pair(FFI_TRANSACTION_NUMBER, FONT_NORMAL, b, money(loaded.total, 985));
	return PRINTOUT_OK;
}

/* the closing day's end: the batch's summary and status */
static int closing_finish(int fisc)
{
	static const char *statuses[] = { "SUCCESS", "INCOMPLETED PREAUTH", "CONNECT TO TMS", "ERROR" };
	int r = entries(fisc, REP_BATCH, REP_BATCH);

	if (r != PRINTOUT_OK)
		return r;
	pair(FFI_CUSTOM, FONT_NORMAL, "BATCH", batchStatus >= 0 && batchStatus < 4 ? statuses[batchStatus] : "");
	return finish(fisc);
}

#define PRINT(name, call) \
JNIEXPORT jint JNICALL NT(name)(JNIEnv *env, jobject o) \
{ \
	E = env; \
	return call; \
}

PRINT(prepareShortSummary, prepare(0, DICT_SUMMARY, REP_TOTAL, REP_CARDSET))
PRINT(prepareFiscalShortSummary, prepare(1, DICT_SUMMARY, REP_TOTAL, REP_CARDSET))
PRINT(prepareShortTransactionAnalysis, prepare(0, DICT_ANALYSIS, REP_TA_SUMMARY, REP_TA_SUMMARY))
PRINT(prepareFiscalShortTransactionAnalysis, prepare(1, DICT_ANALYSIS, REP_TA_SUMMARY, REP_TA_SUMMARY))
PRINT(startFullSummary, start(0, DICT_SUMMARY, DICT_LONG_VERSION))
PRINT(addFullSummaryEntry, entries(0, REP_CARDSET, REP_TOTAL))
PRINT(finishFullSummary, finish(0))
PRINT(startFiscalFullSummary, start(1, DICT_SUMMARY, DICT_LONG_VERSION))
PRINT(addFiscalFullSummaryEntry, entries(1, REP_CARDSET, REP_TOTAL))
PRINT(finishFiscalFullSummary, finish(1))
PRINT(startTransactionAnalysis, start(0, DICT_ANALYSIS, DICT_LONG_VERSION))
PRINT(addFullTransactionAnalysisEntry, entries(0, REP_TA_DETAILS, REP_TA_DETAILS))
PRINT(addFullTransactionAnalysisSummary, entries(0, REP_TA_SUMMARY, REP_TA_SUMMARY))
PRINT(finishTransactionAnalysis, finish(0))
PRINT(startFiscalTransactionAnalysis, start(1, DICT_ANALYSIS, DICT_LONG_VERSION))
PRINT(addFiscalFullTransactionAnalysisEntry, entries(1, REP_TA_DETAILS, REP_TA_DETAILS))
PRINT(addFiscalFullTransactionAnalysisSummary, entries(1, REP_TA_SUMMARY, REP_TA_SUMMARY))
PRINT(finishFiscalTransactionAnalysis, finish(1))
PRINT(startDccAnalysis, start(0, DICT_DCC_ANALYSIS, 0))
PRINT(addDccAnalysisEntry, entries(0, REP_DCC_CURRENCY, REP_DCC_TOTAL))
PRINT(finishDccAnalysis, finish(0))
PRINT(startFiscalDccAnalysis, start(1, DICT_DCC_ANALYSIS, 0))
PRINT(addFiscalDccAnalysisEntry, entries(1, REP_DCC_CURRENCY, REP_DCC_TOTAL))
PRINT(finishFiscalDccAnalysis, finish(1))
PRINT(startClosingDay, start(0, DICT_CLOSE_DAY, 0))
PRINT(addClosingDayTransaction, closing_entry(0))
PRINT(finishClosingDay, closing_finish(0))
PRINT(startFiscalClosingDay, start(1, DICT_CLOSE_DAY, 0))
PRINT(addFiscalClosingDayTransaction, closing_entry(1))
PRINT(finishFiscalClosingDay, closing_finish(1))

JNIEXPORT jint JNICALL NT(prepareTransactionPrintout)(JNIEnv *env, jobject o, jboolean customer)
{
	E = env;
	return transaction(customer, 0);
}

JNIEXPORT jint JNICALL NT(prepareTransactionFiscalPrintout)(JNIEnv *env, jobject o, jboolean customer)
{
	E = env;
	return transaction(customer, 1);
}

JNIEXPORT void JNICALL NT(initializePrintout)(JNIEnv *env, jobject o)
{
	ctx.on = 1;
	ctx.n = ctx.next = 0;
	ctx.width[SIZE_NORMAL] = 40;
	ctx.width[SIZE_SMALL] = 56;
	ctx.width[SIZE_BIG] = 20;
}

JNIEXPORT void JNICALL NT(cleanupPrintout)(JNIEnv *env, jobject o)
{
	ctx.on = 0;
}

static int line_width(int size, int length)
{
	if (!ctx.on)
		return PRINTOUT_CTX_NOT_INITIALIZED;
	if (length <= 0 || length >= (int)sizeof ctx.line[0].text)
		return PRINTOUT_INVALID_ARGUMENT;
	ctx.width[size] = length;
	return PRINTOUT_OK;
}

JNIEXPORT jint JNICALL NT(setNormalLineLength)(JNIEnv *env, jobject o, jint length)
{
	return line_width(SIZE_NORMAL, length);
}

JNIEXPORT jint JNICALL NT(setSmallLineLength)(JNIEnv *env, jobject o, jint length)
{
	return line_width(SIZE_SMALL, length);
}

JNIEXPORT jint JNICALL NT(setBigLineLength)(JNIEnv *env, jobject o, jint length)
{
	return line_width(SIZE_BIG, length);
}

/* sets a phrase from its zero-terminated Cp1250 bytes */
static void set_phrase(JNIEnv *env, int id, jbyteArray text)
{
	int n = (*env)->GetArrayLength(env, text);

	if (n >= (int)sizeof phrases[id])
		n = sizeof phrases[id] - 1;
	(*env)->GetByteArrayRegion(env, text, 0, n, (jbyte *)phrases[id]);
	phrases[id][n] = 0;
	phraseSet[id] = 1;
}

JNIEXPORT void JNICALL NT(setDictionaryPhrase)(JNIEnv *env, jobject o, jbyte id, jbyteArray text)
{
	if ((id & 0xFF) < PHRASES && text)
		set_phrase(env, id & 0xFF, text);
}

JNIEXPORT jint JNICALL NT(setupDictionary)(JNIEnv *env, jobject o, jintArray ids, jobjectArray texts)
{
	jint id[PHRASES];
	int i, n = (*env)->GetArrayLength(env, ids);

	if (n > PHRASES || n > (*env)->GetArrayLength(env, texts))
		return PRINTOUT_INVALID_ARGUMENT;
	(*env)->GetIntArrayRegion(env, ids, 0, n, id);
	for (i = 0; i < n; i++)
		if (id[i] < -128 || id[i] > 255 || (id[i] & 0xFF) >= PHRASES
				|| !(*env)->GetObjectArrayElement(env, texts, i))
			return PRINTOUT_INVALID_ARGUMENT;
	for (i = 0; i < n; i++)
		set_phrase(env, id[i] & 0xFF, (*env)->GetObjectArrayElement(env, texts, i));
	return PRINTOUT_OK;
}

JNIEXPORT void JNICALL NT(setFiscalFormatLine)(JNIEnv *env, jobject o, jbyte id, jint lineId, jint length)
{
	if (id >= 0 && id < FORMATS && length > 0) {
		formats[(int)id].set = 1;
		formats[(int)id].id = lineId;
		formats[(int)id].length = length;
	}
}

JNIEXPORT void JNICALL NT(setHidingAddress)(JNIEnv *env, jobject o, jboolean hide)
{
	hideAddress = hide;
}

JNIEXPORT void JNICALL NT(setUsingSignatureVerifiedLine)(JNIEnv *env, jobject o, jboolean use)
{
	signatureVerified = use;
}

JNIEXPORT jint JNICALL NT(getNumberOfLines)(JNIEnv *env, jobject o)
{
	return ctx.on ? ctx.n : 0;
}

JNIEXPORT jobject JNICALL NT(getNextLine)(JNIEnv *env, jobject o)
{
	jclass c = (*env)->FindClass(env, "valteria/api/EcrPrintoutLine");
	Line *l;

	if (!ctx.on || ctx.next >= ctx.n)
		return NULL;
	l = &ctx.line[ctx.next++];
	return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(I[BIIIII)V"), l->number,
		bytes(env, l->text, strlen(l->text)), l->size, l->background, l->type, l->picture, l->font);
}
