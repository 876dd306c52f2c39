/* Stand-in for OpenCV's cv::Mat as the stand-in libraries share it: an RGBA image, 4 bytes a pixel. */
#ifndef STUB_MAT_H
#define STUB_MAT_H
typedef struct { int rows, cols; unsigned char *data; } StubMat;
#endif
