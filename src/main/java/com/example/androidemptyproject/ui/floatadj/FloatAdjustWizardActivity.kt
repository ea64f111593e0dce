/*
 * Runs a four-question wizard (rig, water depth, wind and fishing pressure) that ends in a float
 * adjustment result, which can be saved as a journal session or also appended to the rig's note.
 * The `step` counter drives everything: `onNext` reads the checked chip, stores its tag and
 * advances, then `showStep` rebuilds the prompt and chips for the new step. At the result step,
 * `FloatAdjustEngine` combines the three bands with the rig's last catch count, and the outcome is
 * kept in `pendingResult`. The save buttons build a `FloatSessionEntity` from that result and the
 * stored picks, save it in a coroutine, and close the screen.
 */
package com.example.androidemptyproject.ui.floatadj

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.FloatSessionEntity
import com.example.androidemptyproject.data.local.LineRigRow
import com.example.androidemptyproject.data.local.PondGearStore
import com.example.androidemptyproject.domain.FloatAdjustEngine
import com.example.androidemptyproject.domain.FloatAdjustResult
import com.example.androidemptyproject.ui.line.LineRigEditActivity
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

import kotlinx.coroutines.launch

class FloatAdjustWizardActivity : AppCompatActivity() {

    /**
     * Step index: 0 is the rig, 1 depth, 2 wind, 3 pressure, and 4 the result. It only moves
     * forward, one step per accepted pick in onNext.
     */
    private var step = 0
    private var rigs: List<LineRigRow> = emptyList()
    /**
     * These hold the chip tags chosen at each step, such as "shallow", "breeze" or "new", and stay
     * empty until that step is passed. buildEntity copies them into the saved session.
     */
    private var rigId = ""
    private var rigName = ""
    private var depthBand = ""
    private var windBand = ""
    private var pressureBand = ""

