/*
 * Recognizes the words on a scan page. It renders the page bitmap through the homography extractor
 * using the stored perimeter, saves a thumbnail, and resets the page structure to the bitmap's
 * size. It then runs ML Kit text recognition asynchronously, and the success listener flattens the
 * result into ScanWords. The step finishes by calling completed() or failed() from the task
 * listeners, closing the recognizer before it does.
 */
package ch.abacus.docscan.pipeline

import android.content.Context
import android.util.Log

import ch.abacus.docscan.homography.HomographyExtractor
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanStructure
import ch.abacus.docscan.model.structure.ScanWord
import ch.abacus.docscan.util.ThumbnailStore
import ch.abacus.docscan.util.bitmap
import ch.abacus.documentscanner.model.structure.CGPoint
import ch.abacus.documentscanner.model.structure.CGRect
import ch.abacus.documentscanner.model.structure.CGSize

import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer

import org.koin.core.KoinComponent
import org.koin.core.inject

class StepExtractWords(
    scanPage: ScanPage,
    context: Context,
    sessionGuid: String,
) : BasePipelineStep(scanPage, context, sessionGuid), KoinComponent {

    private val homographyExtractor: HomographyExtractor by inject()
    /**
     * The recognizer is closed after a single run, so each step instance performs recognition only
     * once.
     */
    private val detector: TextRecognizer =
        TextRecognition.getClient()

    override fun main() {
        super.main()

        try {
            val perimeter = scanPage.image?.perimeter
            val bitmap = scanPage.bitmap(
                context,
                homographyExtractor,
                perimeter
            ) ?: run {
                // A missing bitmap ends the step as completed rather than failed, with no
                // thumbnail and no new structure.
                detector.close()
                completed()
                return
            }

            ThumbnailStore.storeThumbnailForScanPage(context, scanPage, bitmap)

            // A fresh structure drops any earlier words or lines. Its frame, at origin zero with
            // the bitmap's size, is the coordinate space for the word frames that follow.
            scanPage.structure = ScanStructure()
            scanPage.structure.frame = CGRect(
                CGPoint.zero,
                CGSize(bitmap.width, bitmap.height)
            )

            // A rotation of 0 means the bitmap is recognized exactly as rendered.
            val originalImage = InputImage.fromBitmap(bitmap, 0)

            detector
                .process(originalImage)
                .addOnSuccessListener { texts -> processTextRecognitionResult(texts) }
                .addOnFailureListener { e ->
                    failed(e)
                }
                .addOnCanceledListener {
                    completed()
                }
                .addOnCompleteListener { task ->
                    detector.close()
                    // A cancelled or failed task reaches this listener with isSuccessful false, so
                    // completed() is not called a second time after the cancel or failure
                    // listener.
                    if (task.isSuccessful) completed()
                }
        } catch (e: Exception) {
            // This catches synchronous errors raised before the recognition task starts, such as
            // those from rendering or storing the thumbnail.
            detector.close()
            failed(e)
        }

    }

    private fun processTextRecognitionResult(texts: Text) {
        val blocks: List<Text.TextBlock> = texts.textBlocks
        // With no blocks, words are left as the new ScanStructure has them.
        if (blocks.isEmpty()) {
            Log.d("TAG", "No text found")
            return
        }
        val lines: MutableList<Text.Line> = ArrayList()
        for (i in blocks.indices) {
            lines.addAll(blocks[i].lines)
        }
        val elements: MutableList<Text.Element> = ArrayList()
        for (i in lines.indices) {
            elements.addAll(lines[i].elements)
        }
        val scanWords = mutableListOf<ScanWord>()
        // Words keep the order ML Kit returns: block by block, then line by line, then element by
        // element.
        for (element in elements) {
            val elementText = element.text
            val elementFrame: CGRect = cgRect(element.boundingBox!!)
            scanWords.add(ScanWord(frame = elementFrame, text = elementText))
        }
        scanPage.structure.words = scanWords
    }
}
