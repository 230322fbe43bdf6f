/*
 * Stand-in for the native game library: the native method of avector.ImagePicker. It reads the
 * picked image's size from the JPEG's start-of-frame segment, as the game would on decoding it.
 */
#include <stdio.h>

#include "game.h"

/* Width and height of a JPEG, from its first start-of-frame marker; 0 when none is found. */
static void jpegSize(const unsigned char *data, jsize length, int *width, int *height)
{
    jsize i = 2;
    *width = 0;
    *height = 0;
    if (length < 2 || data[0] != 0xFF || data[1] != 0xD8)
    {
        return;
    }
    while (i + 9 <= length && data[i] == 0xFF)
    {
        int marker = data[i + 1];
        if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC)
        {
            *height = (data[i + 5] << 8) | data[i + 6];
            *width = (data[i + 7] << 8) | data[i + 8];
            return;
        }
        i += 2 + ((data[i + 2] << 8) | data[i + 3]);
    }
}

JNIEXPORT void JNICALL Java_avector_ImagePicker_ImagePickerResult(JNIEnv *env, jobject self, jbyteArray buff)
{
    char size[64] = "no jpeg";
    int width;
    int height;
    if (buff == NULL)
    {
        report(env, "avector.ImagePicker.ImagePickerResult", "b", buff);
        return;
    }
    jsize length = (*env)->GetArrayLength(env, buff);
    jbyte *bytes = (*env)->GetByteArrayElements(env, buff, NULL);
    jpegSize((const unsigned char *)bytes, length, &width, &height);
    (*env)->ReleaseByteArrayElements(env, buff, bytes, JNI_ABORT);
    if (width > 0)
    {
        snprintf(size, sizeof(size), "jpeg %dx%d", width, height);
    }
    report(env, "avector.ImagePicker.ImagePickerResult", "bs", buff, (*env)->NewStringUTF(env, size));
}
