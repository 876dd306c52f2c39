/*
 * Bundles the n-gram, tag, scan structure and the calling rule's graph id passed into each rule
 * function.
 */
package ch.abacus.docscan.pipeline

import ch.abacus.docscan.model.structure.ScanNGram
import ch.abacus.docscan.model.structure.ScanStructure
import ch.abacus.docscan.model.structure.ScanTag

/**
 * guid is the rule's own node id, which tagExists uses as both the in node and the out node of its
 * result.
 */
data class RuleInput(
    val ngram: ScanNGram,
    val tag: ScanTag,
    val structure: ScanStructure,
    val guid: String
)
