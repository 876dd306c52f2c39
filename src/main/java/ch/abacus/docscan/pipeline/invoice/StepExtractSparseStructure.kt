/*
 * Links the page's lines into a RelationshipDigraph labelled by sparseLineRelation, prunes it, and
 * stores it in scanPage.structure.lineSpatialRelationships. It then chains lines along the next
 * and previous relations into multi-line ScanTextBlocks. The graph is built and stored before the
 * block walk, which reads it back through that field. A consumed set ensures each line joins at
 * most one block, and a line with no chain produces no block.
 */
package ch.abacus.docscan.pipeline.invoice

import android.content.Context

import ch.abacus.docscan.homography.union
import ch.abacus.docscan.model.structure.RelationshipDigraph
import ch.abacus.docscan.model.structure.ScanLine
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanTextBlock
import ch.abacus.docscan.model.structure.SpatialRelationship
import ch.abacus.docscan.pipeline.BasePipelineStep
import ch.abacus.docscan.util.cl
import ch.abacus.docscan.util.sparseLineRelation

import kotlin.math.abs

import org.koin.core.KoinComponent

/**
 * Words are joined with single spaces, and a line without words yields an empty string.
 */
fun ScanLine.text() = words.map { it.text }.joinToString(" ") { it }

/**
 * Inserting at index 0 shifts every existing element, so each prepend costs linear time and
 * elements end up in reverse order of insertion.
 */
fun <T> MutableList<T>.prepend(element: T) {
    this.add(0, element)
}

/**
 * A pipeline step extracting several higher level structures from the topologically raw scan structure.
 * This step also establishes linear relationships between raw scan elements.
 *
 * @constructor The constructor requires the required fields of the superclass.
 */
class StepExtractSparseStructure(scanPage: ScanPage, context: Context, sessionGuid: String) :
    BasePipelineStep(scanPage, context, sessionGuid), KoinComponent {

    override fun main() {
        super.main()

        val lines = structure.lines
        val rightRelations = listOf(SpatialRelationship.NextJustRight, SpatialRelationship.NextJustBoth, SpatialRelationship.NextJustLeft)
        val leftRelations = listOf(SpatialRelationship.PrevJustRight, SpatialRelationship.PrevJustBoth, SpatialRelationship.PrevJustLeft)

        val lineGraph = RelationshipDigraph<ScanLine, SpatialRelationship>(lines)
        // Every ordered pair, including a line paired with itself, gets an edge with whatever
        // label sparseLineRelation returns.
        lines.forEach { l1 ->
            lines.forEach { l2 ->
                lineGraph.addEdge(l1, l2, sparseLineRelation(l1.frame, l2.frame))
            }
        }

        lineGraph.performTransitiveReduction(SpatialRelationship.TabRightOf)
        lineGraph.performTransitiveReduction(SpatialRelationship.TabLeftOf)
        // The selector picks the child whose cl.y is closest to the parent's. For example, with
        // the parent at 100 and children at 110 and 140, the differences are 10 and 40, so the
        // first child is picked. On a tie the earlier child wins, and the !! throws if the
        // selector is ever given an empty list.
        lineGraph.enforceLinearity(rightRelations) { parent, children ->
            children.minByOrNull { child ->
                abs(parent.frame.cl.y - child.frame.cl.y)
            }!!
        }
        lineGraph.enforceLinearity(leftRelations) { parent, children ->
            children.minByOrNull { child ->
                abs(parent.frame.cl.y - child.frame.cl.y)
            }!!
        }

        scanPage.structure.lineSpatialRelationships = lineGraph

        val consumedLines = mutableSetOf<ScanLine>()
        // Lines are visited in stored order. Each unconsumed line seeds a block that is extended
        // forward along rightRelations, then backward along leftRelations.
        structure.lines.forEach { line ->
            if (!consumedLines.contains(line)) {
                consumedLines.add(line)
                val lines = mutableListOf<String>()
                lines.add(line.text())
                var frame = line.frame

                var nextLine = scanPage.structure.lineSpatialRelationships!!.children(line, rightRelations).firstOrNull()
                // Only the first child is followed at each step. The walk stops at a line that is
                // already consumed, which also ends any cycle.
                while (nextLine != null && !consumedLines.contains(nextLine)) {
                    lines.add(nextLine.text())
                    frame = frame.union(nextLine.frame)
                    consumedLines.add(nextLine)
                    nextLine = scanPage.structure.lineSpatialRelationships!!.children(nextLine, rightRelations).firstOrNull()
                }

                var prevLine = scanPage.structure.lineSpatialRelationships!!.children(line, leftRelations).firstOrNull()
                while (prevLine != null && !consumedLines.contains(prevLine)) {
                    // Predecessors go to the front, so the list runs from the furthest predecessor
                    // through the seed line to the last successor.
                    lines.prepend(prevLine.text())
                    frame = frame.union(prevLine.frame)
                    consumedLines.add(prevLine)
                    prevLine = scanPage.structure.lineSpatialRelationships!!.children(prevLine, leftRelations).firstOrNull()
                }

                // A seed with no unconsumed neighbours yields a one-element list and no block, but
                // its line stays marked as consumed.
                if (lines.size > 1) {
                    val structure = ScanTextBlock()
                    structure.text = lines
                    structure.frame = frame
                    scanPage.structure.blocks.add(structure)
                }
            }
        }

        completed()
    }
}
