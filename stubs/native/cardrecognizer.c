/*
 * Stand-in for libcardrecognizer, the payment-card recogniser's native library that the
 * application loads at start. It holds no recogniser: loading it succeeds and nothing more.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
