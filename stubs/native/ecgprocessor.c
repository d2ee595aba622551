/* Stand-in for the ECG analysis library "ecgprocessor" (libecgprocessor.so), which
 * com.welvono.processor.ecg.TECGProcessor loads from the working folder. Written from what
 * M25AutoDecision sends and parses: it decodes the Base64 EDF in "Data", finds R peaks and answers
 * with the heart rate, RR intervals, per-lead R amplitudes and a rhythm decision; a study without
 * two R peaks gets an empty answer (no decision). ProcessListECG compares the last study of the list
 * with the one before and the first one. */
#include <sys/stat.h>
#include "ecgkit.h"

#define MAXPK 4096

typedef struct { int nl, fs, n, np, hr; short *x; int pk[MAXPK]; char lab[64][17]; } Ecg;

static char usPath[4096];

static int num(const unsigned char *p, int w) {
    char t[17];
    memcpy(t, p, w);
    t[w] = 0;
    return atoi(t);
}

/* EDF as M25Edf writes it: int16 LE, per record all samples of signal 0, then signal 1, ... */
static int edfLoad(const unsigned char *b, size_t len, Ecg *g) {
    if (len < 512) return 0;
    int ns = num(b + 252, 4), nr = num(b + 236, 8), dur = num(b + 244, 8);
    if (ns <= 0 || ns > 64 || nr <= 0 || dur <= 0 || len < 256u * (ns + 1)) return 0;
    int spr = num(b + 256 + ns * 216, 8);
    if (spr <= 0 || len < 256u * (ns + 1) + 2ull * nr * ns * spr) return 0;
    g->nl = ns; g->fs = spr / dur; g->n = nr * spr;
    g->x = malloc(sizeof(short) * g->n * ns);
    const unsigned char *d = b + 256 * (ns + 1);
    for (int r = 0; r < nr; r++)
        for (int l = 0; l < ns; l++)
            for (int s = 0; s < spr; s++, d += 2)
                g->x[(r * spr + s) * ns + l] = (short)(d[0] | d[1] << 8);
    for (int l = 0; l < ns; l++) {
        memcpy(g->lab[l], b + 256 + l * 16, 16);
        g->lab[l][16] = 0;
    }
    g->np = rpeaks(g->x, ns, g->n, g->fs, g->pk, MAXPK);
    g->hr = g->np > 1 ? (int)lround(60.0 * g->fs * (g->np - 1) / (g->pk[g->np - 1] - g->pk[0])) : 0;
    return g->np > 1;
}

/* finds "Data" (plain or inside an escaped JSON string) in text and analyses its EDF */
static int analyse(const char *text, Ecg *g) {
    const char *d = strstr(text, "\"Data\":\"");
    if (d) d += 8;
    else if ((d = strstr(text, "Data\\\":\\\""))) d += 9;
    if (!d) return 0;
    unsigned char *edf;
    size_t n = b64dec(d, &edf);
    int ok = edfLoad(edf, n, g);
    free(edf);
    return ok;
}

/* mean R amplitude of lead l, against the level 100 ms before the peak */
static int ramp(const Ecg *g, int l) {
    double sum = 0;
    int w = g->fs / 25, k = 0;
    for (int p = 0; p < g->np; p++) {
        int at = g->pk[p], base = at - g->fs / 10, best = 0;
        if (base < 0 || at + w >= g->n) continue;
        for (int i = at - w; i <= at + w; i++) {
            int v = g->x[i * g->nl + l] - g->x[base * g->nl + l];
            if (abs(v) > abs(best)) best = v;
        }
        sum += best;
        k++;
    }
    return k ? (int)lround(sum / k) : 0;
}

static int leadIndex(const Ecg *g, const char *name) {
    for (int l = 0; l < g->nl; l++)
        if (!strncasecmp(g->lab[l], name, strlen(name))) return l;
    return -1;
}

static void rr(Buf *b, const char *key, const Ecg *g) {
    bf(b, "\"%s\":\"", key);
    for (int p = 1; p < g->np; p++) bf(b, p > 1 ? ",%d" : "%d", (int)lround(1000.0 * (g->pk[p] - g->pk[p - 1]) / g->fs));
    bf(b, "\",");
}

static const char *rhythm(int hr) {
    return hr < 60 ? "Брадикардия" : hr > 90 ? "Тахикардия" : "Нормосистолия";
}

static void decision(Buf *b, const Ecg *g, const char *extra) {
    int dev = g->hr < 60 || g->hr > 90;
    bf(b, "\"decision\":{%s\"deliveryRec\":{\"code\":%d},\"regRec\":{\"code\":\"%s\",\"text\":\"%s\"},"
          "\"abnormalities\":{\"abnormality1\":\"%s\",\"text1\":{\"subtext0\":\"ЧСС %d уд/мин, отведений: %d\"}},"
          "\"cito\":%s}",
       extra, dev, dev ? "2" : "", dev ? "Консультация кардиолога" : "", rhythm(g->hr), g->hr, g->nl,
       g->hr < 40 || g->hr > 150 ? "true" : "false");
}

