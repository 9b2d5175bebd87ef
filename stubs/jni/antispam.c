/*
 * Stand-in for the app's native request-signing library "antispam" (libantispam.so), loaded by
 * com.velbelio.webUtil.AntiSpam. The real library can't be had; this one computes a sign that the
 * stand-in server (stubs/server/Sign.java) checks the same way:
 *   sign      = hex of 64-bit FNV-1a over "S|cuid|deviceToken|timestamp|versionCode|b"
 *   localSign = hex of 64-bit FNV-1a over "L|cuid|nonce|timestamp|versionCode|b"
 * where b is "1" when the boolean argument is true, else "0"; a null string counts as "";
 * the result is 16 lower-case hex digits.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>

static uint64_t mix(uint64_t h, const char *s) {
    for (; s && *s; s++) {
        h ^= (unsigned char) *s;
        h *= 0x100000001b3ULL;
    }
    return h;
}

static uint64_t part(JNIEnv *env, uint64_t h, jstring js) {
    h = mix(h, "|");
    if (js == NULL) return h;
    const char *s = (*env)->GetStringUTFChars(env, js, NULL);
    h = mix(h, s);
    (*env)->ReleaseStringUTFChars(env, js, s);
    return h;
}

static jstring sign(JNIEnv *env, const char *kind, jstring a, jstring b, jstring c, jstring d, jboolean flag) {
    uint64_t h = mix(0xcbf29ce484222325ULL, kind);
    h = part(env, h, a);
    h = part(env, h, b);
    h = part(env, h, c);
    h = part(env, h, d);
    h = mix(h, flag ? "|1" : "|0");
    char out[17];
    snprintf(out, sizeof out, "%016llx", (unsigned long long) h);
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jstring JNICALL Java_com_velbelio_webUtil_AntiSpam_generateSign(JNIEnv *env, jclass cls,
        jstring cuid, jstring deviceToken, jstring timestamp, jstring versionCode, jboolean flag) {
    return sign(env, "S", cuid, deviceToken, timestamp, versionCode, flag);
}

JNIEXPORT jstring JNICALL Java_com_velbelio_webUtil_AntiSpam_generateLocalSign(JNIEnv *env, jclass cls,
        jstring cuid, jstring nonce, jstring timestamp, jstring versionCode, jboolean flag) {
    return sign(env, "L", cuid, nonce, timestamp, versionCode, flag);
}
