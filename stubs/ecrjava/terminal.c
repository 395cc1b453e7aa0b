/*
 * Stand-in for libecrjava and the payment terminal behind it (not the real library): the natives
 * of NativeEcrPaymentTerminal for the link, the terminal's status and identity, the request
 * fields, the transactions and their results, and those of NativeEcrCallbacks and
 * NativeInputValidator. One terminal is simulated in memory; it opens no connection. Its batch and
 * its last transaction last for the process. Text handed to Java as bytes is Cp1250.
 */
#include <iconv.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include "ecrjava.h"

#define DIGITS "0123456789"
#define ALNUM DIGITS "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
#define TEST_CARD "4012345678901234"
#define STOP if (cancelled) return interrupt()

/* valteria.api.enums.EcrTerminalStatus */
enum { STATUS_READY = 0x00, STATUS_WAITING_FOR_CARD = 0x01, STATUS_WAITING_FOR_PIN = 0x02,
	STATUS_WAITING_FOR_HOST = 0x04, STATUS_WAITING_FOR_SIGNATURE = 0x05, STATUS_WAITING_FOR_TRAN_END = 0x06,
	STATUS_WAITING_FOR_CARD_REMOVAL = 0x07, STATUS_IN_PROGRESS = 0x09, STATUS_WAITING_FOR_COPY = 0x0A,
	STATUS_WAITING_FOR_AUTH_CODE = 0x0B, STATUS_WAITING_FOR_USER_ACTION = 0x0C, STATUS_BATCH_COMPLETED = 0x0D,
	STATUS_SELECTING_CURRENCY = 0x0E, STATUS_WAITING_FOR_CASHBACK = 0x0F, STATUS_WAITING_FOR_AMOUNT = 0x11,
	STATUS_WAITING_FOR_SELECTION = 0x12 };
/* CardReaderType, AuthorizationType, AuthorizationMethod, EmvCryptogramType, EcrHandlingTerminalRequestsMode */
enum { READER_UNKNOWN = -1, READER_ICC = 3 };
enum { AUTH_ONLINE = 1, AUTH_REFERRAL = 3 };
enum { AUTH_METHOD_PIN = 1, AUTH_METHOD_SIGN = 2 };
enum { CRYPT_UNKNOWN = -1, CRYPT_AAC = 0, CRYPT_TC = 1 };
enum { REQUESTS_HANDLE_ALL, REQUESTS_HANDLE_NONE, REQUESTS_HANDLE_CHOSEN_BY_TERMINAL };

__thread JNIEnv *E;
int lastRc, batchId = 1, reportEpoch = 1, batchStatus = -1, hasLoaded, nJournal;
Trans journal[MAX_JOURNAL], loaded;
const char *terminalId = "10012345", *merchantId = "000000123456789";
const char *terminalAddress[3] = { "Sklep Testowy", "ul. Źródlana 5", "90-001 Łódź" };

static const struct {
	int code;
	const char *label;
	int rate;	/* units of the currency for one terminal currency unit, in 1/10000 */
} currencies[] = { { 985, "PLN", 10000 }, { 978, "EUR", 2350 }, { 840, "USD", 2500 }, { 826, "GBP", 2000 } };
static const char *brands[] = { "", "VISA", "MASTERCARD", "CARD", "BLIK", "E-VOUCHER" };
static const char *aids[] = { "", "A0000000031010", "A0000000041010", "A0000000000000" };
static const char *types[] = { "SALE", "CASHBACK", "PREAUTH", "COMPLETION", "REFUND", "REVERSAL",
	"GIFT ACTIVATION", "GIFT BALANCE", "RECONCILE", "TEST CONNECTION", "TMS", "GIFT TOPUP", "E-VOUCHER SALE",
	"UNKNOWN" };
static const char *evOperations[] = { "COUPON SALE", "COUPON CANCEL", "COUPON CHECK" };
static const char *products[][2] = { { "01", "PB95" }, { "02", "PB98" }, { "03", "ON" }, { "04", "LPG" },
	{ "10", "CAR WASH" } };

/* the request that the next transaction uses and clears */
typedef struct {
	int type, hasAmount, evOperation, token, toComplete, toReverse, nAsked, asked[MAX_ASKED];
	long long amount;
	Tlv tags;	/* the caller's tags, title, additional printout data, BLIK code, EAN, fleet items */
} Request;

/* the session, that initialize sets up and cleanup drops */
static int linkType, terminalIndex, mode, infoRead, resetReport;
static jbyte protocol;
static char cashRegisterId[33];
static Request req, preq;

/* the terminal's own memory */
static jobject callbacks;
static const char *allowed = "";	/* the characters that the prompt being asked allows */
static Trans cur, last;
static char pan[24], vehicle[16], mileage[16];
static int hasLast, unfinished, inFlow, counter, evSerial;
static long long aosa = 50000;
static volatile int status, statusRead, cancelled;

int currency_index(int code)
{
	int i;

	for (i = 0; i < 4; i++)
		if (currencies[i].code == code)
			return i;
	return -1;
}

const char *currency_label(int code)
{
	return currency_index(code) < 0 ? NULL : currencies[currency_index(code)].label;
}

const char *brand_name(int cardset)
{
	return cardset > 0 && cardset < 6 ? brands[cardset] : NULL;
}

const char *type_name(int type)
{
	return type >= 0 && type <= TRANS_UNKNOWN ? types[type] : "";
}

static long long convert(long long amount, int code)
{
	return (amount * currencies[currency_index(code)].rate + 5000) / 10000;
}

static void conv(const char *from, const char *to, const char *in, size_t n, char *out, int cap)
{
	iconv_t cd = iconv_open(to, from);
	char *i = (char *)in, *o = out;
	size_t left = cap - 1;

	if (cd != (iconv_t)-1) {
		iconv(cd, &i, &n, &o, &left);
		iconv_close(cd);
	}
	*o = 0;
}

void to_cp1250(const char *utf8, char *out, int cap)
{
	conv("UTF-8", "CP1250//TRANSLIT", utf8, strlen(utf8), out, cap);
}

void from_cp1250(const char *in, int n, char *out, int cap)
{
	conv("CP1250", "UTF-8", in, n, out, cap);
}

jbyteArray cp1250(const char *utf8)
{
	char b[1024];

	if (!utf8)
		return NULL;
	to_cp1250(utf8, b, sizeof b);
	return bytes(E, b, strlen(b));
}

static int jget(jstring s, char *out, int cap)
{
	const char *c;

	out[0] = 0;
	if (!s)
		return -1;
	c = (*E)->GetStringUTFChars(E, s, NULL);
	snprintf(out, cap, "%s", c);
	(*E)->ReleaseStringUTFChars(E, s, c);
	return strlen(out);
}

