package ch.abacus.docscan.ux.adjust

import android.util.Size

/**
 * Height over width: 1.5 for a 1000x1500 portrait image.
 */
fun Size.aspectRatio() = height.toFloat() / width.toFloat()
