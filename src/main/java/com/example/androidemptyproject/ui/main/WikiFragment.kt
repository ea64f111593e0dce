/*
 * Shows encyclopedia articles in a list, filtered either by a chosen category or by a free-text
 * query, and opens an article's detail screen when a row is tapped. onViewCreated loads the
 * repository, builds one tab per category, then refreshes the list through
 * showArticlesForSelection, which hands off to applySearch whenever the search field is visible.
 * The search toggle swaps the field and the category strip, so only one filter mode is on screen
 * at a time. Tab clicks and updateChipSelection share selectedCategoryId and categoryChipViews,
 * which is matched to categories by index.
 */
package com.example.androidemptyproject.ui.main

import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.encyclopedia.Category
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.ui.adapters.ArticleAdapter
import com.example.androidemptyproject.ui.widget.TabVisuals
import com.example.androidemptyproject.ui.wiki.ArticleDetailActivity

class WikiFragment : Fragment() {

    /**
     * Set in onViewCreated before any listener that calls submit is attached; applySearch and
     * showArticlesForSelection assume it is initialized.
     */
    private lateinit var articleAdapter: ArticleAdapter
    private var categories: List<Category> = emptyList()
    /**
     * Empty until onViewCreated picks the first category, and stays empty if there are no
     * categories.
     */
    private var selectedCategoryId: String = ""
    /**
     * Holds tab views in the same order as categories, so position i here belongs to
     * categories[i].
     */
    private val categoryChipViews = mutableListOf<TextView>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_wiki, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        TabVisuals.bindBackground(view, R.drawable.bg_tab_wiki)
        TabVisuals.bindBanner(
            view.findViewById(R.id.tab_banner),
            R.drawable.img_tab_promo_wiki,
            R.string.banner_wiki_title,
            R.string.banner_wiki_sub
        )
        val list = view.findViewById<RecyclerView>(R.id.list)
        val search = view.findViewById<EditText>(R.id.search)
        val empty = view.findViewById<TextView>(R.id.wiki_empty)
        val chips = view.findViewById<LinearLayout>(R.id.category_chips)

        // Must run before the category and article queries below, which read from the repository.
        EncyclopediaRepository.load(requireContext())
        categories = EncyclopediaRepository.categoriesReversed()
        // Defaults the selection to the first category: for categories [a, b] it selects a, and an
        // empty list gives "".
        selectedCategoryId = categories.firstOrNull()?.id.orEmpty()

        articleAdapter = ArticleAdapter(emptyList()) { article ->
            startActivity(ArticleDetailActivity.intent(requireContext(), article.id))
        }
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = articleAdapter

        inflateCategoryTabs(chips)
        // Runs after the tabs exist so the first list matches the highlighted tab; the search
        // field's starting visibility decides which path is taken.
        showArticlesForSelection(search, empty)

        // Toggles between the search field and the category strip
        view.findViewById<ImageButton>(R.id.btn_search_toggle).setOnClickListener {
            // showing is the state before the click: a visible field is hidden, cleared and
            // replaced by the category list; a hidden one is shown and focused.
            val showing = search.visibility == View.VISIBLE
            search.visibility = if (showing) View.GONE else View.VISIBLE
            view.findViewById<View>(R.id.category_scroll).visibility =
                if (showing) View.VISIBLE else View.GONE
            if (!showing) search.requestFocus() else {
                // Visibility is already GONE at this point, so the text watcher ignores this
                // clear, and the next call reloads the selected category.
                search.setText("")
                showArticlesForSelection(search, empty)
            }
        }

        search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                // Ignores text changes while the field is hidden so they cannot replace the
                // category list.
                if (search.visibility == View.VISIBLE) {
                    applySearch(s?.toString().orEmpty(), empty)
                }
            }
        })
    }

    private fun inflateCategoryTabs(chips: LinearLayout) {
        val inflater = LayoutInflater.from(requireContext())
        // Clearing both the list and the container lets a repeated call rebuild the tabs instead
        // of appending duplicates.
        categoryChipViews.clear()
        chips.removeAllViews()
        categories.forEach { category ->
            val tab = inflater.inflate(R.layout.item_wiki_category_tab, chips, false) as TextView
            tab.text = category.name
            tab.setOnClickListener {
                selectedCategoryId = category.id
                updateChipSelection()
                // Views are looked up when the tab is clicked, through the fragment's current
                // view; if it is gone, the list is not refreshed.
                val search = view?.findViewById<EditText>(R.id.search)
                val empty = view?.findViewById<TextView>(R.id.wiki_empty)
                if (search != null && empty != null) {
                    showArticlesForSelection(search, empty)
                }
            }
            chips.addView(tab)
            categoryChipViews.add(tab)
        }
        updateChipSelection()
    }

    private fun updateChipSelection() {
        categories.forEachIndexed { i, c ->
            val tab = categoryChipViews.getOrNull(i) ?: return@forEachIndexed
            val selected = c.id == selectedCategoryId
            tab.setTypeface(null, if (selected) Typeface.BOLD else Typeface.NORMAL)
            tab.setBackgroundResource(
                if (selected) R.drawable.bg_primary_button else R.drawable.bg_page_card
            )
            tab.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    if (selected) android.R.color.white else R.color.text_primary
                )
            )
        }
    }

    private fun showArticlesForSelection(search: EditText, empty: TextView) {
        if (search.visibility == View.VISIBLE) {
            applySearch(search.text?.toString().orEmpty(), empty)
        } else {
            // With search hidden, the list always shows the selected category's articles.
            val items = EncyclopediaRepository.byCategoryReversed(selectedCategoryId)
            articleAdapter.submit(items)
            empty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            empty.text = getString(R.string.wiki_search_empty)
        }
    }

    /**
     * A blank query such as "  " falls back to the selected category; any other query searches all
     * articles. The empty-state label switches between wiki_search_empty and wiki_search_no_result
     * to match.
     */
    fun applySearch(query: String, empty: TextView) {
        val items = if (query.isBlank()) {
            EncyclopediaRepository.byCategoryReversed(selectedCategoryId)
        } else {
            EncyclopediaRepository.searchReversed(query)
        }
        articleAdapter.submit(items)
        empty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        empty.text = if (query.isBlank()) {
            getString(R.string.wiki_search_empty)
        } else {
            getString(R.string.wiki_search_no_result)
        }
    }
}
