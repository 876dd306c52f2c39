// Stand-in for ML Kit's BarcodeScannerOptions (Play services barcode scanning).
package com.google.mlkit.vision.barcode

import java.util.concurrent.Executor

class BarcodeScannerOptions private constructor(val formats: Set<Int>, val executor: Executor?) {
    class Builder {
        private var formats = setOf(Barcode.FORMAT_ALL_FORMATS)
        private var executor: Executor? = null

        fun setBarcodeFormats(format: Int, vararg moreFormats: Int) = apply { formats = setOf(format) + moreFormats.toSet() }
        fun setExecutor(executor: Executor) = apply { this.executor = executor }
        fun build() = BarcodeScannerOptions(formats, executor)
    }
}
