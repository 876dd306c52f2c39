// Stand-in for ML Kit's Barcode (com.google.mlkit.vision.barcode, Play services barcode scanning).
package com.google.mlkit.vision.barcode

class Barcode(val format: Int, val rawValue: String?) {
    companion object {
        const val FORMAT_ALL_FORMATS = 0
        const val FORMAT_QR_CODE = 256
    }
}
