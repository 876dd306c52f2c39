package ch.abacus.docscan.ux.camera

import androidx.camera.core.ImageProxy

/**
 * Copies the Y, U and V planes of an [ImageProxy] one after another into a single [ByteArray].
 */
internal fun bytes(proxy: ImageProxy): ByteArray {
    // we know underlying nv21 / yuv will always have 3 planes
    val y = proxy.planes[0]
    val u = proxy.planes[1]
    val v = proxy.planes[2]

    // sizes are taken before reading, as reading consumes the buffers
    val ySize = y.buffer.remaining()
    val uSize = u.buffer.remaining()
    val vSize = v.buffer.remaining()

    // The three planes are packed back to back in Y, U, V order, so U starts at ySize and V at
    // ySize + uSize.
    val ba = ByteArray(ySize + uSize + vSize)
    y.buffer[ba, 0, ySize]
    u.buffer[ba, ySize, uSize]
    v.buffer[ba, ySize + uSize, vSize]
    return ba
}
