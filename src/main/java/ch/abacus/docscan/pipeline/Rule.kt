package ch.abacus.docscan.pipeline

import ch.abacus.docscan.model.TagDescriptor
import ch.abacus.docscan.model.asAmountString
import ch.abacus.docscan.model.asPossibleStrings
import ch.abacus.docscan.model.lines
import ch.abacus.docscan.model.payloads.Role
import ch.abacus.docscan.model.payloads.ScanKeyword
import ch.abacus.docscan.model.structure.ScanLine
import ch.abacus.docscan.model.structure.ScanNGram
import ch.abacus.docscan.model.structure.ScanPayloadType
import ch.abacus.docscan.model.structure.ScanStructure
import ch.abacus.docscan.model.structure.ScanTag
import java.util.UUID
import kotlin.ranges.ClosedRange

/**
 * Class representing a complex logical rule
 */
class Rule(private val name: String? = null, private val function: (RuleInput) -> (RuleResult)) {

    /**
     * The id doubles as a Graphviz node id, so hyphens are removed and the prefix keeps it from
     * starting with a digit.
     */
    private val guid = "ID_" + UUID.randomUUID().toString().replace("-", "")

    /**
     * Chains two rules (rule1 AND rule2) together and multiplies the results probabilities
     *
     * @param other the other rule
     *
     * @return the rule chain as a rule
     */
    operator fun times(other: Rule): Rule {
        // Both rules always run; there is no short circuit. The chain enters at rule1's node and
        // leaves at rule2's, e.g. 0.8 * 0.5 gives 0.4.
        return Rule(null) {
            val res1 = runFunction(it.ngram, it.tag, it.structure)
            val res2 = other.runFunction(it.ngram, it.tag, it.structure)
            val prob = res1.probability * res2.probability
            // The joining edge is labelled with rule1's probability, not the product.
            val edge = "${res1.outNode} -> ${res2.inNode} [label=\" ${res1.probability}\"]\n"
            RuleResult(prob, res1.graphText + res2.graphText + edge, res1.inNode, res2.outNode)
        }
    }

    /**
     * Tries two rules (rule1 OR rule2) and takes the maximum probability
     *
     * @param other the other rule
     *
     * @return the rule as a rule
     */
    operator fun plus(other: Rule): Rule {
        // Both rules always run; e.g. 0.3 and 0.7 give 0.7. The "or" node ids come from the left
        // operand's guid, not the new rule's.
        return Rule {
            val res1 = runFunction(it.ngram, it.tag, it.structure)
            val res2 = other.runFunction(it.ngram, it.tag, it.structure)
            val prob = maxOf(res1.probability, res2.probability)
            val inNode = "${guid}_in"
            val outNode = "${guid}_out"
            val inNodeText = "$inNode [label=\"or\"]\n"
            val outNodeText = "$outNode [label=\"${prob}\"]\n"
            val edge1 = "$inNode -> ${res1.inNode}\n$inNode -> ${res2.inNode}\n"
            val edge2 = "${res1.outNode} -> $outNode\n${res2.outNode} -> $outNode\n"
            val edge = inNodeText + outNodeText + edge1 + edge2
            RuleResult(prob, res1.graphText + res2.graphText + edge, inNode, outNode)
        }
    }

    /**
     * A named rule collapses its result into one node whose id is guid. The inner graph text
     * becomes part of that node's label instead of graph structure. Unnamed results pass through
     * unchanged.
     */
    private fun runFunction(
        ngram: ScanNGram,
        tag: ScanTag,
        scanResult: ScanStructure
    ): (RuleResult) {
        // The guid passed in lets rule functions use this rule's node id.
        val result = function(RuleInput(ngram, tag, scanResult, guid))
        name?.let {
            return RuleResult(
                result.probability,
                "$guid [label=\"$name\\n${result.graphText}\\n${result.probability}\"]\n",
                guid, guid
            )
        }
        return result
    }

    /**
     * Execute the rule on the provided n-grams and update the scan tags probability role if needed
     *
     * @param ngrams the n-grams found in the scan structure
     * @param scanResult the scan structure
     * @param role the tag role to be updated
     * @param probabilityFunction a function to update the probability of the tag
     */
    fun execute(
        ngrams: List<ScanNGram>,
        scanResult: ScanStructure,
        role: Role,
        probabilityFunction: ((ScanNGram, ScanTag, Float) -> (ScanTag?))? = null
    ) {
        for (ngram in ngrams) {
            var tagsToUpdate: MutableList<ScanTag> = mutableListOf()
            // Tags returned by probabilityFunction are collected and appended only after this
            // loop, because ngram.tags is being iterated.
            for (scanTag in ngram.tags) {
                val result = runFunction(ngram, scanTag, scanResult)
                // When there is no probabilityFunction, or it returns null, the original tag is
                // updated in place.
                val updatedTag = probabilityFunction?.let {
                    val updatedTag = probabilityFunction(ngram, scanTag, result.probability)
                    updatedTag?.let { tagsToUpdate.add(updatedTag) }
                    updatedTag
                } ?: scanTag
                try {
                    if (updatedTag.roles == null) {
                        updatedTag.roles = mutableMapOf()
                    }

                    // A role keeps its best score only; a missing role counts as 0, so a zero
                    // probability is never stored. The label is rebuilt only on improvement, so it
                    // always shows the best evaluation so far.
                    if (result.probability > (updatedTag.roles?.get(role) ?: 0f)) {
                        updatedTag.roles?.put(role, result.probability)
                        val endNode = guid + "_result"
                        // The result node shows the tag's own probability, not the rule's.
                        val nodeText = endNode + " [label=\"" + updatedTag.probability + "\"]\n"
                        val edge = result.outNode + " -> " + endNode + "\n"
                        val metaLabel =
                            "label=\"${ngram.asAmountString(scanResult)}\"\nlabelloc=\"t\"\n"
                        updatedTag.label = "digraph D {\n" + metaLabel + result.graphText + nodeText + edge + "}"
                    }
                } catch (e: Error) {
                    throw e
                }
            }
            // Added tags are not evaluated in this pass.
            ngram.tags.addAll(tagsToUpdate)
        }
    }

