package ch.abacus.docscan.shallowdb

/**
 * Document kind as the analysis service names it.
 */
enum class SDDocumentType { receipt, invoice, other }
