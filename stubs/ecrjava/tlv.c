/*
 * Stand-in for libecrjava (not the real library): the BER-TLV encoder and parser that the whole
 * stand-in shares, and the natives of NativeTlvStorage, one store of fixed capacity.
 * A tag id holds the tag's bytes as one int (0x50, 0x9F06, 0x9FD201); lengths are in BER form.
 */
#include <string.h>
#include "ecrjava.h"

#define NS(name) Java_valteria_terminal_NativeTlvStorage_##name

/* valteria.api.tlv.TlvResult */
enum { TLV_OK, TLV_INVALID, TLV_MISSING, TLV_ALREADY_PRESENT, TLV_CORRUPTED, TLV_OVERFLOW };

/* Reads the header of the item at p: returns its length, or -1 when the item is malformed. */
int tlv_item(const unsigned char *p, int n, int *tag, int *vlen)
{
	int i = 1, t, l;

	if (n < 2 || p[0] == 0)
		return -1;
	t = p[0];
	if ((t & 0x1F) == 0x1F) {
		do {
			if (i >= n || i > 2)
				return -1;
			t = t << 8 | p[i];
		} while (p[i++] & 0x80);
	}
	if (i >= n)
		return -1;
	l = p[i++];
	if (l == 0x81 && i < n)
		l = p[i++];
	else if (l == 0x82 && i + 1 < n) {
		l = p[i] << 8 | p[i + 1];
		i += 2;
	}
	else if (l >= 0x80)
		return -1;
	if (l > n - i)
		return -1;
	*tag = t;
	*vlen = l;
	return i;
}

int tlv_valid(const unsigned char *p, int n)
{
	int tag, vlen, h;

	while (n > 0) {
		if ((h = tlv_item(p, n, &tag, &vlen)) < 0)
			return 0;
		p += h + vlen;
		n -= h + vlen;
	}
	return 1;
}

const unsigned char *tlv_find(const unsigned char *p, int n, int tag, int *vlen)
{
	int t, h;

	while (n > 0 && (h = tlv_item(p, n, &t, vlen)) >= 0) {
		if (t == tag)
			return p + h;
		p += h + *vlen;
		n -= h + *vlen;
	}
	return NULL;
}

/* Writes one item to out (when out is not NULL) and returns its size. */
int tlv_encode(unsigned char *out, int tag, const void *v, int n)
{
	unsigned char h[8];
	int k = 0, s;

	for (s = 24; s >= 0; s -= 8)
		if (k || (tag >> s & 0xFF))
			h[k++] = tag >> s;
	if (n >= 256)
		h[k++] = 0x82, h[k++] = n >> 8;
	else if (n >= 128)
		h[k++] = 0x81;
	h[k++] = n;
	if (out) {
		memcpy(out, h, k);
		memcpy(out + k, v, n);
	}
	return k + n;
}

/* offset of the item with that tag, and its size */
static int tlv_at(const Tlv *t, int tag, int *size)
{
	int off, tg, vlen, h;

	for (off = 0; off < t->len && (h = tlv_item(t->b + off, t->len - off, &tg, &vlen)) >= 0; off += h + vlen)
		if (tg == tag) {
			*size = h + vlen;
			return off;
		}
	return -1;
}

int tlv_add(Tlv *t, int tag, const void *v, int n)
{
	if (t->len + tlv_encode(NULL, tag, v, n) > TLV_CAP)
		return -1;
	t->len += tlv_encode(t->b + t->len, tag, v, n);
	return 0;
}

/* Replaces the tag's value where it stands, or adds it. */
int tlv_set(Tlv *t, int tag, const void *v, int n)
{
	int size, need = tlv_encode(NULL, tag, v, n), off = tlv_at(t, tag, &size);

	if (off < 0)
		return tlv_add(t, tag, v, n);
	if (t->len - size + need > TLV_CAP)
		return -1;
	memmove(t->b + off + need, t->b + off + size, t->len - off - size);
	tlv_encode(t->b + off, tag, v, n);
	t->len += need - size;
	return 0;
}

int tlv_del(Tlv *t, int tag)
{
	int size, off = tlv_at(t, tag, &size);

	if (off < 0)
		return -1;
	memmove(t->b + off, t->b + off + size, t->len - off - size);
	t->len -= size;
	return 0;
}

/* Copies the tag's value as a C string; -1 when absent. */
int tlv_str(const Tlv *t, int tag, char *out, int cap)
{
	int vlen;
	const unsigned char *v = tlv_find(t->b, t->len, tag, &vlen);

	out[0] = 0;
	if (!v)
		return -1;
	if (vlen >= cap)
		vlen = cap - 1;
	memcpy(out, v, vlen);
	out[vlen] = 0;
	return vlen;
}

