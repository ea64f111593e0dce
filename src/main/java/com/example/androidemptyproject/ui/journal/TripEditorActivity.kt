/*
 * Runs a three-step form that creates or edits a trip record and its list of catches. onCreate
 * builds the form with default values and one blank catch row, then a coroutine loads spots and
 * bait recipes into the two pickers, applies any preset spot and, when a trip id was passed, fills
 * the form from the stored trip. The Next and Prev buttons move currentStep, and refreshStepUi
 * shows the matching section. save reads every field and catch row into a TripEntity and a
 * CatchEntity list, then writes them through the repository and closes the screen. The selected
 * spot and recipe are kept as indices into spots and recipes, so they only mean something once
 * those lists have loaded.
 */
package com.example.androidemptyproject.ui.journal

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.BaitRecipeEntity
import com.example.androidemptyproject.data.local.CatchEntity
import com.example.androidemptyproject.data.local.SpotEntity
import com.example.androidemptyproject.data.local.TripEntity
import com.example.androidemptyproject.data.saveTrip
import com.example.androidemptyproject.util.JournalPrefs
import com.example.androidemptyproject.util.TripUiFormat
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.launch

class TripEditorActivity : AppCompatActivity() {

    /**
     * Zero means no stored trip is being edited; save writes this value as the id of the trip it
     * builds.
     */
    private var tripId: Long = 0L
    /** The stored trip being edited; saving starts from it, so columns the form lacks are kept. */
    private var loaded: TripEntity? = null
    /**
     * Empty until the loading coroutine in onCreate finishes, so a save before then records no
     * spot.
     */
    private var spots: List<SpotEntity> = emptyList()
    /**
     * Always one entry longer than spots, because entry 0 is the "none" label.
     */
    private var spotLabels: List<String> = emptyList()
    /**
     * Index into spots, not into spotLabels; -1 means no spot, and getOrNull in save then returns
     * null.
     */
    private var selectedSpotIndex: Int = -1
    private var recipes: List<BaitRecipeEntity> = emptyList()
    private var recipeLabels: List<String> = emptyList()
    /**
     * Works like selectedSpotIndex, but indexes recipes; -1 means no recipe.
     */
    private var selectedRecipeIndex: Int = -1
    /**
     * Stays within 1 to 3, because the Next and Prev handlers only move it while it is inside that
     * range.
     */
    private var currentStep = 1

    private lateinit var step1: View
    private lateinit var step2: View
    private lateinit var step3: View
    private lateinit var btnPrev: MaterialButton
    private lateinit var btnNext: MaterialButton
    private lateinit var btnSaveEnded: MaterialButton
    private lateinit var btnSaveDraft: MaterialButton
    private lateinit var stepIndicator: TextView
    private lateinit var catchesContainer: LinearLayout
    private lateinit var spotPicker: MaterialAutoCompleteTextView
    private lateinit var recipePicker: MaterialAutoCompleteTextView

