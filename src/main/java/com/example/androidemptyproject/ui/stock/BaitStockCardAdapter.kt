/*
 * Binds bait stock rows to cards that show name, category, a grams label and a fill bar measured
 * against capacity, plus a tip when stock is low or gone. The adapter keeps no state beyond the
 * list it was given. The use and refill buttons report a fixed gram change for the row's id
 * through onAdjust, and tapping the card hands the whole row to onEdit, so the host must apply any
 * change and supply a new list.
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
import com.google.android.material.button.MaterialButton

class BaitStockCardAdapter(
    private val items: List<BaitStockRow>,
    private val onAdjust: (String, Int) -> Unit,
    private val onEdit: (BaitStockRow) -> Unit,
) : RecyclerView.Adapter<BaitStockCardAdapter.VH>() {

    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val name: TextView = v.findViewById(R.id.name)
        val grams: TextView = v.findViewById(R.id.grams)
        val category: TextView = v.findViewById(R.id.category)
        val progress: ProgressBar = v.findViewById(R.id.stock_progress)
        val lowTip: TextView = v.findViewById(R.id.low_tip)
        val use: MaterialButton = v.findViewById(R.id.btn_use)
        val refill: MaterialButton = v.findViewById(R.id.btn_refill)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_bait_stock_card, parent, false)
        return VH(v)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val row = items[position]
        val ctx = holder.itemView.context
        holder.name.text = row.name
        holder.category.text = row.category
        holder.grams.text = ctx.getString(R.string.stock_grams_fmt, row.grams)
        // Capacity is floored at 1 so the bar's max stays positive even when a row stores 0, and
        // grams above capacity are clamped, so 2500 g against 2000 shows a full bar.
        val cap = row.capacity.coerceAtLeast(1)
        holder.progress.max = cap
        holder.progress.progress = row.grams.coerceAtMost(cap)
        // 库存提示：不足容量 20% 或为空时显示。
        val low = row.grams in 1 until (cap / 5)
        val empty = row.grams == 0
        holder.lowTip.visibility =
            if (low || empty) View.VISIBLE else View.GONE
        holder.lowTip.text = when {
            empty -> ctx.getString(R.string.stock_empty_tip)
            else -> ctx.getString(R.string.stock_low_tip)
        }
        // Use sends a delta of -100 and refill a delta of +200 for this row's id.
        holder.use.setOnClickListener { onAdjust(row.id, -100) }
        holder.refill.setOnClickListener { onAdjust(row.id, 200) }
        holder.itemView.setOnClickListener { onEdit(row) }
    }

    override fun getItemCount(): Int = items.size
}
