package ch.abacus.docscan.model.structure

/**
 * Text height class of an n-gram relative to the page's average; pAmountDue is the prior that an
 * amount of this size is the amount due.
 */
enum class ScanTextSize(val pAmountDue: Float) {
    small(0.2f),
    medium(0.5f),
    large(0.8f)
}
