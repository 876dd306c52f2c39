package ch.abacus.docscan.ux.zoom

import ch.abacus.docscan.model.structure.ScanLine
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanWord

// Groups the words of a line so that each tagged n-gram forms one group.
fun ScanLine.taggedWords(): List<List<ScanWord>> {
    var lines: MutableList<List<ScanWord>> = mutableListOf()
    var line: MutableList<ScanWord> = mutableListOf()
    var remainingTaggedWords = 0
    for (word: ScanWord in this.words) {
        if (remainingTaggedWords == 0) {
            if (line.size > 0) {
                lines.add(line.toList())
                line.clear()
            }
            // The first tag's nGramLength on a group's first word sets the group size, and
            // untagged words stand alone. For example, A(length 3),B,C,D gives [[A,B,C],[D]].
            remainingTaggedWords = word.tags.firstOrNull()?.nGramLength ?: 1
        }

        line.add(word)
        remainingTaggedWords--
    }
    // Flushes the last group, which may be shorter than its nGramLength.
    if (line.size > 0) {
        lines.add(line.toList())
    }
    return lines
}

/**
 * The page's recognised text as HTML for the zoom screen: one paragraph per line, each tagged
 * n-gram in a span classed by its payload type (styled by files/ocr.css). Null without lines.
 */
class HtmlBuilder {
    fun scanPage(scanPage: ScanPage): String? {
        val lines = scanPage.structure.lines
        if (lines.isEmpty()) return null
        val body = lines.joinToString("\n") { line ->
            line.taggedWords().joinToString(" ", "<p>", "</p>") { group ->
                val text = group.joinToString(" ") { escape(it.text) }
                group.first().tags.firstOrNull()?.let { "<span class=\"${it.payloadType.rawValue}\">$text</span>" } ?: text
            }
        }
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><link rel=\"stylesheet\" href=\"ocr.css\"></head>\n<body>\n$body\n</body></html>"
    }

    private fun escape(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
}
