/*
 * Shows every badge from BadgeCalculator in a two-column grid with a count of unlocked badges. The
 * data is read once in onCreate through the journal repository, so the wall does not refresh on
 * return. Locked cells stay in the grid but are dimmed and labelled locked.
 */
package com.example.androidemptyproject.ui.mine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.Badge
import com.example.androidemptyproject.data.BadgeCalculator
import com.example.androidemptyproject.data.getTrips
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.launch

/**
 * The badge wall: every badge in a two-column grid, locked ones dimmed. Counted the same way as
 * the Mine tab's badge row.
 */
class BadgeListActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_badge_wall)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.mine_tile_badges)
        toolbar.setNavigationOnClickListener { finish() }
        val grid = findViewById<RecyclerView>(R.id.badge_grid)
        // Two columns, so the six badges form three rows.
        grid.layoutManager = GridLayoutManager(this, 2)

        // The loading runs in lifecycleScope, and the grid is empty until the adapter is set at
        // the end.
        lifecycleScope.launch {
            val repo = journalRepository()
            // The four reads run one after the other, and compute runs only after all of them have
            // returned.
            val badges = BadgeCalculator.compute(
                repo.getTrips(true),
                repo.allCatches(),
                repo.spotCount(),
                repo.readProgressDao().getAll(),
            )
            // badge_wall_summary gets the unlocked count and then the total, for example 2 and 6.
            findViewById<TextView>(R.id.badge_summary).text = getString(
                R.string.badge_wall_summary,
                BadgeCalculator.unlockedCount(badges),
                badges.size,
            )
            // Setting the adapter is what fills the grid, because no adapter existed before.
            grid.adapter = CellAdapter(badges)
        }
    }

    /**
     * A nested class with no reference to the activity, since it needs only the badge list.
     */
    private class CellAdapter(private val badges: List<Badge>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_badge_cell, parent, false),
        ) {}

        override fun getItemCount() = badges.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val badge = badges[position]
            val v = holder.itemView
            v.findViewById<ImageView>(R.id.badge_icon).setImageResource(badge.iconRes)
            v.findViewById<TextView>(R.id.badge_title).text = badge.title
            v.findViewById<TextView>(R.id.badge_desc).text = badge.desc
            v.findViewById<TextView>(R.id.badge_status)
                .setText(if (badge.unlocked) R.string.badge_unlocked else R.string.badge_locked)
            // Locked cells are dimmed on the card as a whole, icon and text together.
            v.findViewById<ViewGroup>(R.id.badge_card).alpha = if (badge.unlocked) 1f else 0.45f
        }
    }
}
