/* Stand-in for the native game library: the native methods of avector.google.PlayStoreUpdate. */
#include "game.h"

JNIEXPORT void JNICALL Java_avector_google_PlayStoreUpdate_nativeCheckUpdate(JNIEnv *env, jclass cls, jint reply)
{
    report(env, "avector.google.PlayStoreUpdate.nativeCheckUpdate", "i", reply);
}

JNIEXPORT void JNICALL Java_avector_google_PlayStoreUpdate_nativeUpdateResult(JNIEnv *env, jclass cls, jint result)
{
    report(env, "avector.google.PlayStoreUpdate.nativeUpdateResult", "i", result);
}
