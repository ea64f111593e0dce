/*
 * Runs a form screen that adds a new catch record or edits an existing one, filling its dropdowns
 * from PondGearStore and, in edit mode, the fields from the stored record. The rig section
 * switches between two duel-side buttons and a free rig picker, depending on whether an open line
 * duel exists for the pond typed or picked; a duel passed in the intent or stored on the record is
 * loaded first through journalRepository. Photo changes live only in the pending-pick and removed
 * flags until save, when resolvePhotoPath turns them into file copies and deletes. Saving
 * validates the input, builds a CatchRecordRow, adds or updates it, and returns RESULT_OK.
 */
package com.example.androidemptyproject.ui.catch_

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.findOpenLineDuelForPond
import com.example.androidemptyproject.data.local.CatchRecordRow
import com.example.androidemptyproject.data.local.FormPicklists
import com.example.androidemptyproject.data.local.LineDuelEntity
import com.example.androidemptyproject.data.local.LineRigRow
import com.example.androidemptyproject.data.local.PondGearStore
import com.example.androidemptyproject.data.local.PondRow
import com.example.androidemptyproject.ui.main.PondGearHubActivity
import com.example.androidemptyproject.ui.widget.MaterialConfirmDialogs
import com.example.androidemptyproject.util.CatchPhotoStorage
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

class CatchRecordEditActivity : AppCompatActivity() {

    private lateinit var photoPreview: ImageView
    private lateinit var photoPlaceholder: View
    private lateinit var btnClearPhoto: MaterialButton
    private lateinit var btnSave: MaterialButton
    private lateinit var inputPond: MaterialAutoCompleteTextView
    private lateinit var inputRig: MaterialAutoCompleteTextView
    private lateinit var layoutRigPick: TextInputLayout
    private lateinit var duelGroup: View
    private lateinit var btnSideA: MaterialButton
    private lateinit var btnSideB: MaterialButton

    /**
     * Null means add mode; set from the intent and never changed afterwards, so it also picks add
     * versus update on save.
     */
    private var editId: String? = null
    /**
     * Zero means no preset duel. A duel id stored on the record being edited replaces the intent
     * value.
     */
    private var presetDuelId: Long = 0L
    /**
     * Written by the coroutines in onCreate and refreshRigSection; attemptSave uses it only while
     * its pondId still matches the pond resolved from the current pond text.
     */
    private var activeDuel: LineDuelEntity? = null
    /**
     * Holds "A", "B" or an empty string for none, and is cleared whenever the current pond has no
     * open duel.
     */
    private var selectedDuelSide: String = ""
    private var existingPhotoPath: String = ""
    private var savedRigId: String = ""
    /**
     * Lets refreshRigSection bring back the record's side once the duel buttons appear, but only
     * if no side is chosen by then.
     */
    private var savedDuelSide: String = ""
    /**
     * Fixed for the screen's lifetime; it is both the stored record id and the name handed to
     * CatchPhotoStorage.copyFromUri.
     */
    private lateinit var recordId: String
    private var pendingPickUri: Uri? = null
    /**
     * Set by the clear button and reset by a new pick, so at most one of this flag and
     * pendingPickUri stays active.
     */
    private var removedPhoto = false

