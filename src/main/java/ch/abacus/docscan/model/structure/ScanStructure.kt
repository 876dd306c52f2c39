/*
 * Holds one page's recognised layout: words, lines, text blocks, a spatial relationship graph over
 * lines, and the overall frame.
 */
package ch.abacus.docscan.model.structure

import ch.abacus.documentscanner.model.structure.CGRect
import java.util.UUID

class ScanStructure {
    @Transient var page: Int = 0
    var guid: String = UUID.randomUUID().toString()
    var words: MutableList<ScanWord> = mutableListOf()

    var lines: MutableList<ScanLine> = mutableListOf()
    var blocks: MutableList<ScanTextBlock> = mutableListOf()
    /**
     * Stays null until a graph over the lines is assigned.
     */
    var lineSpatialRelationships: RelationshipDigraph<ScanLine, SpatialRelationship>? = null
    var frame: CGRect = CGRect.zero

    @Transient var averagePixelsPerCharacter: Float = 1F
    @Transient var characterRectangles: MutableList<CGRect> = mutableListOf()
}