static jstring jstr(const char *s)
{
	return s ? (*E)->NewStringUTF(E, s) : NULL;
}

static int only(const char *s, const char *chars)
{
	return *s && strspn(s, chars) == strlen(s);
}

static unsigned long long hash(const char *fmt, ...)
{
	char b[512], *p;
	unsigned long long h = 1469598103934665603ULL;
	va_list ap;

	va_start(ap, fmt);
	vsnprintf(b, sizeof b, fmt, ap);
	va_end(ap);
	for (p = b; *p; p++)
		h = (h ^ (unsigned char)*p) * 1099511628211ULL;
	return h;
}

/* CALLBACKS */

static int reachable(void)
{
	return callbacks && !(*E)->ExceptionCheck(E);
}

static jmethodID method(const char *name, const char *sig)
{
	return (*E)->GetMethodID(E, (*E)->GetObjectClass(E, callbacks), name, sig);
}

/* Each call to the callbacks runs in a local frame of its own, so that a long flow frees its references. */
static int enter(void)
{
	return reachable() && (*E)->PushLocalFrame(E, 16) == 0;
}

static int leave(int r)
{
	(*E)->PopLocalFrame(E, NULL);
	return r && !(*E)->ExceptionCheck(E);
}

static void cb_text(const char *name, const char *text)
{
	if (enter()) {
		(*E)->CallVoidMethod(E, callbacks, method(name, "([B)V"), cp1250(text));
		leave(0);
	}
}

static int cb_bool(const char *name, const char *text)
{
	return enter() && leave((*E)->CallBooleanMethod(E, callbacks, method(name, "([B)Z"), cp1250(text)));
}

static void cb_input(const char *name, const char *prompt, int min, int max, char *out, int cap)
{
	jstring s;

	if (!enter())
		return;
	s = (*E)->CallObjectMethod(E, callbacks, method(name, "([BII)Ljava/lang/String;"), cp1250(prompt), min, max);
	if (!(*E)->ExceptionCheck(E))
		jget(s, out, cap);
	leave(0);
}

static void cblog(const char *name, const char *fmt, ...)
{
	char b[1100];
	va_list ap;

	va_start(ap, fmt);
	vsnprintf(b, sizeof b, fmt, ap);
	va_end(ap);
	cb_text(name, b);
}

static void commlog(const char *direction, const unsigned char *p, int n)
{
	char hex[1025];
	int i;

	for (i = 0; i < n && i < 512; i++)
		sprintf(hex + 2 * i, "%02X", p[i]);
	hex[2 * i] = 0;
	cblog("cb_CommLog", "%s %s", direction, hex);
}

int status_ret(const char *func, int rc)
{
	lastRc = rc;
	cblog("cb_DevLog", "%s: %d", strrchr(func, '_') + 1, rc);
	return rc;
}

static void set_status(int s)
{
	if (s == status)
		return;
	status = s;
	cblog("cb_BusLog", "terminal status %02X", s);
	if (enter()) {
		(*E)->CallVoidMethod(E, callbacks, method("cb_StatusChange", "(I)V"), s);
		leave(0);
	}
}

/* whether the caller answers a prompt; in REQUESTS_HANDLE_CHOSEN_BY_TERMINAL the data prompts only */
static int caller(int dataPrompt)
{
	return callbacks && (mode == REQUESTS_HANDLE_ALL || (mode == REQUESTS_HANDLE_CHOSEN_BY_TERMINAL && dataPrompt));
}

/* a yes or no prompt; the terminal answers its own with yes */
static int ask(const char *name, const char *text, int dataPrompt)
{
	return caller(dataPrompt) ? cb_bool(name, text) : 1;
}

static void show(const char *name, const char *text)
{
	if (caller(0))
		cb_text(name, text);
}

/* a data prompt; the terminal has no answer of its own */
static int input(const char *name, const char *prompt, int min, int max, const char *chars, char *out, int cap)
{
	out[0] = 0;
	allowed = chars;
	if (caller(1))
		cb_input(name, prompt, min, max, out, cap);
	allowed = "";
	return out[0] != 0;
}

static int select_option(const char **options, int n, const char *prompt)
{
	jobjectArray list;
	jbyteArray a;
	int i;

	if (!caller(1))
		return 0;
	if (!enter())
		return -1;
	list = (*E)->NewObjectArray(E, n, (*E)->FindClass(E, "[B"), NULL);
	for (i = 0; i < n; i++)
		(*E)->SetObjectArrayElement(E, list, i, cp1250(options[i]));
	a = cp1250(prompt);
	i = (*E)->CallIntMethod(E, callbacks, method("cb_AskForSelection", "([[B[B)I"), list, a);
	return leave(1) ? i : -1;
}

static int ask_currency(long long total)
{
	jobjectArray list;
	char b[48];
	int i;

	if (!caller(1) || !enter())
		return 0;
	list = (*E)->NewObjectArray(E, 4, (*E)->FindClass(E, "java/lang/String"), NULL);
	for (i = 0; i < 4; i++) {
		long long v = convert(total, currencies[i].code);

		snprintf(b, sizeof b, "%s %lld.%02lld", currencies[i].label, v / 100, v % 100);
		(*E)->SetObjectArrayElement(E, list, i, jstr(b));
	}
	i = (*E)->CallIntMethod(E, callbacks, method("cb_AskForCurrency", "([Ljava/lang/String;)I"), list);
	return !leave(1) || i < 0 || i > 3 ? 0 : i;
}

JNIEXPORT jint JNICALL Java_valteria_terminal_NativeEcrCallbacks_register(JNIEnv *env, jobject self)
{
	if (callbacks)
		(*env)->DeleteGlobalRef(env, callbacks);
	callbacks = (*env)->NewGlobalRef(env, self);
	return 0;
}

JNIEXPORT jboolean JNICALL Java_valteria_terminal_NativeInputValidator_native_1isAllowed(JNIEnv *env, jobject self,
		jchar c)
{
	return c > 0 && c < 128 && strchr(allowed, c) != NULL;
}

/* LINK, STATUS AND IDENTITY */

int talk(void)
{
	return linkType && terminalIndex == 0;
}

static void reset_request(Request *r)
{
	memset(r, 0, sizeof *r);
	r->evOperation = -1;
}

JNIEXPORT void JNICALL NT(initialize)(JNIEnv *env, jobject o)
{
	E = env;
	linkType = terminalIndex = mode = infoRead = resetReport = protocol = 0;
	cashRegisterId[0] = 0;
	reset_request(&req);
	memset(&loaded, 0, sizeof loaded);
	hasLoaded = 0;
	reset_reports();
}

