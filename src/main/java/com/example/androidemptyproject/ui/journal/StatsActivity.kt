/*
 * Shows a summary header and one labelled horizontal bar per expense category. A single coroutine
 * loads the repository summary, sums every expense row for the header total, then takes the
 * per-category totals, sorted from largest to smallest. Every bar shares the largest category
 * total as its maximum, so bar lengths are relative to the top category.
 */
package com.example.androidemptyproject.ui.journal

import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.example.androidemptyproject.R
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar

import kotlinx.coroutines.launch

class StatsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = "统计分析"
        toolbar.setNavigationOnClickListener { finish() }

        val view = layoutInflater.inflate(R.layout.activity_stats_tuoruisi, findViewById(R.id.content), true)
        val summaryHead = view.findViewById<TextView>(R.id.summary_head)
        val bars = view.findViewById<LinearLayout>(R.id.expense_bars)

        lifecycleScope.launch {
            val repo = journalRepository(this@StatsActivity)
            val summary = repo.summary()
            // The header total is summed directly from every expense row rather than taken from
            // the summary object.
            val total = repo.tripExpenseDao().getAll().sumOf { it.amount }
            summaryHead.text = getString(R.string.stats_tuoruisi_head, summary.tripCount, total)

            val map = repo.expensesByCategory()
            val entries = map.entries.sortedByDescending { it.value }
            // The maximum is truncated to Int and kept at 1 or more, so a ProgressBar max is never
            // zero. An empty map also gives 1. For example, totals 250.7 and 80.2 give a max of
            // 250.
            val max = entries.maxOfOrNull { it.value }?.toInt()?.coerceAtLeast(1) ?: 1
            // Any child views the layout already holds are cleared before rows are added.
            bars.removeAllViews()
            entries.forEach { (name, value) ->
                val row = LinearLayout(this@StatsActivity).apply {
                    orientation = LinearLayout.VERTICAL
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    setPadding(0, 0, 0, 10)
                }
                // "%.0f" rounds the category total to whole yuan in the label. For example, 80.6
                // is shown as ¥81.
                val label = TextView(this@StatsActivity).apply { text = "$name · ¥${"%.0f".format(value)}" }
                row.addView(label)
                // Passing the horizontal style attribute gives a determinate bar; a plain
                // ProgressBar would be an indeterminate spinner.
                val bar = ProgressBar(this@StatsActivity, null, android.R.attr.progressBarStyleHorizontal).apply {
                    this.max = max
                    // Progress is truncated and raised to at least 1, so a category of 0.4 still
                    // draws a sliver. With the example above, 80.2 shows as 80 out of 250.
                    progress = value.toInt().coerceAtLeast(1)
                }
                row.addView(bar)
                bars.addView(row)
            }
        }
    }
}
