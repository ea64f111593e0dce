/*
 * Shows a bottom-sheet form for creating or editing one bait stock row; it saves through
 * PondGearStore and then calls onSaved so the host can reload. The sheet should be opened through
 * show(), which sets the row and callback as fields and stores the row id in the arguments.
 * onViewCreated falls back to looking the row up by that id when the field is empty, then picks
 * the title, fills the fields and wires save, cancel and delete. Whether a row was found decides
 * add versus update and whether delete is offered.
 */
package com.example.androidemptyproject.ui.stock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.BaitStockRow
import com.example.androidemptyproject.data.local.FormPicklists
import com.example.androidemptyproject.data.local.PondGearStore
import com.example.androidemptyproject.ui.widget.MaterialConfirmDialogs
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText

class BaitStockEditBottomSheet : BottomSheetDialogFragment() {

    /**
     * The row being edited, or null when adding; its presence drives the title, the prefilled
     * values, the add-or-update choice and the delete button.
     */
    private var existing: BaitStockRow? = null
    var onSaved: (() -> Unit)? = null

    companion object {
        const val TAG = "BaitStockEditBottomSheet"
        private const val ARG_ROW_ID = "row_id"
        /**
         * Both values are set on the instance as plain fields before the sheet is shown; the row's
         * id also goes into the arguments, so a sheet recreated by the system still edits that row.
         */
        fun show(host: Fragment, row: BaitStockRow?, onSaved: () -> Unit) {
            BaitStockEditBottomSheet().apply {
                existing = row
                this.onSaved = onSaved
                arguments = bundleOf(ARG_ROW_ID to row?.id)
            }.show(host.parentFragmentManager, TAG)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.dialog_bait_stock_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ctx = requireContext()
        // After the system recreates the sheet this field is null again, so the row is reloaded
        // from the stored id; a new-row sheet stored a null id, so it stays in add mode.
        if (existing == null) existing = arguments?.getString(ARG_ROW_ID)?.let { PondGearStore.baitById(ctx, it) }
        view.findViewById<TextView>(R.id.sheet_title).setText(
            if (existing == null) R.string.stock_add_title else R.string.stock_edit_title
        )
        val formV = view.findViewById<View>(R.id.form_include)
        val inName = formV.findViewById<MaterialAutoCompleteTextView>(R.id.input_name)
        val inGrams = formV.findViewById<TextInputEditText>(R.id.input_grams)
        val inCap = formV.findViewById<TextInputEditText>(R.id.input_capacity)
        val inCat = formV.findViewById<MaterialAutoCompleteTextView>(R.id.input_category)
        inName.setAdapter(
            ArrayAdapter(ctx, android.R.layout.simple_dropdown_item_1line, FormPicklists.baitName(ctx)),
        )
        inCat.setAdapter(
            ArrayAdapter(ctx, android.R.layout.simple_dropdown_item_1line, FormPicklists.baitCategory(ctx)),
        )
        existing?.let { e ->
            inName.setText(e.name)
            inGrams.setText(e.grams.toString())
            inCap.setText(e.capacity.toString())
            inCat.setText(e.category)
            view.findViewById<View>(R.id.btn_delete).visibility = View.VISIBLE
        } ?: run {
            inCap.setText("2000")
            inCat.setText(getString(R.string.stock_default_category))
        }
        view.findViewById<MaterialButton>(R.id.btn_cancel).setOnClickListener { dismiss() }
        view.findViewById<MaterialButton>(R.id.btn_save).setOnClickListener {
            val name = inName.text?.toString()?.trim().orEmpty()
            if (name.isEmpty()) {
                Toast.makeText(ctx, R.string.stock_need_name, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Unparseable input falls back instead of blocking the save: grams become 0, capacity
            // 2000, and a blank category becomes the default; the clamps below then turn grams of
            // -5 into 0 and a capacity of 50 into 100.
            val grams = inGrams.text?.toString()?.toIntOrNull() ?: 0
            val cap = inCap.text?.toString()?.toIntOrNull() ?: 2000
            val cat = inCat.text?.toString()?.trim().orEmpty().ifEmpty { getString(R.string.stock_default_category) }
            val row = BaitStockRow(
                id = existing?.id ?: "",
                name = name,
                grams = grams.coerceAtLeast(0),
                capacity = cap.coerceAtLeast(100),
                category = cat,
            )
            // The choice follows existing, so an edited row keeps its id and goes to updateBait,
            // while a new one goes to addBait.
            if (existing == null) PondGearStore.addBait(ctx, row)
            else PondGearStore.updateBait(ctx, row)
            onSaved?.invoke()
            dismiss()
        }
        view.findViewById<MaterialButton>(R.id.btn_delete).setOnClickListener {
            // The delete button is only made visible for an existing row, and this guard returns
            // early if none is set; the store changes only after the user confirms.
            val id = existing?.id ?: return@setOnClickListener
            MaterialConfirmDialogs.showDeleteConfirm(ctx,
                message = getString(R.string.stock_delete_confirm)
            ) {
                PondGearStore.deleteBait(ctx, id)
                onSaved?.invoke()
                dismiss()
            }
        }
    }
}
