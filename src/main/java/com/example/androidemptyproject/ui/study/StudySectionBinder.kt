/*
 * Binds one page's study strip to the encyclopedia articles for a tab, with each row drawn in the
 * study tip card layout. The list and the optional empty text get opposite visibility, so a page
 * that has study_empty shows exactly one of them.
 */
package com.example.androidemptyproject.ui.study

import android.view.View
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.encyclopedia.Article
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.ui.adapters.ArticleAdapter

object StudySectionBinder {

    /**
     * Fills the study strip of a page with the articles of its tab ("pond", "line", "catch",
     * "stock"). Loads the encyclopedia itself, since the pages don't. The caller sets the layout
     * manager; the optional study_empty text shows instead of an empty strip.
     */
    fun bind(root: View, tab: String, @IdRes listId: Int, onClick: (Article) -> Unit) {
        // load is called on every bind, not only the first.
        EncyclopediaRepository.load(root.context)
        val items = EncyclopediaRepository.studyForTab(tab)
        val list = root.findViewById<RecyclerView>(listId)
        // A fresh adapter replaces any earlier one, so binding again shows the current articles.
        list.adapter = ArticleAdapter(items, R.layout.item_study_tip_card, onClick)
        list.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
        // The safe call skips pages whose layout has no study_empty view.
        root.findViewById<TextView>(R.id.study_empty)?.visibility =
            if (items.isEmpty()) View.VISIBLE else View.GONE
    }
}
