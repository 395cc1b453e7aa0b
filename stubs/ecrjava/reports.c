/*
 * Stand-in for libecrjava and the payment terminal behind it (not the real library): the natives
 * of NativeEcrPaymentTerminal for reports, DCC analysis, transaction analysis and the batch. Each
 * generate... call takes the transactions from the terminal's memory; each get... call loads one
 * part, that readReportTitle and readReportEntry read.
 */
#include <stdio.h>
#include <string.h>
#include "ecrjava.h"

/* transactions that a generate... call took, as indices into the journal */
typedef struct {
	int on, n, idx[MAX_JOURNAL];
} Snapshot;

Report report;
static Snapshot reportData, dccData, analysisData;
static int cardsetId, currencyId, transactionId;

/* a new session has no data loaded */
void reset_reports(void)
{
	reportData.on = dccData.on = analysisData.on = 0;
	report.kind = REP_NONE;
}

/* takes the batch's transactions (dcc: its DCC ones only), or those since the last report reset */
static void take(Snapshot *s, int sinceReset, int dcc)
{
	int i;

	s->on = 1;
	s->n = 0;
	for (i = 0; i < nJournal; i++)
		if (sinceReset ? journal[i].epoch == reportEpoch && !journal[i].reversed
				: journal[i].batch == batchId && (!dcc || journal[i].dcc))
			s->idx[s->n++] = i;
}

/* loads one entry a transaction type (or a currency) of the transactions that are not reversed;
   ECR_DATA_MISSING before the generate... call that takes them */
static int summarize(const Snapshot *s, int cardset, int currency, int byCurrency, const char *title, int kind)
{
	Report r = { kind, currency ? currency : 985 };
	int i, k;

	if (!s->on)
		return ECR_DATA_MISSING;
	for (i = 0; i < s->n; i++) {
		Trans *t = &journal[s->idx[i]];
		const char *name = byCurrency ? currency_label(t->currency) : type_name(t->type);

		if (t->reversed || (cardset && t->cardset != cardset) || (currency && t->currency != currency))
			continue;
		for (k = 0; k < r.n && strcmp(r.e[k].name, name); k++)
			;
		if (k == 40)
			continue;
		if (k == r.n)
			snprintf(r.e[r.n++].name, sizeof r.e[k].name, "%s", name);
		r.e[k].count++;
		r.e[k].amount += currency ? t->txTotal : t->total;
	}
	if (!r.n && (cardset || currency))
		return ECR_DATA_MISSING;
	snprintf(r.title, sizeof r.title, "%s", title);
	report = r;
	return ECR_OK;
}

JNIEXPORT jint JNICALL NT(generateReport)(JNIEnv *env, jobject o)
{
	E = env;
	if (!talk())
		RET(ECR_FAIL);
	take(&reportData, 1, 0);
	if (take_reset_report())
		reportEpoch++;
	RET(ECR_OK);
}

JNIEXPORT jint JNICALL NT(setCardsetId)(JNIEnv *env, jobject o, jint id)
{
	E = env;
	cardsetId = id;
	RET(ECR_OK);
}

JNIEXPORT jint JNICALL NT(getReportCardsetSummary)(JNIEnv *env, jobject o)
{
	E = env;
	if (!talk())
		RET(ECR_FAIL);
	if (!brand_name(cardsetId))
		RET(ECR_DATA_MISSING);
	RET(summarize(&reportData, cardsetId, 0, 0, brand_name(cardsetId), REP_CARDSET));
}

JNIEXPORT jint JNICALL NT(getReportTotalSummary)(JNIEnv *env, jobject o)
{
	E = env;
	if (!talk())
		RET(ECR_FAIL);
	RET(summarize(&reportData, 0, 0, 0, "TOTAL", REP_TOTAL));
}

JNIEXPORT jint JNICALL NT(generateDccAnalysis)(JNIEnv *env, jobject o)
{
	E = env;
	if (!talk())
		RET(ECR_FAIL);
	take(&dccData, 0, 1);
	RET(ECR_OK);
}

JNIEXPORT jint JNICALL NT(setCurrencyId)(JNIEnv *env, jobject o, jint id)
{
	E = env;
	currencyId = id;
	RET(ECR_OK);
}

