/*
 * Shows a list of encyclopedia articles in one of three modes, chosen from the launching Intent's
 * extras: all articles for picking, a search result, or one category. The companion builders write
 * those extras and onCreate reads them back. It fills a RecyclerView through ArticleAdapter and
 * sends a tapped article either back to the caller as a result or on to ArticleDetailActivity.
 */
package com.example.androidemptyproject.ui.wiki

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.ui.adapters.ArticleAdapter
import com.google.android.material.appbar.MaterialToolbar

class WikiArticlesActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = intent.getStringExtra(EXTRA_TITLE) ?: "条目"
        toolbar.setNavigationOnClickListener { finish() }
        val contentRoot = findViewById<ViewGroup>(R.id.content)
        // With attachToRoot true, inflate returns contentRoot itself, so the list is found inside
        // the content container after the inner layout has been added.
        val inner = layoutInflater.inflate(R.layout.activity_wiki_articles, contentRoot, true)
        val list = inner.findViewById<RecyclerView>(R.id.list)

        // Called before any of the three lookups below reads the repository.
        EncyclopediaRepository.load(this)
        val pickMode = intent.getBooleanExtra(EXTRA_PICK, false)
        // Pick mode is tested first, so an Intent that carries both the pick and search flags
        // lists all articles. A missing query or category is passed on as an empty string.
        val articles = when {
            pickMode -> EncyclopediaRepository.articles
            intent.getBooleanExtra(EXTRA_SEARCH, false) ->
                EncyclopediaRepository.searchReversed(intent.getStringExtra(EXTRA_QUERY).orEmpty())
            else -> EncyclopediaRepository.byCategoryReversed(intent.getStringExtra(EXTRA_CATEGORY).orEmpty())
        }

        list.layoutManager = LinearLayoutManager(this)
        list.adapter = ArticleAdapter(articles) { article ->
            if (pickMode) {
                // In pick mode the tapped article's id goes back under EXTRA_PICKED_ID with
                // RESULT_OK, and the screen closes.
                setResult(
                    Activity.RESULT_OK,
                    Intent().putExtra(EXTRA_PICKED_ID, article.id),
                )
                finish()
            } else {
                startActivity(ArticleDetailActivity.intent(this, article.id))
            }
        }
    }

    companion object {
        private const val EXTRA_CATEGORY = "category"
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_SEARCH = "search"
        private const val EXTRA_QUERY = "query"
        const val EXTRA_PICK = "pick"
        const val EXTRA_PICKED_ID = "picked_article_id"

        fun intent(
            context: Context,
            categoryId: String,
            title: String,
            searchMode: Boolean,
            searchQuery: String = "",
        ): Intent = Intent(context, WikiArticlesActivity::class.java).apply {
            putExtra(EXTRA_CATEGORY, categoryId)
            putExtra(EXTRA_TITLE, title)
            putExtra(EXTRA_SEARCH, searchMode)
            putExtra(EXTRA_QUERY, searchQuery)
        }

        /**
         * Only the pick flag and a resolved title are set here; because onCreate tests pick first,
         * the category, search and query extras are never read.
         */
        fun intentPick(context: Context, titleRes: Int): Intent =
            Intent(context, WikiArticlesActivity::class.java).apply {
                putExtra(EXTRA_PICK, true)
                putExtra(EXTRA_TITLE, context.getString(titleRes))
            }
    }
}
