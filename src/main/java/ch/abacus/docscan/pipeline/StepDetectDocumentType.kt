/*
 * Classifies a page as invoice, receipt, other or unknown and queues the matching next steps on
 * the pipeline. The page's shape and its width measured in average word widths each add at most
 * one weighted hint. The hints are summed into an invoice score, and allowedDocTypes filters the
 * type that score picks. Every path sets documentType and ends with completed().
 */
package ch.abacus.docscan.pipeline

import android.content.Context
import ch.abacus.docscan.model.structure.DocumentType
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.room.scan.ScanPageRepository
import org.koin.core.KoinComponent
import org.koin.core.inject

class StepDetectDocumentType(
    scanPage: ScanPage,
    context: Context,
    sessionGuid: String,
    val allowedDocTypes: List<DocumentType>
) :
    BasePipelineStep(scanPage, context, sessionGuid), KoinComponent {

    private val scanPageRepository: ScanPageRepository by inject()

    override fun main() {
        val size = scanPage.structure.frame.size
        // Without a frame size neither ratio can be computed, so the page goes straight to
        // completion as unknown, whatever allowedDocTypes holds.
        if (size == null) {
            scanPage.documentType = DocumentType.unknown
            pipeline?.add(StepCompletion(scanPage, context, sessionGuid))

            completed()
            return
        }

        // find hints based on the aspect ratio
        val hints = ArrayList<DocTypeHint>()

        val aspectRatio = size.height / size.width
        // Branches are tested in order, which gives these bands: above 2.2 is a definite receipt,
        // above 1.7 is a maybe receipt, below 1.2 is a definite invoice, and below 1.6 is a maybe
        // invoice. From 1.6 to 1.7 no hint is added.
        when {
            aspectRatio > 2.2 -> hints.add(
                DocTypeHint(
                    DocTypeHint.Strength.definite,
                    DocTypeHint.DocType.receipt
                )
            )
            aspectRatio > 1.7 -> hints.add(
                DocTypeHint(
                    DocTypeHint.Strength.maybe,
                    DocTypeHint.DocType.receipt
                )
            )
            aspectRatio < 1.2 -> hints.add(
                DocTypeHint(
                    DocTypeHint.Strength.definite,
                    DocTypeHint.DocType.invoice
                )
            )
            aspectRatio < 1.6 -> hints.add(
                DocTypeHint(
                    DocTypeHint.Strength.maybe,
                    DocTypeHint.DocType.invoice
                )
            )
        }

        // find hints per average word size
        val wordSizes = structure.words.map { it.frame.size.width }
        // With no words this is zero divided by zero, which gives NaN, so every comparison below
        // is false and no hint is added.
        val avgWordSize = 1.0 * wordSizes.sum() / structure.words.size
        // This is the page width in average word widths. For example, 600 / 60 = 10, which gives a
        // maybe-receipt hint; exactly 12 adds no hint.
        val avgWordSizeToPageSizeRatio = size.width / avgWordSize
        when {
            avgWordSizeToPageSizeRatio < 6 -> hints.add(DocTypeHint(DocTypeHint.Strength.definite, DocTypeHint.DocType.receipt))
            avgWordSizeToPageSizeRatio < 12 -> hints.add(DocTypeHint(DocTypeHint.Strength.maybe, DocTypeHint.DocType.receipt))
            avgWordSizeToPageSizeRatio > 17 -> hints.add(DocTypeHint(DocTypeHint.Strength.definite, DocTypeHint.DocType.invoice))
            avgWordSizeToPageSizeRatio > 12 -> hints.add(DocTypeHint(DocTypeHint.Strength.maybe, DocTypeHint.DocType.invoice))
        }

        //tally up the scores for each doc type
        val invoiceScore = hints.map {
            // Definite hints weigh 10 and maybe hints weigh 4, positive for invoice and negative
            // for receipt. For example, a maybe invoice (+4) plus a maybe receipt (-4) sums to 0.
            val strengthFactor = if (it.strength == DocTypeHint.Strength.definite) 10 else 4
            val docTypeFactor = if (it.docType == DocTypeHint.DocType.invoice) 1 else -1
            strengthFactor * docTypeFactor
        }.sum()

        print("Invoice score: $invoiceScore")

        // Choose a doc type based on the tallied scores
        if (invoiceScore > 0 && allowedDocTypes.contains(DocumentType.invoice)) {
            scanPage.documentType = DocumentType.invoice
            pipeline?.addInvoiceSteps(scanPage, context, sessionGuid)

            completed()
            return
        } else if (allowedDocTypes.contains(DocumentType.receipt)) {
            scanPage.documentType = DocumentType.receipt
            pipeline?.addReceiptSteps(scanPage, context, sessionGuid)
        } else if (allowedDocTypes.contains(DocumentType.other)) {
            scanPage.documentType = DocumentType.other
            pipeline?.add(StepCompletion(scanPage, context, sessionGuid))
        } else {
            scanPage.documentType = DocumentType.unknown
            pipeline?.add(StepCompletion(scanPage, context, sessionGuid))
        }

        completed()
    }

    data class DocTypeHint(val strength: Strength, val docType: DocType) {
        enum class Strength {
            definite,
            maybe
        }

        enum class DocType {
            receipt,
            invoice
        }
    }

    /**
     * Hash and equality depend only on the class, so all instances count as equal.
     */
    override fun hashCode(): Int {
        return javaClass.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return javaClass == other?.javaClass
    }
}
