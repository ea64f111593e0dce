/*
 * Shows a gear checklist tab with two lists: presets parsed from the bundled gear_presets.json
 * asset, and the user's saved items read from the gear item DAO. Presets are built once per view,
 * and each preset row's save button copies that preset into the database. refreshItems rebuilds
 * the saved list on lifecycleScope and runs on view creation, on resume, and after every insert or
 * delete. showAddItem collects free-form fields in a dialog and inserts a new item.
 */
package com.example.androidemptyproject.ui.gear

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.GearItemEntity
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.launch
import org.json.JSONObject

/** 装备清单：预置 + 我的清单 */
class GearConfigTabFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_gear_config_tab, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The asset is read and parsed on the main thread. A missing file or malformed JSON throws
        // here, and so does a missing "presets", "type", "name" or "spec" key, because
        // getJSONArray and getString throw. "note" uses optString, so a missing note becomes an
        // empty string.
        val presetsJson = requireContext().assets.open("gear_presets.json").bufferedReader().use { it.readText() }
        val presets = JSONObject(presetsJson)
        val presetsContainer = view.findViewById<LinearLayout>(R.id.preset_container)
        // Clears old rows so that a re-created view does not append the presets twice.
        presetsContainer.removeAllViews()
        val arr = presets.getJSONArray("presets")
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            val row = layoutInflater.inflate(R.layout.item_hub_preset, presetsContainer, false)
            row.findViewById<TextView>(R.id.title).text = "${o.getString("type")} · ${o.getString("name")}"
            row.findViewById<TextView>(R.id.period).text = o.getString("spec")
            row.findViewById<TextView>(R.id.detail).text = o.optString("note")
            // The listener captures this iteration's JSONObject o, so each button saves its own
            // preset. Tapping twice inserts two identical rows, because nothing here checks for an
            // existing match.
            row.findViewById<TextView>(R.id.btn_save).setOnClickListener {
                lifecycleScope.launch {
                    journalRepository(requireContext()).gearItemDao().insert(
                        GearItemEntity(
                            type = o.getString("type"),
                            name = o.getString("name"),
                            spec = o.getString("spec"),
                            note = o.optString("note"),
                        ),
                    )
                    Toast.makeText(requireContext(), R.string.gear_item_saved, Toast.LENGTH_SHORT).show()
                    refreshItems(view)
                }
            }
            presetsContainer.addView(row)
        }

        view.findViewById<MaterialButton>(R.id.btn_add_item).setOnClickListener {
            showAddItem()
        }
        // Loads the saved list for the new view. onResume then refreshes again, and clearing after
        // the load keeps the two overlapping runs from doubling the rows.
        refreshItems(view)
    }

    override fun onResume() {
        super.onResume()
        // Uses the nullable view, so the refresh is skipped when no view exists.
        view?.let { refreshItems(it) }
    }

    private fun refreshItems(root: View) {
        // The container is looked up once, before the coroutine, and the coroutine fills it after
        // the DAO returns.
        val container = root.findViewById<LinearLayout>(R.id.my_items_container)
        lifecycleScope.launch {
            val items = journalRepository(requireContext()).gearItemDao().getAll()
            // Clear after loading so overlapping refreshes don't stack duplicate rows
            container.removeAllViews()
            // With no saved items, a gray placeholder text replaces the rows and the coroutine
            // returns early.
            if (items.isEmpty()) {
                val t = TextView(requireContext())
                t.text = getString(R.string.gear_no_items)
                t.setTextColor(t.resources.getColor(R.color.text_gray, null))
                t.textSize = 13f
                container.addView(t)
                return@launch
            }
            for (item in items) {
                val row = layoutInflater.inflate(R.layout.item_hub_my_note, container, false)
                row.findViewById<TextView>(R.id.title).text = "${item.type} · ${item.name}"
                // Trimming drops the separator when a field is empty. For example, spec "40L" with
                // note "" gives "40L\n", which is trimmed to "40L".
                row.findViewById<TextView>(R.id.body).text = "${item.spec}\n${item.note}".trim()
                row.findViewById<View>(R.id.btn_delete).setOnClickListener {
                    lifecycleScope.launch {
                        // Deletes by the item's id and then rebuilds the whole list from the
                        // database, rather than removing only this row.
                        journalRepository(requireContext()).gearItemDao().delete(item.id)
                        refreshItems(root)
                    }
                }
                container.addView(row)
            }
        }
    }

    private fun showAddItem() {
        val ctx = requireContext()
        // Inflated with a null parent because the dialog supplies its own container.
        val dialogView = layoutInflater.inflate(R.layout.dialog_gear_item, null)
        val inputType = dialogView.findViewById<TextInputEditText>(R.id.input_type)
        val inputName = dialogView.findViewById<TextInputEditText>(R.id.input_name)
        val inputSpec = dialogView.findViewById<TextInputEditText>(R.id.input_spec)
        val inputNote = dialogView.findViewById<TextInputEditText>(R.id.input_note)
        MaterialAlertDialogBuilder(ctx)
            .setTitle(R.string.gear_add_item)
            .setView(dialogView)
            .setPositiveButton(R.string.common_confirm) { _, _ ->
                if (inputName.text.isNullOrBlank()) {
                    // Blank or whitespace-only names are rejected. The positive button still
                    // dismisses the dialog, so the text entered is discarded.
                    Toast.makeText(ctx, R.string.gear_name_required, Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                lifecycleScope.launch {
                    // An empty type falls back to the fixed default value. The other fields are
                    // trimmed and stored as empty strings when left blank.
                    journalRepository(requireContext()).gearItemDao().insert(
                        GearItemEntity(
                            type = inputType.text?.toString()?.trim().orEmpty().ifEmpty { "其他" },
                            name = inputName.text?.toString()?.trim().orEmpty(),
                            spec = inputSpec.text?.toString()?.trim().orEmpty(),
                            note = inputNote.text?.toString()?.trim().orEmpty(),
                        ),
                    )
                    // The fragment's view may be gone by the time the insert finishes, so the
                    // refresh is skipped then.
                    view?.let { refreshItems(it) }
                }
            }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }
}
