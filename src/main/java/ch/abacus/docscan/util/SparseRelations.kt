package ch.abacus.docscan.util

import ch.abacus.docscan.model.structure.SpatialRelationship
import ch.abacus.documentscanner.model.structure.CGPoint
import ch.abacus.documentscanner.model.structure.CGRect
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * Centre of the left edge.
 */
val CGRect.cl: CGPoint
    get() = CGPoint(origin.x, origin.y + size.height / 2)

val CGRect.br: CGPoint
    get() = CGPoint(origin.x + size.width, origin.y + size.height)

private fun overlap(aStart: Float, aEnd: Float, bStart: Float, bEnd: Float) = min(aEnd, bEnd) - max(aStart, bStart)

/**
 * Where [b] lies seen from [a]: RightOf / LeftOf when they share a row (they overlap by at least
 * half the lower height), Below / Above when they share a column and the gap is under one height,
 * else null.
 */
fun sparseWordRelation(a: CGRect, b: CGRect): SpatialRelationship? {
    if (a == b) return null
    val height = min(a.size.height, b.size.height)
    val vertical = overlap(a.origin.y, a.br.y, b.origin.y, b.br.y)
    if (vertical >= height / 2) {
        return if (b.origin.x + b.size.width / 2 >= a.origin.x + a.size.width / 2) SpatialRelationship.RightOf
        else SpatialRelationship.LeftOf
    }
    val horizontal = overlap(a.origin.x, a.br.x, b.origin.x, b.br.x)
    if (horizontal > 0 && -vertical < max(a.size.height, b.size.height)) {
        return if (b.origin.y > a.origin.y) SpatialRelationship.Below else SpatialRelationship.Above
    }
    return null
}

/**
 * How strongly [b] continues [a] to the right on the same text row: 1 minus the sine of the angle
 * between their centres, 0 when b is not to the right or further away than two text heights.
 */
fun adjacency(a: CGRect, b: CGRect): Double {
    val height = max(a.size.height, b.size.height)
    val gap = b.origin.x - a.br.x
    if (b.origin.x <= a.origin.x || gap > 2 * height) return 0.0
    val dy = (b.origin.y + b.size.height / 2) - (a.origin.y + a.size.height / 2)
    val dx = (b.origin.x + b.size.width / 2) - (a.origin.x + a.size.width / 2)
    return 1.0 - abs(sin(atan2(dy, dx))).toDouble()
}

/**
 * Where line [b] lies seen from line [a]. On the same row: TabRightOf / TabLeftOf. The line just
 * below (gap under one line height, overlapping columns): NextJust* by the edges that align, the
 * line just above: PrevJust*. Otherwise Below, Above, RightOf or LeftOf.
 */
fun sparseLineRelation(a: CGRect, b: CGRect): SpatialRelationship {
    val height = max(a.size.height, b.size.height)
    val vertical = overlap(a.origin.y, a.br.y, b.origin.y, b.br.y)
    if (vertical > 0) {
        return if (b.cl.x >= a.cl.x) SpatialRelationship.TabRightOf else SpatialRelationship.TabLeftOf
    }
    val below = b.origin.y >= a.br.y
    val horizontal = overlap(a.origin.x, a.br.x, b.origin.x, b.br.x)
    if (horizontal > 0 && -vertical < height) {
        val left = abs(a.origin.x - b.origin.x) < height
        val right = abs(a.br.x - b.br.x) < height
        val center = abs((a.origin.x + a.br.x) - (b.origin.x + b.br.x)) / 2 < height
        return when {
            left && right -> if (below) SpatialRelationship.NextJustBoth else SpatialRelationship.PrevJustBoth
            left -> if (below) SpatialRelationship.NextJustLeft else SpatialRelationship.PrevJustLeft
            right -> if (below) SpatialRelationship.NextJustRight else SpatialRelationship.PrevJustRight
            center -> if (below) SpatialRelationship.NextJustCenter else SpatialRelationship.PrevJustCenter
            else -> if (below) SpatialRelationship.Below else SpatialRelationship.Above
        }
    }
    return when {
        horizontal > 0 -> if (below) SpatialRelationship.Below else SpatialRelationship.Above
        b.origin.x >= a.br.x -> SpatialRelationship.RightOf
        else -> SpatialRelationship.LeftOf
    }
}
