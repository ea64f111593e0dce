/*
 * A form for adding or editing one spot record, whose id arrives as an intent extra. An id of 0
 * starts a blank form with default chips. A positive id loads the stored spot in a coroutine and
 * bindSpot copies it into the fields. The save button builds a SpotEntity from the text fields and
 * chip groups, hands it to saveSpot and closes the screen. Chip choices are stored as resource
 * strings, so the read* helpers, bindSpot and impressionToRating must all compare against the same
 * getString values.
 */
package com.example.androidemptyproject.ui.spot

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
import com.example.androidemptyproject.data.local.SpotEntity
import com.example.androidemptyproject.data.saveSpot
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.textfield.TextInputEditText

import kotlinx.coroutines.launch

class SpotEditorActivity : AppCompatActivity() {

    /**
     * Stays 0 in add mode and is passed unchanged as the entity id on save.
     */
    private var spotId: Long = 0L
    /**
     * Shared by the header listener and bindSpot, so a tap after a filled spot loads closes the
     * memo instead of reopening it.
     */
    private var memoExpanded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        spotId = intent.getLongExtra(EXTRA_ID, 0L)
        setContentView(R.layout.activity_simple_toolbar)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        // Any id other than 0 gets the edit title, even though only positive ids trigger a load.
        toolbar.title = getString(if (spotId == 0L) R.string.spot_add_title else R.string.spot_edit_title)
        toolbar.setNavigationOnClickListener { finish() }

        val content = findViewById<ViewGroup>(R.id.content)
        // Inflated with attachToRoot false and then added by hand, so the layout takes its params
        // from content without attaching twice.
        val root = layoutInflater.inflate(R.layout.activity_spot_editor, content, false)
        content.addView(root)
        // Shore and fee default to the chips that the else branches of readShore and readFee also
        // fall back to; impression has no default and may read as empty.
        root.findViewById<Chip>(R.id.shore_mid).isChecked = true
        root.findViewById<Chip>(R.id.fee_free).isChecked = true

        // The depth and bottom memo starts collapsed; tapping its header opens or closes it.
        val memoBody = root.findViewById<View>(R.id.water_memo_body)
        val memoToggle = root.findViewById<TextView>(R.id.water_memo_toggle)
        root.findViewById<View>(R.id.water_memo_header).setOnClickListener {
            memoExpanded = !memoExpanded
            memoBody.visibility = if (memoExpanded) View.VISIBLE else View.GONE
            memoToggle.text = getString(
                if (memoExpanded) R.string.spot_collapse else R.string.spot_expand
            )
        }

        if (spotId > 0L) {
            lifecycleScope.launch {
                // When no spot exists for the id, the coroutine stops and the form keeps its
                // defaults, so a save then writes a new entity under that id.
                val spot = journalRepository().getSpot(spotId) ?: return@launch
                bindSpot(root, spot)
            }
        }