jbyteArray bytes(JNIEnv *env, const void *p, int n)
{
	jbyteArray a = (*env)->NewByteArray(env, n);

	(*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *)p);
	return a;
}

/* the one store of NativeTlvStorage */
static Tlv store;

/* Copies length bytes of data: -1 when they are not there, -2 past the store's capacity. */
static int take(JNIEnv *env, jbyteArray data, jint length, unsigned char *out)
{
	if (!data || length < 0 || length > (*env)->GetArrayLength(env, data))
		return -1;
	if (length > TLV_CAP)
		return -2;
	(*env)->GetByteArrayRegion(env, data, 0, length, (jbyte *)out);
	return length;
}

JNIEXPORT void JNICALL NS(tlvInit)(JNIEnv *env, jobject self)
{
	store.len = 0;
}

JNIEXPORT void JNICALL NS(tlvClean)(JNIEnv *env, jobject self)
{
	store.len = 0;
}

static int add(JNIEnv *env, jint type, jbyteArray data, jint length, int force, int replace)
{
	unsigned char v[TLV_CAP];
	int size, n = take(env, data, length, v);

	if (type == 0 || n == -1)
		return TLV_INVALID;
	if (n == -2)
		return TLV_OVERFLOW;
	if (replace && tlv_at(&store, type, &size) < 0)
		return TLV_MISSING;
	if (!force && !replace && tlv_at(&store, type, &size) >= 0)
		return TLV_ALREADY_PRESENT;
	if ((replace ? tlv_set(&store, type, v, n) : tlv_add(&store, type, v, n)) < 0)
		return TLV_OVERFLOW;
	return TLV_OK;
}

JNIEXPORT jint JNICALL NS(addTag)(JNIEnv *env, jobject self, jint type, jbyteArray data, jint length)
{
	return add(env, type, data, length, 0, 0);
}

JNIEXPORT jint JNICALL NS(forceAddTag)(JNIEnv *env, jobject self, jint type, jbyteArray data, jint length)
{
	return add(env, type, data, length, 1, 0);
}

JNIEXPORT jint JNICALL NS(replaceTag)(JNIEnv *env, jobject self, jint type, jbyteArray data, jint length)
{
	return add(env, type, data, length, 0, 1);
}

JNIEXPORT jbyteArray JNICALL NS(readTag)(JNIEnv *env, jobject self, jint tag)
{
	int vlen;
	const unsigned char *v = tlv_find(store.b, store.len, tag, &vlen);

	return v ? bytes(env, v, vlen) : NULL;
}

JNIEXPORT jint JNICALL NS(removeTag)(JNIEnv *env, jobject self, jint tag)
{
	return tlv_del(&store, tag) < 0 ? TLV_MISSING : TLV_OK;
}

JNIEXPORT jint JNICALL NS(findTag)(JNIEnv *env, jobject self, jint tag)
{
	int vlen;

	return tlv_find(store.b, store.len, tag, &vlen) ? TLV_OK : TLV_MISSING;
}

/* mode 0 sets the store to the buffer, 1 adds its tags when none is there yet, 2 adds them all */
static int buffer(JNIEnv *env, jbyteArray data, jint length, int mode)
{
	unsigned char v[TLV_CAP];
	int n = take(env, data, length, v), tag, vlen, h, i, found;

	if (n == -1)
		return TLV_INVALID;
	if (n == -2)
		return TLV_OVERFLOW;
	if (!tlv_valid(v, n))
		return TLV_CORRUPTED;
	if (mode == 0) {
		memcpy(store.b, v, n);
		store.len = n;
		return TLV_OK;
	}
	for (i = 0; mode == 1 && i < n; i += h + vlen) {
		h = tlv_item(v + i, n - i, &tag, &vlen);
		if (tlv_find(store.b, store.len, tag, &found))
			return TLV_ALREADY_PRESENT;
	}
	if (store.len + n > TLV_CAP)
		return TLV_OVERFLOW;
	memcpy(store.b + store.len, v, n);
	store.len += n;
	return TLV_OK;
}

JNIEXPORT jint JNICALL NS(setBuffer)(JNIEnv *env, jobject self, jbyteArray data, jint length)
{
	return buffer(env, data, length, 0);
}

JNIEXPORT jint JNICALL NS(addBuffer)(JNIEnv *env, jobject self, jbyteArray data, jint length)
{
	return buffer(env, data, length, 1);
}

JNIEXPORT jint JNICALL NS(forceAddBuffer)(JNIEnv *env, jobject self, jbyteArray data, jint length)
{
	return buffer(env, data, length, 2);
}

JNIEXPORT jbyteArray JNICALL NS(readBuffer)(JNIEnv *env, jobject self)
{
	return bytes(env, store.b, store.len);
}

JNIEXPORT jint JNICALL NS(clearStore)(JNIEnv *env, jobject self)
{
	store.len = 0;
	return TLV_OK;
}