JNIEXPORT jint JNICALL NT(getTransactionDccAnalysisCurrencySummary)(JNIEnv *env, jobject o)
{
	E = env;
	if (!talk())
		RET(ECR_FAIL);
	if (currency_index(currencyId) <= 0)
		RET(ECR_DATA_MISSING);
	RET(summarize(&dccData, 0, currencyId, 0, currency_label(currencyId), REP_DCC_CURRENCY));
}

JNIEXPORT jint JNICALL NT(getTransactionDccAnalysisTotalSummary)(JNIEnv *env, jobject o)
{
	E = env;
	if (!talk())
		RET(ECR_FAIL);
	RET(summarize(&dccData, 0, 0, 1, "DCC TOTAL", REP_DCC_TOTAL));
}

JNIEXPORT jint JNICALL NT(generateTransactionAnalysis)(JNIEnv *env, jobject o)
{
	E = env;
	if (!talk())
		RET(ECR_FAIL);
	take(&analysisData, 0, 0);
	RET(ECR_OK);
}

JNIEXPORT jint JNICALL NT(setTransactionId)(JNIEnv *env, jobject o, jint id)
{
	E = env;
	transactionId = id;
	RET(ECR_OK);
}

JNIEXPORT jint JNICALL NT(getTransactionAnalysisDetails)(JNIEnv *env, jobject o)
{
	Report r = { REP_TA_DETAILS, 985, 1 };
	int i;

	E = env;
	if (!talk())
		RET(ECR_FAIL);
	for (i = 0; analysisData.on && i < analysisData.n && journal[analysisData.idx[i]].number != transactionId; i++)
		;
	if (!analysisData.on || i == analysisData.n)
		RET(ECR_DATA_MISSING);
	loaded = journal[analysisData.idx[i]];
	hasLoaded = 1;
	snprintf(r.title, sizeof r.title, "TRANSACTION %d", transactionId);
	snprintf(r.e[0].name, sizeof r.e[0].name, "%s", type_name(loaded.type));
	r.e[0].count = 1;
	r.e[0].amount = loaded.total;
	report = r;
	RET(ECR_OK);
}

JNIEXPORT jint JNICALL NT(getTransactionAnalysisSummary)(JNIEnv *env, jobject o)
{
	E = env;
	if (!talk())
		RET(ECR_FAIL);
	RET(summarize(&analysisData, 0, 0, 0, "TRANSACTION ANALYSIS", REP_TA_SUMMARY));
}

JNIEXPORT jint JNICALL NT(getSingleTransactionFromBatch)(JNIEnv *env, jobject o)
{
	Trans *t;

	E = env;
	if (!talk())
		RET(ECR_FAIL);
	if (!(t = batch_entry(transactionId)))
		RET(ECR_DATA_MISSING);
	loaded = *t;
	hasLoaded = 1;
	RET(ECR_OK);
}

JNIEXPORT jint JNICALL NT(getBatchSummary)(JNIEnv *env, jobject o)
{
	static Snapshot batch;
	char title[32];

	E = env;
	if (!talk())
		RET(ECR_FAIL);
	take(&batch, 0, 0);
	batchStatus = current_batch_status();
	snprintf(title, sizeof title, "BATCH %d", batchId);
	RET(summarize(&batch, 0, 0, 0, title, REP_BATCH));
}

JNIEXPORT jint JNICALL NT(readBatchStatus)(JNIEnv *env, jobject o)
{
	return batchStatus;
}

JNIEXPORT jbyteArray JNICALL NT(readReportTitle)(JNIEnv *env, jobject o)
{
	E = env;
	return report.kind ? cp1250(report.title) : NULL;
}

JNIEXPORT jobject JNICALL NT(readReportEntry)(JNIEnv *env, jobject o, jint i)
{
	jclass c = (*env)->FindClass(env, "valteria/api/EcrReportEntry");

	E = env;
	if (i < 0 || i >= report.n)
		return NULL;
	return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(I[BIJ)V"), report.e[i].status,
		cp1250(report.e[i].name), report.e[i].count, (jlong)report.e[i].amount);
}
