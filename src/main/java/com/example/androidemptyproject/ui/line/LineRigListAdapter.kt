/*
 * Shows line rigs as full list cards with all rig fields, a combined scene and note line, and a
 * favorite badge and button. The adapter only reports taps: a card tap goes to onEdit and the
 * favorite button goes to onFavorite. Neither one changes the row here, so the caller has to
 * update the store and rebind the list before a new favorite state appears.
 */
package com.example.androidemptyproject.ui.line

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.LineRigRow
import com.google.android.material.button.MaterialButton

/**
 * Items are held as given, so any change made after favoriting or editing shows only once the
 * caller notifies or replaces this adapter.
 */
internal class LineRigListAdapter(
    private val items: List<LineRigRow>,
    private val onEdit: (LineRigRow) -> Unit,
    private val onFavorite: (LineRigRow) -> Unit,
) : RecyclerView.Adapter<LineRigListAdapter.VH>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_line_rig_list_card, parent, false)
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
        holder.lead.text = ctx.getString(R.string.line_lead_fmt, row.lead)
        // Both the visibility and the text are set on every bind, so a recycled holder never keeps
        // an older row's scene text or visibility.
        holder.scene.visibility =
            if (row.scene.isEmpty() && row.note.isEmpty()) View.GONE else View.VISIBLE
        // Only non-empty parts are joined, e.g. scene "reeds" with note "windy" gives "reeds ·
        // windy", scene "reeds" with an empty note gives "reeds", and both empty leaves the line
        // hidden.
        holder.scene.text = listOf(row.scene, row.note).filter { it.isNotEmpty() }.joinToString(" · ")
        holder.favBadge.visibility = if (row.favored) View.VISIBLE else View.GONE
        // The button label shows the current favorite state, and only a rebind after the caller
        // updates the row changes it.
        holder.btnFav.text =
            ctx.getString(
                if (row.favored) R.string.line_fav_on else R.string.line_fav_set,
            )
        // Passes the row as it was bound, so its favored value is the state before the tap, and
        // the caller decides whether to set or clear the flag.
        holder.btnFav.setOnClickListener { onFavorite(row) }
        holder.itemView.setOnClickListener { onEdit(row) }
    }

    override fun getItemCount(): Int = items.size

    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val name: TextView = v.findViewById(R.id.rig_name)
        val main: TextView = v.findViewById(R.id.main_line)
        val sub: TextView = v.findViewById(R.id.sub_line)
        val hook: TextView = v.findViewById(R.id.hook)
        val lead: TextView = v.findViewById(R.id.lead)
        val scene: TextView = v.findViewById(R.id.scene)
        val favBadge: TextView = v.findViewById(R.id.fav_badge)
        val btnFav: MaterialButton = v.findViewById(R.id.btn_favorite)
    }
}
