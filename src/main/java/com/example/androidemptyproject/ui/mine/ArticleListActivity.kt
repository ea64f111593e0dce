/*
 * Lists either favourited or read articles, chosen by the "mode" extra. It sets the title and the
 * empty-state text once in onCreate. Every onResume reads the marks from the matching DAO, drops
 * ids the encyclopedia no longer has, sorts newest first and installs a new adapter. Rows open the
 * article's detail screen. The empty state's button returns to MainActivity on the wiki tab.
 */
package com.example.androidemptyproject.ui.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.encyclopedia.Article
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.ui.main.MainActivity
import com.example.androidemptyproject.ui.wiki.ArticleDetailActivity
import com.example.androidemptyproject.util.ReadTimeFormat
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.launch

/**
 * Favourite ("fav") or read ("read") articles, newest first. Reloads on resume, so an article
 * unfavourited in its detail screen drops out on return.
 */
class ArticleListActivity : AppCompatActivity() {

    /**
     * This is read from the intent on every access, and both onCreate and each row bind use it.
     */
    private val isFav get() = intent.getStringExtra(EXTRA_MODE) == MODE_FAV

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_article_list)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = getString(if (isFav) R.string.mine_tile_fav else R.string.mine_tile_read)
        toolbar.setNavigationOnClickListener { finish() }
        // The adapter is set later, in onResume, once the data has loaded.
        findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(this)

        findViewById<ImageView>(R.id.empty_illustration)
            .setImageResource(if (isFav) R.drawable.img_empty_fav else R.drawable.img_empty_read)
        findViewById<TextView>(R.id.empty_title)
            .setText(if (isFav) R.string.empty_fav_title else R.string.empty_read_title)
        findViewById<TextView>(R.id.empty_message)
            .setText(if (isFav) R.string.empty_fav_message else R.string.empty_read_message)
        findViewById<TextView>(R.id.empty_primary).apply {
            setText(if (isFav) R.string.empty_fav_primary else R.string.empty_read_primary)
            // Back to the existing main screen, on the wiki tab.
            setOnClickListener {
                startActivity(
                    Intent(this@ArticleListActivity, MainActivity::class.java)
                        .putExtra(MainActivity.EXTRA_TAB, R.id.tab_category)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP),
                )
                // Closes this list so back does not return to it.
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The coroutine runs on lifecycleScope, so it is cancelled when the activity is destroyed.
        lifecycleScope.launch {
            val repo = journalRepository()
            // (article id, time) pairs, the time being when it was favourited or read.
            val marks = if (isFav) {
                repo.favoriteDao().getAll().map { it.articleId to it.addedAt }
            } else {
                repo.readProgressDao().getAll().map { it.articleId to it.readAt }
            }
            // Called before byId so the lookups below run after it.
            EncyclopediaRepository.load(this@ArticleListActivity)
            // Ids no longer in the encyclopedia are skipped.
            val rows = marks.sortedByDescending { it.second }
                .mapNotNull { (id, at) -> EncyclopediaRepository.byId(id)?.let { it to at } }
            findViewById<RecyclerView>(R.id.list).apply {
                // A new adapter on every resume shows the current marks without any diffing.
                adapter = RowAdapter(rows)
                visibility = if (rows.isEmpty()) View.GONE else View.VISIBLE
            }
            // The list and the empty state are always shown opposite each other.
            findViewById<View>(R.id.empty_root).visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    /**
     * An inner class, so bind can read isFav and start activities from this activity.
     */
    private inner class RowAdapter(private val rows: List<Pair<Article, Long>>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * The holder keeps no view references, so each bind looks its views up again.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_article_read, parent, false),
        ) {}

        override fun getItemCount() = rows.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val (article, at) = rows[position]
            val v = holder.itemView
            v.findViewById<TextView>(R.id.title).text = article.title
            v.findViewById<TextView>(R.id.category).text = article.category
            v.findViewById<TextView>(R.id.read_at).text =
                (if (isFav) "收藏于 " else "阅读于 ") + ReadTimeFormat.formatReadAt(at)
            v.setOnClickListener {
                startActivity(ArticleDetailActivity.intent(this@ArticleListActivity, article.id))
            }
        }
    }

    companion object {
        /**
         * Only "fav" selects favourites, so any other value, or no extra, lists read articles.
         */
        private const val EXTRA_MODE = "mode"
        private const val MODE_FAV = "fav"

        /** mode is "fav" or "read"; anything else lists read articles. */
        fun intent(context: Context, mode: String): Intent =
            Intent(context, ArticleListActivity::class.java).putExtra(EXTRA_MODE, mode)
    }
}
