/*
 * Stand-in for the native game library: every native method of the Java bridges is implemented
 * here by one line printed on Java's System.out, naming the class, the method and its arguments,
 * so that a run shows what reaches the game.
 */
#ifndef GAME_H
#define GAME_H

#include <jni.h>

/*
 * Prints "native CLASS.METHOD(ARGS)". Each character of types names the next argument:
 * i int, z boolean, f float, s jstring, b jbyteArray (printed as its length, or null).
 */
void report(JNIEnv *env, const char *method, const char *types, ...);

#endif
