/*
 * Groups the page's words into text lines. Each ordered pair of words is classified by
 * sparseWordRelation: side-by-side pairs with adjacency above 0.6 become weighted edges in a
 * Digraph, and vertically stacked pairs become edges weighted -1.0. After the graph passes, each
 * connected component becomes one ScanLine. The new lines are appended to scanPage.structure.lines
 * and sorted by frame origin y before completed() is called.
 */
package ch.abacus.docscan.pipeline.invoice

import android.content.Context

import ch.abacus.docscan.model.add
import ch.abacus.docscan.model.structure.ScanLine
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.SpatialRelationship
import ch.abacus.docscan.pipeline.BasePipelineStep
import ch.abacus.docscan.util.adjacency
import ch.abacus.docscan.util.br
import ch.abacus.docscan.util.sparseWordRelation
import ch.abacus.docscan.util.Digraph
import ch.abacus.documentscanner.model.structure.CGRect

import org.koin.core.KoinComponent

class StepExtractSparseLines(scanPage: ScanPage, context: Context, sessionGuid: String) :
    BasePipelineStep(scanPage, context, sessionGuid), KoinComponent {

    fun min(val1: Float, val2: Float) = if (val1 < val2) val1 else val2

    fun max(val1: Float, val2: Float) = if (val1 > val2) val1 else val2

    override fun main() {
        super.main()

        // Sort words from top to bottom
        scanPage.structure.words.sortBy { it.frame.br.y }

        // Create a directed graph of the words in the document: words beside each other are
        // connected with their adjacency as weight, words above / below each other with a
        // negative weight
        val wordGraph = Digraph(scanPage.structure.words)
        // The nested loop visits every ordered pair, including a word paired with itself, so n
        // words cost n² relation checks. Each direction of a pair is classified separately.
        scanPage.structure.words.forEach { w1 ->
            scanPage.structure.words.forEach { w2 ->
                when (val relationship = sparseWordRelation(w1.frame, w2.frame)) {
                    SpatialRelationship.LeftOf -> {
                        val adjacency = adjacency(w1.frame, w2.frame)
                        // A pair at exactly 0.6 gets no edge. LeftOf and RightOf are handled the
                        // same way, and the edge always runs from w1 to w2.
                        if (adjacency > 0.6) {
                            wordGraph.addEdge(w1, w2, adjacency)
                        }
                    }
                    SpatialRelationship.RightOf -> {
                        val adjacency = adjacency(w1.frame, w2.frame)
                        if (adjacency > 0.6) {
                            wordGraph.addEdge(w1, w2, adjacency)
                        }
                    }
                    SpatialRelationship.Above -> {
                        // Vertical neighbours get a fixed weight of -1.0, whatever their distance
                        // or overlap.
                        wordGraph.addEdge(w1, w2, -1.0)
                    }
                    SpatialRelationship.Below -> {
                        wordGraph.addEdge(w1, w2, -1.0)
                    }
                    else -> {
                    }
                }
            }
        }

        // These four passes run in this fixed order on the same graph, and connectedComponents is
        // read only after the last of them.
        wordGraph.resolveConflicts()
        wordGraph.transitiveClosure()
        wordGraph.transitiveReduction()
        wordGraph.convertToPaths()

        wordGraph.connectedComponents().forEach { line ->
            val scanLine = ScanLine()
            // The final sort reads frame.origin.y, so lines are only ordered correctly if add
            // updates this frame from the words' frames.
            scanLine.frame = CGRect.nil
            line.forEach { word ->
                scanLine.add(word)
            }
            scanPage.structure.lines.add(scanLine)
        }

        // New lines are appended rather than replacing existing ones, so any lines already in the
        // structure are sorted together with them.
        scanPage.structure.lines.sortBy { it.frame.origin.y }
        completed()
    }
}
