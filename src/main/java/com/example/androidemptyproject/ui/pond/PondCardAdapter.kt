/*
 * Binds a fixed list of PondRow items into item_pond_row cards showing name, a
 * depth/bottom/weekday line, target fish with rig name, and visit count. Tapping the card calls
 * onEdit and the visit button calls onVisit, and each receives the row bound at that position. The
 * list is captured at construction, so changes need a new adapter or a notify call.
 */
package com.example.androidemptyproject.ui.pond

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.PondGearStore
import com.example.androidemptyproject.data.local.PondRow
import com.google.android.material.button.MaterialButton

class PondCardAdapter(
    private val items: List<PondRow>,
    private val onEdit: (PondRow) -> Unit,
    private val onVisit: (PondRow) -> Unit,
) : RecyclerView.Adapter<PondCardAdapter.VH>() {

    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val name: TextView = v.findViewById(R.id.name)
        val meta: TextView = v.findViewById(R.id.meta)
        val extra: TextView = v.findViewById(R.id.extra)
        val visit: TextView = v.findViewById(R.id.visit_count)
        val btnVisit: MaterialButton = v.findViewById(R.id.btn_visit)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.item_pond_row, parent, false)
        return VH(v)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val r = items[position]
        val ctx = holder.itemView.context
        holder.name.text = r.name
        holder.meta.text = ctx.getString(R.string.pond_meta_fmt, r.depth, r.bottom, r.weekday)
        // The rig is looked up by id on every bind. A null result (unknown id) falls back to
        // pond_rig_unset.
        val line = PondGearStore.lineById(ctx, r.rigId)
        val rigText = line?.name ?: ctx.getString(R.string.pond_rig_unset)
        // Only an empty target becomes pond_fish_any; a whitespace-only value is shown as it is.
        val fish = r.fishTarget.ifEmpty { ctx.getString(R.string.pond_fish_any) }
        holder.extra.text = ctx.getString(R.string.pond_extra_fmt, fish, rigText)
        holder.visit.text =
            ctx.getString(R.string.pond_visit_fmt, r.visitCount)
        // Listeners are reassigned on every bind so a recycled holder captures the current row,
        // not the one it showed before.
        holder.btnVisit.setOnClickListener { onVisit(r) }
        holder.itemView.setOnClickListener { onEdit(r) }
    }

    override fun getItemCount(): Int = items.size
}