JNIEXPORT void JNICALL NT(cleanup)(JNIEnv *env, jobject o)
{
	NT(initialize)(env, o);
}

JNIEXPORT jstring JNICALL NT(getLibVersion)(JNIEnv *env, jobject o)
{
	E = env;
	return jstr("ecrjava stand-in 1.0");
}

JNIEXPORT void JNICALL NT(setProtocol)(JNIEnv *env, jobject o, jbyte p)
{
	protocol = p;
}

JNIEXPORT jint JNICALL NT(setCashRegisterId)(JNIEnv *env, jobject o, jstring id)
{
	E = env;
	if (jget(id, cashRegisterId, sizeof cashRegisterId) <= 0)
		RET(ECR_ARGUMENT_INVALID);
	RET(ECR_OK);
}

JNIEXPORT jint JNICALL NT(setTcpIpLink)(JNIEnv *env, jobject o, jstring ip, jint port, jint timeout)
{
	char b[64];

	E = env;
	if (jget(ip, b, sizeof b) <= 0 || port < 1 || port > 65535 || timeout < 0)
		RET(ECR_ARGUMENT_INVALID);
	linkType = 1;
	RET(ECR_OK);
}

JNIEXPORT jint JNICALL NT(setSerialLink)(JNIEnv *env, jobject o, jstring port, jbyte dataMode, jbyte baud, jint timeout)
{
	char b[64];

	E = env;
	if (jget(port, b, sizeof b) <= 0 || dataMode < 0 || dataMode > 3 || baud < 0 || baud > 5 || timeout < 0)
		RET(ECR_ARGUMENT_INVALID);
	linkType = 2;
	RET(ECR_OK);
}

JNIEXPORT jint JNICALL NT(closeConnection)(JNIEnv *env, jobject o)
{
	E = env;
	if (!linkType)
		RET(ECR_FAIL);
	linkType = 0;
	RET(ECR_OK);
}

JNIEXPORT jint JNICALL NT(getTerminalStatus)(JNIEnv *env, jobject o)
{
	E = env;
	if (!talk())
		RET(ECR_FAIL);
	statusRead = status;
	RET(ECR_OK);
}

JNIEXPORT jint JNICALL NT(readTerminalStatus)(JNIEnv *env, jobject o)
{
	return statusRead;
}

JNIEXPORT jint JNICALL NT(waitForStatusChange)(JNIEnv *env, jobject o)
{
	int i;

	E = env;
	if (!talk())
		RET(ECR_FAIL);
	for (i = 0; i < 20 && status == statusRead; i++)
		usleep(10000);
	if (status == statusRead)
		RET(ECR_TIMEOUT);
	statusRead = status;
	RET(ECR_OK);
}

JNIEXPORT jint JNICALL NT(setTerminalIndex)(JNIEnv *env, jobject o, jbyte index)
{
	E = env;
	terminalIndex = index;
	RET(ECR_OK);
}

JNIEXPORT jint JNICALL NT(readTerminalInformationData)(JNIEnv *env, jobject o)
{
	E = env;
	if (!talk())
		RET(ECR_FAIL);
	infoRead = 1;
	RET(ECR_OK);
}

JNIEXPORT jstring JNICALL NT(readTerminalId)(JNIEnv *env, jobject o)
{
	E = env;
	return infoRead ? jstr(terminalId) : NULL;
}

JNIEXPORT jstring JNICALL NT(readMerchantId)(JNIEnv *env, jobject o)
{
	E = env;
	return infoRead ? jstr(merchantId) : NULL;
}

JNIEXPORT jobjectArray JNICALL NT(readTerminalAddress)(JNIEnv *env, jobject o)
{
	jobjectArray a;
	int i;

	E = env;
	if (!infoRead)
		return NULL;
	a = (*env)->NewObjectArray(env, 3, (*env)->FindClass(env, "[B"), NULL);
	for (i = 0; i < 3; i++)
		(*env)->SetObjectArrayElement(env, a, i, cp1250(terminalAddress[i]));
	return a;
}

JNIEXPORT jint JNICALL NT(setHandleTerminalRequests)(JNIEnv *env, jobject o, jint handleRequests)
{
	E = env;
	if (handleRequests < REQUESTS_HANDLE_ALL || handleRequests > REQUESTS_HANDLE_CHOSEN_BY_TERMINAL)
		RET(ECR_ARGUMENT_INVALID);
	mode = handleRequests;
	RET(ECR_OK);
}

/* the terminal's value of a tag that cmdExchange asks for */
static int terminal_tag(int tag, unsigned char *out)
{
	int vlen;
	const unsigned char *v;

	if (tag == TAG_TID || tag == TAG_MID)
		return sprintf((char *)out, "%s", tag == TAG_TID ? terminalId : merchantId);
	if (tag >= TAG_TERMINAL_ADDRESS_1 && tag < TAG_TERMINAL_ADDRESS_1 + 3) {
		to_cp1250(terminalAddress[tag - TAG_TERMINAL_ADDRESS_1], (char *)out, 64);
		return strlen((char *)out);
	}
	if (tag == TAG_TERMINAL_INDEX || tag == TAG_BATCH_STATUS) {
		out[0] = tag == TAG_TERMINAL_INDEX ? terminalIndex : batchStatus;
		return 1;
	}
	if (hasLoaded && (v = tlv_find(loaded.tags.b, loaded.tags.len, tag, &vlen))) {
		memcpy(out, v, vlen);
		return vlen;
	}
	return -1;
}

JNIEXPORT jbyteArray JNICALL NT(cmdExchange)(JNIEnv *env, jobject o, jbyteArray request)
{
	unsigned char in[TLV_CAP], v[TLV_CAP];
	Tlv answer;
	int n, i, h, tag, vlen, k;

	E = env;
	if (!talk() || !request || (n = (*env)->GetArrayLength(env, request)) > TLV_CAP)
		return NULL;
	(*env)->GetByteArrayRegion(env, request, 0, n, (jbyte *)in);
	commlog("ECR->TRM", in, n);
	if (!tlv_valid(in, n))
		return NULL;
	answer.len = 0;
	for (i = 0; i < n; i += h + vlen) {
		h = tlv_item(in + i, n - i, &tag, &vlen);
		if (vlen == 0 && (k = terminal_tag(tag, v)) >= 0)
			tlv_add(&answer, tag, v, k);
	}
	commlog("TRM->ECR", answer.b, answer.len);
	return bytes(env, answer.b, answer.len);
}

/* REQUEST FIELDS */

