/*
 * Shows every journal trip as a timeline grouped by month, with chips that narrow the list to
 * trips with a catch, trips that ended with no catch, or trips still needing review. Each resume
 * runs load, which fetches the trips and fills the per-trip maps; it then calls applyFilter.
 * applyFilter builds header and trip rows and hands them to the adapter. A chip tap changes filter
 * and reruns applyFilter without a reload. The adapter holds the same map objects that load clears
 * and refills in place, and applyFilter needs the adapter that onViewCreated creates.
 */
package com.example.androidemptyproject.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.getTrips
import com.example.androidemptyproject.data.local.TripEntity
import com.example.androidemptyproject.ui.journal.DemoJournalActivity
import com.example.androidemptyproject.ui.journal.StatsActivity
import com.example.androidemptyproject.ui.journal.TripDetailActivity
import com.example.androidemptyproject.ui.journal.TripEditorActivity
import com.example.androidemptyproject.ui.widget.TabVisuals
import com.example.androidemptyproject.util.TripUiFormat
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** 日志：按月分组的时间线 */
class LogFragment : Fragment() {

    private var allTrips: List<TripEntity> = emptyList()
    /**
     * Holds one of the companion keys; FILTER_ALL lets every trip through matchesFilter.
     */
    private var filter = FILTER_ALL
    /**
     * Maps a trip id to the "float · bait" line shown on its card, rebuilt from scratch by each
     * load.
     */
    private val tripMeta = mutableMapOf<Long, String>()
    /**
     * Maps a trip id to its summed catch counts; only matchesFilter reads it, and a missing id
     * counts as zero fish.
     */
    private val tripFishCount = mutableMapOf<Long, Int>()
    /**
     * Only trips whose linked recipe has a non-blank name get an entry here.
     */
    private val recipeNames = mutableMapOf<Long, String>()

    private lateinit var adapter: MonthGroupedAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_log, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        TabVisuals.bindBackground(view, R.drawable.bg_tab_log)
        TabVisuals.bindBanner(
            view.findViewById(R.id.tab_banner),
            R.drawable.img_tab_promo_log,
            R.string.banner_log_title,
            R.string.banner_log_sub,
            hero = true
        )
        TabVisuals.setupEmptyState(
            root = view.findViewById(R.id.empty_panel),
            illustrationRes = R.drawable.img_empty_log,
            title = getString(R.string.empty_log_title),
            message = getString(R.string.empty_log_message),
            chipLabels = listOf("漂相记录", "配方关联", "按月回顾"),
            primaryText = getString(R.string.empty_log_primary),
            secondaryText = getString(R.string.empty_log_secondary),
            onPrimary = { openEditor() },
            onSecondary = {
                startActivity(Intent(requireContext(), DemoJournalActivity::class.java))
            }
        )
        val list = view.findViewById<RecyclerView>(R.id.list)
        // The adapter gets these map references rather than copies, so entries that load refills
        // are seen on the next bind.
        adapter = MonthGroupedAdapter(emptyList(), tripMeta, recipeNames) { trip ->
            startActivity(TripDetailActivity.intent(requireContext(), trip.id))
        }
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter

