/*
 * Stand-in for libecrjava and the payment terminal behind it (not the real library): one terminal
 * simulated in memory, with no connection and no network. Every answer is computed from what the
 * caller gave it. This header holds what the stand-in's files share.
 */
#ifndef ECRJAVA_H
#define ECRJAVA_H

#include <jni.h>
/* written by javac -h from the native classes, so that the definitions here must match them */
#include "valteria_terminal_NativeEcrPaymentTerminal.h"
#include "valteria_terminal_NativeTlvStorage.h"
#include "valteria_terminal_NativeEcrCallbacks.h"
#include "valteria_terminal_NativeInputValidator.h"

#define NT(name) Java_valteria_terminal_NativeEcrPaymentTerminal_##name
#define TLV_CAP 4096
#define MAX_JOURNAL 1000
#define MAX_ASKED 32

/* tags of valteria.api.enums.TlvTag */
#define TAG_AID 0x9F06
#define TAG_APP_LABEL 0x50
#define TAG_AMOUNT 0x9F02
#define TAG_TRANSACTION_TYPE 0x9C
#define TAG_AUTHORIZATION_CODE 0x89
#define TAG_MID 0x9F16
#define TAG_CARD_NUMBER 0x5A
#define TAG_TRANSACTION_DATE 0x9A
#define TAG_TRANSACTION_TIME 0x9F21
#define TAG_ATC 0x9F36
#define TAG_AC 0x9F26
#define TAG_TVR 0x95
#define TAG_TSI 0x9B
#define TAG_TRANSACTION_CURRENCY 0x5F2A
#define TAG_TERMINAL_CURRENCY 0x5F3C
#define TAG_AMOUNT_IN_TERMINAL_CURRENCY 0x9F3A
#define TAG_CASHBACK_AMOUNT 0x9F03
#define TAG_VLP_LIMIT 0x9F79
#define TAG_CURRENCY_EXPONENT 0x5F36
#define TAG_TID 0x9F1C
#define TAG_BLIK_REFERENCE_CODE 0xDF01
#define TAG_BLIK_ENTERED_CODE 0xDF02
#define TAG_CARD_TOKEN 0xDF03
#define TAG_EMV_CRYPTOGRAM_TYPE 0xDF04
#define TAG_MASKED_PAN_FOR_CUSTOMER 0xDF0C
#define TAG_ADDITIONAL_PRINTOUT_DATA_FROM_ECR 0xDF11
#define TAG_AMOUNT_OF_TIP 0xDF12
#define TAG_BATCH_STATUS 0x9FD204
#define TAG_TRANSACTION_NUMBER 0x9FD401
#define TAG_USED_READER 0x9FD403
#define TAG_AUTHORIZATION_TYPE 0x9FD405
#define TAG_TRANSACTION_TITLE 0x9FD407
#define TAG_EXCHANGE_RATE 0x9FD408
#define TAG_TRANSACTION_RETURN_CODE 0x9FD40B
#define TAG_TRANSACTION_TO_COMPLETE 0x9FD40C
#define TAG_TRANSACTION_TO_REVERSE 0x9FD40D
#define TAG_REVERSAL_INDICATOR 0x9FD40E
#define TAG_MASKED_PAN 0x9FD450
#define TAG_AUTHORIZATION_METHOD 0x9FD451
#define TAG_TERMINAL_ADDRESS_1 0x9FCD31
#define TAG_TERMINAL_INDEX 0x9FCD69
#define TAG_ORIGINAL_TRANSACTION_TYPE 0x9FD601
#define TAG_PRINTING_INDICATOR 0x9FD801
#define TAG_EV_OPERATION_TYPE 0x9FE001
#define TAG_EV_EAN 0x9FE002
#define TAG_EV_TRANSACTION_TYPE 0x9FE012
#define TAG_EV_COUPON_SERIAL_NUMBER 0x9FE019
#define TAG_EV_COUPON_VALUE 0x9FE01A
#define TAG_EV_COUPON_CODE 0x9FE01B
#define TAG_EV_STAN 0x9FE024
#define TAG_FLEET_ITEM_LIST 0x7F01
#define TAG_FLEET_OUT_DATA 0x7F02
#define TAG_FLEET_ITEM_ID 0xDF01
#define TAG_FLEET_PRODUCT_CODE 0xDF02
#define TAG_FLEET_AMOUNT 0xDF03
#define TAG_FLEET_FLAGS 0xDF01
#define TAG_FLEET_PRODUCT_NAMES 0xDF02
#define TAG_FLEET_VEHICLE_NR 0xDF03
#define TAG_FLEET_DRIVER_NR 0xDF04
#define TAG_FLEET_MILEAGE 0xDF05

