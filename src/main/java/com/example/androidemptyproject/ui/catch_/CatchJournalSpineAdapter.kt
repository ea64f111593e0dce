/*
 * Binds each catch record to a journal row: the left spine shows the month and day taken from the
 * record's date string, and the right side shows species, count and pond. The id set passed in
 * decides, per row, whether the debrief badge and tinted background appear and which callback a
 * tap calls. A long press always calls onClick.
 */
package com.example.androidemptyproject.ui.catch_

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.CatchRecordRow

/** 标准日志：左侧月/日脊轴 + 右侧条目；待复盘条目点击进入复盘，长按打开记录。 */
class CatchJournalSpineAdapter(
    private val items: List<CatchRecordRow>,
    private val pendingDebriefIds: Set<String>,
    private val onClick: (CatchRecordRow) -> Unit,
    private val onDebrief: (CatchRecordRow) -> Unit,
) : RecyclerView.Adapter<CatchJournalSpineAdapter.VH>() {

    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val month: TextView = v.findViewById(R.id.spine_month)
        val day: TextView = v.findViewById(R.id.spine_day)
        val title: TextView = v.findViewById(R.id.title)
        val meta: TextView = v.findViewById(R.id.meta)
        val pond: TextView = v.findViewById(R.id.pond)
        val debriefBadge: TextView = v.findViewById(R.id.debrief_badge)
        val content: View = v.findViewById(R.id.spine_content)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_catch_journal_spine, parent, false),
        )

    override fun onBindViewHolder(holder: VH, position: Int) {
        val d = items[position]
        val ctx = holder.itemView.context
        // The date is split on '-', so a value shaped like "yyyy-03-07" gives the parts "yyyy",
        // "03" and "07".
        val parts = d.date.split("-")
        holder.month.text =
            if (parts.size >= 2) {
                // The part "03" parses to 3 and shows as "3月". A non-numeric month part is shown
                // as written, and a date with fewer than two parts leaves the month empty.
                val m = parts[1].toIntOrNull()
                "${m ?: parts[1]}月"
            } else {
                ""
            }
        // The day part is not parsed, so "07" keeps its zero. With fewer than three parts, the
        // whole date string fills the day slot.
        holder.day.text = if (parts.size >= 3) parts[2] else d.date

        holder.title.text = d.species
        holder.meta.text = ctx.getString(R.string.catch_spine_meta_fmt, d.count)
        val pondLabel = d.pondNameSnapshot.ifBlank { ctx.getString(R.string.catch_pond_none) }
        holder.pond.text = pondLabel

        // The badge and background are set in both cases, so a reused holder never keeps the
        // previous row's pending look.
        val pending = d.id in pendingDebriefIds
        holder.debriefBadge.visibility = if (pending) View.VISIBLE else View.GONE
        holder.content.setBackgroundResource(
            if (pending) R.color.brand_primary_12 else R.drawable.bg_page_card,
        )

        // The listener is replaced on every bind and captures this row's record and pending flag.
        holder.itemView.setOnClickListener {
            if (pending) onDebrief(d) else onClick(d)
        }
        // A long press opens the record even for a pending row that a tap would send to debrief.
        // Returning true consumes the event.
        holder.itemView.setOnLongClickListener {
            onClick(d)
            true
        }
    }

    override fun getItemCount(): Int = items.size
}
