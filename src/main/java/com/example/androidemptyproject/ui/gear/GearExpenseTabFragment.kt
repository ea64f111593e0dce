/*
 * Lists the stored trip expenses with a running total and lets the user add or delete entries, all
 * through the repository's tripExpenseDao. Every change ends in refreshExpenses, which queries the
 * database again and rebuilds the whole list, so the screen never edits rows in place. Refreshes
 * happen when the view is created, on each resume, after a delete and after an insert. Database
 * work runs in coroutines on the fragment's lifecycleScope.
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
import com.example.androidemptyproject.data.local.TripExpenseEntity
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.launch

class GearExpenseTabFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_gear_expense_tab, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<MaterialButton>(R.id.btn_add_expense)
            .setOnClickListener { showAddExpense() }
        refreshExpenses(view)
    }

    override fun onResume() {
        super.onResume()
        // The view can be null here, in which case there is nothing to redraw and the refresh is
        // skipped.
        view?.let { refreshExpenses(it) }
    }

    private fun refreshExpenses(root: View) {
        val container = root.findViewById<LinearLayout>(R.id.expense_container)
        lifecycleScope.launch {
            val repo = requireContext().journalRepository()
            // The total and the list come from two separate queries, so the label is set before
            // the rows are rebuilt.
            val total = repo.tripExpenseDao().totalAmount()
            root.findViewById<TextView>(R.id.total_label).text =
                getString(R.string.gear_expense_total, total)
            val items = repo.tripExpenseDao().getAll()
            // Cleared after loading, so overlapping refreshes (onViewCreated, onResume) don't
            // stack duplicate rows; the list is rebuilt from the database each time.
            container.removeAllViews()
            // With no expenses the container holds a single gray placeholder text, and the early
            // return skips building any rows.
            if (items.isEmpty()) {
                container.addView(
                    TextView(requireContext()).apply {
                        text = getString(R.string.gear_no_expenses)
                        setTextColor(resources.getColor(R.color.text_gray, null))
                        textSize = 13f
                    }
                )
                return@launch
            }
            items.forEach { e ->
                val row = layoutInflater.inflate(R.layout.item_hub_my_note, container, false)
                // A null tripId gets a fixed unlinked label; otherwise the id is shown after a
                // '#', for example tripId 7 gives '#7'.
                val trip = if (e.tripId != null) "行程#${e.tripId}" else "未关联行程"
                row.findViewById<TextView>(R.id.title).text =
                    "${e.category} · ¥${"%.2f".format(e.amount)} · $trip"
                row.findViewById<TextView>(R.id.body).text =
                    e.note.ifEmpty { "—" }
                // Deleting removes the row by id and then rebuilds the list from the same root,
                // which also updates the total.
                row.findViewById<View>(R.id.btn_delete).setOnClickListener {
                    lifecycleScope.launch {
                        repo.tripExpenseDao().delete(e.id)
                        refreshExpenses(root)
                    }
                }
                container.addView(row)
            }
        }
    }

    private fun showAddExpense() {
        val ctx = requireContext()
        // It is inflated with no parent because the dialog supplies the container through setView.
        val dv = layoutInflater.inflate(R.layout.dialog_gear_expense, null)
        val inCategory = dv.findViewById<TextInputEditText>(R.id.input_category)
        val inAmount = dv.findViewById<TextInputEditText>(R.id.input_amount)
        val inTrip = dv.findViewById<TextInputEditText>(R.id.input_trip_id)
        val inNote = dv.findViewById<TextInputEditText>(R.id.input_note)
        MaterialAlertDialogBuilder(ctx)
            .setTitle(R.string.gear_add_expense)
            .setView(dv)
            .setPositiveButton(R.string.common_confirm) { _, _ ->
                val amount = inAmount.text?.toString()?.toDoubleOrNull()
                // A category and a numeric amount are required
                if (inCategory.text.isNullOrBlank() || amount == null) {
                    Toast.makeText(ctx, R.string.gear_expense_invalid, Toast.LENGTH_SHORT).show()
                    // Only the insert is skipped; the dialog still closes, so the entered values
                    // are lost.
                    return@setPositiveButton
                }
                // The trip link is optional: blank or non-numeric input such as '12a' becomes null
                // and the expense is stored without a trip.
                val tripId = inTrip.text?.toString()?.trim()?.toLongOrNull()
                lifecycleScope.launch {
                    val repo = requireContext().journalRepository()
                    repo.tripExpenseDao().insert(
                        TripExpenseEntity(
                            tripId = tripId,
                            category = inCategory.text?.toString()?.trim().orEmpty(),
                            amount = amount,
                            note = inNote.text?.toString()?.trim().orEmpty()
                        )
                    )
                    // If the fragment's view is gone by the time the insert finishes, the refresh
                    // is skipped.
                    refreshExpenses(view ?: return@launch)
                }
            }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }
}
