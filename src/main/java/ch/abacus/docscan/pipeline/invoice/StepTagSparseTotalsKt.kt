/*
 * Builds the keyword lines for the sparse totals rule by following a chain of TabLeftOf children
 * from a line.
 */
@file:JvmName("StepTagSparseTotalsKt")

package ch.abacus.docscan.pipeline.invoice

import ch.abacus.docscan.model.structure.ScanLine
import ch.abacus.docscan.model.structure.ScanStructure
import ch.abacus.docscan.model.structure.SpatialRelationship

fun ScanStructure.linesToLeftInclusive(line: ScanLine): List<ScanLine> {
    val lines = mutableListOf<ScanLine>()
    lines.add(line)

    val relations = lineSpatialRelationships!!
    var lineBelow: ScanLine? = line

    // Follows only the first child at each step, so at most six lines are returned; for example, a
    // chain of two children gives three lines.
    repeat(5) {
        lineBelow = lineBelow?.let {
            relations.children(it, listOf(SpatialRelationship.TabLeftOf)).firstOrNull()
        }
        if (lineBelow != null) {
            lines.add(lineBelow!!)
        } else {
            return lines
        }
    }

    return lines
}