        val filters = view.findViewById<LinearLayout>(R.id.filters)
        listOf(
            getString(R.string.log_filter_has_catch) to FILTER_CATCH,
            getString(R.string.log_filter_skunk) to FILTER_SKUNK,
            getString(R.string.log_filter_review) to FILTER_REVIEW
        ).forEach { (title, key) ->
            val chip = layoutInflater.inflate(R.layout.item_filter_chip, filters, false) as TextView
            chip.text = title
            // The tag carries the filter key so refreshFilterChips can compare it with filter.
            chip.tag = key
            chip.setOnClickListener {
                // Only one chip is active at a time, and tapping the active one clears it: with
                // filter "catch", a tap on that chip gives "all", while a tap on the skunk chip
                // gives "skunk".
                filter = if (filter == key) FILTER_ALL else key
                refreshFilterChips(filters)
                applyFilter()
            }
            filters.addView(chip)
        }
        // Styles the chips for the starting filter; with FILTER_ALL none of them is highlighted.
        refreshFilterChips(filters)
        view.findViewById<MaterialButton>(R.id.btn_add_dew).setOnClickListener { openEditor() }
    }

    /**
     * Restyles every child of the filters layout and casts each one to TextView, so that layout
     * must hold only chips.
     */
    private fun refreshFilterChips(filters: LinearLayout) {
        for (i in 0 until filters.childCount) {
            val chip = filters.getChildAt(i) as TextView
            val selected = filter == chip.tag
            chip.setTypeface(null, if (selected) android.graphics.Typeface.BOLD else android.graphics.Typeface.NORMAL)
            chip.setBackgroundResource(
                if (selected) R.drawable.bg_primary_button else R.drawable.bg_page_card
            )
            chip.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    if (selected) android.R.color.white else R.color.text_primary
                )
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume so trips added or changed in the editor or detail screens appear
        // on return.
        load()
    }

    private fun openEditor() {
        startActivity(TripEditorActivity.intent(requireContext()))
    }

    private fun load() {
        // Runs in the fragment's lifecycle scope, so the work is cancelled when the fragment is
        // destroyed.
        lifecycleScope.launch {
            val ctx = requireContext()
            val repo = ctx.journalRepository()
            allTrips = repo.getTrips()
            tripMeta.clear()
            tripFishCount.clear()
            recipeNames.clear()
            val recipes = repo.getBaitRecipes().associateBy { it.id }
            // Makes one getTripWithCatches call per trip, one after another.
            allTrips.forEach { trip ->
                val full = repo.getTripWithCatches(trip.id)
                // A missing trip or missing catches gives 0; catches with counts 2 and 3 give 5.
                tripFishCount[trip.id] = full?.catches?.sumOf { it.count } ?: 0
                // Gives an empty name when recipeId is null or no recipe has that id.
                val recipeName = trip.recipeId?.let { recipes[it]?.name }.orEmpty()
                if (recipeName.isNotBlank()) recipeNames[trip.id] = recipeName
                val float = trip.floatSignal.ifBlank { "—" }
                // Falls back from the recipe name to the trip's own bait, then to a dash; with a
                // blank float signal, bait "corn" and no recipe, the line is "— · corn".
                val bait = recipeName.ifBlank { trip.bait.ifBlank { "—" } }
                tripMeta[trip.id] = "$float · $bait"
            }
            applyFilter()
        }
    }

    private fun applyFilter() {
        // The coroutine can finish after the view is gone, and this returns without touching any
        // view.
        val root = view ?: return
        val filtered = allTrips.filter { trip -> matchesFilter(trip) }
        // The month key is a Chinese year-and-month label in the device's default time zone.
        val monthFormat = SimpleDateFormat("yyyy年M月", Locale.CHINA)
        // groupBy keeps months in the order they first appear in allTrips, while trips inside a
        // month are sorted newest first below.
        val grouped = filtered.groupBy { trip ->
            monthFormat.format(Calendar.getInstance().apply { timeInMillis = trip.dateMillis }.time)
        }
        val rows = mutableListOf<LogRow>()
        // Only the first header shows the stats button.
        var firstMonth = true
        grouped.forEach { (month, list) ->
            rows.add(LogRow.Header(month, showStats = firstMonth))
            firstMonth = false
            list.sortedByDescending { it.dateMillis }.forEach { trip ->
                rows.add(LogRow.TripItem(trip, TripUiFormat.formatDate(trip.dateMillis)))
            }
        }
        adapter.submit(rows)
        // The empty panel depends on all trips, not on the filtered ones.
        val hasTrips = allTrips.isNotEmpty()
        val hasFiltered = filtered.isNotEmpty()
        root.findViewById<View>(R.id.empty_panel).visibility =
            if (hasTrips) View.GONE else View.VISIBLE
        // When trips exist but none match the filter, both the panel and the list are hidden.
        root.findViewById<RecyclerView>(R.id.list).visibility =
            if (!hasTrips || !hasFiltered) View.GONE else View.VISIBLE
    }

    private fun matchesFilter(trip: TripEntity): Boolean {
        val fishCount = tripFishCount[trip.id] ?: 0
        return when (filter) {
            FILTER_CATCH -> fishCount > 0
            // Trips that are not "ended" never count here, even with zero fish.
            FILTER_SKUNK -> trip.status == "ended" && fishCount == 0
            // Because && binds tighter than ||, this reads as draft, or ended with a blank review
            // note.
            FILTER_REVIEW ->
                trip.status == "draft" ||
                    trip.status == "ended" && trip.reviewNote.isBlank()
            else -> true
        }
    }

    /**
     * Being sealed lets the adapter's when expressions cover both row kinds without an else
     * branch.
     */
    private sealed class LogRow {
        data class Header(val month: String, val showStats: Boolean) : LogRow()
        data class TripItem(val trip: TripEntity, val dateLabel: String) : LogRow()
    }

    private class MonthGroupedAdapter(
        private var rows: List<LogRow>,
        private val meta: Map<Long, String>,
        private val recipes: Map<Long, String>,
        private val onClick: (TripEntity) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        fun submit(list: List<LogRow>) {
            rows = list
            // Rebinds every row, since no diffing is done.
            notifyDataSetChanged()
        }

        /**
         * onCreateViewHolder relies on these numbers: 0 for a header and 1 for a trip.
         */
        override fun getItemViewType(position: Int): Int = when (rows[position]) {
            is LogRow.Header -> 0
            is LogRow.TripItem -> 1
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == 0) {
                HeaderVH(inflater.inflate(R.layout.item_log_month_header, parent, false))
            } else {
                TripVH(inflater.inflate(R.layout.item_trip_timeline, parent, false))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (val row = rows[position]) {
                is LogRow.Header -> {
                    val h = holder as HeaderVH
                    h.month.text = row.month
                    h.stats.visibility = if (row.showStats) View.VISIBLE else View.GONE
                    // The listener is set on every bind, even when the stats view is hidden.
                    h.stats.setOnClickListener {
                        h.itemView.context.startActivity(
                            Intent(h.itemView.context, StatsActivity::class.java)
                        )
                    }
                }
                is LogRow.TripItem -> {
                    val h = holder as TripVH
                    val trip = row.trip
                    h.date.text = row.dateLabel
                    h.spot.text = trip.spotNameSnapshot.ifBlank {
                        h.itemView.context.getString(R.string.trip_spot_unlinked)
                    }
                    // Stays empty if load has not yet filled an entry for this id.
                    h.catchesSummary.text = meta[trip.id] ?: ""
                    val ctx = h.itemView.context
                    h.meta.text = ctx.getString(
                        R.string.trip_detail_meta,
                        trip.waterState.ifBlank { "—" },
                        TripUiFormat.statusLabel(ctx, trip.status)
                    )
                    // Passes the bound trip to the fragment's lambda, which opens its detail
                    // screen.
                    h.itemView.setOnClickListener { onClick(trip) }
                }
            }
        }

        override fun getItemCount(): Int = rows.size

        class HeaderVH(v: View) : RecyclerView.ViewHolder(v) {
            val month: TextView = v.findViewById(R.id.month_label)
            val stats: TextView = v.findViewById(R.id.btn_month_stats)
        }

        class TripVH(v: View) : RecyclerView.ViewHolder(v) {
            val date: TextView = v.findViewById(R.id.date)
            val spot: TextView = v.findViewById(R.id.spot)
            val catchesSummary: TextView = v.findViewById(R.id.catches_summary)
            val meta: TextView = v.findViewById(R.id.meta)
        }
    }

    companion object {
        /**
         * These keys are stored as chip tags and compared with == against filter.
         */
        private const val FILTER_ALL = "all"
        private const val FILTER_CATCH = "catch"
        private const val FILTER_SKUNK = "skunk"
        private const val FILTER_REVIEW = "review"
    }
}
