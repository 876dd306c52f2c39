/*
 * Holds one rule's probability, graph text and in/out node names.
 */
package ch.abacus.docscan.pipeline

data class RuleResult(
    val probability: Float,
    val graphText: String,
    val inNode: String,
    val outNode: String
)
