/*
 * Shortcut tag descriptors and a size-based scoring helper used by the totals step.
 */
@file:JvmName("StepTagTotalsKt")

package ch.abacus.docscan.pipeline

import ch.abacus.docscan.model.TagDescriptor
import ch.abacus.docscan.model.payloads.ScanAmount
import ch.abacus.docscan.model.payloads.ScanDate
import ch.abacus.docscan.model.payloads.ScanKeyword
import ch.abacus.docscan.model.structure.ScanTag

/**
 * Each access builds a new descriptor.
 */
val ScanKeyword.Companion.totals get() = TagDescriptor(tag = ScanKeyword(keywordType = "total"))
val ScanKeyword.Companion.issueDates get() = TagDescriptor(tag = ScanKeyword(keywordType = "dateTag", dateTagType = "issueDate"))

/**
 * Looks up this tag's textSize in the keyword's sizeProbability map. The result is null if
 * textSize is null, the payload is not a ScanKeyword, or the map has no entry.
 */
fun ScanTag.pAmountDue(totalKeyword: ScanTag): Float? = textSize?.let { (totalKeyword.payload as? ScanKeyword)?.sizeProbability?.get(it) }

val ScanAmount.Companion.any get() = TagDescriptor(tag = ScanAmount())
val ScanDate.Companion.any get() = TagDescriptor(tag = ScanDate())
