/*
 * Shows one stored trip and its catches for the id in the launching intent, with buttons to edit
 * or delete it. onCreate reads the id and wires the toolbar and buttons once. onResume calls load
 * on each return, which queries the repository in a coroutine and rewrites the summary and catches
 * text views. Delete asks for confirmation, removes the trip through the repository, then closes
 * the screen.
 */
package com.example.androidemptyproject.ui.journal

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.util.TripUiFormat
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch

class TripDetailActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_ID = "id"

        /**
         * Builds the only intent shape onCreate reads, with the trip id stored under EXTRA_ID.
         */
        fun intent(context: Context, tripId: Long): Intent =
            Intent(context, TripDetailActivity::class.java).putExtra(EXTRA_ID, tripId)
    }

    /**
     * Stays 0 when the extra is absent, because getLongExtra falls back to 0L.
     */
    private var tripId: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tripId = intent.getLongExtra(EXTRA_ID, 0L)
        setContentView(R.layout.activity_simple_toolbar)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.trip_detail_title)
        toolbar.setNavigationOnClickListener { finish() }

        // Inflates the detail layout into the toolbar layout's content container, so load can
        // later find summary and catches under R.id.content.
        val body = layoutInflater.inflate(R.layout.activity_trip_detail, findViewById<ViewGroup>(R.id.content), true)
        body.findViewById<TextView>(R.id.btn_edit).setOnClickListener {
            startActivity(TripEditorActivity.intent(this, tripId))
        }
        body.findViewById<TextView>(R.id.btn_delete).setOnClickListener {
            MaterialAlertDialogBuilder(this)
                .setTitle("删除行程")
                .setMessage("确定删除？相关统计与勋章将重新计算。")
                .setPositiveButton(R.string.common_confirm) { _, _ ->
                    lifecycleScope.launch {
                        // finish runs only after deleteTrip returns, since both run in the same
                        // coroutine; lifecycleScope cancels it if the activity is destroyed first.
                        journalRepository().deleteTrip(tripId)
                        finish()
                    }
                }
                .setNegativeButton(R.string.common_cancel, null)
                .show()
        }
    }

    /** Loads on every return, so an edit made from here shows at once. */
    override fun onResume() {
        super.onResume()
        load(findViewById(R.id.content))
    }

    private fun load(body: View) {
        lifecycleScope.launch {
            val repo = journalRepository()
            // A null result leaves the previously shown text unchanged.
            val t = repo.getTripWithCatches(tripId) ?: return@launch
            val sb = StringBuilder()
            sb.appendLine("日期：${TripUiFormat.formatDate(t.trip.dateMillis)}")
            sb.appendLine("鱼塘：${t.trip.spotNameSnapshot.ifBlank { getString(R.string.trip_spot_unlinked) }}")
            sb.appendLine("风向：${t.trip.wind.ifBlank { "—" }}")
            sb.appendLine("水体：${t.trip.waterState.ifBlank { "—" }}")
            sb.appendLine("钓法：${t.trip.method}")
            sb.appendLine("饵料：${t.trip.bait}")
            sb.appendLine("漂相：${t.trip.floatSignal.ifBlank { "—" }}")
            sb.appendLine("时段：${t.trip.timePeriod}")
            if (t.trip.reviewNote.isNotBlank()) sb.appendLine("复盘：${t.trip.reviewNote}")
            sb.appendLine("状态：${TripUiFormat.statusLabel(this@TripDetailActivity, t.trip.status)}")
            // The index line is added only when indexScore is non-null, with the score and note
            // passed as format arguments.
            t.trip.indexScore?.let { s ->
                sb.appendLine(getString(R.string.trip_detail_index, s, t.trip.indexNote))
            }
            body.findViewById<TextView>(R.id.summary).text = sb.toString()

            // Catches are separated by a blank line; with no catches joinToString yields an empty
            // string, so ifBlank substitutes the placeholder.
            val catchesSection = t.catches.joinToString("\n\n") { c ->
                val w = c.totalWeightKg
                // A null total weight shows a dash instead of a kilogram value.
                val wt = if (w != null) getString(R.string.trip_weight_kg, w) else "—"
                val rel = if (c.released) "（已放流）" else ""
                "${c.species} × ${c.count}（$wt）$rel"
            }.ifBlank { "暂无收获记录" }
            body.findViewById<TextView>(R.id.catches).text = catchesSection
        }
    }
}
