/*
 * Stand-in for the native game library: the printing shared by all bridges, and the native
 * methods of the app's own classes.
 */
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#include "game.h"

static void append(char *line, size_t size, const char *text)
{
    size_t used = strlen(line);
    snprintf(line + used, size - used, "%s", text);
}

void report(JNIEnv *env, const char *method, const char *types, ...)
{
    char line[8192];
    char value[64];
    va_list args;
    snprintf(line, sizeof(line), "native %s(", method);
    va_start(args, types);
    for (const char *type = types; *type; ++type)
    {
        if (type != types)
        {
            append(line, sizeof(line), ", ");
        }
        switch (*type)
        {
            case 'i':
                snprintf(value, sizeof(value), "%d", va_arg(args, jint));
                append(line, sizeof(line), value);
                break;
            case 'z':
                append(line, sizeof(line), va_arg(args, jint) ? "true" : "false");
                break;
            case 'f':
                snprintf(value, sizeof(value), "%g", va_arg(args, double));
                append(line, sizeof(line), value);
                break;
            case 's':
            {
                jstring text = va_arg(args, jstring);
                if (text == NULL)
                {
                    append(line, sizeof(line), "null");
                }
                else
                {
                    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
                    append(line, sizeof(line), chars);
                    (*env)->ReleaseStringUTFChars(env, text, chars);
                }
                break;
            }
            case 'b':
            {
                jbyteArray bytes = va_arg(args, jbyteArray);
                if (bytes == NULL)
                {
                    append(line, sizeof(line), "null");
                }
                else
                {
                    snprintf(value, sizeof(value), "%d bytes", (*env)->GetArrayLength(env, bytes));
                    append(line, sizeof(line), value);
                }
                break;
            }
        }
    }
    va_end(args);
    append(line, sizeof(line), ")");

    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jclass printStream = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_avector_PermissionHelper_nativeRequirePermissionResult(JNIEnv *env, jclass cls, jstring permission, jboolean granted)
{
    report(env, "avector.PermissionHelper.nativeRequirePermissionResult", "sz", permission, granted);
}

JNIEXPORT void JNICALL Java_avector_Function_sendFirebaseToken(JNIEnv *env, jclass cls, jstring token)
{
    report(env, "avector.Function.sendFirebaseToken", "s", token);
}

JNIEXPORT void JNICALL Java_avector_Function_firebaseReceiveData(JNIEnv *env, jclass cls, jstring data)
{
    report(env, "avector.Function.firebaseReceiveData", "s", data);
}
