/*
 * Shows one line duel between sides A and B, loaded by the id passed in the launching intent, with
 * each side's pond, line name, trip and fish counts and latest note. onCreate places the detail
 * layout inside the shared toolbar layout and wires its two buttons. bind then reloads the duel
 * from the journal repository on a lifecycle coroutine, both at creation and on every resume, so
 * catches added in the edit screen appear on return. A missing duel closes the screen, a locked
 * one goes to the result screen, and picking a judgment saves the duel as judged before opening
 * that result screen.
 */
package com.example.androidemptyproject.ui.lineduel

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.PondGearStore
import com.example.androidemptyproject.data.saveLineDuel
import com.example.androidemptyproject.ui.catch_.CatchRecordEditActivity
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch

class LineDuelDetailActivity : AppCompatActivity() {
    /**
     * Stays 0 when the intent carries no id extra, and bind then looks up duel 0.
     */
    private var duelId = 0L
    /**
     * Assigned in onCreate before the first bind call, because bind's coroutine reads every view
     * through it.
     */
    private lateinit var contentRoot: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        duelId = intent.getLongExtra(EXTRA_ID, 0L)
        setContentView(R.layout.activity_simple_toolbar)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        toolbar.title = getString(R.string.duel_detail_title)
        val container = findViewById<ViewGroup>(R.id.content)
        val inflated = layoutInflater.inflate(R.layout.activity_line_duel_detail, container, false)
        container.addView(inflated)
        contentRoot = inflated
        inflated.findViewById<MaterialButton>(R.id.btn_primary).setOnClickListener {
            // Adds a catch tied to this duel; when the user comes back, onResume rebinds so the
            // trip and fish counts include it.
            startActivity(CatchRecordEditActivity.addIntentForDuel(this, duelId))
        }
        inflated.findViewById<MaterialButton>(R.id.btn_judge).setOnClickListener {
            showJudgmentPicker()
        }
        bind()
    }

    override fun onResume() {
        super.onResume()
        // On first start this runs right after the bind in onCreate, so the duel is loaded twice.
        bind()
    }

    private fun bind() {
        lifecycleScope.launch {
            // A null duel finishes the screen and stops before any view is filled in.
            val duel = journalRepository(this@LineDuelDetailActivity).getLineDuel(duelId) ?: run {
                finish()
                return@launch
            }
            // A locked duel is shown on the result screen instead, opened once though both the
            // onCreate and the onResume bind get here.
            if (duel.status == "locked") {
                if (!isFinishing) startActivity(LineDuelResultActivity.intent(this@LineDuelDetailActivity, duelId, true))
                finish()
                return@launch
            }
            val pond = PondGearStore.pondById(this@LineDuelDetailActivity, duel.pondId)
            val lineA = PondGearStore.lineById(this@LineDuelDetailActivity, duel.rigIdA)
            val lineB = PondGearStore.lineById(this@LineDuelDetailActivity, duel.rigIdB)
            val statsA = PondGearStore.duelSideStats(this@LineDuelDetailActivity, duelId, "A")
            val statsB = PondGearStore.duelSideStats(this@LineDuelDetailActivity, duelId, "B")
            // Both sides need at least one trip, so A with 2 trips and B with 0 gives false and
            // hides the judge button.
            val ready = statsA.tripCount >= 1 && statsB.tripCount >= 1
            // Falls back to the raw pond id when the pond lookup returns null.
            contentRoot.findViewById<TextView>(R.id.tv_pond).text = pond?.name ?: duel.pondId
            contentRoot.findViewById<TextView>(R.id.tv_side_a_title).text =
                getString(R.string.duel_side_a_fmt, lineA?.name ?: "A")
            contentRoot.findViewById<TextView>(R.id.tv_side_b_title).text =
                getString(R.string.duel_side_b_fmt, lineB?.name ?: "B")
            contentRoot.findViewById<TextView>(R.id.tv_side_a_stats).text = getString(
                R.string.duel_side_stats_fmt,
                statsA.tripCount,
                statsA.fishCount,
            )
            contentRoot.findViewById<TextView>(R.id.tv_side_b_stats).text = getString(
                R.string.duel_side_stats_fmt,
                statsB.tripCount,
                statsB.fishCount,
            )
            contentRoot.findViewById<TextView>(R.id.tv_side_a_note).text =
                statsA.lastNote.ifBlank { getString(R.string.duel_no_note) }
            contentRoot.findViewById<TextView>(R.id.tv_side_b_note).text =
                statsB.lastNote.ifBlank { getString(R.string.duel_no_note) }
            val hint = contentRoot.findViewById<TextView>(R.id.tv_conclude_hint)
            val judgeBtn = contentRoot.findViewById<MaterialButton>(R.id.btn_judge)
            if (ready) {
                hint.text = getString(R.string.duel_ready_judge)
                judgeBtn.visibility = if (duel.status == "locked") View.GONE else View.VISIBLE
            } else {
                hint.text = getString(R.string.duel_not_ready)
                judgeBtn.visibility = View.GONE
            }
        }
    }

    private fun showJudgmentPicker() {
        val options = arrayOf(
            getString(R.string.duel_judge_a),
            getString(R.string.duel_judge_b),
            getString(R.string.duel_judge_tie),
        )
        AlertDialog.Builder(this)
            .setTitle(R.string.duel_judge_title)
            .setItems(options) { _, which ->
                val winner = when (which) {
                    0 -> "a"
                    1 -> "b"
                    else -> "tie"
                }
                lifecycleScope.launch {
                    val repo = journalRepository(this@LineDuelDetailActivity)
                    // Reloads the duel so the saved copy keeps its latest stored fields; if it is
                    // gone, nothing is saved or opened.
                    val duel = repo.getLineDuel(duelId) ?: return@launch
                    // Only status and userJudgment change; copy keeps every other field of the
                    // reloaded duel.
                    repo.saveLineDuel(duel.copy(status = "judged", userJudgment = winner))
                    // This screen stays open beneath the result screen, and unlike the call in
                    // bind this one passes no third argument.
                    startActivity(LineDuelResultActivity.intent(this@LineDuelDetailActivity, duelId))
                }
            }
            .show()
    }

    companion object {
        private const val EXTRA_ID = "duel_id"

        /**
         * Builds the launch intent under EXTRA_ID, the same key onCreate reads the id from.
         */
        fun intent(context: Context, duelId: Long) =
            Intent(context, LineDuelDetailActivity::class.java).putExtra(EXTRA_ID, duelId)
    }
}
