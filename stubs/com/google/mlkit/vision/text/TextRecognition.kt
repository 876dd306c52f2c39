// Stand-in for ML Kit text recognition (com.google.mlkit.vision.text.TextRecognition), which needs
// Play services and Android native code. It recognises with the tesseract command when the machine
// has it (Debian package tesseract-ocr) and finds no text otherwise; the task completes at once.
package com.google.mlkit.vision.text

import android.graphics.Bitmap
import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import java.awt.image.BufferedImage
import java.io.File
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

object TextRecognition {

    @JvmStatic
    fun getClient(): TextRecognizer = object : TextRecognizer {
        override fun process(image: InputImage): Task<Text> =
            try {
                // This stub ignores rotationDegrees and reads the bitmap as it stands, whereas ML
                // Kit rotates the image by that value before recognising.
                Tasks.forResult(recognize(image.bitmapInternal))
            } catch (e: Exception) {
                Tasks.forException(e)
            }

        override fun close() {}
    }

    private fun tesseract(): File? =
        System.getenv("PATH")?.split(File.pathSeparator)?.map { File(it, "tesseract") }?.firstOrNull { it.canExecute() }

    private fun recognize(bitmap: Bitmap): Text {
        // Without an executable tesseract on PATH this stub returns empty text rather than
        // recognising anything, unlike ML Kit.
        val tesseract = tesseract() ?: return Text("", emptyList())
        val png = File.createTempFile("ocr", ".png")
        try {
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            val image = BufferedImage(bitmap.width, bitmap.height, BufferedImage.TYPE_INT_RGB)
            image.setRGB(0, 0, bitmap.width, bitmap.height, pixels, 0, bitmap.width)
            ImageIO.write(image, "png", png)
            val process = ProcessBuilder(tesseract.path, png.path, "stdout", "tsv").redirectErrorStream(false).start()
            val tsv = process.inputStream.bufferedReader().readLines()
            process.waitFor(60, TimeUnit.SECONDS)
            return parse(tsv)
        } finally {
            png.delete()
        }
    }

    /**
     * Tesseract's TSV: level, page, block, paragraph, line, word, left, top, width, height, conf,
     * text; level 5 rows are words.
     */
    private fun parse(tsv: List<String>): Text {
        val words = tsv.drop(1).map { it.split("\t") }
            .filter { it.size >= 12 && it[0] == "5" && it[11].isNotBlank() }
        val blocks = words.groupBy { it[2] }.map { (_, blockWords) ->
            val lines = blockWords.groupBy { it[3] to it[4] }.map { (_, lineWords) ->
                val elements = lineWords.map { w ->
                    val (l, t, wd, h) = w.subList(6, 10).map { it.toInt() }
                    Text.Element(w[11], Rect(l, t, l + wd, t + h))
                }
                Text.Line(elements.joinToString(" ") { it.text }, union(elements.mapNotNull { it.boundingBox }), elements)
            }
            Text.TextBlock(lines.joinToString("\n") { it.text }, union(lines.mapNotNull { it.boundingBox }), lines)
        }
        return Text(blocks.joinToString("\n") { it.text }, blocks)
    }

    private fun union(rects: List<Rect>) = rects.fold(Rect(rects.first())) { acc, r -> acc.apply { union(r) } }
}