    /**
     * loadTrip matches stored values against these lists, while save stores whatever text the
     * field shows.
     */
    private val periods = listOf("清晨", "白天", "午后", "傍晚", "夜间", "未标注")
    private val winds = listOf("顺风", "逆风", "侧风")
    private val waterStates = listOf("静水", "走水", "肥水")
    private val floatSignals = listOf("顿口", "送漂", "黑漂", "接口", "无口")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)

        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.trip_editor_title)
        toolbar.setNavigationOnClickListener { finish() }

        val root = findViewById<ViewGroup>(R.id.content)
        val inner = layoutInflater.inflate(R.layout.activity_trip_editor, root, false)
        root.addView(inner)

        step1 = inner.findViewById(R.id.step1)
        step2 = inner.findViewById(R.id.step2)
        step3 = inner.findViewById(R.id.step3)
        btnPrev = inner.findViewById(R.id.btn_prev)
        btnNext = inner.findViewById(R.id.btn_next)
        btnSaveEnded = inner.findViewById(R.id.btn_save_ended)
        btnSaveDraft = inner.findViewById(R.id.btn_save_draft)
        stepIndicator = inner.findViewById(R.id.step_indicator)
        catchesContainer = inner.findViewById(R.id.catches_container)
        spotPicker = inner.findViewById(R.id.spot_picker)
        recipePicker = inner.findViewById(R.id.recipe_picker)

        val periodField = inner.findViewById<MaterialAutoCompleteTextView>(R.id.period)
        val windField = inner.findViewById<MaterialAutoCompleteTextView>(R.id.wind)
        val waterField = inner.findViewById<MaterialAutoCompleteTextView>(R.id.water_state)
        val floatField = inner.findViewById<MaterialAutoCompleteTextView>(R.id.float_signal)
        val dateText = inner.findViewById<TextView>(R.id.trip_date)
        dateText.text = TripUiFormat.formatEditorDate()

        // The default indices are positions in the lists above; for example, 4 picks the fifth
        // float signal entry.
        setupDropdown(periodField, periods, defaultIndex = 1)
        setupDropdown(windField, winds, defaultIndex = 0)
        setupDropdown(waterField, waterStates, defaultIndex = 0)
        setupDropdown(floatField, floatSignals, defaultIndex = 4)
        // This chip is the starting method, and readMethod also falls back to its string when
        // neither of the other chips is checked.
        inner.findViewById<Chip>(R.id.method_taidiao).isChecked = true

        // Missing extras come back as null or 0L, and the code treats both as "no preset".
        val prefillSpecies = intent.getStringExtra(EXTRA_SPECIES)
        tripId = intent.getLongExtra(EXTRA_TRIP_ID, 0L)
        val prefillSpotId = intent.getLongExtra(EXTRA_SPOT_ID, 0L)

        // Every added row is prefilled with the same preset species, not just the first one.
        inner.findViewById<MaterialButton>(R.id.btn_add_catch).setOnClickListener {
            addCatchRow(prefillSpecies)
        }
        // The form starts with one row; when a trip is loaded, loadTrip clears it and rebuilds the
        // rows.
        addCatchRow(prefillSpecies)

        btnNext.setOnClickListener {
            if (currentStep < 3) {
                currentStep++
                refreshStepUi()
            }
        }
        btnPrev.setOnClickListener {
            if (currentStep > 1) {
                currentStep--
                refreshStepUi()
            }
        }

        // The status string is stored on the trip exactly as given here.
        btnSaveEnded.setOnClickListener { save("ended", inner) }
        btnSaveDraft.setOnClickListener { save("draft", inner) }

        refreshStepUi()

        // The steps run in order: spots, recipes, the preset spot, then the stored trip. The
        // pickers have no items until each step has run.
        lifecycleScope.launch {
            val repo = journalRepository()
            spots = repo.getSpots()
            // For example, spots A and B give the labels [none, A, B].
            spotLabels = listOf(getString(R.string.trip_spot_none)) + spots.map { it.name }
            setupDropdown(spotPicker, spotLabels, defaultIndex = 0)
            // Position 0 is the "none" entry, so list indices are shifted by one.
            spotPicker.setOnItemClickListener { _, _, position, _ ->
                selectedSpotIndex = position - 1
            }

            recipes = repo.getBaitRecipes()
            recipeLabels = listOf(getString(R.string.trip_recipe_none)) + recipes.map { it.name }
            setupDropdown(recipePicker, recipeLabels, defaultIndex = 0)
            // Picking a recipe overwrites the bait field with its mainBait; picking "none" sets
            // the index to -1 and leaves the bait text as it is.
            recipePicker.setOnItemClickListener { _, _, position, _ ->
                selectedRecipeIndex = position - 1
                if (selectedRecipeIndex >= 0) {
                    val recipe = recipes[selectedRecipeIndex]
                    inner.findViewById<TextInputEditText>(R.id.bait)
                        .setText(recipe.mainBait)
                }
            }

            // A spot found at index 0 shows label 1, because of the "none" offset.
            if (prefillSpotId > 0) {
                val idx = spots.indexOfFirst { it.id == prefillSpotId }
                if (idx >= 0) {
                    selectedSpotIndex = idx
                    spotPicker.setText(spotLabels[idx + 1], false)
                }
            }

            // This runs last because loadTrip turns stored spot and recipe ids into indices of the
            // lists loaded above. A stored spot found in the list replaces the preset spot.
            if (tripId > 0) {
                loadTrip(inner)
            }
        }
    }

    /**
     * Shows only the current section; the two save buttons appear only on step 3, and Prev and
     * Next are hidden at the first and last steps.
     */
    private fun refreshStepUi() {
        step1.visibility = if (currentStep == 1) View.VISIBLE else View.GONE
        step2.visibility = if (currentStep == 2) View.VISIBLE else View.GONE
        step3.visibility = if (currentStep == 3) View.VISIBLE else View.GONE
        stepIndicator.text = getString(R.string.trip_step_format, currentStep)
        btnPrev.visibility = if (currentStep > 1) View.VISIBLE else View.GONE
        btnNext.visibility = if (currentStep < 3) View.VISIBLE else View.GONE
        btnSaveEnded.visibility = if (currentStep == 3) View.VISIBLE else View.GONE
        btnSaveDraft.visibility = if (currentStep == 3) View.VISIBLE else View.GONE
    }

    /**
     * coerceIn clamps the default into range; for example, defaultIndex 4 with three items selects
     * item 2. Passing false to setText fills the field without filtering the dropdown.
     */
    private fun setupDropdown(field: MaterialAutoCompleteTextView, items: List<String>, defaultIndex: Int) {
        field.setAdapter(ArrayAdapter(this, R.layout.item_dropdown, items))
        if (items.isNotEmpty()) {
            field.setText(items[defaultIndex.coerceIn(items.indices)], false)
        }
    }

    /**
     * If no trip matches tripId, the method returns before setting loaded, and save then builds a
     * fresh entity that still carries tripId.
     */
    private suspend fun loadTrip(inner: View) {
        val repo = journalRepository()
        val detail = repo.getTripWithCatches(tripId) ?: return
        loaded = detail.trip
        inner.findViewById<TextInputEditText>(R.id.bait).setText(detail.trip.bait)
        inner.findViewById<TextInputEditText>(R.id.review_note).setText(detail.trip.reviewNote)

        setupDropdownValue(inner.findViewById(R.id.period), detail.trip.timePeriod, periods)
        setupDropdownValue(inner.findViewById(R.id.wind), detail.trip.wind, winds)
        setupDropdownValue(inner.findViewById(R.id.water_state), detail.trip.waterState, waterStates)
        setupDropdownValue(inner.findViewById(R.id.float_signal), detail.trip.floatSignal, floatSignals)

        // A method that is neither of the two named strings, including a blank one, checks the
        // default chip.
        when (detail.trip.method) {
            getString(R.string.trip_method_chuantong) -> inner.findViewById<Chip>(R.id.method_chuantong).isChecked = true
            getString(R.string.trip_method_luya) -> inner.findViewById<Chip>(R.id.method_luya).isChecked = true
            else -> inner.findViewById<Chip>(R.id.method_taidiao).isChecked = true
        }

        // If the stored spot is missing from the list, the current selection, possibly the preset,
        // is kept.
        detail.trip.spotId?.let { sid ->
            val idx = spots.indexOfFirst { it.id == sid }
            if (idx >= 0) {
                selectedSpotIndex = idx
                spotPicker.setText(spotLabels.getOrNull(idx + 1).orEmpty(), false)
            }
        }

        detail.trip.recipeId?.let { rid ->
            val idx = recipes.indexOfFirst { it.id == rid }
            if (idx >= 0) {
                selectedRecipeIndex = idx
                recipePicker.setText(recipeLabels.getOrNull(idx + 1).orEmpty(), false)
            }
        }

        // Removes the row added in onCreate; a trip with no catches gets one blank row back, so
        // the form is never empty.
        catchesContainer.removeAllViews()
        if (detail.catches.isEmpty()) {
            addCatchRow(null)
        } else {
            detail.catches.forEach { catch ->
                addCatchRow(catch.species, catch.count.toString(), catch.released)
            }
        }
    }

    /**
     * A blank value, or one missing from options, falls back to the first option; for example, a
     * stored wind of "" shows winds[0]. Every list passed in here is non-empty.
     */
    private fun setupDropdownValue(field: MaterialAutoCompleteTextView, value: String, options: List<String>) {
        val resolved = value.ifBlank { options.first() }
        field.setText(
            if (options.contains(resolved)) resolved else options.first(),
            false,
        )
    }

    /**
     * Rows are numbered from childCount + 1 when they are created, so the number reflects how many
     * rows existed at that moment.
     */
    private fun addCatchRow(
        species: String?,
        count: String = "",
        released: Boolean = false,
    ) {
        val row = LayoutInflater.from(this).inflate(R.layout.item_catch_editor, catchesContainer, false)
        val index = catchesContainer.childCount + 1
        row.findViewById<TextView>(R.id.catch_index).text = getString(R.string.trip_catch_index, index)
        row.findViewById<TextInputEditText>(R.id.species).setText(species.orEmpty())
        // A blank count starts at "1", so a new row counts one fish unless it is edited.
        row.findViewById<TextInputEditText>(R.id.count).setText(count.ifBlank { "1" })
        (row.findViewById<TextInputEditText>(R.id.weight).parent as? View)?.visibility = View.GONE
        row.findViewById<SwitchMaterial>(R.id.released).isChecked = released
        catchesContainer.addView(row)
    }

    /**
     * The first checked chip in this order decides the method, and the default chip's string is
     * the fallback.
     */
    private fun readMethod(inner: View): String {
        return when {
            inner.findViewById<Chip>(R.id.method_chuantong).isChecked -> getString(R.string.trip_method_chuantong)
            inner.findViewById<Chip>(R.id.method_luya).isChecked -> getString(R.string.trip_method_luya)
            else -> getString(R.string.trip_method_taidiao)
        }
    }

    /**
     * Only rows with a non-blank species are saved. The catches carry tripId 0 and are passed to
     * saveTrip together with the trip.
     */
    private fun save(status: String, inner: View) {
        val spot = spots.getOrNull(selectedSpotIndex)
        val spotName = spot?.name.orEmpty()
        val timePeriod = inner.findViewById<MaterialAutoCompleteTextView>(R.id.period).text?.toString().orEmpty()
        val wind = inner.findViewById<MaterialAutoCompleteTextView>(R.id.wind).text?.toString().orEmpty()
        val waterState = inner.findViewById<MaterialAutoCompleteTextView>(R.id.water_state).text?.toString().orEmpty()
        val floatSignal = inner.findViewById<MaterialAutoCompleteTextView>(R.id.float_signal).text?.toString().orEmpty()
        val recipe = recipes.getOrNull(selectedRecipeIndex)

        val catches = mutableListOf<CatchEntity>()
        for (i in 0 until catchesContainer.childCount) {
            val row = catchesContainer.getChildAt(i)
            val species = row.findViewById<TextInputEditText>(R.id.species).text.toString().trim()
            if (species.isBlank()) continue
            // A blank or non-numeric count such as "" or "abc" becomes 1, while a negative number
            // such as "-2" is kept as is.
            val count = row.findViewById<TextInputEditText>(R.id.count).text.toString().toIntOrNull() ?: 1
            catches.add(
                CatchEntity(
                    tripId = 0,
                    species = species,
                    count = count,
                    released = row.findViewById<SwitchMaterial>(R.id.released).isChecked,
                ),
            )
        }

        // When editing, starting from loaded keeps columns the form does not set, such as
        // dateMillis; a new trip gets the current time. The tags field joins three stored
        // preference values with "/", for example "a/b/c". indexScore is stored as null unless the
        // preference holds a value above 0.
        val trip = (loaded ?: TripEntity(dateMillis = System.currentTimeMillis())).copy(
            id = tripId,
            spotId = spot?.id,
            spotNameSnapshot = spotName,
            method = readMethod(inner),
            bait = inner.findViewById<TextInputEditText>(R.id.bait).text.toString(),
            status = status,
            timePeriod = timePeriod,
            tags = listOf(
                JournalPrefs.memoSeason,
                JournalPrefs.memoTime,
                JournalPrefs.memoWater,
            ).joinToString("/"),
            wind = wind,
            waterState = waterState,
            floatSignal = floatSignal,
            recipeId = recipe?.id,
            reviewNote = inner.findViewById<TextInputEditText>(R.id.review_note).text.toString(),
            indexScore = JournalPrefs.lastGearIndexScore.takeIf { it > 0 },
        )

        // finish() only runs after saveTrip returns, so the editor stays open while the write is
        // in progress; the save buttons are off meanwhile, so a second tap saves no second trip.
        btnSaveEnded.isEnabled = false
        btnSaveDraft.isEnabled = false
        lifecycleScope.launch {
            journalRepository().saveTrip(trip, catches)
            Toast.makeText(
                this@TripEditorActivity,
                R.string.trip_saved,
                Toast.LENGTH_SHORT,
            ).show()
            finish()
        }
    }

    /**
     * The defaults 0L and null build an intent for a new trip with no preset species or spot.
     */
    companion object {
        private const val EXTRA_TRIP_ID = "trip_id"
        private const val EXTRA_SPECIES = "species"
        private const val EXTRA_SPOT_ID = "spot_id"

        fun intent(
            context: Context,
            tripId: Long = 0L,
            presetSpecies: String? = null,
            spotId: Long = 0L,
        ): Intent = Intent(context, TripEditorActivity::class.java).apply {
            putExtra(EXTRA_TRIP_ID, tripId)
            // A null species is still stored as an extra; getStringExtra returns it as null, so
            // onCreate prefills nothing.
            putExtra(EXTRA_SPECIES, presetSpecies)
            putExtra(EXTRA_SPOT_ID, spotId)
        }
    }
}
