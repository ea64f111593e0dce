/*
 * Binds ponds into a cover wall where each cover's height is computed from screen width, assuming
 * two cells side by side. Under each cover it shows the pond name and the latest-catch summary
 * from PondGearStore, with an optional debrief hint taken from a map keyed by pond id. Tapping a
 * cell calls onOpen with that row.
 */
package com.example.androidemptyproject.ui.pond

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.PondGearStore
import com.example.androidemptyproject.data.local.PondRow

/** 我的鱼塘：封面墙。 */
class PondCoverWallAdapter(
    private val items: List<PondRow>,
    private val debriefHintByPond: Map<String, String>,
    private val onOpen: (PondRow) -> Unit,
) : RecyclerView.Adapter<PondCoverWallAdapter.VH>() {

    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val cover: ImageView = v.findViewById(R.id.cover)
        val name: TextView = v.findViewById(R.id.name)
        val summary: TextView = v.findViewById(R.id.summary)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_pond_cover_wall, parent, false)
        return VH(v)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val r = items[position]
        val ctx = holder.itemView.context
        val dm = ctx.resources.displayMetrics
        // Assumes 32dp of parent padding on each side. Example: 1080px wide at density 3 gives
        // 192px padding, a 444px cell, and a 16:9 cover height of 249px after integer division.
        val parentPadPx =
            (32 * 2 * dm.density).toInt()
        val cellW = (dm.widthPixels - parentPadPx) / 2
        // Edits the existing layout params in place. requestLayout is needed for the new height to
        // take effect on a recycled view.
        holder.cover.layoutParams.height = (cellW * 9) / 16
        holder.cover.requestLayout()
        // Every cell shows the same drawable, whatever the pond.
        holder.cover.setImageResource(R.drawable.img_tab_promo_pond)
        holder.name.text = r.name
        val catchSummary = PondGearStore.latestCatchSummaryForPond(ctx, r.id)
        val debriefHint = debriefHintByPond[r.id]
        // The hint is added on a second line only when a non-blank value exists for this pond id.
        // A missing key or a blank value leaves just the catch summary.
        holder.summary.text =
            if (!debriefHint.isNullOrBlank()) {
                catchSummary + "\n" + ctx.getString(R.string.pond_card_debrief_fmt, debriefHint)
            } else {
                catchSummary
            }
        holder.itemView.setOnClickListener { onOpen(r) }
    }

    override fun getItemCount(): Int = items.size
}