    private lateinit var prompt: TextView
    private lateinit var chips: ChipGroup
    private lateinit var result: TextView
    private lateinit var btnNext: MaterialButton
    private lateinit var emptyRig: View
    private lateinit var btnSave: MaterialButton
    private lateinit var btnWriteRig: MaterialButton
    /**
     * Set only when the result step is shown. Until then buildEntity returns null, so save taps do
     * nothing.
     */
    private var pendingResult: FloatAdjustResult? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.float_wizard_title)
        toolbar.setNavigationOnClickListener { finish() }

        val content = findViewById<ViewGroup>(R.id.content)
        val view = layoutInflater.inflate(R.layout.activity_float_adjust_wizard, content, true)
        prompt = view.findViewById(R.id.prompt)
        chips = view.findViewById(R.id.chips)
        result = view.findViewById(R.id.result)
        btnNext = view.findViewById(R.id.btn_next)
        emptyRig = view.findViewById(R.id.empty_rig_block)
        btnSave = view.findViewById(R.id.btn_save)
        btnWriteRig = view.findViewById(R.id.btn_write_rig)

        view.findViewById<MaterialButton>(R.id.btn_add_rig).setOnClickListener {
            startActivity(LineRigEditActivity.addIntent(this))
        }
        view.findViewById<TextView>(R.id.link_history).setOnClickListener {
            startActivity(FloatSessionHistoryActivity.intent(this))
        }
        btnNext.setOnClickListener { onNext() }
        btnSave.setOnClickListener { saveSession(writeBack = false) }
        btnWriteRig.setOnClickListener { writeBackAndSave() }

        reloadRigs()
    }

    override fun onResume() {
        super.onResume()
        // Only the rig step is refreshed, so a rig added in LineRigEditActivity appears as a chip
        // on return. Resuming at a later step keeps the answers and chips already shown.
        if (step == 0) reloadRigs()
    }

    private fun reloadRigs() {
        rigs = PondGearStore.lineRigs(this)
        // showStep recreates all chips, which drops any rig already checked. Limiting it to step 0
        // avoids wiping a depth, wind or pressure choice.
        if (step == 0) showStep()
    }

    private fun showStep() {
        // Each step starts from this baseline: result and save buttons hidden and Next shown.
        // showRigStep and showResultStep then override it.
        result.visibility = View.GONE
        btnSave.visibility = View.GONE
        btnWriteRig.visibility = View.GONE
        btnNext.visibility = View.VISIBLE
        chips.removeAllViews()

        when (step) {
            0 -> showRigStep()
            1 -> {
                prompt.text = getString(R.string.float_step_depth)
                addChip("shallow", getString(R.string.float_depth_shallow))
                addChip("mid", getString(R.string.float_depth_mid))
                addChip("deep", getString(R.string.float_depth_deep))
            }
            2 -> {
                prompt.text = getString(R.string.float_step_wind)
                addChip("calm", getString(R.string.float_wind_calm))
                addChip("breeze", getString(R.string.float_wind_breeze))
                addChip("strong", getString(R.string.float_wind_strong))
            }
            3 -> {
                prompt.text = getString(R.string.float_step_pressure)
                addChip("recook", getString(R.string.float_pressure_recook))
                addChip("new", getString(R.string.float_pressure_new))
                addChip("wild", getString(R.string.float_pressure_wild))
            }
            else -> showResultStep()
        }
    }

    private fun showRigStep() {
        val hasRigs = rigs.isNotEmpty()
        emptyRig.visibility = if (hasRigs) View.GONE else View.VISIBLE
        chips.visibility = if (hasRigs) View.VISIBLE else View.GONE
        btnNext.visibility = if (hasRigs) View.VISIBLE else View.GONE
        prompt.text = getString(R.string.float_step_rig)
        // With no rigs, Next stays hidden and only the empty block with its add button is shown,
        // so the wizard cannot go past step 0.
        if (!hasRigs) return
        // Each chip's tag is the rig id, so the pick maps back to a rig. The name is only the
        // visible label.
        rigs.forEach { rig -> addChip(rig.id, rig.name) }
    }

    private fun addChip(value: String, label: String) {
        val chip = Chip(this)
        chip.text = label
        chip.isCheckable = true
        chip.tag = value
        chips.addView(chip)
    }

    /**
     * Returns the tag of the first checked chip in child order. It returns null if no chip is
     * checked or the tag is not a String.
     */
    private fun selectedChipValue(): String? {
        for (i in 0 until chips.childCount) {
            val chip = chips.getChildAt(i) as? Chip ?: continue
            if (chip.isChecked) return chip.tag as? String
        }
        return null
    }

    private fun onNext() {
        // Each branch stores the pick and bumps step before the shared showStep call. A blank pick
        // shows a toast and returns early, so the current step and its chips stay as they are.
        val picked = selectedChipValue()
        when (step) {
            0 -> {
                if (picked.isNullOrBlank()) {
                    Toast.makeText(this, R.string.float_pick_rig, Toast.LENGTH_SHORT).show()
                    return
                }
                rigId = picked
                // Falls back to an empty name when no loaded rig has this id. That name is used in
                // the result title and the session snapshot.
                rigName = rigs.firstOrNull { it.id == rigId }?.name.orEmpty()
                step = 1
            }
            1 -> {
                if (picked.isNullOrBlank()) {
                    Toast.makeText(this, R.string.float_pick_option, Toast.LENGTH_SHORT).show()
                    return
                }
                depthBand = picked
                step = 2
            }
            2 -> {
                if (picked.isNullOrBlank()) {
                    Toast.makeText(this, R.string.float_pick_option, Toast.LENGTH_SHORT).show()
                    return
                }
                windBand = picked
                step = 3
            }
            3 -> {
                if (picked.isNullOrBlank()) {
                    Toast.makeText(this, R.string.float_pick_option, Toast.LENGTH_SHORT).show()
                    return
                }
                pressureBand = picked
                step = 4
            }
            else -> {
                finish()
            }
        }
        showStep()
    }

    private fun showResultStep() {
        btnNext.visibility = View.GONE
        // The catch count is looked up by the chosen rig id. It is passed with the three band
        // tags, so the outcome depends on both the answers and that rig's history.
        val lastCatch = PondGearStore.lastCatchCountForRig(this, rigId)
        val outcome = FloatAdjustEngine.compute(
            depthBand = depthBand,
            windBand = windBand,
            pressureBand = pressureBand,
            lastCatchCount = lastCatch
        )
        prompt.text = getString(R.string.float_result_title, rigName)
        result.visibility = View.VISIBLE
        result.text = outcome.summaryText
        btnSave.visibility = View.VISIBLE
        btnWriteRig.visibility = View.VISIBLE
        // Stored after the buttons are shown; both save paths read it through buildEntity.
        pendingResult = outcome
    }

    /**
     * writeBack is recorded on the entity as wroteBack.
     */
    private fun buildEntity(writeBack: Boolean): FloatSessionEntity? {
        val o = pendingResult ?: return null
        return FloatSessionEntity(
            rigId = rigId,
            rigNameSnapshot = rigName,
            depthBand = depthBand,
            windBand = windBand,
            pressureBand = pressureBand,
            tuneLow = o.tuneLow,
            tuneHigh = o.tuneHigh,
            fishEye = o.fishEye,
            posture = o.posture,
            tweakHint = o.tweakHint,
            compareVerdict = o.compareVerdict,
            summaryText = o.summaryText,
            wroteBack = writeBack
        )
    }

    private fun saveSession(writeBack: Boolean) {
        val entity = buildEntity(writeBack) ?: return
        // One save per result: a second tap while this one runs would store the session twice.
        btnSave.isEnabled = false
        btnWriteRig.isEnabled = false
        // The toast and finish() run only after saveFloatSession returns, inside the same
        // coroutine, so the screen closes once the session is stored.
        lifecycleScope.launch {
            journalRepository().saveFloatSession(entity)
            Toast.makeText(this@FloatAdjustWizardActivity, R.string.float_saved, Toast.LENGTH_SHORT)
                .show()
            finish()
        }
    }

    private fun writeBackAndSave() {
        // Both buttons are disabled before the rig lookup, so the fallback saveSession call below
        // runs with them already off.
        val entity = buildEntity(writeBack = true) ?: return
        btnSave.isEnabled = false
        btnWriteRig.isEnabled = false
        // If the rig has since been removed, this falls back to a plain save with writeBack
        // false instead of the true built above.
        val rig = PondGearStore.lineById(this, rigId) ?: return saveSession(false)
        val stamp = getString(R.string.float_note_stamp)
        // Append the stamped one-line summary to the rig's existing note.
        val note = buildString {
            append(rig.note)
            // isNotEmpty checks the builder, which so far holds only the old note. For example, a
            // note "old" becomes "old\n<stamp> <summary>", while an empty note gets no leading
            // newline.
            if (isNotEmpty()) append("\n")
            append(stamp)
            append(" ")
            // Newlines in the summary become spaces, so each wizard run adds exactly one line to
            // the note.
            append(entity.summaryText.replace("\n", " "))
        }
        // The rig note is written at once, before the coroutine saves the session. The note
        // changes even though the session save comes later.
        PondGearStore.updateLineRig(this, rig.copy(note = note))
        lifecycleScope.launch {
            journalRepository().saveFloatSession(entity)
            Toast.makeText(this@FloatAdjustWizardActivity, R.string.float_wrote_rig, Toast.LENGTH_SHORT)
                .show()
            finish()
        }
    }

    companion object {
        /**
         * Carries no extras; each launch starts a new wizard at the rig step with empty answers.
         */
        fun intent(context: Context): Intent =
            Intent(context, FloatAdjustWizardActivity::class.java)
    }
}
