/* Stand-in for the native game library: the native methods of avector.ironsource.IronSourceHelper. */
#include "game.h"

JNIEXPORT void JNICALL Java_avector_ironsource_IronSourceHelper_nativeBannerCallback(JNIEnv *env, jclass cls, jint state, jint error)
{
    report(env, "avector.ironsource.IronSourceHelper.nativeBannerCallback", "ii", state, error);
}

JNIEXPORT void JNICALL Java_avector_ironsource_IronSourceHelper_nativeBannerRawCallback(JNIEnv *env, jclass cls, jstring callback)
{
    report(env, "avector.ironsource.IronSourceHelper.nativeBannerRawCallback", "s", callback);
}

JNIEXPORT void JNICALL Java_avector_ironsource_IronSourceHelper_nativeBannerBoundCallback(JNIEnv *env, jclass cls, jint x, jint y, jint width, jint height)
{
    report(env, "avector.ironsource.IronSourceHelper.nativeBannerBoundCallback", "iiii", x, y, width, height);
}

JNIEXPORT void JNICALL Java_avector_ironsource_IronSourceHelper_nativeInterstitialCallback(JNIEnv *env, jclass cls, jint state, jint error)
{
    report(env, "avector.ironsource.IronSourceHelper.nativeInterstitialCallback", "ii", state, error);
}

JNIEXPORT void JNICALL Java_avector_ironsource_IronSourceHelper_nativeInterstitialRawCallback(JNIEnv *env, jclass cls, jstring callback)
{
    report(env, "avector.ironsource.IronSourceHelper.nativeInterstitialRawCallback", "s", callback);
}

JNIEXPORT void JNICALL Java_avector_ironsource_IronSourceHelper_nativeInterstitialReadyCallback(JNIEnv *env, jclass cls, jboolean ready)
{
    report(env, "avector.ironsource.IronSourceHelper.nativeInterstitialReadyCallback", "z", ready);
}

JNIEXPORT void JNICALL Java_avector_ironsource_IronSourceHelper_nativeRewardCallback(JNIEnv *env, jclass cls, jint state, jint error)
{
    report(env, "avector.ironsource.IronSourceHelper.nativeRewardCallback", "ii", state, error);
}

JNIEXPORT void JNICALL Java_avector_ironsource_IronSourceHelper_nativeRewardRawCallback(JNIEnv *env, jclass cls, jstring callback)
{
    report(env, "avector.ironsource.IronSourceHelper.nativeRewardRawCallback", "s", callback);
}

JNIEXPORT void JNICALL Java_avector_ironsource_IronSourceHelper_nativeRewardReadyCallback(JNIEnv *env, jclass cls, jboolean ready)
{
    report(env, "avector.ironsource.IronSourceHelper.nativeRewardReadyCallback", "z", ready);
}

JNIEXPORT void JNICALL Java_avector_ironsource_IronSourceHelper_nativeRewardSuccessCallback(JNIEnv *env, jclass cls, jstring name, jint amount)
{
    report(env, "avector.ironsource.IronSourceHelper.nativeRewardSuccessCallback", "si", name, amount);
}
