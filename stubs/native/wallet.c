/* Stand-in for the native game library: the native methods of avector.google.WalletHelper. */
#include "game.h"

JNIEXPORT void JNICALL Java_avector_google_WalletHelper_nativeWalletReady(JNIEnv *env, jclass cls)
{
    report(env, "avector.google.WalletHelper.nativeWalletReady", "");
}

JNIEXPORT void JNICALL Java_avector_google_WalletHelper_nativeWalletError(JNIEnv *env, jclass cls, jint state, jint error, jstring text)
{
    report(env, "avector.google.WalletHelper.nativeWalletError", "iis", state, error, text);
}

JNIEXPORT void JNICALL Java_avector_google_WalletHelper_nativeSKUDetails(JNIEnv *env, jclass cls, jstring id, jstring cost)
{
    report(env, "avector.google.WalletHelper.nativeSKUDetails", "ss", id, cost);
}

JNIEXPORT void JNICALL Java_avector_google_WalletHelper_nativeQuerySKUFinish(JNIEnv *env, jclass cls)
{
    report(env, "avector.google.WalletHelper.nativeQuerySKUFinish", "");
}

JNIEXPORT void JNICALL Java_avector_google_WalletHelper_nativeWalletPurchasePending(JNIEnv *env, jclass cls, jstring json, jstring signature)
{
    report(env, "avector.google.WalletHelper.nativeWalletPurchasePending", "ss", json, signature);
}

JNIEXPORT void JNICALL Java_avector_google_WalletHelper_nativeWalletPurchaseSuccessed(JNIEnv *env, jclass cls, jstring json, jstring signature)
{
    report(env, "avector.google.WalletHelper.nativeWalletPurchaseSuccessed", "ss", json, signature);
}

JNIEXPORT void JNICALL Java_avector_google_WalletHelper_nativeWalletConsumeSuccessed(JNIEnv *env, jclass cls, jstring json, jstring signature)
{
    report(env, "avector.google.WalletHelper.nativeWalletConsumeSuccessed", "ss", json, signature);
}

JNIEXPORT void JNICALL Java_avector_google_WalletHelper_nativeWalletConsumeManual(JNIEnv *env, jclass cls, jint state, jstring json, jstring signature)
{
    report(env, "avector.google.WalletHelper.nativeWalletConsumeManual", "iss", state, json, signature);
}

JNIEXPORT void JNICALL Java_avector_google_WalletHelper_nativeWalletPurchaseCanceled(JNIEnv *env, jclass cls)
{
    report(env, "avector.google.WalletHelper.nativeWalletPurchaseCanceled", "");
}
