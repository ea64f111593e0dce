/*
 * Shows line rigs as compact board cards with the name and formatted main line, sub line and hook
 * values, leaving out lead, scene, note and favorite state. Tapping a card hands its row to
 * onEdit.
 */
package com.example.androidemptyproject.ui.line

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.LineRigRow

/**
 * The list is held as given, and the adapter neither copies nor watches it, so a caller that
 * changes it must notify the adapter or build a new one.
 */
internal class LineRigHookBoardAdapter(
    private val items: List<LineRigRow>,
    private val onEdit: (LineRigRow) -> Unit,
) : RecyclerView.Adapter<LineRigHookBoardAdapter.VH>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_line_rig_hook_board, parent, false)
        return VH(v)
    }

    override fun onBindViewHolder(
        holder: VH,
        position: Int,
    ) {
        val row = items[position]
        val ctx = holder.itemView.context
        holder.name.text = row.name
        holder.main.text = ctx.getString(R.string.line_main_fmt, row.mainLine)
        holder.sub.text = ctx.getString(R.string.line_sub_fmt, row.subLine)
        holder.hook.text = ctx.getString(R.string.line_hook_fmt, row.hook)
        // The listener captures the row bound at this moment; when a recycled holder is bound
        // again, this replaces it, so a tap always reports the row currently shown.
        holder.itemView.setOnClickListener { onEdit(row) }
    }

    override fun getItemCount(): Int = items.size

    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val name: TextView = v.findViewById(R.id.rig_name)
        val main: TextView = v.findViewById(R.id.main_line)
        val sub: TextView = v.findViewById(R.id.sub_line)
        val hook: TextView = v.findViewById(R.id.hook)
    }
}