        root.findViewById<MaterialButton>(R.id.btn_save).setOnClickListener {
            // The name is trimmed before the blank check, so whitespace alone shows the toast and
            // nothing is saved; the other text fields are stored untrimmed.
            val name = root.findViewById<TextInputEditText>(R.id.name).text.toString().trim()
            if (name.isBlank()) {
                Toast.makeText(this, R.string.spot_name_required, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // readImpression is called twice, but both calls see the same chip state, so rating
            // and impression agree: with the ok chip checked, the impression is spot_impression_ok
            // and the rating is 3f.
            val spot = SpotEntity(
                id = spotId,
                name = name,
                depth = root.findViewById<TextInputEditText>(R.id.depth).text.toString(),
                bottom = root.findViewById<TextInputEditText>(R.id.bottom).text.toString(),
                season = root.findViewById<TextInputEditText>(R.id.season).text.toString(),
                note = root.findViewById<TextInputEditText>(R.id.note).text.toString(),
                rating = impressionToRating(readImpression(root)),
                shore = readShore(root),
                feeType = readFee(root),
                targetSpecies = root.findViewById<TextInputEditText>(R.id.target_fish).text.toString(),
                accessNote = root.findViewById<TextInputEditText>(R.id.access).text.toString(),
                impression = readImpression(root),
            )
            // finish runs only after saveSpot returns, inside lifecycleScope, so the screen stays
            // open until the write completes.
            lifecycleScope.launch {
                journalRepository().saveSpot(spot)
                finish()
            }
        }
    }

    private fun bindSpot(root: View, spot: SpotEntity) {
        root.findViewById<TextInputEditText>(R.id.name).setText(spot.name)
        root.findViewById<TextInputEditText>(R.id.target_fish).setText(spot.targetSpecies)
        root.findViewById<TextInputEditText>(R.id.access).setText(spot.accessNote)
        root.findViewById<TextInputEditText>(R.id.depth).setText(spot.depth)
        root.findViewById<TextInputEditText>(R.id.bottom).setText(spot.bottom)
        root.findViewById<TextInputEditText>(R.id.season).setText(spot.season)
        root.findViewById<TextInputEditText>(R.id.note).setText(spot.note)
        // A stored shore text that matches neither string, including one saved under another
        // locale, selects the middle chip.
        when (spot.shore) {
            getString(R.string.spot_shore_near) -> root.findViewById<Chip>(R.id.shore_near).isChecked = true
            getString(R.string.spot_shore_deep) -> root.findViewById<Chip>(R.id.shore_deep).isChecked = true
            else -> root.findViewById<Chip>(R.id.shore_mid).isChecked = true
        }
        when (spot.feeType) {
            getString(R.string.spot_fee_hour) -> root.findViewById<Chip>(R.id.fee_hour).isChecked = true
            getString(R.string.spot_fee_weight) -> root.findViewById<Chip>(R.id.fee_weight).isChecked = true
            else -> root.findViewById<Chip>(R.id.fee_free).isChecked = true
        }
        // There is no else branch, so an empty impression leaves every impression chip unchecked.
        when (spot.impression) {
            getString(R.string.spot_impression_good) -> root.findViewById<Chip>(R.id.impression_good).isChecked = true
            getString(R.string.spot_impression_skunk) -> root.findViewById<Chip>(R.id.impression_skunk).isChecked = true
            getString(R.string.spot_impression_ok) -> root.findViewById<Chip>(R.id.impression_ok).isChecked = true
        }
        // A depth and bottom memo that already holds text is shown open.
        if (spot.depth.isNotBlank() || spot.bottom.isNotBlank() || spot.season.isNotBlank() || spot.note.isNotBlank()) {
            memoExpanded = true
            root.findViewById<View>(R.id.water_memo_body).visibility = View.VISIBLE
            root.findViewById<TextView>(R.id.water_memo_toggle).text =
                getString(R.string.spot_collapse)
        }
    }

    /**
     * The chips are checked in order and the first checked one wins.
     */
    private fun readShore(root: View): String = when {
        root.findViewById<Chip>(R.id.shore_near).isChecked -> getString(R.string.spot_shore_near)
        root.findViewById<Chip>(R.id.shore_deep).isChecked -> getString(R.string.spot_shore_deep)
        else -> getString(R.string.spot_shore_mid)
    }

    private fun readFee(root: View): String = when {
        root.findViewById<Chip>(R.id.fee_hour).isChecked -> getString(R.string.spot_fee_hour)
        root.findViewById<Chip>(R.id.fee_weight).isChecked -> getString(R.string.spot_fee_weight)
        else -> getString(R.string.spot_fee_free)
    }

    /**
     * When no impression chip is checked this returns an empty string, which impressionToRating
     * turns into 0f.
     */
    private fun readImpression(root: View): String = when {
        root.findViewById<Chip>(R.id.impression_good).isChecked -> getString(R.string.spot_impression_good)
        root.findViewById<Chip>(R.id.impression_skunk).isChecked -> getString(R.string.spot_impression_skunk)
        root.findViewById<Chip>(R.id.impression_ok).isChecked -> getString(R.string.spot_impression_ok)
        else -> ""
    }

    // The rating column gets an approximate value taken from the impression.
    private fun impressionToRating(impression: String): Float = when (impression) {
        // The match is by current resource text, so an impression saved in another language rates
        // 0f.
        getString(R.string.spot_impression_good) -> 5f
        getString(R.string.spot_impression_ok) -> 3f
        getString(R.string.spot_impression_skunk) -> 1f
        else -> 0f
    }

    companion object {
        /**
         * The same key is written by intent() and read in onCreate.
         */
        private const val EXTRA_ID = "id"
        /**
         * Leaving spotId at its default opens the editor in add mode.
         */
        fun intent(context: Context, spotId: Long = 0L): Intent =
            Intent(context, SpotEditorActivity::class.java).putExtra(EXTRA_ID, spotId)
    }
}
