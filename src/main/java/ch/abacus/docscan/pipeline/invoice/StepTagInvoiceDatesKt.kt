/*
 * Builds the candidate keyword lines for the invoice date rule: the given line, then its TabLeftOf
 * children, then its Prev* justification children.
 */
@file:JvmName("StepTagInvoiceDatesKt")

package ch.abacus.docscan.pipeline.invoice

import ch.abacus.docscan.model.structure.ScanLine
import ch.abacus.docscan.model.structure.ScanStructure
import ch.abacus.docscan.model.structure.SpatialRelationship

fun ScanStructure.linesAboveAndToLeftInclusive(line: ScanLine): List<ScanLine> {
    val list = mutableListOf<ScanLine>()
    list += line

    // Throws if the structure has no line relationships yet, so this must run after they are
    // built.
    val relations = lineSpatialRelationships!!
    relations.children(
        line, listOf(
            SpatialRelationship.TabLeftOf,
        )
    ).apply { list += this }


    relations.children(
        line, listOf(
            SpatialRelationship.PrevJustBoth,
            SpatialRelationship.PrevJustLeft,
            SpatialRelationship.PrevJustCenter,
            SpatialRelationship.PrevJustRight,
        )
    ).apply { list += this }

    return list
}