    /**
     * Registered as a field initializer so it exists before the activity starts. If the picker is
     * cancelled the uri is null and the current photo state is left unchanged.
     */
    private val pickImage =
        registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            if (uri != null) {
                pendingPickUri = uri
                removedPhoto = false
                refreshPhotoPreview()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        editId = intent.getStringExtra(EXTRA_ID)
        presetDuelId = intent.getLongExtra(EXTRA_DUEL_ID, 0L)
        // A new record gets an id made of an "h_" prefix and a random UUID, so repeated adds never
        // collide.
        recordId = editId ?: "h_${UUID.randomUUID()}"

        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        toolbar.title = getString(if (editId == null) R.string.catch_add_title else R.string.catch_edit_title)
        val content = findViewById<ViewGroup>(R.id.content)
        val formRoot = layoutInflater.inflate(R.layout.activity_catch_record_edit, content, false)
        content.addView(formRoot)
        val activity = this

        photoPreview = formRoot.findViewById(R.id.photo_preview)
        photoPlaceholder = formRoot.findViewById(R.id.photo_placeholder)
        btnClearPhoto = formRoot.findViewById(R.id.btn_clear_photo)
        btnSave = formRoot.findViewById(R.id.btn_save)
        inputPond = formRoot.findViewById(R.id.input_pond)
        inputRig = formRoot.findViewById(R.id.input_rig)
        layoutRigPick = formRoot.findViewById(R.id.layout_rig_pick)
        duelGroup = formRoot.findViewById(R.id.rig_duel_group)
        btnSideA = formRoot.findViewById(R.id.btn_side_a)
        btnSideB = formRoot.findViewById(R.id.btn_side_b)
        val inputDate = formRoot.findViewById<TextInputEditText>(R.id.input_date)
        val inputSpecies = formRoot.findViewById<MaterialAutoCompleteTextView>(R.id.input_species)
        val inputCount = formRoot.findViewById<TextInputEditText>(R.id.input_count)
        val inputWeight = formRoot.findViewById<TextInputEditText>(R.id.input_weight)
        val inputNote = formRoot.findViewById<TextInputEditText>(R.id.input_note)
        val btnDelete = formRoot.findViewById<MaterialButton>(R.id.btn_delete)

        inputSpecies.setAdapter(
            ArrayAdapter(activity, android.R.layout.simple_dropdown_item_1line, FormPicklists.species(activity)),
        )
        val ponds = PondGearStore.ponds(activity)
        inputPond.setAdapter(
            ArrayAdapter(activity, android.R.layout.simple_dropdown_item_1line, ponds.map { it.name }),
        )
        val rigs = PondGearStore.lineRigs(activity)
        inputRig.setAdapter(
            ArrayAdapter(activity, android.R.layout.simple_dropdown_item_1line, rigs.map { it.name }),
        )
        // Today's date is the default; edit mode overwrites it with the stored date.
        inputDate.setText(todayDate())

        editId?.let { id ->
            PondGearStore.catchById(activity, id)?.let { rec ->
                inputDate.setText(rec.date)
                inputSpecies.setText(rec.species, false)
                inputCount.setText(rec.count.toString())
                if (rec.weightKg > 0) inputWeight.setText(rec.weightKg.toString())
                if (rec.pondNameSnapshot.isNotBlank()) inputPond.setText(rec.pondNameSnapshot, false)
                inputNote.setText(rec.note)
                existingPhotoPath = rec.photoPath
                savedRigId = rec.rigId
                savedDuelSide = rec.duelSide
                selectedDuelSide = rec.duelSide
                // A duel recorded on the catch wins over any duel id passed in the intent.
                if (rec.duelId > 0L) presetDuelId = rec.duelId
                // If the stored rig no longer exists, the rig field stays empty and has to be
                // picked again before saving.
                PondGearStore.lineById(activity, rec.rigId)?.name?.let { inputRig.setText(it, false) }
                btnDelete.visibility = View.VISIBLE
                refreshPhotoPreview()
            }
        }
        // A photo picked or cleared before the screen was recreated is still pending.
        savedInstanceState?.let {
            // Restored after the record is loaded, so a pick or clear made before recreation
            // overrides the stored photo in the preview.
            pendingPickUri = it.getParcelable(KEY_PICK_URI)
            removedPhoto = it.getBoolean(KEY_REMOVED_PHOTO)
            refreshPhotoPreview()
        }

        inputPond.setOnItemClickListener { _, _, _, _ -> refreshRigSection() }
        // Focus changes fire on both gain and loss, so a pond name typed by hand is checked again
        // for an open duel once the field loses focus.
        inputPond.setOnFocusChangeListener { _, _ -> refreshRigSection() }
        btnSideA.setOnClickListener {
            selectedDuelSide = "A"
            highlightDuelSide()
        }
        btnSideB.setOnClickListener {
            selectedDuelSide = "B"
            highlightDuelSide()
        }

        // The preset duel is loaded in the background; its pond name is written into the pond
        // field first, so refreshRigSection then matches that pond and keeps the loaded duel.
        if (presetDuelId > 0L) {
            lifecycleScope.launch {
                val duel = journalRepository().getLineDuel(presetDuelId)
                if (duel != null) {
                    activeDuel = duel
                    PondGearStore.pondById(activity, duel.pondId)?.name?.let {
                        inputPond.setText(it, false)
                    }
                    refreshRigSection()
                }
            }
        } else {
            refreshRigSection()
        }

        formRoot.findViewById<MaterialButton>(R.id.btn_pick_photo).setOnClickListener {
            pickImage.launch(
                PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly),
            )
        }
        btnClearPhoto.setOnClickListener {
            pendingPickUri = null
            removedPhoto = true
            refreshPhotoPreview()
        }
        btnSave.setOnClickListener {
            attemptSave(inputDate, inputSpecies, inputCount, inputWeight, inputNote, ponds, rigs)
        }
        // The delete button is shown only after a stored record has loaded, so editId is set by
        // the time this confirm runs. The photo path passed to the callback is deleted together
        // with the record.
        btnDelete.setOnClickListener {
            MaterialConfirmDialogs.showDeleteConfirm(
                activity,
                message = getString(R.string.catch_delete_confirm),
            ) {
                editId?.let { id ->
                    PondGearStore.deleteCatchRecord(activity, id) { path ->
                        CatchPhotoStorage.delete(path)
                    }
                }
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    /**
     * Only the photo state is saved here; the text fields are restored by the views' own saved
     * state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(KEY_PICK_URI, pendingPickUri)
        outState.putBoolean(KEY_REMOVED_PHOTO, removedPhoto)
    }

    /**
     * Rebuilds the rig area from the current pond text. With no rigs in the store, both rig
     * controls are hidden and the save button turns into the rig-rack shortcut that attemptSave
     * handles.
     */
    private fun refreshRigSection() {
        val activity = this
        val rigs = PondGearStore.lineRigs(activity)
        if (rigs.isEmpty()) {
            duelGroup.visibility = View.GONE
            layoutRigPick.visibility = View.GONE
            btnSave.text = getString(R.string.catch_go_line_rack)
            return
        }
        btnSave.text = getString(R.string.common_save)
        val pondName = inputPond.text?.toString()?.trim().orEmpty()
        val pond = PondGearStore.ponds(activity).find { it.name == pondName }
        lifecycleScope.launch {
            val duel = when {
                // The preset duel is kept only while its pond matches the current one. For
                // example, if the duel's pond is p1 and the user switches to p2, the open duel for
                // p2 is looked up instead.
                presetDuelId > 0L && activeDuel?.pondId == pond?.id -> activeDuel
                pond != null -> journalRepository().findOpenLineDuelForPond(pond.id)
                else -> null
            }
            activeDuel = duel
            if (duel != null) {
                duelGroup.visibility = View.VISIBLE
                layoutRigPick.visibility = View.GONE
                val rigA = PondGearStore.lineById(activity, duel.rigIdA)
                val rigB = PondGearStore.lineById(activity, duel.rigIdB)
                btnSideA.text = getString(R.string.catch_duel_side_a_fmt, rigA?.name ?: "A")
                btnSideB.text = getString(R.string.catch_duel_side_b_fmt, rigB?.name ?: "B")
                // Fills in the side stored on the record only when the user has not picked one
                // yet.
                if (selectedDuelSide.isBlank() && savedDuelSide.isNotBlank()) {
                    selectedDuelSide = savedDuelSide
                }
                highlightDuelSide()
            } else {
                duelGroup.visibility = View.GONE
                layoutRigPick.visibility = View.VISIBLE
                selectedDuelSide = ""
            }
        }
    }

    /**
     * Compares without regard to case and marks the chosen side with a stroke width of 4 against 1
     * for the other button; an empty side leaves both at 1.
     */
    private fun highlightDuelSide() {
        val activeA = selectedDuelSide.equals("A", ignoreCase = true)
        val activeB = selectedDuelSide.equals("B", ignoreCase = true)
        btnSideA.strokeWidth = if (activeA) 4 else 1
        btnSideB.strokeWidth = if (activeB) 4 else 1
    }

    /**
     * Checks run in this order: the no-rig shortcut, then species and count, then the duel side or
     * rig name. Any failure shows a toast and keeps the screen open with nothing written.
     */
    private fun attemptSave(
        inputDate: TextInputEditText,
        inputSpecies: MaterialAutoCompleteTextView,
        inputCount: TextInputEditText,
        inputWeight: TextInputEditText,
        inputNote: TextInputEditText,
        ponds: List<PondRow>,
        rigs: List<LineRigRow>,
    ) {
        val activity = this
        // With no rigs the save button reads as the rig-rack shortcut: it opens the hub on the
        // line page (replacing a hub already below this screen) and discards the form.
        if (PondGearStore.lineRigs(activity).isEmpty()) {
            startActivity(PondGearHubActivity.intent(activity, 1).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
            finish()
            return
        }
        val species = inputSpecies.text?.toString()?.trim().orEmpty()
        val count = inputCount.text?.toString()?.toIntOrNull()
        // The count has to parse as an integer of at least 1, so "0", "2.5" and an empty field are
        // all rejected with the same species message.
        if (species.isEmpty() || count == null || count < 1) {
            Toast.makeText(activity, R.string.catch_need_species, Toast.LENGTH_SHORT).show()
            return
        }
        val pondName = inputPond.text?.toString()?.trim().orEmpty()
        val pond = ponds.find { it.name == pondName }
        var rigId = ""
        var duelId = 0L
        var duelSide = ""
        val activeDuel = this.activeDuel
        when {
            // Inside a matching duel the rig comes from the chosen side: "A" takes rigIdA and
            // anything else takes rigIdB, while the rig dropdown is ignored.
            activeDuel != null && activeDuel.pondId == pond?.id -> {
                if (selectedDuelSide.isBlank()) {
                    Toast.makeText(activity, R.string.catch_need_duel_side, Toast.LENGTH_SHORT).show()
                    return
                }
                duelId = activeDuel.id
                duelSide = selectedDuelSide.uppercase()
                rigId = if (duelSide == "A") activeDuel.rigIdA else activeDuel.rigIdB
            }
            rigs.isNotEmpty() -> {
                val rigName = inputRig.text?.toString()?.trim().orEmpty()
                // Rig names are matched exactly after trimming, so text typed by hand must equal a
                // stored name.
                val rig = rigs.find { it.name == rigName }
                if (rig == null) {
                    Toast.makeText(activity, R.string.catch_need_rig, Toast.LENGTH_SHORT).show()
                    return
                }
                rigId = rig.id
            }
        }
        val date = inputDate.text?.toString()?.trim().orEmpty()
        // Text that is not a number becomes 0.0, and negative values are raised to 0.0 below. Edit
        // mode shows a weight only when it is above zero.
        val weight = inputWeight.text?.toString()?.toDoubleOrNull() ?: 0.0
        // Photo files are copied or deleted here, before the record itself is written.
        val finalPhotoPath = resolvePhotoPath()
        val record = CatchRecordRow(
            id = recordId,
            date = date.ifEmpty { todayDate() },
            species = species,
            count = count,
            weightKg = weight.coerceAtLeast(0.0),
            pondId = pond?.id ?: "",
            pondNameSnapshot = pondName,
            note = inputNote.text?.toString().orEmpty(),
            photoPath = finalPhotoPath,
            rigId = rigId,
            duelId = duelId,
            duelSide = duelSide,
        )
        if (editId == null) {
            PondGearStore.addCatchRecord(activity, record)
        } else {
            PondGearStore.updateCatchRecord(activity, record)
        }
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Returns the photo path to store and applies the file changes. After a clear with no pick,
     * the old file is deleted and the result is empty. After a pick, the image is copied under
     * recordId; if the copy yields a new path, the old file is deleted, and if the copy returns
     * null, the previous path is kept.
     */
    private fun resolvePhotoPath(): String {
        var path = existingPhotoPath
        if (removedPhoto) {
            CatchPhotoStorage.delete(path)
            path = ""
        }
        val picked = pendingPickUri
        if (picked != null) {
            if (path.isNotBlank() && path != existingPhotoPath) {
                CatchPhotoStorage.delete(path)
            }
            val relative = CatchPhotoStorage.copyFromUri(this, picked, recordId)
            if (relative != null) {
                path = relative
                // The copy can come back with the same path as the old photo, since both are named
                // from recordId; the guard keeps that file from being deleted right after it was
                // written.
                if (existingPhotoPath.isNotBlank() && existingPhotoPath != relative) {
                    CatchPhotoStorage.delete(existingPhotoPath)
                }
            }
        }
        return path
    }

    /**
     * A pending pick takes precedence over the stored file. If decoding yields no bitmap, the
     * placeholder is shown and the clear button is hidden, as though there were no photo.
     */
    private fun refreshPhotoPreview() {
        val bitmap = when {
            pendingPickUri != null ->
                contentResolver.openInputStream(pendingPickUri!!)?.use { BitmapFactory.decodeStream(it) }
            !removedPhoto && CatchPhotoStorage.exists(existingPhotoPath) ->
                BitmapFactory.decodeFile(existingPhotoPath)
            else -> null
        }
        photoPreview.visibility = if (bitmap != null) View.VISIBLE else View.GONE
        photoPlaceholder.visibility = if (bitmap != null) View.GONE else View.VISIBLE
        btnClearPhoto.visibility = if (bitmap != null) View.VISIBLE else View.GONE
        bitmap?.let { photoPreview.setImageBitmap(it) }
    }

    /**
     * A fixed pattern and locale keep stored dates in zero-padded year-month-day form no matter
     * which locale the device uses.
     */
    private fun todayDate(): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())

    companion object {
        private const val EXTRA_ID = "catch_id"
        private const val EXTRA_DUEL_ID = "duel_id"
        private const val KEY_PICK_URI = "pending_pick_uri"
        private const val KEY_REMOVED_PHOTO = "removed_photo"

        // Without extras the screen opens in add mode with no preset duel.
        fun addIntent(context: Context): Intent =
            Intent(context, CatchRecordEditActivity::class.java)

        // Opens add mode with the duel preselected; its pond fills the pond field once the duel
        // has loaded.
        fun addIntentForDuel(context: Context, duelId: Long): Intent =
            Intent(context, CatchRecordEditActivity::class.java)
                .putExtra(EXTRA_DUEL_ID, duelId)

        fun editIntent(context: Context, id: String): Intent =
            Intent(context, CatchRecordEditActivity::class.java).putExtra(EXTRA_ID, id)
    }
}