    companion object {

        /**
         * Returns the highest probability among matching tags, but only if it beats
         * matchProbability; e.g. a start of 0.5 with matches at 0.4 and 0.9 gives 0.9. The text
         * becomes the n-gram's first possible string, or "?" if there is none. With no better
         * match, both inputs come back unchanged.
         */
        internal fun updateMatchProbability(
            matchProbability: Float,
            ngramText: String?,
            descriptor: TagDescriptor,
            ngram: ScanNGram,
            scanResult: ScanStructure
        ): Pair<Float, String?> {
            var updatedProbability = matchProbability
            var updatedText = ngramText
            for (tag in ngram.tags) {
                if (descriptor.matches(tag) && tag.probability > updatedProbability) {
                    updatedProbability = tag.probability
                    val possibleStrings: List<String> = ngram.asPossibleStrings(scanResult)
                    updatedText = possibleStrings.firstOrNull() ?: "?"
                }
            }
            return Pair(updatedProbability, updatedText)
        }

        /**
         * Creates a rule that veriefies that a tag descriptor exists at least once with a probability greater than the given threshold
         *
         * @param descriptor the descriptor
         * @param threshold the minimum probability threshold
         *
         * @return the resulting rule
         */
        fun tagExists(
            descriptor: TagDescriptor,
            threshold: Float
        ): Rule {
            return Rule("exists", tagExistsFunction(descriptor, threshold))
        }

        /**
         * Creates a rule that evaluates the tags matching a tag descriptor in the given line range with the probability function and labels the rule with the evidence
         *
         * @param descriptor the descriptor
         * @param lineRange  the validation line range
         * @param probabilityFunction a function computing the probability from the tag and the matching tags
         *
         * @return the resulting rule
         */
        fun tagExists(
            descriptor: TagDescriptor,
            lineRange: ClosedRange<Int>,
            probabilityFunction: (ScanTag, List<ScanTag>) -> (Float)
        ): Rule {
            // The range is resolved by lines() around the n-gram's own line id.
            return Rule("exists [${lineRange.start},${lineRange.endInclusive}]") {
                val lines = it.structure.lines(it.ngram.lineId, lineRange).flatMap { it.words }
                val ngrams = lines.flatMap { it.ngrams }
                val tags = ngrams.flatMap { it.tags }
                val matchedTags = tags.filter { descriptor.matches(it) }
                val prob = probabilityFunction(it.tag, matchedTags)
                // The cast relies on the keyword payload type carrying a ScanKeyword payload.
                val correspondences =
                    matchedTags.filter { tag -> tag.payloadType == ScanPayloadType.keyword }
                        .joinToString(separator = ",") {
                            (it.payload as ScanKeyword).matchedText
                        }
                val label = "${descriptor.ruleDescription()} $prob\n${correspondences}"
                RuleResult(prob, label, it.guid, it.guid)
            }
        }

        /**
         * Creates a rule that evaluates the tags matching a tag descriptor in the lines returned by the lines selector with the probability function
         *
         * @param descriptor the descriptor
         * @param lineSelector the selector function that given a line returns the region of validation
         * @param probabilityFunction a function computing the probability from the tag and the matching tags
         *
         * @return the resulting rule
         */
        fun tagExists(
            descriptor: TagDescriptor,
            lineSelector: (ScanLine) -> List<ScanLine>,
            probabilityFunction: (ScanTag, List<ScanTag>) -> (Float)
        ): Rule {
            return Rule("exists [selector]") {
                // The !! throws NullPointerException if no line is found for the n-gram's line id.
                val line = it.structure.lines(it.ngram.lineId, 0..0).firstOrNull()!!
                val lines = lineSelector(line).flatMap { it.words }
                val ngrams = lines.flatMap { it.ngrams }
                val tags = ngrams.flatMap { it.tags }
                val matchedTags = tags.filter { descriptor.matches(it) }
                val prob = probabilityFunction(it.tag, matchedTags)
                val correspondences =
                    matchedTags.filter { tag -> tag.payloadType == ScanPayloadType.keyword }
                        .joinToString(separator = ",") {
                            (it.payload as ScanKeyword).matchedText
                        }
                // Unlike the range variant, the label holds only the matched keyword texts.
                RuleResult(prob, correspondences, it.guid, it.guid)
            }
        }

        /**
         * Executes the provided function
         *
         * @param evaluate  the provided function
         *
         * @return the resulting rule
         */
        fun ngramEvaluate(
            name: String,
            evaluate: (ScanNGram) -> (Pair<Float, String?>)
        ): Rule {
            return Rule(name, ngramEvaluateFunction(evaluate))
        }
    }
}