static int number_arg(jstring s, int max, long long *out)
{
	char b[32];

	if (jget(s, b, sizeof b) < 1 || (int)strlen(b) > max || !only(b, DIGITS))
		return 0;
	*out = atoll(b);
	return 1;
}

/* keeps a text field as a tag, in Cp1250 as the terminal holds text */
static int text_tag(jstring s, int tag)
{
	char b[512], c[512];

	if (jget(s, b, sizeof b) < 0)
		return ECR_ARGUMENT_INVALID;
	to_cp1250(b, c, sizeof c);
	return tlv_set(&req.tags, tag, c, strlen(c)) < 0 ? ECR_ARGUMENT_INVALID : ECR_OK;
}

JNIEXPORT jint JNICALL NT(setTransactionType)(JNIEnv *env, jobject o, jbyte type)
{
	E = env;
	if (type < TRANS_SALE || type > TRANS_UNKNOWN)
		RET(ECR_ARGUMENT_INVALID);
	req.type = type;
	RET(ECR_OK);
}

JNIEXPORT jint JNICALL NT(setTransactionAmount)(JNIEnv *env, jobject o, jstring amount)
{
	E = env;
	if (!number_arg(amount, 12, &req.amount))
		RET(ECR_ARGUMENT_INVALID);
	req.hasAmount = 1;
	RET(ECR_OK);
}

JNIEXPORT jint JNICALL NT(setTransactionTitle)(JNIEnv *env, jobject o, jstring title)
{
	E = env;
	RET(text_tag(title, TAG_TRANSACTION_TITLE));
}

JNIEXPORT jint JNICALL NT(setAdditionalPrintoutData)(JNIEnv *env, jobject o, jstring data)
{
	E = env;
	RET(text_tag(data, TAG_ADDITIONAL_PRINTOUT_DATA_FROM_ECR));
}

JNIEXPORT jint JNICALL NT(setTransactionBlikCode)(JNIEnv *env, jobject o, jstring code)
{
	char b[16];

	E = env;
	if (jget(code, b, sizeof b) != 6 || !only(b, DIGITS))
		RET(ECR_ARGUMENT_INVALID);
	RET(text_tag(code, TAG_BLIK_ENTERED_CODE));
}

JNIEXPORT jint JNICALL NT(setEvoucherOperationType)(JNIEnv *env, jobject o, jint operation)
{
	E = env;
	if (operation < 0 || operation > 2)
		RET(ECR_ARGUMENT_INVALID);
	req.evOperation = operation;
	RET(ECR_OK);
}

JNIEXPORT jint JNICALL NT(setEvoucherEan)(JNIEnv *env, jobject o, jstring ean)
{
	char b[32];

	E = env;
	if (jget(ean, b, sizeof b) < 8 || strlen(b) > 13 || !only(b, DIGITS))
		RET(ECR_ARGUMENT_INVALID);
	RET(text_tag(ean, TAG_EV_EAN));
}

/* whether a sale item list holds items, each with the seven item tags */
static int fleet_items(const unsigned char *list, int n)
{
	int tag, h, ilen, i, k, x;

	if (n == 0 || !tlv_valid(list, n))
		return 0;
	for (i = 0; i < n; i += h + ilen) {
		h = tlv_item(list + i, n - i, &tag, &ilen);
		if (tag != TAG_FLEET_ITEM_LIST || !tlv_valid(list + i + h, ilen))
			return 0;
		for (k = TAG_FLEET_ITEM_ID; k <= TAG_FLEET_ITEM_ID + 6; k++)
			if (!tlv_find(list + i + h, ilen, k, &x))
				return 0;
	}
	return 1;
}

JNIEXPORT jint JNICALL NT(addFleetCardData)(JNIEnv *env, jobject o, jbyteArray data)
{
	unsigned char b[TLV_CAP];
	int n, h, tag, vlen;

	E = env;
	if (!data || (n = (*env)->GetArrayLength(env, data)) > TLV_CAP)
		RET(ECR_ARGUMENT_INVALID);
	(*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *)b);
	h = tlv_item(b, n, &tag, &vlen);
	if (h < 0 || tag != TAG_FLEET_ITEM_LIST || h + vlen != n || !fleet_items(b + h, vlen))
		RET(ECR_ARGUMENT_INVALID);
	RET(tlv_set(&req.tags, TAG_FLEET_ITEM_LIST, b + h, vlen) < 0 ? ECR_ARGUMENT_INVALID : ECR_OK);
}

JNIEXPORT jint JNICALL NT(setTransactionTokenGenerationEnabled)(JNIEnv *env, jobject o)
{
	E = env;
	req.token = 1;
	RET(ECR_OK);
}

/* a number of a transaction of the batch, kept in field */
static int transaction_number(jstring number, int *field)
{
	long long n;

	if (!number_arg(number, 6, &n))
		return ECR_ARGUMENT_INVALID;
	*field = n;
	return ECR_OK;
}

JNIEXPORT jint JNICALL NT(setNumberOfTransactionToComplete)(JNIEnv *env, jobject o, jstring number)
{
	E = env;
	RET(transaction_number(number, &req.toComplete));
}

JNIEXPORT jint JNICALL NT(setNumberOfTransactionToReverse)(JNIEnv *env, jobject o, jstring number)
{
	E = env;
	RET(transaction_number(number, &req.toReverse));
}

JNIEXPORT jint JNICALL NT(setTag)(JNIEnv *env, jobject o, jint type, jbyteArray data)
{
	unsigned char b[TLV_CAP];
	int n;

	E = env;
	if (type == 0 || !data || (n = (*env)->GetArrayLength(env, data)) > TLV_CAP)
		RET(ECR_ARGUMENT_INVALID);
	(*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *)b);
	RET(tlv_set(&req.tags, type, b, n) < 0 ? ECR_ARGUMENT_INVALID : ECR_OK);
}

JNIEXPORT jint JNICALL NT(setTagToEmpty)(JNIEnv *env, jobject o, jint type)
{
	E = env;
	if (type == 0 || req.nAsked == MAX_ASKED)
		RET(ECR_ARGUMENT_INVALID);
	req.asked[req.nAsked++] = type;
	RET(ECR_OK);
}

JNIEXPORT jint JNICALL NT(getLastReturnCode)(JNIEnv *env, jobject o)
{
	return lastRc;
}

JNIEXPORT jint JNICALL NT(setResetReport)(JNIEnv *env, jobject o, jboolean reset)
{
	E = env;
	resetReport = reset;
	RET(ECR_OK);
}

/* whether generateReport is to zero the report counters, which it asks once */
int take_reset_report(void)
{
	int r = resetReport;

	resetReport = 0;
	return r;
}

/* THE TRANSACTION FLOW */

