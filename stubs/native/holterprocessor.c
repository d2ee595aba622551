/* Stand-in for the Holter recorder library "holterprocessor" (libholterprocessor.so), which
 * com.welvono.processor.holter.THolterProcessor loads from java.library.path. Written from what
 * EsnProcessHolterJNALinker calls and parses. It keeps the recorder state of the calls made so far:
 * Initialize(study folder path, UTF-8) arms a record, StartRecording/ResumeRecording start it, Mark
 * stores marks while recording, Finalize clears everything. getState answers Base64 of windows-1251
 * JSON; Process/Process1 answer a JSON summary of the state and the bytes given, Export1 also lists
 * the marks, Test echoes its input. Calls out of order throw java.lang.Exception. */
#include "ecgkit.h"

#define MAXMARK 1024

static int initialized, started, marks, markType[MAXMARK];
static double markTime[MAXMARK];
static char path[4096];
static size_t received;

/* UTF-8 to windows-1251 for ASCII and Cyrillic, JSON-escaped */
static void cp1251(Buf *b, const char *s) {
    for (const unsigned char *p = (const unsigned char *)s; *p; p++) {
        unsigned u = *p;
        if (u >= 0xC0 && p[1]) u = (u & 0x1F) << 6 | (*++p & 0x3F);
        char c = u < 0x80 ? (char)u : u >= 0x410 && u <= 0x44F ? (char)(u - 0x410 + 0xC0) :
                 u == 0x401 ? (char)0xA8 : u == 0x451 ? (char)0xB8 : '?';
        bf(b, c == '"' || c == '\\' ? "\\%c" : "%c", c);
    }
}

static int need(JNIEnv *e, int ok, const char *msg) {
    if (!ok) jthrow(e, msg);
    return ok;
}

JNIEXPORT void JNICALL Java_com_welvono_processor_holter_THolterProcessor_Initialize(JNIEnv *e, jclass c, jbyteArray data) {
    char *p = jstr(e, data, NULL);
    if (need(e, *p, "Initialize: no study folder given")) {
        snprintf(path, sizeof path, "%s", p);
        initialized = 1, started = 0, marks = 0, received = 0;
    }
    free(p);
}

JNIEXPORT void JNICALL Java_com_welvono_processor_holter_THolterProcessor_Finalize(JNIEnv *e, jclass c) {
    initialized = started = marks = 0, received = 0, path[0] = 0;
}

JNIEXPORT void JNICALL Java_com_welvono_processor_holter_THolterProcessor_Setup(JNIEnv *e, jclass c, jbyteArray data) {
    need(e, initialized, "Setup: not initialized");
}

JNIEXPORT void JNICALL Java_com_welvono_processor_holter_THolterProcessor_StartRecording(JNIEnv *e, jclass c) {
    if (need(e, initialized, "StartRecording: not initialized")) started = 1;
}

JNIEXPORT void JNICALL Java_com_welvono_processor_holter_THolterProcessor_ResumeRecording(JNIEnv *e, jclass c) {
    if (need(e, initialized, "ResumeRecording: not initialized")) started = 1;
}

JNIEXPORT jbyteArray JNICALL Java_com_welvono_processor_holter_THolterProcessor_getState(JNIEnv *e, jclass c) {
    Buf js = {0}, b = {0};
    bf(&js, "{\"Initialized\":\"%s\",\"StartRecording\":\"%s\",\"DataPath\":\"",
       initialized ? "true" : "false", started ? "true" : "false");
    cp1251(&js, path);
    bf(&js, "\"}");
    b64enc(&b, (unsigned char *)js.s, js.n);
    free(js.s);
    return jbuf(e, &b);
}

JNIEXPORT void JNICALL Java_com_welvono_processor_holter_THolterProcessor_Mark(JNIEnv *e, jclass c, jdouble t, jint type) {
    if (need(e, started, "Mark: not recording") && need(e, marks < MAXMARK, "Mark: too many marks"))
        markTime[marks] = t, markType[marks++] = type;
}

static jbyteArray report(JNIEnv *e, jbyteArray data, int withMarks) {
    if (!need(e, initialized, "not initialized")) return NULL;
    received += data ? (*e)->GetArrayLength(e, data) : 0;
    Buf b = {0};
    bf(&b, "{\"DataPath\":\"%s\",\"Recording\":%s,\"Received\":%zu,\"MarksCount\":%d",
       path, started ? "true" : "false", received, marks);
    if (withMarks) {
        bf(&b, ",\"Marks\":[");
        for (int i = 0; i < marks; i++) bf(&b, "%s{\"Time\":%.3f,\"Type\":%d}", i ? "," : "", markTime[i], markType[i]);
        bf(&b, "]");
    }
    bf(&b, "}");
    return jbuf(e, &b);
}

JNIEXPORT jbyteArray JNICALL Java_com_welvono_processor_holter_THolterProcessor_Process(JNIEnv *e, jclass c, jbyteArray data) {
    return report(e, data, 0);
}

JNIEXPORT jbyteArray JNICALL Java_com_welvono_processor_holter_THolterProcessor_Process1(JNIEnv *e, jclass c, jbyteArray data) {
    return report(e, data, 0);
}

JNIEXPORT jbyteArray JNICALL Java_com_welvono_processor_holter_THolterProcessor_Export1(JNIEnv *e, jclass c, jbyteArray data) {
    return report(e, data, 1);
}

JNIEXPORT jbyteArray JNICALL Java_com_welvono_processor_holter_THolterProcessor_Test(JNIEnv *e, jclass c, jbyteArray data) {
    size_t n;
    char *s = jstr(e, data, &n);
    jbyteArray a = jbytes(e, s, n);
    free(s);
    return a;
}
