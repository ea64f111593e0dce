/*
 * Provides the screen for adding or editing a single line rig record held in PondGearStore.
 * Whether an id extra is present picks the mode, and that mode sets the toolbar title, whether
 * fields are prefilled, whether saving adds or updates, and whether deletion is offered. The four
 * rig fields offer suggestion lists from FormPicklists, but saving reads whatever text they hold.
 * Saving and deleting both return RESULT_OK and close the screen, so the caller knows to reload.
 */
package com.example.androidemptyproject.ui.line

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
import com.example.androidemptyproject.data.local.LineRigRow
import com.example.androidemptyproject.data.local.PondGearStore
import com.example.androidemptyproject.ui.widget.MaterialConfirmDialogs
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText

class LineRigEditActivity : AppCompatActivity() {
    /**
     * Read once from the intent in onCreate and never changed; null means add mode, and every
     * later branch (prefill, favored lookup, add versus update, delete) tests it.
     */
    private var editId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        editId = intent.getStringExtra(EXTRA_ID)
        setContentView(R.layout.activity_simple_toolbar)

        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        toolbar.title = getString(
            if (editId == null) R.string.line_add_title else R.string.line_edit_title,
        )
        val container = findViewById<ViewGroup>(R.id.content)
        // Inflated with attachToRoot false and then added by hand, so the inflated root takes its
        // layout params from the toolbar layout's content container.
        val view = layoutInflater.inflate(R.layout.activity_line_rig_edit, container, false)
        container.addView(view)

        val inputName = view.findViewById<TextInputEditText>(R.id.input_name)
        val inputMain = view.findViewById<MaterialAutoCompleteTextView>(R.id.input_main)
        val inputSub = view.findViewById<MaterialAutoCompleteTextView>(R.id.input_sub)
        val inputHook = view.findViewById<MaterialAutoCompleteTextView>(R.id.input_hook)
        val inputLead = view.findViewById<MaterialAutoCompleteTextView>(R.id.input_lead)
        // These lists only offer suggestions; save reads the typed text, so a value not in a list
        // is stored unchanged.
        inputMain.setAdapter(
            ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, FormPicklists.mainLine(this)),
        )
        inputSub.setAdapter(
            ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, FormPicklists.subLine(this)),
        )
        inputHook.setAdapter(
            ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, FormPicklists.hookSize(this)),
        )
        inputLead.setAdapter(
            ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, FormPicklists.leadType(this)),
        )
        val inputScene = view.findViewById<TextInputEditText>(R.id.input_scene)
        val inputNote = view.findViewById<TextInputEditText>(R.id.input_note)
        val btnDelete = view.findViewById<MaterialButton>(R.id.btn_delete)

        // Prefill happens only when the id resolves to a stored row; if lineById returns null, the
        // fields stay blank, delete is never made visible, and save still takes the update path
        // with that id.
        editId?.let { id ->
            PondGearStore.lineById(this, id)?.let { row ->
                inputName.setText(row.name)
                // Passing false as the filter flag sets the text without filtering, so the
                // suggestion dropdown does not pop open during prefill.
                inputMain.setText(row.mainLine, false)
                inputSub.setText(row.subLine, false)
                inputHook.setText(row.hook, false)
                inputLead.setText(row.lead, false)
                inputScene.setText(row.scene)
                inputNote.setText(row.note)
                btnDelete.visibility = View.VISIBLE
            }
        }

        view.findViewById<MaterialButton>(R.id.btn_save).setOnClickListener {
            // The name is trimmed, so a name of only spaces counts as empty and blocks the save.
            val name = inputName.text?.toString()?.trim().orEmpty()
            if (name.isEmpty()) {
                Toast.makeText(this, R.string.line_need_name, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The form has no favorite control, so the flag is read again from the store to keep
            // it on update; new rows, and ids with no stored row, get false because a null result
            // fails the == true test.
            val favored = editId?.let { id -> PondGearStore.lineById(this, id)?.favored } == true
            // Blank rig fields fall back to fixed defaults after trimming, e.g. a main line of "
            // " trims to "" and is saved as "2.0". Scene is trimmed but note is stored exactly as
            // typed. In add mode the id is an empty string.
            val row =
                LineRigRow(
                    id = editId.orEmpty(),
                    name = name,
                    mainLine = inputMain.text?.toString()?.trim()?.ifEmpty { "2.0" } ?: "2.0",
                    subLine = inputSub.text?.toString()?.trim()?.ifEmpty { "0.8" } ?: "0.8",
                    hook = inputHook.text?.toString()?.trim()?.ifEmpty { "袖5" } ?: "袖5",
                    lead = inputLead.text?.toString()?.trim()?.ifEmpty { "跑铅" } ?: "跑铅",
                    scene = inputScene.text?.toString()?.trim().orEmpty(),
                    note = inputNote.text?.toString().orEmpty(),
                    favored = favored,
                )
            if (editId == null) PondGearStore.addLineRig(this, row) else PondGearStore.updateLineRig(this, row)
            // Reported before finish so the launching screen can refresh its list.
            setResult(RESULT_OK)
            finish()
        }

        btnDelete.setOnClickListener {
            // The store is changed only inside the confirm callback; dismissing the dialog leaves
            // the record and the screen as they are.
            MaterialConfirmDialogs.showDeleteConfirm(this, message = getString(R.string.line_delete_confirm)) {
                editId?.let { PondGearStore.deleteLineRig(this, it) }
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    /**
     * EXTRA_ID is private, so callers open this screen only through these two factories, and only
     * editIntent sets the id that switches on edit mode.
     */
    companion object {
        private const val EXTRA_ID = "line_id"

        fun addIntent(context: Context) = Intent(context, LineRigEditActivity::class.java)

        fun editIntent(context: Context, id: String) =
            Intent(context, LineRigEditActivity::class.java).putExtra(EXTRA_ID, id)
    }
}
