// Stand-in for ML Kit barcode scanning (com.google.mlkit.vision.barcode.BarcodeScanning), which
// needs Play services: reads QR codes from the image with ZXing; the task completes at once.
package com.google.mlkit.vision.barcode

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.zxing.BinaryBitmap
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.io.Closeable

interface BarcodeScanner : Closeable {
    fun process(image: InputImage): Task<List<Barcode>>
}

object BarcodeScanning {
    /**
     * The options are ignored and only one QR code per image is read, unlike ML Kit, which scans
     * for the formats the options name.
     */
    @JvmStatic
    fun getClient(options: BarcodeScannerOptions): BarcodeScanner = object : BarcodeScanner {
        override fun process(image: InputImage): Task<List<Barcode>> {
            val bitmap = image.bitmapInternal
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            val binary = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
            return try {
                Tasks.forResult(listOf(Barcode(Barcode.FORMAT_QR_CODE, QRCodeReader().decode(binary).text)))
            } catch (e: NotFoundException) {
                Tasks.forResult(emptyList())
            } catch (e: Exception) {
                Tasks.forException(e)
            }
        }

        override fun close() {}
    }
}
