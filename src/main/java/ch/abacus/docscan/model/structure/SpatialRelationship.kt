package ch.abacus.docscan.model.structure

/**
 * How one text box lies relative to another: plain directions, tab stops on the same line, and the
 * alignment (left, right, both edges, centre) of the next or previous line.
 */
enum class SpatialRelationship {
    LeftOf, RightOf, Above, Below, TabLeftOf, TabRightOf,
    NextJustLeft, NextJustRight, NextJustBoth, NextJustCenter,
    PrevJustLeft, PrevJustRight, PrevJustBoth, PrevJustCenter
}