static void put(int tag, const char *fmt, ...)
{
	char b[256];
	va_list ap;

	va_start(ap, fmt);
	vsnprintf(b, sizeof b, fmt, ap);
	va_end(ap);
	tlv_set(&cur.tags, tag, b, strlen(b));
}

static void put_byte(int tag, int value)
{
	unsigned char v = value;

	tlv_set(&cur.tags, tag, &v, 1);
}

static int batch_count(void)
{
	int i, n = 0;

	for (i = 0; i < nJournal; i++)
		n += journal[i].batch == batchId;
	return n;
}

Trans *batch_entry(int number)
{
	int i;

	for (i = 0; i < nJournal; i++)
		if (journal[i].batch == batchId && journal[i].number == number)
			return &journal[i];
	return NULL;
}

static const char *product_name(const char *code)
{
	int i;

	for (i = 0; i < 5; i++)
		if (!strcmp(products[i][0], code))
			return products[i][1];
	return NULL;
}

/* the product code of the sale item at p, of n bytes */
static void item_code(const unsigned char *p, int n, char *code, int cap)
{
	int tag, vlen, h = tlv_item(p, n, &tag, &vlen), len;
	const unsigned char *v = tlv_find(p + h, vlen, TAG_FLEET_PRODUCT_CODE, &len);

	snprintf(code, cap, "%.*s", len, v);
}

/* the fleet card's output data: flags, the accepted products' names, vehicle, driver, mileage */
static void fleet_data(void)
{
	Tlv out = { 0 };
	char names[256] = "", code[16];
	int i, h, tag, vlen, len;
	const unsigned char *list = tlv_find(cur.tags.b, cur.tags.len, TAG_FLEET_ITEM_LIST, &len);
	unsigned char flags = cur.fleetSig;

	for (i = 0; list && i < len; i += h + vlen) {
		h = tlv_item(list + i, len - i, &tag, &vlen);
		item_code(list + i, len - i, code, sizeof code);
		snprintf(names + strlen(names), sizeof names - strlen(names), "%s%s", names[0] ? "," : "",
			product_name(code));
	}
	tlv_add(&out, TAG_FLEET_FLAGS, &flags, 1);
	tlv_add(&out, TAG_FLEET_PRODUCT_NAMES, names, strlen(names));
	tlv_add(&out, TAG_FLEET_VEHICLE_NR, vehicle, strlen(vehicle));
	tlv_add(&out, TAG_FLEET_DRIVER_NR, pan + strlen(pan) - 4, 4);
	tlv_add(&out, TAG_FLEET_MILEAGE, mileage, strlen(mileage));
	tlv_set(&cur.tags, TAG_FLEET_OUT_DATA, out.b, out.len);
}

/* keeps the items whose product the terminal knows: the products accepted; returns their count */
static int fleet_products(void)
{
	Tlv accepted = { 0 };
	char code[16];
	int i, h, tag, vlen, n, count = 0;
	const unsigned char *list = tlv_find(cur.tags.b, cur.tags.len, TAG_FLEET_ITEM_LIST, &n);

	for (i = 0; i < n; i += h + vlen) {
		h = tlv_item(list + i, n - i, &tag, &vlen);
		item_code(list + i, n - i, code, sizeof code);
		if (product_name(code)) {
			memcpy(accepted.b + accepted.len, list + i, h + vlen);
			accepted.len += h + vlen;
			count++;
		}
	}
	tlv_set(&cur.tags, TAG_FLEET_ITEM_LIST, accepted.b, accepted.len);
	return count;
}

/* computes the result data of the transaction from what it holds, and keeps it */
static void settle(void)
{
	char d[16], t[16], b[64];
	time_t now = time(NULL);
	struct tm tm;
	unsigned long long h;
	int accepted = cur.result == RESULT_ACCEPTED, keep, i;
	int follow = cur.type == TRANS_REVERSAL || cur.type == TRANS_COMPLETION;

	localtime_r(&now, &tm);
	strftime(d, sizeof d, "%Y-%m-%d", &tm);
	strftime(t, sizeof t, "%H:%M:%S", &tm);
	keep = accepted && cur.type != TRANS_REVERSAL && cur.type != TRANS_RECONCILE
		&& cur.type != TRANS_TEST_CONNECTION && cur.type != TRANS_TMS && cur.type != TRANS_GIFT_BALANCE;
	if (keep)
		cur.number = batch_count() + 1;
	cur.batch = batchId;
	cur.epoch = reportEpoch;
	h = hash("%s|%lld|%s|%s|%d|%d", pan, cur.total, d, t, ++counter, cur.number);
	put(TAG_TRANSACTION_DATE, "%s", d);
	put(TAG_TRANSACTION_TIME, "%s", t);
	put(TAG_ATC, "%04X", counter & 0xFFFF);
	put(TAG_AC, "%016llX", h);
	cur.crypt = cur.reader == READER_UNKNOWN && !follow ? CRYPT_UNKNOWN : accepted ? CRYPT_TC : CRYPT_AAC;
	if (accepted && cur.authType != AUTH_REFERRAL)
		put(TAG_AUTHORIZATION_CODE, "%06llu", h % 1000000);
	put(TAG_TVR, "000000%02X00", cur.total > 5000 ? 0x80 : 0);
	put(TAG_TSI, cur.reader == READER_ICC ? "E800" : "0000");
	put(TAG_AMOUNT, "%lld", cur.txTotal);
	put(TAG_AMOUNT_IN_TERMINAL_CURRENCY, "%lld", cur.total);
	put(TAG_CASHBACK_AMOUNT, "%lld", cur.cashback);
	put(TAG_TRANSACTION_CURRENCY, "%03d", cur.currency);
	put(TAG_TERMINAL_CURRENCY, "%03d", 985);
	put(TAG_CURRENCY_EXPONENT, "2");
	if (cur.dcc)
		put(TAG_EXCHANGE_RATE, "%d.%04d", currencies[currency_index(cur.currency)].rate / 10000,
			currencies[currency_index(cur.currency)].rate % 10000);
	if (cur.number)
		put(TAG_TRANSACTION_NUMBER, "%d", cur.number);
	if (cur.token && pan[0] && !follow)
		put(TAG_CARD_TOKEN, "%016llX", hash("token|%s", pan));
	if (!strcmp(pan, TEST_CARD)) {
		if (keep && cur.type != TRANS_REFUND)
			aosa = aosa > cur.total ? aosa - cur.total : 0;
		put(TAG_VLP_LIMIT, "%lld", aosa);
	}
	if (tlv_str(&cur.tags, TAG_BLIK_ENTERED_CODE, b, sizeof b) > 0)
		put(TAG_BLIK_REFERENCE_CODE, "%010llu", hash("blik|%s|%d|%s %s", b, cur.number, d, t) % 10000000000ULL);
	if (cur.type == TRANS_EV_SALE && accepted) {
		tlv_str(&cur.tags, TAG_EV_EAN, b, sizeof b);
		put(TAG_EV_TRANSACTION_TYPE, "%s", evOperations[preq.evOperation]);
		put(TAG_EV_STAN, "%06d", counter % 1000000);
		put(TAG_EV_COUPON_SERIAL_NUMBER, "%08d", ++evSerial);
		put(TAG_EV_COUPON_VALUE, "%lld", cur.total);
		put(TAG_EV_COUPON_CODE, "%012llu", hash("coupon|%s|%d", b, evSerial) % 1000000000000ULL);
	}
	if (cur.fleet) {
		cur.fleetSig = cur.authMethod != AUTH_METHOD_PIN;
		fleet_data();
	}
	put_byte(TAG_TRANSACTION_TYPE, cur.type);
	put_byte(TAG_TRANSACTION_RETURN_CODE, cur.result);
	put_byte(TAG_USED_READER, cur.reader);
	put_byte(TAG_AUTHORIZATION_TYPE, cur.authType);
	put_byte(TAG_AUTHORIZATION_METHOD, cur.authMethod);
	put_byte(TAG_EMV_CRYPTOGRAM_TYPE, cur.crypt);
	put_byte(TAG_REVERSAL_INDICATOR, cur.wasReversal);
	if (follow)
		put_byte(TAG_ORIGINAL_TRANSACTION_TYPE, cur.origType);
	for (i = 0; i < preq.nAsked; i++)
		cur.asked[i] = preq.asked[i];
	cur.nAsked = preq.nAsked;
	cur.kept = keep;
}

