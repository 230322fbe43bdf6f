/* Stand-in for the native game library: the native methods of avector.google.AdmobHelper. */
#include "game.h"

JNIEXPORT void JNICALL Java_avector_google_AdmobHelper_nativeBannerBoundCallback(JNIEnv *env, jclass cls, jint x, jint y, jint width, jint height)
{
    report(env, "avector.google.AdmobHelper.nativeBannerBoundCallback", "iiii", x, y, width, height);
}

JNIEXPORT void JNICALL Java_avector_google_AdmobHelper_nativeBannerCallback(JNIEnv *env, jclass cls, jint type, jint code)
{
    report(env, "avector.google.AdmobHelper.nativeBannerCallback", "ii", type, code);
}

JNIEXPORT void JNICALL Java_avector_google_AdmobHelper_nativeBannerHeightCallback(JNIEnv *env, jclass cls, jint height, jint measuredHeight, jint currentHeight, jfloat density)
{
    report(env, "avector.google.AdmobHelper.nativeBannerHeightCallback", "iiif", height, measuredHeight, currentHeight, (double)density);
}

JNIEXPORT void JNICALL Java_avector_google_AdmobHelper_nativeBannerRawCallback(JNIEnv *env, jclass cls, jstring msg)
{
    report(env, "avector.google.AdmobHelper.nativeBannerRawCallback", "s", msg);
}

JNIEXPORT void JNICALL Java_avector_google_AdmobHelper_nativeInterstitialCallback(JNIEnv *env, jclass cls, jint type, jint code)
{
    report(env, "avector.google.AdmobHelper.nativeInterstitialCallback", "ii", type, code);
}

JNIEXPORT void JNICALL Java_avector_google_AdmobHelper_nativeInterstitialRawCallback(JNIEnv *env, jclass cls, jstring msg)
{
    report(env, "avector.google.AdmobHelper.nativeInterstitialRawCallback", "s", msg);
}

JNIEXPORT void JNICALL Java_avector_google_AdmobHelper_nativeInterstitialReadyCallback(JNIEnv *env, jclass cls, jboolean ready)
{
    report(env, "avector.google.AdmobHelper.nativeInterstitialReadyCallback", "z", ready);
}

JNIEXPORT void JNICALL Java_avector_google_AdmobHelper_nativeRewardCallback(JNIEnv *env, jclass cls, jint type, jint code)
{
    report(env, "avector.google.AdmobHelper.nativeRewardCallback", "ii", type, code);
}

JNIEXPORT void JNICALL Java_avector_google_AdmobHelper_nativeRewardRawCallback(JNIEnv *env, jclass cls, jstring msg)
{
    report(env, "avector.google.AdmobHelper.nativeRewardRawCallback", "s", msg);
}

JNIEXPORT void JNICALL Java_avector_google_AdmobHelper_nativeRewardReadyCallback(JNIEnv *env, jclass cls, jboolean ready)
{
    report(env, "avector.google.AdmobHelper.nativeRewardReadyCallback", "z", ready);
}

JNIEXPORT void JNICALL Java_avector_google_AdmobHelper_nativeRewardSuccessCallback(JNIEnv *env, jclass cls, jstring type, jint amount, jstring adapterClassName)
{
    report(env, "avector.google.AdmobHelper.nativeRewardSuccessCallback", "sis", type, amount, adapterClassName);
}
