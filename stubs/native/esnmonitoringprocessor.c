/* Stand-in for the stress-test monitoring library "esnmonitoringprocessor"
 * (libesnmonitoringprocessor.so), which com.welvono.processor.monitoring.TMONITORING loads from
 * java.library.path. Written from what M25ECGMonitoring sends and parses. The data are int16 LE,
 * sample-major; the library is given no lead count or rate, so 12 leads at 500 Hz are taken.
 * Initialize analyses the rest ECG (exitcode 1 without two R peaks); AddPortion appends to the last
 * 10 s and reports the heart rate, premature beats and pauses of the new portion, ST levels against
 * the rest ECG (threshold stLevel mV, 0.1 when null), average complexes and rhythm change. */
#include "ecgkit.h"

#define NL 12
#define FS 500
#define KEEP (10 * FS)
#define MAXPK 256

static short buf[KEEP * NL];
static int have, restHr;
static double restSt[NL];

/* keeps the newest KEEP samples of buf + data */
static int add(const unsigned char *d, size_t len) {
    int n = (int)(len / (2 * NL)), drop = have + n - KEEP;
    if (n > KEEP) d += 2 * NL * (n - KEEP), n = KEEP, drop = have;
    if (drop > 0) memmove(buf, buf + drop * NL, sizeof(short) * (have -= drop) * NL);
    for (int i = 0; i < n * NL; i++, d += 2) buf[have * NL + i] = (short)(d[0] | d[1] << 8);
    have += n;
    return n;
}

typedef struct { int np, hr, pk[MAXPK]; double st[NL]; } Res;

static void analyse(Res *r) {
    r->np = rpeaks(buf, NL, have, FS, r->pk, MAXPK);
    r->hr = r->np > 1 ? (int)lround(60.0 * FS * (r->np - 1) / (r->pk[r->np - 1] - r->pk[0])) : 0;
    for (int l = 0; l < NL; l++) { /* ST: 80 ms after R against 80 ms before, in mV */
        double s = 0;
        int k = 0;
        for (int p = 0; p < r->np; p++)
            if (r->pk[p] - FS / 12 >= 0 && r->pk[p] + FS / 12 < have)
                s += buf[(r->pk[p] + FS / 12) * NL + l] - buf[(r->pk[p] - FS / 12) * NL + l], k++;
        r->st[l] = k ? s / k / 1000 : 0;
    }
}

/* st values with a decimal comma and the average complexes (R-100 ms .. R+200 ms) */
static void shapes(Buf *b, const Res *r) {
    bf(b, "\"st\":{\"values\":{");
    for (int l = 0; l < NL; l++) {
        char v[32], *c;
        snprintf(v, sizeof v, "%.2f", r->st[l]);
        if ((c = strchr(v, '.'))) *c = ',';
        bf(b, "%s\"val%d\":\"%s\"", l ? "," : "", l + 1, v);
    }
    bf(b, "}},\"AverageQRS\":{\"AverageQRS\":{");
    for (int l = 0; l < NL; l++) {
        bf(b, "%s\"lead%d\":\"", l ? "," : "", l + 1);
        for (int i = -FS / 10; i < FS / 5; i++) {
            double s = 0;
            int k = 0;
            for (int p = 0; p < r->np; p++)
                if (r->pk[p] - FS / 10 >= 0 && r->pk[p] + FS / 5 <= have) s += buf[(r->pk[p] + i) * NL + l], k++;
            bf(b, i > -FS / 10 ? ";%d" : "%d", k ? (int)lround(s / k) : 0);
        }
        bf(b, "\"");
    }
    bf(b, "}}");
}

JNIEXPORT jint JNICALL Java_com_welvono_processor_monitoring_TMONITORING_getVersion(JNIEnv *e, jclass c) {
    return 1;
}

JNIEXPORT jbyteArray JNICALL Java_com_welvono_processor_monitoring_TMONITORING_Initialize(JNIEnv *e, jclass c, jbyteArray path, jbyteArray data) {
    size_t len;
    char *d = jstr(e, data, &len);
    Res r;
    Buf b = {0};
    have = 0;
    add((unsigned char *)d, len);
    analyse(&r);
    restHr = r.hr;
    memcpy(restSt, r.st, sizeof restSt);
    bf(&b, "{\"mainParameters\":{\"exitcode\":%d", r.np > 1 ? 0 : 1);
    if (r.np > 1) bf(&b, ",\"heartRate\":%d,", r.hr), shapes(&b, &r);
    bf(&b, "}}");
    free(d);
    return jbuf(e, &b);
}

JNIEXPORT jbyteArray JNICALL Java_com_welvono_processor_monitoring_TMONITORING_AddPortion(JNIEnv *e, jclass c, jbyteArray data, jbyteArray json) {
    size_t len;
    char *d = jstr(e, data, &len), *j = jstr(e, json, NULL), *lv = strstr(j, "\"stLevel\":\"");
    double level = lv && strncmp(lv + 11, "null", 4) ? atof(lv + 11) : 0.1;
    int n = add((unsigned char *)d, len), vent = 0, svent = 0, pause = 0, stShift = 0;
    Res r;
    analyse(&r);
    int rr[MAXPK], sorted[MAXPK], m = r.np - 1;
    for (int p = 0; p < m; p++) rr[p] = sorted[p] = r.pk[p + 1] - r.pk[p];
    for (int p = 1; p < m; p++) /* insertion sort for the median */
        for (int q = p; q > 0 && sorted[q - 1] > sorted[q]; q--) { int t = sorted[q]; sorted[q] = sorted[q - 1]; sorted[q - 1] = t; }
    for (int p = 0; p < m; p++) {
        if (r.pk[p + 1] < have - n) continue; /* only beats of the new portion */
        if (rr[p] < sorted[m / 2] * 4 / 5) {
            /* premature: ventricular when no P-like wave lies 200..120 ms before it (flat lead II) */
            int at = r.pk[p + 1], lo = 0, hi = 0;
            for (int i = at - FS / 5; i < at - FS * 3 / 25 && i > 0; i++) {
                int v = buf[i * NL + 1];
                lo = v < lo ? v : lo; hi = v > hi ? v : hi;
            }
            if (hi - lo < 50) vent++;
            else svent++;
        }
        if (rr[p] > sorted[m / 2] * 9 / 5) pause++;
    }
    for (int l = 0; l < NL; l++) stShift |= fabs(r.st[l] - restSt[l]) > level;
    int changed = restHr > 0 && abs(r.hr - restHr) * 5 > restHr;
    Buf b = {0};
    bf(&b, "{\"mainParameters\":{\"heartRate\":%d,\"vent_count\":\"%d\",\"svent_count\":\"%d\",\"pause_count\":%d,"
           "\"ritm_changed\":%s,\"ST_exists\":%s,",
       r.hr, vent, svent, pause, changed ? "true" : "false", stShift ? "true" : "false");
    shapes(&b, &r);
    const char *t[4];
    int k = 0;
    if (r.hr > 100) t[k++] = "Тахикардия";
    if (r.hr && r.hr < 50) t[k++] = "Брадикардия";
    if (vent + svent) t[k++] = "Экстрасистолия";
    if (stShift) t[k++] = "Смещение сегмента ST";
    bf(&b, ",\"abnormalities\":{\"textscount\":%d", k);
    for (int i = 0; i < k; i++) bf(&b, ",\"text%d\":\"%s\"", i + 1, t[i]);
    bf(&b, "}}}");
    free(d); free(j);
    return jbuf(e, &b);
}