/* keeps the finished transaction as the last one, loaded, and in the batch when accepted */
static void finish(void)
{
	if (cur.kept && nJournal < MAX_JOURNAL)
		journal[nJournal++] = cur;
	last = loaded = cur;
	hasLast = hasLoaded = 1;
	inFlow = unfinished = 0;
	set_status(STATUS_READY);
	commlog("TRM->ECR", cur.tags.b, cur.tags.len);
}

static int interrupt(void)
{
	cur.result = RESULT_INTERRUPTED;
	settle();
	finish();
	return ECR_CANCEL;
}

static int missing(void)
{
	inFlow = unfinished = 0;
	set_status(STATUS_READY);
	return ECR_DATA_MISSING;
}

/* the end of every transaction that ran through: screens, the receipt and the copy */
static int end(void)
{
	settle();
	set_status(STATUS_WAITING_FOR_TRAN_END);
	show("cb_ShowOkScreen", cur.result == RESULT_ACCEPTED ? "ACCEPTED" : "DECLINED");
	if (cur.reader == READER_ICC) {
		set_status(STATUS_WAITING_FOR_CARD_REMOVAL);
		show("cb_WaitForCardRemoval", "REMOVE CARD");
	}
	cur.printed = !caller(0);
	if (cur.printed) {
		set_status(STATUS_WAITING_FOR_COPY);
		put(TAG_PRINTING_INDICATOR, ask("cb_CopyRequest", "PRINT CUSTOMER COPY?", 1) ? "2" : "1");
	}
	finish();
	return ECR_OK;
}

static int refuse(void)
{
	cur.result = RESULT_REFUSED;
	return end();
}

/* the host's authorisation, with a voice referral over 1000.00 */
static int authorise(void)
{
	char b[16];

	set_status(STATUS_WAITING_FOR_HOST);
	show("cb_ShowPromptScreen", "AUTHORISING");
	cur.authType = AUTH_ONLINE;
	if (cancelled || cur.total <= 100000)
		return cancelled;
	set_status(STATUS_WAITING_FOR_AUTH_CODE);
	if (!input("cb_GetAuthorizationCode", "CALL FOR AUTHORISATION", 2, 6, ALNUM, b, sizeof b) || !only(b, ALNUM))
		cur.result = RESULT_REFUSED;
	cur.authType = AUTH_REFERRAL;
	put(TAG_AUTHORIZATION_CODE, "%s", b);
	return cancelled;
}

/* a reversal or completion of transaction n of the batch */
static int follow_up(void)
{
	int reversal = cur.type == TRANS_REVERSAL;
	Trans *o = batch_entry(reversal ? preq.toReverse : preq.toComplete);

	if (!o || o->reversed || (!reversal && (o->type != TRANS_PREAUTH || o->completed)))
		return refuse();
	tlv_str(&o->tags, TAG_MASKED_PAN, pan, sizeof pan);
	tlv_set(&cur.tags, TAG_MASKED_PAN, pan, strlen(pan));
	put(TAG_APP_LABEL, "%s", brands[o->cardset]);
	cur.cardset = o->cardset;
	cur.origType = o->type;
	cur.currency = o->currency;
	cur.dcc = o->dcc;
	if (reversal) {
		cur.amount = o->amount;
		cur.cashback = o->cashback;
		cur.tip = o->tip;
		cur.number = o->number;
		cur.wasReversal = cur.manual = 1;
	}
	else if (!preq.hasAmount)
		cur.amount = o->amount;
	cur.total = cur.amount + cur.cashback + cur.tip;
	cur.txTotal = convert(cur.total, cur.currency);
	if (authorise())
		return interrupt();
	if (cur.result == RESULT_ACCEPTED) {
		o->reversed |= reversal;
		o->completed |= !reversal;
	}
	return end();
}

/* BATCH_SUCCESS_INCOMPLETED_PREAUTH while a preauthorisation of the batch has no completion */
int current_batch_status(void)
{
	int i;

	for (i = 0; i < nJournal; i++)
		if (journal[i].batch == batchId && journal[i].type == TRANS_PREAUTH && !journal[i].completed
				&& !journal[i].reversed)
			return 1;
	return 0;
}

static int reconcile(void)
{
	batchStatus = current_batch_status();
	batchId++;
	put_byte(TAG_BATCH_STATUS, batchStatus);
	set_status(STATUS_BATCH_COMPLETED);
	return end();
}

