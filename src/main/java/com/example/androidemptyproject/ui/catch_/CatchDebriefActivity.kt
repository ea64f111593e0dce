/*
 * Records a debrief for one catch record: four chip groups plus an optional deduction of bait
 * grams from stock. onCreate finds the catch by the id passed in the intent and finishes at once
 * if none matches. Otherwise it builds the chips and an in-stock bait spinner, then loads any
 * stored debrief in a coroutine and prefills the form from it. save() checks the choices, adjusts
 * bait stock through PondGearStore, writes the debrief through the journal repository and closes
 * with RESULT_OK. The saved field links the two paths, so a re-save keeps the stored id and gives
 * back the earlier deduction.
 */
package com.example.androidemptyproject.ui.catch_

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.BaitStockRow
import com.example.androidemptyproject.data.local.CatchDebriefEntity
import com.example.androidemptyproject.data.local.PondGearStore
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.launch

class CatchDebriefActivity : AppCompatActivity() {

    private var catchId: String = ""
    /**
     * Copied from the matched catch record in onCreate and written into every saved debrief.
     */
    private var pondId: String = ""
    private lateinit var biteChips: ChipGroup
    private lateinit var nestChips: ChipGroup
    private lateinit var rigChips: ChipGroup
    private lateinit var nextChips: ChipGroup
    private lateinit var switchDeduct: SwitchMaterial
    private lateinit var inputDeductGrams: TextInputEditText
    private lateinit var baitSpinner: Spinner
    /**
     * Built once in onCreate; its order is the spinner's item order, so a spinner position indexes
     * this list.
     */
    private var baitRows: List<BaitStockRow> = emptyList()
    /** The debrief already stored for this catch; saving again replaces it. */
    private var saved: CatchDebriefEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.debrief_title)
        toolbar.setNavigationOnClickListener { finish() }

        catchId = intent.getStringExtra(EXTRA_CATCH_ID).orEmpty()
        val record = PondGearStore.catchRecords(this).firstOrNull { it.id == catchId }
        // Returning here leaves every lateinit view unassigned, but nothing else in the activity
        // runs after finish().
        if (record == null) {
            finish()
            return
        }
        pondId = record.pondId

        // With attachToRoot true, inflate returns the content container itself, so the lookups
        // below search the form inside it.
        val formView = layoutInflater.inflate(
            R.layout.activity_catch_debrief,
            findViewById<ViewGroup>(R.id.content),
            true
        )
        biteChips = formView.findViewById(R.id.chips_bite)
        nestChips = formView.findViewById(R.id.chips_nest)
        rigChips = formView.findViewById(R.id.chips_rig)
        nextChips = formView.findViewById(R.id.chips_next)
        switchDeduct = formView.findViewById(R.id.switch_deduct)
        inputDeductGrams = formView.findViewById(R.id.input_deduct_grams)
        baitSpinner = formView.findViewById(R.id.spinner_bait)

        addChips(biteChips, listOf("正口", "滑口", "假口"))
        addChips(nestChips, listOf("偏少", "合适", "喂饱"))
        addChips(rigChips, listOf("灵", "钝", "躺"))
        // Only this group gets separate tags; the other three store their label text as the value.
        addChips(nextChips, listOf("调目", "窝量", "饵状态"), listOf("tune", "nest", "bait"))

        // Only bait that is still in stock can be deducted from
        baitRows = PondGearStore.baitStock(this).filter { it.grams > 0 }
        baitSpinner.adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            baitRows.map { "${it.name}（余${it.grams}g）" }
        )
        baitSpinner.visibility = View.GONE

        val deductLayout = formView.findViewById<View>(R.id.deduct_grams_layout)
        // The grams field shows whenever the switch is on, but the spinner only shows when some
        // stock exists; with no stock a save then stops with the no-bait message.
        switchDeduct.setOnCheckedChangeListener { _, checked ->
            baitSpinner.visibility = if (checked && baitRows.isNotEmpty()) View.VISIBLE else View.GONE
            deductLayout.visibility = if (checked) View.VISIBLE else View.GONE
        }

        formView.findViewById<MaterialButton>(R.id.btn_save).setOnClickListener { save() }
        // If the user saves before this load finishes, saved is still null, so the save uses id 0
        // and refunds nothing.
        lifecycleScope.launch {
            journalRepository(this@CatchDebriefActivity).debriefForCatch(catchId)?.let { saved = it; prefill(it) }
        }
    }

    /**
     * Setting the switch fires its listener, which shows the grams field and spinner. If the
     * stored bait is no longer among the in-stock rows, the spinner keeps its current selection.
     */
    private fun prefill(debrief: CatchDebriefEntity) {
        selectChip(biteChips, debrief.biteType)
        selectChip(nestChips, debrief.nestAmount)
        selectChip(rigChips, debrief.rigSide)
        selectChip(nextChips, debrief.nextChange)
        if (debrief.deductGrams > 0) {
            switchDeduct.isChecked = true
            inputDeductGrams.setText(debrief.deductGrams.toString())
            baitRows.indexOfFirst { it.id == debrief.baitStockId }.takeIf { it >= 0 }?.let { baitSpinner.setSelection(it) }
        }
    }

    // Each chip's tag is its stored value; it falls back to the label when no tag is given
    private fun addChips(group: ChipGroup, labels: List<String>, tags: List<String>? = null) {
        labels.forEachIndexed { index, label ->
            val chip = Chip(this).apply {
                text = label
                isCheckable = true
                tag = tags?.getOrNull(index) ?: label
            }
            group.addView(chip)
        }
    }

    /**
     * Every chip is set, not just the match, so the group ends with only chips whose tag or text
     * equals value checked.
     */
    private fun selectChip(group: ChipGroup, value: String) {
        for (index in 0 until group.childCount) {
            val chip = group.getChildAt(index) as? Chip ?: continue
            chip.isChecked = chip.tag == value || chip.text == value
        }
    }

    /**
     * Returns the tag of the first checked chip in child order, or null when none is checked or
     * the tag is not a String.
     */
    private fun chipValue(group: ChipGroup): String? {
        for (index in 0 until group.childCount) {
            val chip = group.getChildAt(index) as? Chip ?: continue
            if (chip.isChecked) return chip.tag as? String
        }
        return null
    }

    private fun save() {
        val bite = chipValue(biteChips)
        val nest = chipValue(nestChips)
        val rig = chipValue(rigChips)
        val next = chipValue(nextChips)
        // All four groups must have a choice; otherwise a toast is shown and nothing is changed or
        // written.
        if (bite.isNullOrBlank() || nest.isNullOrBlank() || rig.isNullOrBlank() || next.isNullOrBlank()) {
            Toast.makeText(this, R.string.debrief_pick_all, Toast.LENGTH_SHORT).show()
            return
        }
        var deduct = 0
        var baitId = ""
        if (switchDeduct.isChecked) {
            // Empty or non-numeric text parses to 0, and 0 or negatives are rejected, so a saved
            // deduction is at least 1 gram.
            deduct = inputDeductGrams.text?.toString()?.toIntOrNull() ?: 0
            if (deduct <= 0) {
                Toast.makeText(this, R.string.debrief_deduct_invalid, Toast.LENGTH_SHORT).show()
                return
            }
            val position = baitSpinner.selectedItemPosition
            // A negative position means the spinner has no selection.
            if (baitRows.isEmpty() || position < 0) {
                Toast.makeText(this, R.string.debrief_no_bait, Toast.LENGTH_SHORT).show()
                return
            }
            // The position indexes baitRows directly because the adapter was built from baitRows
            // in the same order. The stock change is applied here, before the debrief write below
            // is launched; a re-save first gives back what the stored debrief took off.
            baitId = baitRows[position].id
            saved?.let { PondGearStore.adjustBait(this, it.baitStockId, it.deductGrams) }
            PondGearStore.adjustBait(this, baitId, -deduct)
        }
        // With the switch off, deduct stays 0, which prefill treats as no deduction on the next
        // open.
        val debrief = CatchDebriefEntity(
            id = saved?.id ?: 0,
            catchRecordId = catchId,
            pondId = pondId,
            biteType = bite,
            nestAmount = nest,
            rigSide = rig,
            nextChange = next,
            deductGrams = deduct,
            baitStockId = baitId
        )
        // The result is set and the activity closed only after the repository write has returned.
        lifecycleScope.launch {
            journalRepository(this@CatchDebriefActivity).saveCatchDebrief(debrief)
            setResult(RESULT_OK)
            Toast.makeText(this@CatchDebriefActivity, R.string.debrief_saved, Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    companion object {
        private const val EXTRA_CATCH_ID = "catch_id"

        /**
         * Callers build the launch intent here so the id travels under the key onCreate reads.
         */
        fun intent(context: Context, catchRecordId: String): Intent =
            Intent(context, CatchDebriefActivity::class.java)
                .putExtra(EXTRA_CATCH_ID, catchRecordId)
    }
}
