/*
 * Builds rule evaluators that turn a RuleInput into a RuleResult, with the input's guid used as
 * both guids of the result.
 */
package ch.abacus.docscan.pipeline

import android.graphics.Rect
import ch.abacus.docscan.model.TagDescriptor
import ch.abacus.docscan.model.structure.ScanNGram
import ch.abacus.documentscanner.model.structure.CGPoint
import ch.abacus.documentscanner.model.structure.CGRect
import ch.abacus.documentscanner.model.structure.CGSize

/**
 * The evaluated tag's probability when it matches [descriptor] with at least [threshold], else 0.
 */
fun tagExistsFunction(descriptor: TagDescriptor, threshold: Float): (RuleInput) -> RuleResult = {
    val probability = if (descriptor.matches(it.tag) && it.tag.probability >= threshold) it.tag.probability else 0f
    RuleResult(probability, descriptor.ruleDescription(), it.guid, it.guid)
}

/**
 * The probability passes through unchanged; a null text becomes an empty description.
 */
fun ngramEvaluateFunction(evaluate: (ScanNGram) -> Pair<Float, String?>): (RuleInput) -> RuleResult = {
    val (probability, text) = evaluate(it.ngram)
    RuleResult(probability, text ?: "", it.guid, it.guid)
}

/**
 * Rect(10, 20, 50, 80) gives origin (10, 20) and size 40 × 60.
 */
fun cgRect(rect: Rect) = CGRect(CGPoint(rect.left, rect.top), CGSize(rect.width(), rect.height()))
