/* Stand-in for the native game library: the native methods of org.sellelin.AdmobHelper. */
#include "game.h"

JNIEXPORT void JNICALL Java_org_sellelin_AdmobHelper_nativeBannerRawCallback(JNIEnv *env, jclass cls, jstring info)
{
    report(env, "org.sellelin.AdmobHelper.nativeBannerRawCallback", "s", info);
}

JNIEXPORT void JNICALL Java_org_sellelin_AdmobHelper_nativeBannerCallback(JNIEnv *env, jclass cls, jint nMsg, jint nCode)
{
    report(env, "org.sellelin.AdmobHelper.nativeBannerCallback", "ii", nMsg, nCode);
}

JNIEXPORT void JNICALL Java_org_sellelin_AdmobHelper_nativeBannerBoundCallback(JNIEnv *env, jclass cls, jint nPosX, jint nPosY, jint nWidth, jint nHeight)
{
    report(env, "org.sellelin.AdmobHelper.nativeBannerBoundCallback", "iiii", nPosX, nPosY, nWidth, nHeight);
}

JNIEXPORT void JNICALL Java_org_sellelin_AdmobHelper_nativeInterstitialRawCallback(JNIEnv *env, jclass cls, jstring info)
{
    report(env, "org.sellelin.AdmobHelper.nativeInterstitialRawCallback", "s", info);
}

JNIEXPORT void JNICALL Java_org_sellelin_AdmobHelper_nativeInterstitialCallback(JNIEnv *env, jclass cls, jint nMsg, jint nCode)
{
    report(env, "org.sellelin.AdmobHelper.nativeInterstitialCallback", "ii", nMsg, nCode);
}

JNIEXPORT void JNICALL Java_org_sellelin_AdmobHelper_nativeInterstitialReadyCallback(JNIEnv *env, jclass cls, jboolean bReady)
{
    report(env, "org.sellelin.AdmobHelper.nativeInterstitialReadyCallback", "z", bReady);
}

JNIEXPORT void JNICALL Java_org_sellelin_AdmobHelper_nativeRewardRawCallback(JNIEnv *env, jclass cls, jstring info)
{
    report(env, "org.sellelin.AdmobHelper.nativeRewardRawCallback", "s", info);
}

JNIEXPORT void JNICALL Java_org_sellelin_AdmobHelper_nativeRewardCallback(JNIEnv *env, jclass cls, jint nMsg, jint nCode)
{
    report(env, "org.sellelin.AdmobHelper.nativeRewardCallback", "ii", nMsg, nCode);
}

JNIEXPORT void JNICALL Java_org_sellelin_AdmobHelper_nativeRewardReadyCallback(JNIEnv *env, jclass cls, jboolean bReady)
{
    report(env, "org.sellelin.AdmobHelper.nativeRewardReadyCallback", "z", bReady);
}

JNIEXPORT void JNICALL Java_org_sellelin_AdmobHelper_nativeRewardSuccessCallback(JNIEnv *env, jclass cls, jstring rewardType, jint rewardAmount, jstring adapterClassName)
{
    report(env, "org.sellelin.AdmobHelper.nativeRewardSuccessCallback", "sis", rewardType, rewardAmount, adapterClassName);
}
