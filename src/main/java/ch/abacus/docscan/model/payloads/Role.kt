package ch.abacus.docscan.model.payloads

/**
 * The part a tag plays in the document's result, with the probability kept in ScanTag.roles.
 */
enum class Role { amountDue, date, time, country, invoicingDate }
