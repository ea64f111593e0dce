/*
 * Shows catch records in a feed that mixes two card layouts. A row whose photo path passes
 * CatchPhotoStorage.exists gets the photo card, and any other row gets the compact card.
 * getItemViewType picks the layout and onCreateViewHolder inflates the matching holder.
 * onBindViewHolder then builds the title, meta and pond texts once and fills whichever holder it
 * received. A tap on any row passes that row's record to onClick.
 */
package com.example.androidemptyproject.ui.catch_

import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.CatchRecordRow
import com.example.androidemptyproject.util.CatchPhotoStorage

/** 有照片 → hero 卡；无照片 → 紧凑卡，混排信息流 */
class CatchRecordListAdapter(
    private val items: List<CatchRecordRow>,
    private val onClick: (CatchRecordRow) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * These values only need to differ from each other; onCreateViewHolder matches them back
         * to a layout.
         */
        private const val VIEW_HERO = 1
        private const val VIEW_COMPACT = 0
    }

    /**
     * The type comes from the file check at call time; it is not stored in the record.
     */
    override fun getItemViewType(position: Int): Int =
        if (CatchPhotoStorage.exists(items[position].photoPath)) VIEW_HERO else VIEW_COMPACT

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any type other than VIEW_HERO falls through to the compact layout.
        return if (viewType == VIEW_HERO) {
            HeroVH(inflater.inflate(R.layout.item_catch_record_hero, parent, false))
        } else {
            CompactVH(inflater.inflate(R.layout.item_catch_record_compact, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val d = items[position]
        val ctx = holder.itemView.context
        // A weight of zero or below, such as 0.0, is shown as "—" rather than as a formatted
        // number.
        val weightText = if (d.weightKg > 0) {
            ctx.getString(R.string.catch_weight_fmt, d.weightKg)
        } else {
            "—"
        }
        // The title joins date and species with " · ", so the date itself is printed unchanged.
        val title = "${d.date} · ${d.species}"
        val meta = ctx.getString(R.string.catch_meta_fmt, d.count, weightText)
        val pond = d.pondNameSnapshot.ifBlank { ctx.getString(R.string.catch_pond_none) }
        // When the pond name is blank, the fallback text is also passed through the pond format,
        // so every row gets the same label shape.
        val pondLabel = ctx.getString(R.string.catch_pond_fmt, pond)

        // Both holders get the same three texts, and only the hero holder also loads a photo.
        when (holder) {
            is HeroVH -> {
                holder.title.text = title
                holder.meta.text = meta
                holder.pond.text = pondLabel
                // decodeFile returns null for a missing or undecodable file; the image is then
                // cleared, so a reused holder does not keep the previous row's photo.
                val bmp = BitmapFactory.decodeFile(d.photoPath)
                if (bmp != null) {
                    holder.photo.setImageBitmap(bmp)
                } else {
                    holder.photo.setImageDrawable(null)
                }
            }
            is CompactVH -> {
                holder.title.text = title
                holder.meta.text = meta
                holder.pond.text = pondLabel
            }
        }
        // The click listener is reset on each bind, so it always reports the record currently at
        // this position.
        holder.itemView.setOnClickListener { onClick(d) }
    }

    override fun getItemCount(): Int = items.size

    /**
     * HeroVH and CompactVH share field names but no common base type, which is why the when
     * branches assign their texts separately.
     */
    private class HeroVH(v: View) : RecyclerView.ViewHolder(v) {
        val photo: ImageView = v.findViewById(R.id.photo)
        val title: TextView = v.findViewById(R.id.title)
        val meta: TextView = v.findViewById(R.id.meta)
        val pond: TextView = v.findViewById(R.id.pond)
    }

    private class CompactVH(v: View) : RecyclerView.ViewHolder(v) {
        val title: TextView = v.findViewById(R.id.title)
        val meta: TextView = v.findViewById(R.id.meta)
        val pond: TextView = v.findViewById(R.id.pond)
    }
}
