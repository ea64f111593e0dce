/*
 * Binds a list of articles to rows inflated from a layout the caller can choose. The row always
 * needs title and summary views, while meta is optional and is filled only when the layout has it.
 * A row tap passes its article to the onClick given at construction. submit swaps the whole list.
 */
package com.example.androidemptyproject.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.encyclopedia.Article
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository

/**
 * Article rows with title and summary, plus "category · N min" when the row layout has a meta
 * view. The study strips reuse it with their card layout.
 */
class ArticleAdapter(
    private var items: List<Article>,
    @LayoutRes private val layoutRes: Int = R.layout.item_article,
    private val onClick: (Article) -> Unit,
) : RecyclerView.Adapter<ArticleAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
        val summary: TextView = view.findViewById(R.id.summary)
        /**
         * findViewById gives null when the layout has no meta view, so binding skips it.
         */
        val meta: TextView? = view.findViewById(R.id.meta)
    }

    /**
     * Replaces the list and redraws every row, with no diffing.
     */
    fun submit(items: List<Article>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(layoutRes, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val article = items[position]
        holder.title.text = article.title
        holder.summary.text = article.summary
        // read_minutes is formatted with the article's minutes first, and the result is then
        // passed with the category into article_meta_format.
        holder.meta?.text = holder.itemView.context.getString(
            R.string.article_meta_format,
            holder.itemView.context.getString(R.string.read_minutes, EncyclopediaRepository.readingMinutes(article)),
            article.category,
        )
        // The listener is set again on every bind, so a recycled row always reports the article it
        // shows now.
        holder.itemView.setOnClickListener { onClick(article) }
    }
}