/* the e-voucher's operation and EAN, asked for when the caller set none */
static int evoucher(void)
{
	char b[32];

	cur.cardset = 5;
	if (preq.evOperation < 0) {
		set_status(STATUS_WAITING_FOR_SELECTION);
		preq.evOperation = select_option(evOperations, 3, "SELECT OPERATION");
		STOP;
		if (preq.evOperation < 0 || preq.evOperation > 2) {
			preq.evOperation = 0;
			return refuse();
		}
	}
	put_byte(TAG_EV_OPERATION_TYPE, preq.evOperation);
	if (tlv_str(&cur.tags, TAG_EV_EAN, b, sizeof b) <= 0) {
		set_status(STATUS_WAITING_FOR_USER_ACTION);
		if (!input("cb_GetUserData", "ENTER EAN", 8, 13, DIGITS, b, sizeof b)) {
			STOP;
			return missing();
		}
		STOP;
		if (!only(b, DIGITS))
			return refuse();
		put(TAG_EV_EAN, "%s", b);
	}
	return -1;
}

/* the fleet card's vehicle number and mileage */
static int fleet(void)
{
	set_status(STATUS_WAITING_FOR_USER_ACTION);
	if (!input("cb_GetUserData", "VEHICLE NUMBER", 1, 10, ALNUM, vehicle, sizeof vehicle)
			|| !input("cb_GetUserData", "MILEAGE", 1, 7, DIGITS, mileage, sizeof mileage)) {
		STOP;
		return missing();
	}
	STOP;
	cur.fleet = 1;
	if (!only(vehicle, ALNUM) || !only(mileage, DIGITS) || !fleet_products())
		return refuse();
	return -1;
}

/* runs the transaction in cur, from its start or, resumed, from the card prompt */
static int run(int resume)
{
	char b[64];
	int i, blik = tlv_find(cur.tags.b, cur.tags.len, TAG_BLIK_ENTERED_CODE, &i) != NULL;
	const unsigned char *list;

	inFlow = 1;
	cancelled = 0;
	set_status(STATUS_IN_PROGRESS);
	if (!resume) {
		commlog("ECR->TRM", cur.tags.b, cur.tags.len);
		if (cur.type == TRANS_RECONCILE)
			return reconcile();
		if (cur.type == TRANS_REVERSAL || cur.type == TRANS_COMPLETION)
			return follow_up();
		if (cur.type == TRANS_TEST_CONNECTION || cur.type == TRANS_TMS)
			return authorise() ? interrupt() : end();
		if (cur.type == TRANS_EV_SALE && (i = evoucher()) >= 0)
			return i;
		if (!preq.hasAmount) {
			set_status(STATUS_WAITING_FOR_AMOUNT);
			i = input("cb_GetAmount", "ENTER AMOUNT", 1, 12, DIGITS, b, sizeof b);
			STOP;
			if (!i || !only(b, DIGITS))
				return missing();
			cur.amount = atoll(b);
		}
		if (cur.type == TRANS_REFUND) {
			set_status(STATUS_WAITING_FOR_USER_ACTION);
			i = ask("cb_ShowYesNoScreen", "CONFIRM REFUND?", 0);
			STOP;
			if (!i)
				return interrupt();
		}
	}
	cur.total = cur.amount + cur.tip;
	cur.txTotal = cur.total;
	if (blik)
		cur.cardset = 4;
	if (!blik && cur.type != TRANS_EV_SALE) {
		set_status(STATUS_WAITING_FOR_CARD);
		i = ask("cb_WaitForCard", "INSERT CARD", 0);
		STOP;
		if (!i) {
			unfinished = 1;
			inFlow = 0;
			return ECR_TIMEOUT;
		}
		if (tlv_str(&cur.tags, TAG_CARD_NUMBER, pan, sizeof pan) < 12 || !only(pan, DIGITS))
			strcpy(pan, TEST_CARD);
		cur.cardset = pan[0] == '4' ? 1 : pan[0] == '5' ? 2 : 3;
		cur.reader = READER_ICC;
		put(TAG_APP_LABEL, "%s", brands[cur.cardset]);
		put(TAG_AID, "%s", aids[cur.cardset]);
		put(TAG_MASKED_PAN, "%.4s%.*s%s", pan, (int)strlen(pan) - 8, "************", pan + strlen(pan) - 4);
		put(TAG_MASKED_PAN_FOR_CUSTOMER, "%.*s%s", (int)strlen(pan) - 4, "****************", pan + strlen(pan) - 4);
		list = tlv_find(cur.tags.b, cur.tags.len, TAG_FLEET_ITEM_LIST, &i);
		if (list && fleet_items(list, i) && (i = fleet()) >= 0)
			return i;
		if (cur.type == TRANS_CASHBACK) {
			set_status(STATUS_WAITING_FOR_CASHBACK);
			input("cb_GetCashbackAmount", "CASHBACK AMOUNT", 1, 12, DIGITS, b, sizeof b);
			STOP;
			cur.cashback = only(b, DIGITS) ? atoll(b) : 0;
			cur.total += cur.cashback;
		}
		set_status(STATUS_SELECTING_CURRENCY);
		i = ask_currency(cur.total);
		STOP;
		cur.dcc = i > 0;
		cur.currency = currencies[i].code;
		cur.txTotal = convert(cur.total, cur.currency);
		set_status(STATUS_WAITING_FOR_PIN);
		i = ask("cb_WaitForPin", "ENTER PIN", 0);
		STOP;
		cur.authMethod = i ? AUTH_METHOD_PIN : AUTH_METHOD_SIGN;
	}
	if (authorise())
		return interrupt();
	if (cur.result == RESULT_ACCEPTED && cur.authMethod == AUTH_METHOD_SIGN) {
		set_status(STATUS_WAITING_FOR_SIGNATURE);
		snprintf(b, sizeof b, "%lld.%02lld %s", cur.txTotal / 100, cur.txTotal % 100, currency_label(cur.currency));
		i = ask("cb_SignatureRequest", b, 0);
		STOP;
		if (!i) {
			cur.wasReversal = 1;
			return refuse();
		}
	}
	return end();
}

/* a new transaction of the given type from the pending request, which it clears */
static int start(JNIEnv *env, int type)
{
	char b[32];

	E = env;
	if (!talk() || inFlow)
		return ECR_FAIL;
	preq = req;
	reset_request(&req);
	memset(&cur, 0, sizeof cur);
	pan[0] = vehicle[0] = mileage[0] = 0;
	unfinished = 0;
	cur.type = type;
	cur.amount = preq.amount;
	cur.tags = preq.tags;
	cur.token = preq.token;
	cur.reader = READER_UNKNOWN;
	cur.currency = 985;
	if (tlv_str(&cur.tags, TAG_AMOUNT_OF_TIP, b, sizeof b) > 0 && only(b, DIGITS))
		cur.tip = atoll(b);
	if (cur.type == TRANS_COMPLETION)
		put(TAG_TRANSACTION_TO_COMPLETE, "%d", preq.toComplete);
	if (cur.type == TRANS_REVERSAL)
		put(TAG_TRANSACTION_TO_REVERSE, "%d", preq.toReverse);
	return run(0);
}

