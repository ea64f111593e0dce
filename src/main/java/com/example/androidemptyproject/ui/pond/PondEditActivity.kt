/*
 * Shows a form for adding a new pond or editing a stored one, picking the mode by whether the
 * launching intent carries a pond id. onCreate puts the form inside the shared toolbar layout and
 * fills four dropdowns from PondGearStore rigs and FormPicklists. In edit mode it also pre-fills
 * the fields from the stored pond. Save builds a PondRow from the fields and adds or updates it
 * through PondGearStore, and delete asks for confirmation first. Both paths set RESULT_OK and
 * close the screen.
 */
package com.example.androidemptyproject.ui.pond

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.FormPicklists
import com.example.androidemptyproject.data.local.PondGearStore
import com.example.androidemptyproject.data.local.PondRow
import com.example.androidemptyproject.ui.widget.MaterialConfirmDialogs
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText

class PondEditActivity : AppCompatActivity() {
    companion object {
        private const val EXTRA_ID = "pond_id"
        /**
         * Leaves out the id extra, so editId stays null and the screen opens in add mode.
         */
        fun addIntent(context: Context): Intent = Intent(context, PondEditActivity::class.java)
        fun editIntent(context: Context, id: String): Intent =
            Intent(context, PondEditActivity::class.java).putExtra(EXTRA_ID, id)
    }

    /**
     * Null means add mode. It is set once in onCreate and read by the title, pre-fill, save and
     * delete steps.
     */
    private var editId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        editId = intent.getStringExtra(EXTRA_ID)
        setContentView(R.layout.activity_simple_toolbar)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        toolbar.title = getString(if (editId == null) R.string.pond_add_title else R.string.pond_edit_title)
        val content = findViewById<ViewGroup>(R.id.content)
        // Inflated with attachToRoot false and then added explicitly, so the form becomes a child
        // of the content container.
        val body = layoutInflater.inflate(R.layout.activity_pond_edit, content, false)
        content.addView(body)
        val etName = body.findViewById<TextInputEditText>(R.id.input_name)
        val etDepth = body.findViewById<TextInputEditText>(R.id.input_depth)
        val acBottom = body.findViewById<MaterialAutoCompleteTextView>(R.id.input_bottom)
        val acVisitWeekday = body.findViewById<MaterialAutoCompleteTextView>(R.id.input_weekday)
        val acFish = body.findViewById<MaterialAutoCompleteTextView>(R.id.input_fish)
        val etNote = body.findViewById<TextInputEditText>(R.id.input_note)
        val acRig = body.findViewById<MaterialAutoCompleteTextView>(R.id.input_rig)
        val btnDelete = body.findViewById<MaterialButton>(R.id.btn_delete)
        // The rig list is read once here. Pre-fill and save both map between rig id and shown name
        // through this snapshot.
        val rigs = PondGearStore.lineRigs(this)
        acRig.setAdapter(
            ArrayAdapter(
                this,
                android.R.layout.simple_dropdown_item_1line,
                rigs.map { it.name },
            ),
        )
        acBottom.setAdapter(
            ArrayAdapter(
                this,
                android.R.layout.simple_dropdown_item_1line,
                FormPicklists.pondBottom(this),
            ),
        )
        acVisitWeekday.setAdapter(
            ArrayAdapter(
                this,
                android.R.layout.simple_dropdown_item_1line,
                FormPicklists.visitWeekday(this),
            ),
        )
        acFish.setAdapter(
            ArrayAdapter(
                this,
                android.R.layout.simple_dropdown_item_1line,
                FormPicklists.species(this),
            ),
        )
        // If the store has no pond with this id, no field is filled and the delete button is not
        // made visible.
        editId?.let { id ->
            PondGearStore.pondById(this, id)?.let { p ->
                etName.setText(p.name)
                etDepth.setText(p.depth)
                // Passing false sets the text without filtering, so the dropdown does not pop open
                // while loading.
                acBottom.setText(p.bottom, false)
                acVisitWeekday.setText(p.weekday, false)
                acFish.setText(p.fishTarget, false)
                etNote.setText(p.note)
                // The row stores only the rig id, so the name is looked up for display. An id that
                // matches no rig leaves the rig field blank.
                val rigName = rigs.find { it.id == p.rigId }?.name
                if (rigName != null) acRig.setText(rigName, false)
                btnDelete.visibility = View.VISIBLE
            }
        }
        body.findViewById<MaterialButton>(R.id.btn_save).setOnClickListener {
            // The name is the only required field, and input made only of whitespace counts as
            // empty.
            val name = etName.text?.toString()?.trim().orEmpty()
            if (name.isEmpty()) {
                Toast.makeText(this, R.string.pond_need_name, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val rigName = acRig.text?.toString()?.trim().orEmpty()
            // Looks up the rig from the typed or picked name. find returns the first rig with that
            // name, and text that matches no rig saves an empty rig id.
            val rigId = rigs.find { it.name == rigName }?.id ?: ""
            val id = editId ?: ""
            val row = PondRow(
                id = id,
                name = name,
                depth = etDepth.text?.toString()?.trim().orEmpty().ifEmpty { "—" },
                bottom = acBottom.text?.toString()?.trim().orEmpty().ifEmpty { "—" },
                weekday = acVisitWeekday.text?.toString()?.trim().orEmpty().ifEmpty { "周末" },
                fishTarget = acFish.text?.toString()?.trim().orEmpty(),
                note = etNote.text?.toString().orEmpty(),
                rigId = rigId,
                // Keep the stored visit count when editing an existing pond
                visitCount = editId?.let { pid -> PondGearStore.pondById(this, pid)?.visitCount } ?: 0,
            )
            // In edit mode the row keeps the id from the intent for updatePond. In add mode
            // addPond gets an empty id.
            if (editId == null) PondGearStore.addPond(this, row) else PondGearStore.updatePond(this, row)
            setResult(RESULT_OK)
            finish()
        }
        btnDelete.setOnClickListener {
            // The trailing lambda runs only after the user confirms. Cancelling leaves the pond
            // and the screen unchanged.
            MaterialConfirmDialogs.showDeleteConfirm(
                this,
                message = getString(R.string.pond_delete_confirm),
            ) {
                // The let skips the delete when no id was passed, but the result is still set and
                // the screen still closes.
                editId?.let { PondGearStore.deletePond(this, it) }
                setResult(RESULT_OK)
                finish()
            }
        }
    }
}