/* valteria.api.enums.EcrStatus */
enum { ECR_OK, ECR_FAIL, ECR_CANCEL, ECR_TIMEOUT, ECR_ARGUMENT_INVALID, ECR_DATA_MISSING };
/* valteria.api.enums.EcrTransactionType */
enum { TRANS_SALE, TRANS_CASHBACK, TRANS_PREAUTH, TRANS_COMPLETION, TRANS_REFUND, TRANS_REVERSAL,
	TRANS_GIFT_ACTIVATION, TRANS_GIFT_BALANCE, TRANS_RECONCILE, TRANS_TEST_CONNECTION, TRANS_TMS,
	TRANS_GIFT_TOPUP, TRANS_EV_SALE, TRANS_UNKNOWN };
/* valteria.api.enums.EcrTransactionResult */
enum { RESULT_ACCEPTED = 0, RESULT_REFUSED = 1, RESULT_INTERRUPTED = 7 };
/* the data that the last get... call of reports.c loaded */
enum { REP_NONE, REP_CARDSET, REP_TOTAL, REP_DCC_CURRENCY, REP_DCC_TOTAL, REP_TA_DETAILS, REP_TA_SUMMARY,
	REP_BATCH };

/* a BER-TLV list, kept encoded in the order its tags came */
typedef struct {
	int len;
	unsigned char b[TLV_CAP];
} Tlv;

/* one transaction of the terminal */
typedef struct {
	int number, type, result, origType, reader, authType, authMethod, crypt, cardset, currency;
	int wasReversal, manual, reversed, completed, printed, dcc, fleet, fleetSig, token, kept, batch, epoch;
	long long amount, cashback, tip, total, txTotal;
	int nAsked, asked[MAX_ASKED];
	Tlv tags;
} Trans;

typedef struct {
	int status;
	char name[48];
	int count;
	long long amount;
} Entry;

typedef struct {
	int kind, currency, n;
	char title[64];
	Entry e[40];
} Report;

/* tlv.c */
int tlv_item(const unsigned char *p, int n, int *tag, int *vlen);
int tlv_valid(const unsigned char *p, int n);
const unsigned char *tlv_find(const unsigned char *p, int n, int tag, int *vlen);
int tlv_encode(unsigned char *out, int tag, const void *v, int n);
int tlv_add(Tlv *t, int tag, const void *v, int n);
int tlv_set(Tlv *t, int tag, const void *v, int n);
int tlv_del(Tlv *t, int tag);
int tlv_str(const Tlv *t, int tag, char *out, int cap);
jbyteArray bytes(JNIEnv *env, const void *p, int n);

/* terminal.c */
extern __thread JNIEnv *E;
extern int lastRc, batchId, reportEpoch, batchStatus, hasLoaded, nJournal;
extern Trans journal[MAX_JOURNAL], loaded;
extern const char *terminalId, *merchantId, *terminalAddress[3];
int talk(void);
int status_ret(const char *func, int rc);
int currency_index(int code);
const char *currency_label(int code);
const char *brand_name(int cardset);
const char *type_name(int type);
int take_reset_report(void);
int current_batch_status(void);
Trans *batch_entry(int number);
void to_cp1250(const char *utf8, char *out, int cap);
void from_cp1250(const char *in, int n, char *out, int cap);
jbyteArray cp1250(const char *utf8);
#define RET(rc) return status_ret(__func__, (rc))

/* reports.c */
extern Report report;
void reset_reports(void);

#endif