static void answer(Buf *b, const Ecg *g, const char *extra) {
    int dev = g->hr < 60 || g->hr > 90, code = g->hr < 60 ? 2 : g->hr > 90 ? 3 : 1;
    bf(b, "{\"commonRec\":{\"text\":\"%s\",\"code\":%d},\"rohmineCodes\":\"%d\",\"abnormalityCodes\":\"%d\","
          "\"shortComment\":\"%s, ЧСС %d\",\"FullParam\":{\"heartRate\":%d,\"leadsCount\":%d},",
       dev ? "Отклонение от нормы" : "Норма", dev, code, code, rhythm(g->hr), g->hr, g->hr, g->nl);
    rr(b, "rrIntervals", g);
    bf(b, "\"parametersTable\":{\"R\":\"");
    for (int l = 0; l < g->nl; l++) bf(b, l ? ";%d" : "%d", ramp(g, l));
    bf(b, "\"},\"mainParameters\":{\"heartRate\":{\"value\":\"%d\",\"units\":\"уд/мин\"}", g->hr);
    int i = leadIndex(g, "ECG I-"), f = leadIndex(g, "ECG AVF-");
    if (i >= 0 && f >= 0)
        bf(b, ",\"electricAxis\":{\"value\":\"%+d\",\"units\":\"°\"}",
           (int)lround(atan2(ramp(g, f), ramp(g, i)) * 180 / M_PI));
    bf(b, "},");
    decision(b, g, extra);
}

JNIEXPORT jint JNICALL Java_com_welvono_processor_ecg_TECGProcessor_getVersion(JNIEnv *e, jclass c) {
    return 1;
}

/* takes the folder when it exists; answers the folder in effect */
JNIEXPORT jbyteArray JNICALL Java_com_welvono_processor_ecg_TECGProcessor_SetUsPath(JNIEnv *e, jclass c, jbyteArray in) {
    char *p = jstr(e, in, NULL);
    struct stat st;
    if (!stat(p, &st) && S_ISDIR(st.st_mode)) snprintf(usPath, sizeof usPath, "%s", p);
    free(p);
    return jbytes(e, usPath, strlen(usPath));
}

JNIEXPORT jbyteArray JNICALL Java_com_welvono_processor_ecg_TECGProcessor_ProcessShortECG(JNIEnv *e, jclass c, jbyteArray in) {
    char *text = jstr(e, in, NULL);
    Buf b = {0};
    Ecg *g = calloc(1, sizeof *g);
    if (analyse(text, g)) answer(&b, g, ""), bf(&b, "}");
    free(g->x); free(g); free(text);
    return jbuf(e, &b);
}

/* the text of "Item<i>" (a JSON string) up to its closing quote */
static char *item(const char *text, int i) {
    char key[32];
    snprintf(key, sizeof key, "\"Item%d\":\"", i);
    const char *s = strstr(text, key), *p;
    if (!s) return NULL;
    for (p = s += strlen(key); *p && *p != '"'; p++) if (*p == '\\') p++;
    return strndup(s, p - s);
}

static void change(Buf *b, const char *key, const Ecg *from, const Ecg *to) {
    bf(b, ",\"%s\":{\"abnormalities\":{\"abnormality1\":\"ЧСС %d → %d уд/мин\",\"text1\":{\"subtext0\":\"%s → %s\"}}}",
       key, from->hr, to->hr, rhythm(from->hr), rhythm(to->hr));
}

JNIEXPORT jbyteArray JNICALL Java_com_welvono_processor_ecg_TECGProcessor_ProcessListECG(JNIEnv *e, jclass c, jbyteArray in) {
    char *text = jstr(e, in, NULL), *cnt = strstr(text, "\"ItemsCount\":");
    int n = cnt ? atoi(cnt + 13) : 0, ok = n > 1;
    Ecg *g = calloc(n > 0 ? n : 1, sizeof *g);
    for (int i = 0; i < n && ok; i++) {
        char *it = item(text, i);
        ok = it && analyse(it, &g[i]);
        free(it);
    }
    Buf b = {0};
    if (ok) {
        Ecg *last = &g[n - 1], *prev = &g[n - 2];
        char extra[64];
        snprintf(extra, sizeof extra, "\"dynamicRec\":{\"code\":%d},", abs(last->hr - prev->hr) > 10);
        answer(&b, last, extra);
        bf(&b, ",");
        rr(&b, "rrIntervals_previous", prev);
        b.n--; /* the comma */
        change(&b, "dynamicDecision", prev, last);
        change(&b, "dynamicDecisionwithBaseECG", &g[0], last);
        bf(&b, ",\"dynamicDecisionwitSeriesECG\":{\"recomendationComment\":{\"text\":\"Серия из %d ЭКГ\",\"font\":\"0\"},\"strings1\":{", n);
        for (int i = 0; i < n; i++)
            bf(&b, "%s\"text%d\":\"ЭКГ %d: ЧСС %d\",\"font%d\":%d", i ? "," : "", i + 1, i + 1, g[i].hr, i + 1,
               g[i].hr < 60 || g[i].hr > 90 ? 15 : 2);
        bf(&b, "}}}");
    }
    for (int i = 0; i < n; i++) free(g[i].x);
    free(g); free(text);
    return jbuf(e, &b);
}
