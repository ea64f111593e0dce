/*
 * Splits article HTML into sections at each h3 element. Text before the first heading becomes an
 * untitled section, and each heading owns the markup up to the next heading or the end of the
 * input. Heading markup is reduced to plain text for the title.
 */
package com.example.androidemptyproject.util

import androidx.core.text.HtmlCompat

object ArticleSectionParser {

    data class Section(
        val title: String?,
        val bodyHtml: String,
    )

    private val h3Full = Regex("<h3[^>]*>(.*?)</h3>", RegexOption.IGNORE_CASE)

    fun parse(html: String): List<Section> {
        val source = html.trim()
        /**
         * Blank input yields no sections, and input without any h3 comes back as one untitled
         * section holding the whole trimmed string.
         */
        if (source.isEmpty()) return emptyList()
        val matches = h3Full.findAll(source).toList()
        if (matches.isEmpty()) {
            return listOf(Section(title = null, bodyHtml = source))
        }
        val sections = mutableListOf<Section>()
        val first = matches.first().range.first
        if (first > 0) {
            val lead = source.substring(0, first).trim()
            if (lead.isNotEmpty()) {
                sections.add(Section(title = null, bodyHtml = lead))
            }
        }
        matches.forEachIndexed { index, match ->
            val rawTitle = match.groupValues[1]
            val title = plainTitle(rawTitle)
            // A body runs from just after this closing tag to the start of the next match, e.g.
            // "<p>x</p><h3>A</h3><p>y</p>" gives (null, "<p>x</p>") then ("A", "<p>y</p>").
            val contentStart = match.range.last + 1
            val contentEnd = if (index + 1 < matches.size) {
                matches[index + 1].range.first
            } else {
                source.length
            }
            val body = source.substring(contentStart, contentEnd).trim()
            // A heading with neither title text nor a body is dropped.
            if (title.isBlank() && body.isBlank()) return@forEachIndexed
            // A blank title is stored as null. A blank body becomes "&nbsp;" so the row still
            // renders.
            sections.add(
                Section(
                    title = title.takeIf { it.isNotBlank() },
                    bodyHtml = body.ifBlank { "&nbsp;" },
                ),
            )
        }
        return sections
    }

    /**
     * Strips markup and entities, e.g. "<b>A &amp; B</b>" becomes "A & B".
     */
    private fun plainTitle(h3Inner: String): String =
        HtmlCompat.fromHtml(h3Inner, HtmlCompat.FROM_HTML_MODE_COMPACT).toString().trim()
}
