/*
 * Shows the stored result of one line duel, chosen by the id passed in the launching intent,
 * inside a shared toolbar layout. onCreate inflates the result view, wires the navigation, back,
 * continue and lock buttons, and then calls bind, which loads the duel in a coroutine and fills in
 * the judgment, per-side stats and optional article link. Locking saves the duel as "locked" with
 * a timestamp. The lock and continue buttons are hidden when the screen is read-only or the duel
 * is already locked, and a missing duel closes the screen.
 */
package com.example.androidemptyproject.ui.lineduel

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.PondGearStore
import com.example.androidemptyproject.data.saveLineDuel
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.ui.wiki.ArticleDetailActivity
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch

class LineDuelResultActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_ID = "duel_id"
        private const val EXTRA_READONLY = "readonly"

        /**
         * Builds the only intent this screen reads; readOnly defaults to false, so callers must
         * opt in to hide the editing buttons.
         */
        fun intent(context: Context, duelId: Long, readOnly: Boolean = false): Intent =
            Intent(context, LineDuelResultActivity::class.java)
                .putExtra(EXTRA_ID, duelId)
                .putExtra(EXTRA_READONLY, readOnly)
    }

    /**
     * Stays 0L when the extra is absent, and that value is still passed to every repository
     * lookup.
     */
    private var duelId = 0L
    /**
     * Set in onCreate before bind runs, because the listeners and bind find all their views
     * through it.
     */
    private lateinit var contentRoot: android.view.View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        duelId = intent.getLongExtra(EXTRA_ID, 0L)
        val readOnly = intent.getBooleanExtra(EXTRA_READONLY, false)

        setContentView(R.layout.activity_simple_toolbar)
        findViewById<MaterialToolbar>(R.id.toolbar).apply {
            setNavigationOnClickListener { finish() }
            title = getString(R.string.duel_result_title)
        }
        val root = findViewById<android.view.ViewGroup>(R.id.content)
        // Inflated with attachToRoot false and then added, so the content takes its layout params
        // from the toolbar layout's content container.
        contentRoot = layoutInflater.inflate(R.layout.activity_line_duel_result, root, false)
        root.addView(contentRoot)

        contentRoot.findViewById<MaterialButton>(R.id.btn_back_list).setOnClickListener {
            // CLEAR_TOP reuses an existing list screen and drops the screens above it; finish also
            // closes this one.
            startActivity(
                LineDuelListActivity.intent(this)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            )
            finish()
        }
        contentRoot.findViewById<MaterialButton>(R.id.btn_continue).setOnClickListener {
            startActivity(LineDuelDetailActivity.intent(this, duelId))
            finish()
        }
        contentRoot.findViewById<MaterialButton>(R.id.btn_lock).setOnClickListener {
            // Re-reads the duel so the locked copy is built from the stored record; if the duel is
            // gone, nothing is saved and the buttons stay visible.
            lifecycleScope.launch {
                val repo = journalRepository()
                val duel = repo.getLineDuel(duelId) ?: return@launch
                repo.saveLineDuel(
                    duel.copy(status = "locked", lockedAt = System.currentTimeMillis()),
                )
                // The buttons are hidden only after the save returns.
                contentRoot.findViewById<android.view.View>(R.id.btn_lock).visibility =
                    android.view.View.GONE
                contentRoot.findViewById<android.view.View>(R.id.btn_continue).visibility =
                    android.view.View.GONE
            }
        }
        // This hides the same buttons as the locked check in bind, so either condition on its own
        // removes them.
        if (readOnly) {
            contentRoot.findViewById<android.view.View>(R.id.btn_lock).visibility =
                android.view.View.GONE
            contentRoot.findViewById<android.view.View>(R.id.btn_continue).visibility =
                android.view.View.GONE
        }

        bind()
    }

    private fun bind() {
        lifecycleScope.launch {
            val duel = journalRepository().getLineDuel(duelId)
            // A duel that cannot be loaded ends the screen instead of showing empty fields.
            if (duel == null) {
                finish()
                return@launch
            }

            val rigA = PondGearStore.lineById(this@LineDuelResultActivity, duel.rigIdA)
            val rigB = PondGearStore.lineById(this@LineDuelResultActivity, duel.rigIdB)
            // Falls back to the plain labels "A" and "B" when a rig id has no matching line.
            val nameA = rigA?.name ?: "A"
            val nameB = rigB?.name ?: "B"

            val statsA = PondGearStore.duelSideStats(this@LineDuelResultActivity, duelId, "A")
            val statsB = PondGearStore.duelSideStats(this@LineDuelResultActivity, duelId, "B")

            // Only the exact values "a", "b" and "tie" are recognised; any other value, including
            // null, shows the pending text.
            val judgeText = when (duel.userJudgment) {
                "a" -> getString(R.string.duel_judge_a)
                "b" -> getString(R.string.duel_judge_b)
                "tie" -> getString(R.string.duel_judge_tie)
                else -> getString(R.string.duel_judge_pending)
            }
            contentRoot.findViewById<TextView>(R.id.tv_judgment).text = judgeText

            // Arguments go name, trip count, fish count for side A and then side B, and must match
            // the placeholder order in the format string.
            contentRoot.findViewById<TextView>(R.id.tv_stats).text =
                getString(
                    R.string.duel_result_stats_fmt,
                    nameA,
                    statsA.tripCount,
                    statsA.fishCount,
                    nameB,
                    statsB.tripCount,
                    statsB.fishCount,
                )

            // Looked up as nullable, so each later use goes through a safe call and is skipped if
            // the view is absent.
            val tvArticle = contentRoot.findViewById<TextView?>(R.id.tv_article)
            if (!duel.articleId.isNullOrBlank()) {
                // The encyclopedia is loaded before byId is called; an unknown id shows the raw id
                // as the link text.
                EncyclopediaRepository.load(this@LineDuelResultActivity)
                val article = EncyclopediaRepository.byId(duel.articleId)
                tvArticle?.text = article?.title ?: duel.articleId
                tvArticle?.visibility = android.view.View.VISIBLE
                tvArticle?.setOnClickListener {
                    startActivity(
                        ArticleDetailActivity.intent(this@LineDuelResultActivity, duel.articleId),
                    )
                }
            } else {
                tvArticle?.visibility = android.view.View.GONE
            }

            if (duel.status == "locked") {
                contentRoot.findViewById<android.view.View>(R.id.btn_lock).visibility =
                    android.view.View.GONE
                contentRoot.findViewById<android.view.View>(R.id.btn_continue).visibility =
                    android.view.View.GONE
            }
        }
    }
}
