/*
 * Renders parsed article sections into a LinearLayout, one inflated row per section, with each
 * row's title, index and body filled from ArticleSectionParser output and the body styled by
 * ArticleHtml. The fallback TextView is shown only when parsing yields no sections.
 */
package com.example.androidemptyproject.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.example.androidemptyproject.R

object ArticleSectionBinder {

    fun bind(
        container: LinearLayout,
        inflater: LayoutInflater,
        html: String,
        fallbackBody: TextView?,
        sectionLayoutRes: Int = R.layout.item_article_section,
        showSectionIndex: Boolean = false,
    ) {
        val sections = ArticleSectionParser.parse(html)
        // Cleared on every call so that rebinding the same container does not stack rows.
        container.removeAllViews()
        if (sections.isEmpty()) {
            fallbackBody?.visibility = View.VISIBLE
            fallbackBody?.text = ""
            return
        }
        fallbackBody?.visibility = View.GONE
        // Counts titled sections only, so untitled lead text does not shift the numbering; it also
        // advances when numbers are hidden.
        var index = 1
        for (section in sections) {
            val row = inflater.inflate(sectionLayoutRes, container, false)
            val title = row.findViewById<TextView>(R.id.section_title)
            val body = row.findViewById<TextView>(R.id.section_body)
            val number = row.findViewById<TextView>(R.id.section_index)
            if (section.title.isNullOrBlank()) {
                title.visibility = View.GONE
                number.visibility = View.GONE
            } else {
                title.visibility = View.VISIBLE
                title.text = section.title
                if (showSectionIndex) {
                    number.visibility = View.VISIBLE
                    // Zero-padded to two digits, e.g. 3 shows as "03".
                    number.text = String.format("%02d", index)
                    index++
                } else {
                    number.visibility = View.GONE
                    index++
                }
            }
            body.text = ArticleHtml.toSpanned(section.bodyHtml)
            container.addView(row)
        }
    }
}
