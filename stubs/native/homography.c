/*
 * Stand-in for the page-outline (homography) half of libnative, the JNI of
 * ch.abacus.docscan.homography.HomographyExtractor. The trained model it runs
 * (files/model.dat) cannot be had, so detection finds no page outline (the calls
 * answer false and leave the annotated image empty). Perimeters are real, and
 * perspective() warps the quad (top-left, top-right, bottom-right, bottom-left)
 * onto an upright rectangle.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include "mat.h"

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_ch_abacus_docscan_homography_HomographyExtractor_##name
#define MAT(a) ((StubMat *)(intptr_t)(a))
#define PERIM(a) ((float *)(intptr_t)(a))

JNI(jlong, newHomographyExtract)(JNIEnv *env, jobject self, jstring model) {
    return (jlong)(intptr_t)calloc(1, sizeof(int));
}

JNI(void, deleteHomographyExtract)(JNIEnv *env, jobject self, jlong handle) {
    if (handle != -1) free((void *)(intptr_t)handle);
}

JNI(jboolean, getHomographyForImage)(JNIEnv *env, jobject self, jlong handle, jlong mat, jlong perimeter,
                                     jfloat scale, jboolean startBase, jfloatArray rects) {
    return JNI_FALSE;
}

JNI(jboolean, getHomographyForYuv)(JNIEnv *env, jobject self, jlong handle, jbyteArray bytes, jintArray strides,
                                   jint width, jint height, jint yuvMode, jlong perimeter, jfloat scale) {
    return JNI_FALSE;
}

JNI(jboolean, didStartBaseFrame)(JNIEnv *env, jobject self, jlong handle) { return JNI_FALSE; }

JNI(void, sendFrameTextRectangles)(JNIEnv *env, jobject self, jlong handle, jfloatArray rects) {}

JNI(void, getAnnotatedImage)(JNIEnv *env, jobject self, jlong handle, jlong mat) {}

JNI(jlong, newPerimeter)(JNIEnv *env, jobject self) { return (jlong)(intptr_t)calloc(8, sizeof(float)); }

JNI(void, deletePerimeter)(JNIEnv *env, jobject self, jlong p) { free(PERIM(p)); }

JNI(void, setPoint)(JNIEnv *env, jobject self, jlong p, jlong i, jfloat x, jfloat y) {
    PERIM(p)[i * 2] = x;
    PERIM(p)[i * 2 + 1] = y;
}

JNI(jfloat, getXPoint)(JNIEnv *env, jobject self, jlong p, jlong i) { return PERIM(p)[i * 2]; }

JNI(jfloat, getYPoint)(JNIEnv *env, jobject self, jlong p, jlong i) { return PERIM(p)[i * 2 + 1]; }

/* Solves the 8 unknowns of the homography taking rectangle corners dst to quad corners src. */
static int solve_homography(const double dst[8], const float src[8], double h[9]) {
    double a[8][9];
    for (int i = 0; i < 4; i++) {
        double x = dst[i * 2], y = dst[i * 2 + 1], u = src[i * 2], v = src[i * 2 + 1];
        double r0[9] = { x, y, 1, 0, 0, 0, -x * u, -y * u, u };
        double r1[9] = { 0, 0, 0, x, y, 1, -x * v, -y * v, v };
        memcpy(a[i * 2], r0, sizeof r0);
        memcpy(a[i * 2 + 1], r1, sizeof r1);
    }
    for (int c = 0; c < 8; c++) {
        int best = c;
        for (int r = c + 1; r < 8; r++) if (fabs(a[r][c]) > fabs(a[best][c])) best = r;
        if (fabs(a[best][c]) < 1e-12) return 0;
        for (int k = 0; k < 9; k++) { double t = a[c][k]; a[c][k] = a[best][k]; a[best][k] = t; }
        for (int r = 0; r < 8; r++) {
            if (r == c) continue;
            double f = a[r][c] / a[c][c];
            for (int k = c; k < 9; k++) a[r][k] -= f * a[c][k];
        }
    }
    for (int i = 0; i < 8; i++) h[i] = a[i][8] / a[i][i];
    h[8] = 1;
    return 1;
}

static double dist(const float *p, int i, int j) {
    return hypot(p[i * 2] - p[j * 2], p[i * 2 + 1] - p[j * 2 + 1]);
}

JNI(void, perspective)(JNIEnv *env, jobject self, jlong srcAddr, jlong dstAddr, jlong perimeter) {
    StubMat *src = MAT(srcAddr), *dst = MAT(dstAddr);
    float *q = PERIM(perimeter);
    int w = (int)fmax(dist(q, 0, 1), dist(q, 3, 2)), h = (int)fmax(dist(q, 0, 3), dist(q, 1, 2));
    double rect[8] = { 0, 0, w, 0, w, h, 0, h }, m[9];
    if (w <= 0 || h <= 0 || !solve_homography(rect, q, m)) return;
    free(dst->data);
    dst->cols = w; dst->rows = h;
    dst->data = calloc((size_t)w * h * 4, 1);
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            double z = m[6] * x + m[7] * y + m[8];
            int sx = (int)((m[0] * x + m[1] * y + m[2]) / z), sy = (int)((m[3] * x + m[4] * y + m[5]) / z);
            if (sx < 0 || sy < 0 || sx >= src->cols || sy >= src->rows) continue;
            memcpy(dst->data + ((size_t)y * w + x) * 4, src->data + ((size_t)sy * src->cols + sx) * 4, 4);
        }
}
