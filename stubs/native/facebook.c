/* Stand-in for the native game library: the native methods of both Facebook bridges,
 * avector.facebook.SignInFacebook and org.jalroria.SignInFacebook. */
#include "game.h"

JNIEXPORT void JNICALL Java_avector_facebook_SignInFacebook_nativeLoginResult(JNIEnv *env, jclass cls, jint result, jstring id, jstring name, jstring imageUrl)
{
    report(env, "avector.facebook.SignInFacebook.nativeLoginResult", "isss", result, id, name, imageUrl);
}

JNIEXPORT void JNICALL Java_avector_facebook_SignInFacebook_nativePostResult(JNIEnv *env, jclass cls, jint result)
{
    report(env, "avector.facebook.SignInFacebook.nativePostResult", "i", result);
}

JNIEXPORT void JNICALL Java_avector_facebook_SignInFacebook_nativeBusinessIDResult(JNIEnv *env, jclass cls, jint result, jstring data)
{
    report(env, "avector.facebook.SignInFacebook.nativeBusinessIDResult", "is", result, data);
}

JNIEXPORT void JNICALL Java_avector_facebook_SignInFacebook_nativeBusinessTokenResult(JNIEnv *env, jclass cls, jint result, jstring id, jstring token)
{
    report(env, "avector.facebook.SignInFacebook.nativeBusinessTokenResult", "iss", result, id, token);
}

JNIEXPORT void JNICALL Java_org_jalroria_SignInFacebook_nativeLoginResult(JNIEnv *env, jclass cls, jint result, jstring id, jstring name, jstring imageUrl)
{
    report(env, "org.jalroria.SignInFacebook.nativeLoginResult", "isss", result, id, name, imageUrl);
}

JNIEXPORT void JNICALL Java_org_jalroria_SignInFacebook_nativePostResult(JNIEnv *env, jclass cls, jint result)
{
    report(env, "org.jalroria.SignInFacebook.nativePostResult", "i", result);
}

JNIEXPORT void JNICALL Java_org_jalroria_SignInFacebook_nativeBusinessIDResult(JNIEnv *env, jclass cls, jint result, jstring data)
{
    report(env, "org.jalroria.SignInFacebook.nativeBusinessIDResult", "is", result, data);
}

JNIEXPORT void JNICALL Java_org_jalroria_SignInFacebook_nativeBusinessTokenResult(JNIEnv *env, jclass cls, jint result, jstring id, jstring token)
{
    report(env, "org.jalroria.SignInFacebook.nativeBusinessTokenResult", "iss", result, id, token);
}
