/*
 * Stand-in for the native game library: the native methods of the Google sign-in bridges.
 */
#include "game.h"

JNIEXPORT void JNICALL Java_avector_google_SignInGoogle_nativeLoginResult(JNIEnv *env, jclass cls, jint result, jstring id, jstring email, jstring name)
{
    report(env, "avector.google.SignInGoogle.nativeLoginResult", "isss", result, id, email, name);
}

JNIEXPORT void JNICALL Java_avector_google_SignInGoogleOld_nativeLoginResult(JNIEnv *env, jclass cls, jint result, jstring id, jstring email, jstring name)
{
    report(env, "avector.google.SignInGoogleOld.nativeLoginResult", "isss", result, id, email, name);
}

JNIEXPORT void JNICALL Java_org_sellelin_SignInGoogle_nativeLoginResult(JNIEnv *env, jclass cls, jint result, jstring openid, jstring email, jstring name, jstring photo)
{
    report(env, "org.sellelin.SignInGoogle.nativeLoginResult", "issss", result, openid, email, name, photo);
}
