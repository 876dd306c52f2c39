package ch.abacus.docscan.pipeline

import android.content.Context
import ch.abacus.docscan.homography.midX
import ch.abacus.docscan.homography.midY
import ch.abacus.docscan.model.add
import ch.abacus.docscan.model.structure.ScanLine
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanWord
import ch.abacus.docscan.util.Digraph
import ch.abacus.documentscanner.model.structure.CGPoint
import ch.abacus.documentscanner.model.structure.CGRect
import org.koin.core.KoinComponent
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.sin

/**
 * From structural analysis of words, try to guess lines.
 */
class StepExtractLines(
    scanPage: ScanPage,
    context: Context,
    sessionGuid: String
) : BasePipelineStep(
    scanPage,
    context,
    sessionGuid
), KoinComponent {

    enum class Relation {
        Same,
        None,
        Above,
        Below,
        LeftOf,
        RightOf
    }

    /**
     * length is negative when end < start, so the helpers below only build an Interval when start
     * < end.
     */
    data class Interval(val start: Float = 0f, val end: Float = 0f) {
        val length: Float
            get() = end - start
    }

    fun max(a: Float, b: Float) = if (a > b) a else b
    fun min(a: Float, b: Float) = if (a < b) a else b


    /**
     * Horizontal overlap of two word boxes, or null when they do not overlap. For example, x 0..50
     * and 30..80 give 30..50, length 20.
     */
    private fun intersectH(a: ScanWord, b: ScanWord): Interval? {
        val s = max(getIntervalH(a).start, getIntervalH(b).start)
        val e = min(getIntervalH(a).end, getIntervalH(b).end)

        return if (s < e) Interval(s, e) else null
    }

    /**
     * Vertical gap from the upper box's bottom to the lower box's top. For example, y 0..20 and
     * 30..50 give 20..30, length 10. Boxes that overlap vertically give null, which counts as 0.
     */
    private fun separationV(a: ScanWord, b: ScanWord): Interval? {
        val s = min(getIntervalV(a).end, getIntervalV(b).end)
        val e = max(getIntervalV(a).start, getIntervalV(b).start)

        return if (s < e) Interval(s, e) else null
    }

    private fun relation(a: ScanWord, b: ScanWord): Relation {
        val intersectionH = intersectH(a, b)?.length ?: 0f
        val separationV = separationV(a, b)?.length ?: 0f

        var relation = Relation.None

        // The stacked test runs first, so boxes that overlap on both axes are Above or Below.
        // Above means b's top is lower than a's, so a sits over b.
        if (a == b) {
            relation = Relation.Same
        } else if (intersectionH > 15 && separationV < 15) {
            relation = Relation.Below

            if (getTl(b).y > getTl(a).y)
                relation =
                    Relation.Above
        } else if (separationV < 1) {
            // Side by side needs a vertical gap under 1, meaning touching or overlapping rows.
            // RightOf means b starts further right than a.
            relation = Relation.LeftOf

            if (getTl(b).x > getTl(a).x)
                relation =
                    Relation.RightOf
        }

        return relation
    }

    /**
     * Return the angle relative to the specified word.
     */
    private fun angle(a: ScanWord, b: ScanWord): Float {
        // sin(atan2(dy, dx)) is dy over the centre distance. Centres 100 apart horizontally and 10
        // vertically give about 0.0995, so words on one row score near 0 before a.angle_offset is
        // subtracted.
        val angle = atan2(a.center.y - b.center.y, a.center.x - b.center.x)
        val beta = sin(angle)

        return beta - a.angle_offset
    }

    /**
     * Returns higher values if the words are close together
     */
    private fun adjacency(a: ScanWord, b: ScanWord): Float {
        return if (relation(a, b) == Relation.RightOf) 1 - abs(angle(a, b)) else 0.0f
    }

    private fun getTl(scanWord: ScanWord): CGPoint {
        return scanWord.frame.origin
    }

    private fun getBr(scanWord: ScanWord): CGPoint {
        return CGPoint(
            scanWord.frame.origin.x + scanWord.frame.size.width,
            scanWord.frame.origin.y + scanWord.frame.size.height
        )
    }

    private fun getIntervalH(scanWord: ScanWord): Interval {
        return Interval(getTl(scanWord).x,
            getBr(scanWord).x)
    }

    private fun getIntervalV(scanWord: ScanWord): Interval {
        return Interval(getTl(scanWord).y,
            getBr(scanWord).y)
    }

    val ScanWord.center: CGPoint
        get() {
            return CGPoint(frame.midX, frame.midY)
        }

    override fun main() {
        super.main()

        // Go from top to bottom
        scanPage.structure.words.sortBy { word: ScanWord ->
            getBr(word).y
        }

        // Create graph where we store all possible left-to-right relations.
        val graph =
            Digraph(scanPage.structure.words)

        // Try to find neighboring words (to abstract the strength of the relation into an adjacency confidence)
        for (a in scanPage.structure.words) {
            // Every ordered pair is visited, including a with itself (Same, so no edge). Stacked
            // pairs therefore get a -1 edge in both directions.
            for (b in scanPage.structure.words) {

                // Skip words that are not neighbors in the morphology
                val relation = relation(a, b)

                if (relation == Relation.LeftOf || relation == Relation.RightOf) {

                    // adjacency is derived from the angle between the word centers
                    val adjacency =
                        adjacency(a, b).toDouble()

                    // adjacency must be higher than an arbitrary constant
                    if (adjacency > 0.6) {
                        // Only RightOf pairs get here with a non-zero score, because adjacency is
                        // 0 for LeftOf. Passing needs |angle| below 0.4.
                        graph.addEdge(a, b, adjacency)
                    }
                } else if (relation == Relation.Above || relation == Relation.Below) {

                    // but discriminate higher/lower
                    graph.addEdge(a, b, -1.0)
                }
            }
        }

        // Resolve conflicting edges in the graph
        graph.resolveConflicts()

        // Remove intermediates from the graph. In other words, remove all edges between nodes that are part of longer paths.
        graph.transitiveClosure()
        graph.transitiveReduction()

        // Convert the (irregular) graph structure into paths
        graph.convertToPaths()

        // Extract connected components (lines)
        val lines = graph.connectedComponents()

        for (line in lines) {
            val scanLine =
                ScanLine()
            scanLine.frame = CGRect.nil

            for (box in line) {
                scanLine.add(box)
            }

            scanPage.structure.lines.add(scanLine)
        }

        // Lines are reordered by top edge, which is independent of the bottom-edge word order used
        // above.
        scanPage.structure.lines.sortBy { o -> o.frame.origin.y }

        super.completed()
    }
}
