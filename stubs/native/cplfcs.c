/*
 * Stand-in for the app's native library "cplfcs", which hands LHelper and CUtil their hidden
 * values (the sign-in client id and the key store passwords). The values stay hidden: every
 * function answers an empty string, which lets the Java code that loads the library run.
 */
#include <jni.h>

static jstring empty(JNIEnv *env) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_dorvinex_gift_util_LHelper_cValueFromJNI(JNIEnv *env, jclass cls) {
    return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_dorvinex_gift_util_CUtil_kValueFromJNI(JNIEnv *env, jclass cls) {
    return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_dorvinex_gift_util_CUtil_kpValueFromJNI(JNIEnv *env, jclass cls) {
    return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_dorvinex_gift_util_CUtil_pbValueFromJNI(JNIEnv *env, jclass cls) {
    return empty(env);
}
