/*
 * Binds bait stock rows to compact items that show stock as a count of parts instead of grams,
 * using PondGearStore to turn each row into a part count and a bar maximum. Tapping refill or the
 * item passes the whole row to the host's callbacks, which decide what to change.
 */
package com.example.androidemptyproject.ui.stock

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.BaitStockRow
import com.example.androidemptyproject.data.local.PondGearStore
import com.google.android.material.button.MaterialButton

class BaitStockRemainderAdapter(
    private val items: List<BaitStockRow>,
    private val onRefill: (BaitStockRow) -> Unit,
    private val onEdit: (BaitStockRow) -> Unit,
) : RecyclerView.Adapter<BaitStockRemainderAdapter.VH>() {

    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val name: TextView = v.findViewById(R.id.name)
        val lowBadge: TextView = v.findViewById(R.id.low_badge)
        val progress: ProgressBar = v.findViewById(R.id.stock_progress)
        val partsLabel: TextView = v.findViewById(R.id.parts_label)
        val refill: MaterialButton = v.findViewById(R.id.btn_refill)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_bait_stock_remainder, parent, false)
        return VH(v)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val row = items[position]
        val ctx = holder.itemView.context
        val parts = PondGearStore.baitParts(row)
        val maxParts = PondGearStore.baitBarMaxParts(row)
        holder.name.text = row.name
        holder.progress.max = maxParts
        // Parts beyond the maximum fill the bar completely, while the label still shows the
        // unclamped count against the maximum.
        holder.progress.progress = parts.coerceAtMost(maxParts)
        holder.partsLabel.text = ctx.getString(R.string.stock_parts_fmt, parts, maxParts)
        // Fewer than two parts counts as low, so 0 or 1 part shows the badge and 2 hides it.
        val low = parts < 2
        holder.lowBadge.visibility = if (low) View.VISIBLE else View.GONE
        holder.refill.setOnClickListener { onRefill(row) }
        holder.itemView.setOnClickListener { onEdit(row) }
    }

    override fun getItemCount(): Int = items.size
}
