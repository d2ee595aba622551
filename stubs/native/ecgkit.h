/* Helpers shared by the native stand-ins in this folder (not a stand-in itself): JNI byte arrays,
 * a growing text buffer, Base64, and a simple R-peak detector over int16 sample-major ECG. */
#include <jni.h>
#include <math.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct { char *s; size_t n, cap; } Buf;

static void bf(Buf *b, const char *fmt, ...) {
    for (;;) {
        va_list ap;
        va_start(ap, fmt);
        int k = vsnprintf(b->s ? b->s + b->n : NULL, b->s ? b->cap - b->n : 0, fmt, ap);
        va_end(ap);
        if (b->s && (size_t)k < b->cap - b->n) { b->n += k; return; }
        b->cap = (b->cap + k + 1) * 2;
        b->s = realloc(b->s, b->cap);
    }
}

/* the bytes of a Java byte[] as a NUL-terminated copy (len may be NULL) */
static char *jstr(JNIEnv *e, jbyteArray a, size_t *len) {
    jsize n = a ? (*e)->GetArrayLength(e, a) : 0;
    char *s = malloc(n + 1);
    if (n) (*e)->GetByteArrayRegion(e, a, 0, n, (jbyte *)s);
    s[n] = 0;
    if (len) *len = n;
    return s;
}

static jbyteArray jbytes(JNIEnv *e, const char *s, size_t n) {
    jbyteArray a = (*e)->NewByteArray(e, (jsize)n);
    if (n) (*e)->SetByteArrayRegion(e, a, 0, (jsize)n, (const jbyte *)s);
    return a;
}

/* returns the buffer as a Java byte[] and frees it */
static jbyteArray jbuf(JNIEnv *e, Buf *b) {
    jbyteArray a = jbytes(e, b->s ? b->s : "", b->n);
    free(b->s);
    return a;
}

static void jthrow(JNIEnv *e, const char *msg) {
    (*e)->ThrowNew(e, (*e)->FindClass(e, "java/lang/Exception"), msg);
}

static int b64v(int c) {
    return c >= 'A' && c <= 'Z' ? c - 'A' : c >= 'a' && c <= 'z' ? c - 'a' + 26 :
           c >= '0' && c <= '9' ? c - '0' + 52 : c == '+' ? 62 : c == '/' ? 63 : -1;
}

/* decodes Base64 text up to its first non-Base64 character */
static size_t b64dec(const char *s, unsigned char **out) {
    size_t n = 0, k = 0;
    while (b64v((unsigned char)s[n]) >= 0) n++;
    unsigned char *o = malloc(n * 3 / 4 + 3);
    unsigned v = 0;
    int bits = 0;
    for (size_t i = 0; i < n; i++) {
        v = (v << 6) | b64v((unsigned char)s[i]);
        if ((bits += 6) >= 8) o[k++] = (v >> (bits -= 8)) & 0xFF;
    }
    *out = o;
    return k;
}

static void b64enc(Buf *b, const unsigned char *p, size_t n) {
    static const char t[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    for (size_t i = 0; i < n; i += 3) {
        unsigned v = p[i] << 16 | (i + 1 < n ? p[i + 1] << 8 : 0) | (i + 2 < n ? p[i + 2] : 0);
        bf(b, "%c%c%c%c", t[v >> 18], t[v >> 12 & 63], i + 1 < n ? t[v >> 6 & 63] : '=', i + 2 < n ? t[v & 63] : '=');
    }
}

/* R peaks in x[n][nl] sampled at fs: the summed |slope| of all leads, smoothed over 40 ms;
 * local maxima above half its maximum, at least 250 ms apart. Returns the count (at most max). */
static int rpeaks(const short *x, int nl, int n, int fs, int *pk, int max) {
    int w = fs / 25 > 0 ? fs / 25 : 1, np = 0;
    double *s = calloc(n + 1, sizeof *s), top = 0, run = 0;
    for (int i = 1; i < n; i++) {
        double d = 0;
        for (int l = 0; l < nl; l++) d += abs(x[i * nl + l] - x[(i - 1) * nl + l]);
        run += d;
        if (i > w) for (int l = 0; l < nl; l++) run -= abs(x[(i - w) * nl + l] - x[(i - w - 1) * nl + l]);
        s[i] = run;
        if (run > top) top = run;
    }
    for (int i = 1; i < n - 1 && top > 0; i++) {
        if (s[i] < top / 2 || s[i] < s[i - 1] || s[i] <= s[i + 1]) continue;
        int at = i - w / 2;
        if (np && at - pk[np - 1] < fs / 4) continue;
        if (np < max) pk[np++] = at;
    }
    free(s);
    return np;
}
