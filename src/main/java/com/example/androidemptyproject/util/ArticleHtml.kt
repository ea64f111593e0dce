/*
 * Turns article HTML into styled text, first adding br tags around headings, paragraphs and lists
 * so that compact-mode HtmlCompat still shows visible gaps, and rewriting list items as bullet
 * lines.
 */
package com.example.androidemptyproject.util

import androidx.core.text.HtmlCompat

object ArticleHtml {

    fun toSpanned(html: String): CharSequence {
        var s = html
        s = s.replace(Regex("</h3>", RegexOption.IGNORE_CASE), "</h3><br/><br/>")
        s = s.replace(Regex("<h3>", RegexOption.IGNORE_CASE), "<br/><h3>")
        s = s.replace(Regex("</p>", RegexOption.IGNORE_CASE), "</p><br/><br/>")
        s = s.replace(Regex("<ul>", RegexOption.IGNORE_CASE), "<br/><ul>")
        s = s.replace(Regex("</ul>", RegexOption.IGNORE_CASE), "</ul><br/>")
        // For example "<li>a</li>" becomes "<br/>• a<br/>".
        s = s.replace(Regex("<li>", RegexOption.IGNORE_CASE), "<br/>• ")
        s = s.replace(Regex("</li>", RegexOption.IGNORE_CASE), "<br/>")
        return HtmlCompat.fromHtml(s, HtmlCompat.FROM_HTML_MODE_COMPACT)
    }
}
