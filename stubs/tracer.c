/*
 * Stand-in for the native tracer library ("tracer"), which uploads traces and is not rebuilt here.
 * It implements Tracer's natives with their state in memory: init asks Java for the STS token
 * through CxxUtils.getStsToken(), as the real library does, and each trace is one line on stderr
 * (stdout is Surefire's channel to its forked JVM).
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

static int g_ready = 0;
static char g_product[256], g_uuid[256], g_key[256], g_user[256];

/* Copies s into out (empty when s is null) and returns its length. */
static size_t copy(JNIEnv *env, jstring s, char *out, size_t n) {
    out[0] = '\0';
    if (s != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
        snprintf(out, n, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, s, chars);
    }
    return strlen(out);
}

static int empty(JNIEnv *env, jstring s) {
    return s == NULL || (*env)->GetStringLength(env, s) == 0;
}

static jstring new_id(JNIEnv *env, int digits) {
    static unsigned long long x = 0;
    char id[33];
    if (x == 0) x = ((unsigned long long) time(NULL) << 20) | 1;
    for (int i = 0; i < digits; i++) {
        x ^= x << 13; x ^= x >> 7; x ^= x << 17;
        id[i] = "0123456789abcdef"[x & 15];
    }
    id[digits] = '\0';
    return (*env)->NewStringUTF(env, id);
}

static int emit(JNIEnv *env, jstring str, jstring businessType, jint startNs) {
    char biz[256];
    if (!g_ready || empty(env, str)) return -1;
    copy(env, businessType, biz, sizeof biz);
    const char *chars = (*env)->GetStringUTFChars(env, str, NULL);
    fprintf(stderr, "[tracer] product=%s dev=%s user=%s key=%s biz=%s startNs=%d %s\n", g_product, g_uuid,
            g_user[0] ? g_user : "none", g_key, biz[0] ? biz : "none", (int) startNs, chars);
    (*env)->ReleaseStringUTFChars(env, str, chars);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_aliyun_wuying_tracer_Tracer_init(JNIEnv *env, jclass cls,
        jstring productId, jstring devUuid, jstring osVersion, jstring devModel, jstring devCpuModel,
        jstring devGpuModel, jstring devScreenInch, jstring devScreenWidth, jstring devScreenHeight,
        jstring appId, jstring productChannel, jstring buildType, jstring appVersion, jstring appSubVersion) {
    char product[256], uuid[256], key[256];
    if (!copy(env, productId, product, sizeof product) || !copy(env, devUuid, uuid, sizeof uuid)) return -1;
    jclass utils = (*env)->FindClass(env, "com/aliyun/wuying/tracer/CxxUtils");
    jmethodID get = (*env)->GetStaticMethodID(env, utils, "getStsToken",
            "()Lcom/aliyun/wuying/tracer/CxxUtils$StsToken;");
    jobject token = (*env)->CallStaticObjectMethod(env, utils, get);
    if (token == NULL) return -1;
    jfieldID keyField = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, token), "accessKeyId", "Ljava/lang/String;");
    if (!copy(env, (*env)->GetObjectField(env, token, keyField), key, sizeof key)) return -1;
    strcpy(g_product, product);
    strcpy(g_uuid, uuid);
    strcpy(g_key, key);
    g_user[0] = '\0';
    g_ready = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_aliyun_wuying_tracer_Tracer_refreshToken(JNIEnv *env, jclass cls,
        jstring accessKey, jstring accessKeySecret, jstring stsToken) {
    if (!g_ready || empty(env, accessKey) || empty(env, accessKeySecret) || empty(env, stsToken)) return -1;
    copy(env, accessKey, g_key, sizeof g_key);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_aliyun_wuying_tracer_Tracer_updateUserLogin(JNIEnv *env, jclass cls,
        jstring userId, jstring userName, jstring userEmail, jstring userAvatarUrl, jstring userOpenId) {
    if (!g_ready || empty(env, userId)) return -1;
    copy(env, userId, g_user, sizeof g_user);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_aliyun_wuying_tracer_Tracer_updateUserLogout(JNIEnv *env, jclass cls) {
    if (!g_ready) return -1;
    g_user[0] = '\0';
    return 0;
}

JNIEXPORT jint JNICALL Java_com_aliyun_wuying_tracer_Tracer_addTrace(JNIEnv *env, jclass cls, jstring str) {
    return emit(env, str, NULL, 0);
}

JNIEXPORT jint JNICALL Java_com_aliyun_wuying_tracer_Tracer_addTraceWithTiming(JNIEnv *env, jclass cls,
        jstring str, jstring businessType, jint startNs) {
    return emit(env, str, businessType, startNs);
}

JNIEXPORT jobject JNICALL Java_com_aliyun_wuying_tracer_Tracer_addLinkTraceWithTiming(JNIEnv *env, jclass cls,
        jstring str, jobject symbol, jstring businessType, jint startNs) {
    jclass resultClass = (*env)->FindClass(env, "com/aliyun/wuying/tracer/LinkResult");
    jclass symbolClass = (*env)->FindClass(env, "com/aliyun/wuying/tracer/LinkSymbol");
    jobject result = (*env)->AllocObject(env, resultClass);
    int code = emit(env, str, businessType, startNs);
    (*env)->SetIntField(env, result, (*env)->GetFieldID(env, resultClass, "code", "I"), code);
    if (code == 0) {
        jfieldID traceField = (*env)->GetFieldID(env, symbolClass, "traceId", "Ljava/lang/String;");
        jobject traceId = symbol == NULL ? NULL : (*env)->GetObjectField(env, symbol, traceField);
        jobject next = (*env)->AllocObject(env, symbolClass);
        (*env)->SetObjectField(env, next, traceField, traceId != NULL ? traceId : new_id(env, 32));
        (*env)->SetObjectField(env, next, (*env)->GetFieldID(env, symbolClass, "spanId", "Ljava/lang/String;"),
                new_id(env, 16));
        (*env)->SetObjectField(env, result, (*env)->GetFieldID(env, resultClass, "symbol",
                "Lcom/aliyun/wuying/tracer/LinkSymbol;"), next);
    }
    return result;
}