JNIEXPORT jint JNICALL NT(startTransaction)(JNIEnv *env, jobject o)
{
	RET(start(env, req.type));
}

JNIEXPORT jint JNICALL NT(startEvoucherTransaction)(JNIEnv *env, jobject o)
{
	RET(start(env, TRANS_EV_SALE));
}

JNIEXPORT jint JNICALL NT(continueTransaction)(JNIEnv *env, jobject o)
{
	E = env;
	if (!talk() || inFlow)
		RET(ECR_FAIL);
	if (!unfinished)
		RET(ECR_DATA_MISSING);
	RET(run(1));
}

JNIEXPORT jint JNICALL NT(cancelTransaction)(JNIEnv *env, jobject o)
{
	E = env;
	if (!talk() || (!inFlow && !unfinished))
		RET(ECR_FAIL);
	if (inFlow)
		cancelled = 1;
	else
		interrupt();
	RET(ECR_OK);
}

JNIEXPORT jint JNICALL NT(getLastTransactionData)(JNIEnv *env, jobject o)
{
	E = env;
	if (!talk())
		RET(ECR_FAIL);
	if (!hasLast)
		RET(ECR_DATA_MISSING);
	loaded = last;
	hasLoaded = 1;
	RET(ECR_OK);
}

/* RESULTS OF THE LOADED TRANSACTION */

static jstring tag_string(int tag)
{
	char b[512], u[1024];
	int n = tlv_str(&loaded.tags, tag, b, sizeof b);

	if (n < 0)
		return NULL;
	from_cp1250(b, n, u, sizeof u);
	return jstr(u);
}

#define READ_INT(name, value) \
JNIEXPORT jint JNICALL NT(name)(JNIEnv *env, jobject o) \
{ \
	return value; \
}
#define READ_TAG(name, tag) \
JNIEXPORT jstring JNICALL NT(name)(JNIEnv *env, jobject o) \
{ \
	E = env; \
	return tag_string(tag); \
}

READ_INT(readTransactionResult, loaded.result)
READ_INT(readTransactionType, loaded.type)
READ_INT(readOriginalTransactionType, loaded.origType)
READ_INT(readUsedCardReaderType, loaded.reader)
READ_INT(readAuthorizationType, loaded.authType)
READ_INT(readAuthorizationMethod, loaded.authMethod)
READ_INT(readEmvCryptogramType, loaded.crypt)
READ_INT(readIfTerminalMadePrinout, loaded.printed)
READ_INT(readIfMultilanguagePrintoutIsRequired, loaded.dcc)
READ_INT(readIfReversalWasManual, loaded.manual)
READ_INT(readIfTransactionWasReversal, loaded.wasReversal)
READ_INT(readTransactionCurrencyCode, loaded.currency)
READ_INT(readTerminalCurrencyCode, 985)
READ_INT(readIfIsFleetCardIndicator, loaded.fleet)
READ_INT(readIfIsFleetCardSignature, loaded.fleetSig)
READ_TAG(readTransactionDate, TAG_TRANSACTION_DATE)
READ_TAG(readTransactionTime, TAG_TRANSACTION_TIME)
READ_TAG(readTransactionCryptogram, TAG_AC)
READ_TAG(readTransactionCounter, TAG_ATC)
READ_TAG(readTransactionTvr, TAG_TVR)
READ_TAG(readTransactionTsi, TAG_TSI)
READ_TAG(readTransactionAid, TAG_AID)
READ_TAG(readTransactionAmount, TAG_AMOUNT)
READ_TAG(readTransactionAmountInTerminalCurrency, TAG_AMOUNT_IN_TERMINAL_CURRENCY)
READ_TAG(readTransactionCashback, TAG_CASHBACK_AMOUNT)
READ_TAG(readTransactionAmountOfTip, TAG_AMOUNT_OF_TIP)
READ_TAG(readAdditionalPrintoutData, TAG_ADDITIONAL_PRINTOUT_DATA_FROM_ECR)
READ_TAG(readAosa, TAG_VLP_LIMIT)

JNIEXPORT jstring JNICALL NT(readTransactionCurrencyLabel)(JNIEnv *env, jobject o)
{
	E = env;
	return jstr(currency_label(loaded.currency));
}

JNIEXPORT jstring JNICALL NT(readTerminalCurrencyLabel)(JNIEnv *env, jobject o)
{
	E = env;
	return jstr("PLN");
}

JNIEXPORT jchar JNICALL NT(readCurrencyExponent)(JNIEnv *env, jobject o)
{
	return '2';
}

JNIEXPORT jbyteArray JNICALL NT(readTag)(JNIEnv *env, jobject o, jint tag)
{
	int vlen;
	const unsigned char *v = tlv_find(loaded.tags.b, loaded.tags.len, tag, &vlen);

	return v ? bytes(env, v, vlen) : NULL;
}

JNIEXPORT jbyteArray JNICALL NT(readResultTags)(JNIEnv *env, jobject o)
{
	Tlv out = { 0 };
	int i, vlen;
	const unsigned char *v;

	for (i = 0; i < loaded.nAsked; i++)
		if ((v = tlv_find(loaded.tags.b, loaded.tags.len, loaded.asked[i], &vlen)))
			tlv_add(&out, loaded.asked[i], v, vlen);
	return bytes(env, out.b, out.len);
}

JNIEXPORT jbyteArray JNICALL NT(readFleetCardData)(JNIEnv *env, jobject o, jint tag)
{
	int len, vlen;
	const unsigned char *data = tlv_find(loaded.tags.b, loaded.tags.len, TAG_FLEET_OUT_DATA, &len), *v;

	if (!data || !(v = tlv_find(data, len, tag, &vlen)))
		return NULL;
	return bytes(env, v, vlen);
}

JNIEXPORT jbyteArray JNICALL NT(readFleetCardProductData)(JNIEnv *env, jobject o, jint type)
{
	unsigned char b[TLV_CAP + 8];
	int vlen;
	const unsigned char *v = NULL;

	if (loaded.fleet && (type == TAG_FLEET_ITEM_LIST || type == TAG_FLEET_OUT_DATA))
		v = tlv_find(loaded.tags.b, loaded.tags.len, type, &vlen);
	return v ? bytes(env, b, tlv_encode(b, type, v, vlen)) : NULL;
}

JNIEXPORT jstring JNICALL NT(readFleetCardProductName)(JNIEnv *env, jobject o, jstring code)
{
	char b[32];

	E = env;
	jget(code, b, sizeof b);
	return jstr(product_name(b));
}
