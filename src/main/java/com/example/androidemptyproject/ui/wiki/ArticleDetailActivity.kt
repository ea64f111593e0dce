/*
 * Shows one encyclopedia article, looked up by the id passed in the launching intent. The article
 * page is inflated into a shared toolbar layout and filled with the title, a meta line, the
 * summary, an optional cover and the content sections. Opening the page and pressing the read
 * button both record a read-progress row and show its saved time. The favorite button toggles a
 * favorite row, and database work runs in lifecycleScope coroutines.
 */
package com.example.androidemptyproject.ui.wiki

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.FavoriteEntity
import com.example.androidemptyproject.data.local.ReadProgressEntity
import com.example.androidemptyproject.encyclopedia.Article
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.ui.journal.TripEditorActivity
import com.example.androidemptyproject.util.ArticleSectionBinder
import com.example.androidemptyproject.util.ReadTimeFormat
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch

/** 百科条目详情：统一工具栏 + 封面 + 正文 + 标记已读 + 收藏。 */
class ArticleDetailActivity : AppCompatActivity() {

    /**
     * Becomes an empty string when the extra is absent; every DAO call below keys on this value.
     */
    private var articleId: String = ""
    /**
     * These lateinit views are assigned only after the article is found, and updateReadUi reads
     * them, so any recordRead call must come after that assignment.
     */
    private lateinit var tvReadStatus: TextView
    private lateinit var btnRead: MaterialButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)

        articleId = intent.getStringExtra(EXTRA_ID).orEmpty()
        // The repository is loaded before lookup; an unknown id closes the screen before any view
        // or coroutine is set up.
        EncyclopediaRepository.load(this)
        val article = EncyclopediaRepository.byId(articleId)
        if (article == null) {
            finish()
            return
        }

        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.article_toolbar_title)
        toolbar.setNavigationOnClickListener { finish() }

        val container = findViewById<ViewGroup>(R.id.content)
        // Inflated with attachToRoot false and then added explicitly, so the page gets its layout
        // params from the container.
        val page = layoutInflater.inflate(R.layout.activity_article_detail, container, false)
        container.addView(page)

        bindArticle(page, article)

        tvReadStatus = page.findViewById(R.id.tv_read_status)
        btnRead = page.findViewById(R.id.btn_read)
        val btnFav = page.findViewById<MaterialButton>(R.id.btn_fav)

        // Sets the initial favorite label from the stored state rather than assuming
        // not-favorited.
        lifecycleScope.launch {
            val isFav = journalRepository(this@ArticleDetailActivity)
                .favoriteDao().isFavorite(articleId)
            btnFav.text = getString(
                if (isFav) R.string.article_action_fav_done else R.string.article_action_fav,
            )
        }

        btnFav.setOnClickListener {
            lifecycleScope.launch {
                val repo = journalRepository(this@ArticleDetailActivity)
                val dao = repo.favoriteDao()
                // Re-reads the stored state at click time instead of trusting the button label, so
                // each click flips whatever is actually saved.
                val wasFav = dao.isFavorite(articleId)
                if (!wasFav) {
                    dao.add(FavoriteEntity(articleId))
                    btnFav.text = getString(R.string.article_action_fav_done)
                } else {
                    dao.remove(articleId)
                    btnFav.text = getString(R.string.article_action_fav)
                }
            }
        }

        btnRead.setOnClickListener {
            lifecycleScope.launch {
                recordRead()
                Toast.makeText(
                    this@ArticleDetailActivity,
                    R.string.article_marked_read,
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }

        page.findViewById<MaterialButton>(R.id.btn_log).setOnClickListener {
            startActivity(TripEditorActivity.intent(this, presetSpecies = article.title))
        }

        // Viewing the article counts as reading it; this launch sits after the view lookups
        // because recordRead updates those views.
        lifecycleScope.launch { recordRead() }
    }

    private fun bindArticle(page: View, article: Article) {
        page.findViewById<TextView>(R.id.title).text = article.title
        page.findViewById<TextView>(R.id.article_category).text = article.category
        val minutes = EncyclopediaRepository.readingMinutes(article)
        // Keeps at most two tags, e.g. tags a, b, c give "a · b"; with no tags the meta line falls
        // back to the category.
        val tags = article.tags.take(2).joinToString(" · ")
        page.findViewById<TextView>(R.id.article_read_meta).text = getString(
            R.string.article_meta_format,
            getString(R.string.read_minutes, minutes),
            if (tags.isBlank()) article.category else tags,
        )
        page.findViewById<TextView>(R.id.summary).text = article.summary

        val coverCard = page.findViewById<View>(R.id.cover_card)
        val cover = EncyclopediaRepository.coverBitmapForArticle(this, article)
        if (cover != null) {
            page.findViewById<ImageView>(R.id.cover).setImageBitmap(cover)
        } else {
            // With no cover bitmap the whole card is hidden, not just left as an empty image.
            coverCard.visibility = View.GONE
        }

        ArticleSectionBinder.bind(
            page.findViewById(R.id.article_sections),
            LayoutInflater.from(this),
            article.content,
            page.findViewById(R.id.article_body),
        )
    }

    private fun updateReadUi(readAt: Long) {
        tvReadStatus.visibility = View.VISIBLE
        tvReadStatus.text = getString(R.string.article_read_status, ReadTimeFormat.formatReadAt(readAt))
        btnRead.text = getString(R.string.article_marked_read)
        btnRead.alpha = 0.85f
    }

    /**
     * Marks the article, then reads the stored row back so the status shows the persisted time. It
     * scans all rows for the matching id and uses the current time if none is found.
     */
    private suspend fun recordRead() {
        val dao = journalRepository(this).readProgressDao()
        dao.mark(ReadProgressEntity(articleId))
        val saved = dao.getAll().find { it.articleId == articleId }
        updateReadUi(saved?.readAt ?: System.currentTimeMillis())
    }

    companion object {
        private const val EXTRA_ID = "id"

        /**
         * Building the intent here keeps EXTRA_ID private, so callers cannot pass the id under a
         * different key.
         */
        fun intent(context: Context, articleId: String): Intent =
            Intent(context, ArticleDetailActivity::class.java)
                .putExtra(EXTRA_ID, articleId)
    }
}
