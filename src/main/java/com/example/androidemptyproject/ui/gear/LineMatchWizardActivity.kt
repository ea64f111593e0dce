/*
 * Runs a three-question chooser that recommends a fishing line setup. Each question shows
 * checkable chips, and Next stores the checked chip's tag in fish, water or method, then advances
 * step. Once step passes 2, the three stored tags are matched against rules read from a bundled
 * JSON asset, and the chosen rule is shown as text. Save stores that displayed text as a gear item
 * through the journal repository and then closes the screen.
 */
package com.example.androidemptyproject.ui.gear

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.GearItemEntity
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import kotlinx.coroutines.launch
import org.json.JSONObject

class LineMatchWizardActivity : AppCompatActivity() {
    /**
     * One entry from the asset. Fish, water and method are matched against chip tags, and the
     * other four fields fill the result text.
     */
    private data class Rule(
        val fish: String, val water: String, val method: String,
        val main: String, val sub: String, val hook: String, val reason: String
    )

    /**
     * Values 0 to 2 pick the question. Any higher value shows the result, and step is never reset.
     */
    private var step = 0
    /**
     * Holds a chip tag such as "small" and stays empty until that question is answered.
     */
    private var fish = ""
    private var water = ""
    private var method = ""
    private lateinit var prompt: TextView
    private lateinit var chips: ChipGroup
    private lateinit var result: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.line_wizard_title)
        toolbar.setNavigationOnClickListener { finish() }

        // Because attach is true, the returned view is the content container, so the lookups below
        // search the inflated children through it.
        val body = layoutInflater.inflate(R.layout.activity_line_wizard, findViewById(R.id.content), true)
        prompt = body.findViewById(R.id.prompt)
        chips = body.findViewById(R.id.chips)
        result = body.findViewById(R.id.result)
        body.findViewById<TextView>(R.id.btn_next).setOnClickListener { onNext() }
        body.findViewById<TextView>(R.id.btn_save).setOnClickListener { saveGear() }
        showStep()
    }

    private fun showStep() {
        // Clearing the result on every step means saveGear's blank check skips saving until the
        // result step fills it.
        result.text = ""
        chips.removeAllViews()
        when (step) {
            0 -> {
                prompt.text = getString(R.string.line_wizard_fish)
                addChip("small", "小体型")
                addChip("medium", "中体型")
                addChip("large", "大物")
            }
            1 -> {
                prompt.text = getString(R.string.line_wizard_water)
                addChip("pond", "池塘")
                addChip("reservoir", "水库")
                addChip("river", "江河")
            }
            2 -> {
                prompt.text = getString(R.string.line_wizard_method)
                addChip("float", "台钓")
                addChip("lure", "路亚")
            }
            else -> showResult()
        }
    }

    /**
     * The tag carries the value used for rule matching, while the text is only the visible label.
     */
    private fun addChip(value: String, text: String) {
        val chip = Chip(this)
        chip.text = text
        chip.isCheckable = true
        chip.tag = value
        chips.addView(chip)
    }

    private fun onNext() {
        // Takes the tag of the first checked chip in child order. On the result step no chips
        // exist, so this yields null and only the toast appears.
        val selected = (0 until chips.childCount).mapNotNull { idx ->
            (chips.getChildAt(idx) as? Chip)?.takeIf { it.isChecked }?.let { it.tag as String }
        }.firstOrNull()
        if (selected == null) {
            Toast.makeText(this, R.string.line_wizard_pick, Toast.LENGTH_SHORT).show()
            return
        }
        when (step) {
            0 -> fish = selected
            1 -> water = selected
            2 -> method = selected
        }
        // For example, after step 2 sets method, step becomes 3, and showStep falls through to
        // showResult.
        step++
        showStep()
    }

    private fun showResult() {
        prompt.text = getString(R.string.line_wizard_result_title)
        // The asset is reread each time the result is shown.
        val rules = loadRules()
        // Fall back to the first rule when no exact combination is listed
        val match = rules.firstOrNull { it.fish == fish && it.water == water && it.method == method }
            ?: rules.first()
        // The format string receives main, sub, hook and reason in that order.
        result.text = getString(
            R.string.line_wizard_result_body,
            match.main, match.sub, match.hook, match.reason
        )
    }

    private fun loadRules(): List<Rule> {
        // The use call closes the reader. A rule missing any of the seven keys makes getString
        // throw.
        val json = assets.open("line_match_rules.json").bufferedReader().use { it.readText() }
        val arr = JSONObject(json).getJSONArray("rules")
        return buildList {
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                add(
                    Rule(
                        o.getString("fish"), o.getString("water"), o.getString("method"),
                        o.getString("main"), o.getString("sub"), o.getString("hook"), o.getString("reason")
                    )
                )
            }
        }
    }

    private fun saveGear() {
        // Persists the rendered text rather than the Rule fields, with spec taken as its first
        // line.
        val summary = result.text.toString()
        if (summary.isBlank()) return
        lifecycleScope.launch {
            journalRepository(this@LineMatchWizardActivity).saveGearItem(
                GearItemEntity(
                    type = "推荐线组",
                    name = "向导推荐",
                    spec = summary.lines().firstOrNull() ?: "",
                    note = summary
                )
            )
            // Runs only after saveGearItem returns inside the lifecycle-bound coroutine.
            Toast.makeText(this@LineMatchWizardActivity, R.string.line_wizard_saved, Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    companion object {
        /**
         * Builds the Intent that callers use to open this screen.
         */
        fun intent(context: Context) = Intent(context, LineMatchWizardActivity::class.java)
    }
}
