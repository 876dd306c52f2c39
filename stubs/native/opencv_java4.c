/*
 * Stand-in for libopencv_java4 (OpenCV's Java bindings): the native side of the
 * org.opencv calls the app makes, Mat() / cols() / rows() / finalize() and
 * Utils.bitmapToMat / matToBitmap, on an RGBA StubMat. Pixels go through
 * Bitmap.getPixels / setPixels, so it works wherever the Bitmap class does.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include "mat.h"

JNIEXPORT jlong JNICALL Java_org_opencv_core_Mat_n_1Mat__(JNIEnv *env, jclass cls) {
    return (jlong)(intptr_t)calloc(1, sizeof(StubMat));
}

JNIEXPORT jint JNICALL Java_org_opencv_core_Mat_n_1cols(JNIEnv *env, jclass cls, jlong m) {
    return ((StubMat *)(intptr_t)m)->cols;
}

JNIEXPORT jint JNICALL Java_org_opencv_core_Mat_n_1rows(JNIEnv *env, jclass cls, jlong m) {
    return ((StubMat *)(intptr_t)m)->rows;
}

JNIEXPORT void JNICALL Java_org_opencv_core_Mat_n_1delete(JNIEnv *env, jclass cls, jlong m) {
    StubMat *mat = (StubMat *)(intptr_t)m;
    if (!mat) return;
    free(mat->data);
    free(mat);
}

static jint bitmap_int(JNIEnv *env, jobject bmp, const char *name) {
    jclass c = (*env)->GetObjectClass(env, bmp);
    return (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, name, "()I"));
}

static void bitmap_pixels(JNIEnv *env, jobject bmp, const char *name, jintArray px, jint w, jint h) {
    jclass c = (*env)->GetObjectClass(env, bmp);
    jmethodID mid = (*env)->GetMethodID(env, c, name, "([IIIIIII)V");
    (*env)->CallVoidMethod(env, bmp, mid, px, 0, w, 0, 0, w, h);
}

JNIEXPORT void JNICALL Java_org_opencv_android_Utils_nBitmapToMat2(JNIEnv *env, jclass cls, jobject bmp, jlong m, jboolean unPremultiply) {
    StubMat *mat = (StubMat *)(intptr_t)m;
    jint w = bitmap_int(env, bmp, "getWidth"), h = bitmap_int(env, bmp, "getHeight");
    jintArray px = (*env)->NewIntArray(env, w * h);
    bitmap_pixels(env, bmp, "getPixels", px, w, h);
    if ((*env)->ExceptionCheck(env)) return;
    jint *p = (*env)->GetIntArrayElements(env, px, NULL);
    free(mat->data);
    mat->rows = h; mat->cols = w;
    mat->data = malloc((size_t)w * h * 4 + 1);
    for (jint i = 0; i < w * h; i++) {
        uint32_t argb = (uint32_t)p[i];
        mat->data[i * 4] = argb >> 16; mat->data[i * 4 + 1] = argb >> 8;
        mat->data[i * 4 + 2] = argb; mat->data[i * 4 + 3] = argb >> 24;
    }
    (*env)->ReleaseIntArrayElements(env, px, p, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_org_opencv_android_Utils_nMatToBitmap2(JNIEnv *env, jclass cls, jlong m, jobject bmp, jboolean premultiply) {
    StubMat *mat = (StubMat *)(intptr_t)m;
    jint w = bitmap_int(env, bmp, "getWidth"), h = bitmap_int(env, bmp, "getHeight");
    if (w != mat->cols || h != mat->rows) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), "Bitmap and Mat sizes differ");
        return;
    }
    jintArray px = (*env)->NewIntArray(env, w * h);
    jint *p = (*env)->GetIntArrayElements(env, px, NULL);
    for (jint i = 0; i < w * h; i++) {
        unsigned char *d = mat->data + i * 4;
        p[i] = (jint)((uint32_t)d[3] << 24 | (uint32_t)d[0] << 16 | (uint32_t)d[1] << 8 | d[2]);
    }
    (*env)->ReleaseIntArrayElements(env, px, p, 0);
    bitmap_pixels(env, bmp, "setPixels", px, w, h);
}
