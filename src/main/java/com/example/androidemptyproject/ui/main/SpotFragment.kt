/*
 * Lists the saved spots from the journal repository, with each row showing the spot's name, fee
 * type and target species, plus either its shore and impression or a revisit line built from its
 * trips. onViewCreated sets up the tab visuals, the empty-state panel and the list adapter once.
 * onResume reloads everything in a coroutine each time the fragment resumes. It fills statsMap
 * before handing the spots to the adapter, so the adapter's stats lambda reads fresh values. The
 * empty-state button and the add button both open the editor, and tapping a row opens that spot's
 * detail screen.
 */
package com.example.androidemptyproject.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.expenseSumForTrips
import com.example.androidemptyproject.data.local.SpotEntity
import com.example.androidemptyproject.ui.spot.SpotDetailActivity
import com.example.androidemptyproject.ui.spot.SpotEditorActivity
import com.example.androidemptyproject.ui.widget.TabVisuals
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SpotFragment : Fragment() {

    /**
     * Assigned in onViewCreated, which the fragment lifecycle runs before onResume uses it.
     */
    private lateinit var adapter: RevisitSpotAdapter

    // 记录各钓点的统计
    private var statsMap: Map<Long, String> = emptyMap()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_spot, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        TabVisuals.bindBackground(view, R.drawable.bg_tab_spot)
        TabVisuals.bindBanner(view.findViewById(R.id.tab_banner), R.drawable.img_tab_promo_spot, R.string.banner_spot_title, R.string.banner_spot_sub, true)

        // Shared by the empty-state primary action and the add button, so both open the same
        // editor.
        val openEditor = { startActivity(SpotEditorActivity.intent(requireContext())) }
        TabVisuals.setupEmptyState(
            root = view.findViewById(R.id.empty_panel),
            illustrationRes = R.drawable.img_empty_spot,
            title = getString(R.string.empty_spot_title),
            message = getString(R.string.empty_spot_message),
            chipLabels = listOf("岸位", "收费", "主攻鱼"),
            primaryText = getString(R.string.empty_spot_primary),
            onPrimary = openEditor
        )

        val list = view.findViewById<RecyclerView>(R.id.list)
        // The stats lambda looks up statsMap when a row is bound, not when the adapter is created,
        // and gives an empty string for a spot with no entry.
        adapter = RevisitSpotAdapter(
            items = emptyList(),
            stats = { spot -> statsMap[spot.id] ?: "" },
            onClick = { spot -> startActivity(SpotDetailActivity.intent(requireContext(), spot.id)) }
        )
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter

        view.findViewById<MaterialButton>(R.id.btn_add_pond).setOnClickListener { openEditor() }
    }

    override fun onResume() {
        super.onResume()
        // The view may be destroyed before this coroutine finishes, which is why the visibility
        // updates below use view?.
        lifecycleScope.launch {
            val repo = requireContext().journalRepository()
            val spots = repo.getSpots()
            // With the pattern "M/d", a trip on March 7 is shown as 3/7.
            val dateFormat = SimpleDateFormat("M/d", Locale.CHINA)
            // Each spot queries tripsForSpot twice. The recent line keeps only the first two ended
            // trips, in the repository's order, so two such trips give text like "3/7 90分 · 3/1
            // 120分".
            val stats = spots.associate { spot ->
                val recentTrips = repo.tripsForSpot(spot.id)
                    .filter { it.status == "ended" }
                    .take(2)
                val allTrips = repo.tripsForSpot(spot.id)
                // The cost covers every trip of the spot, including trips that have not ended.
                val totalCost = repo.expenseSumForTrips(allTrips.map { it.id })
                val recentText = recentTrips.joinToString(" · ") {
                    "${dateFormat.format(Date(it.dateMillis))} ${it.durationMinutes}分"
                }
                // The fallback string is used when the spot has no ended trips.
                val statsText = recentText.ifBlank { getString(R.string.spot_no_recent) }
                spot.id to getString(R.string.spot_revisit_format, statsText, totalCost)
            }
            // Assigned before submit so the rows redrawn by submit read the new stats.
            statsMap = stats
            adapter.submit(spots)
            
            // 显示/隐藏无数据提示
            view?.findViewById<View>(R.id.empty_panel)?.visibility = if (spots.isEmpty()) View.VISIBLE else View.GONE
            // The list and the empty panel are toggled in opposite directions, so exactly one of
            // them is visible.
            view?.findViewById<RecyclerView>(R.id.list)?.visibility = if (spots.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    private class RevisitSpotAdapter(
        private var items: List<SpotEntity>,
        private val stats: (SpotEntity) -> String,
        private val onClick: (SpotEntity) -> Unit
    ) : RecyclerView.Adapter<RevisitSpotAdapter.VH>() {

        class VH(v: View) : RecyclerView.ViewHolder(v) {
            val name: TextView = v.findViewById(R.id.name)
            val env: TextView = v.findViewById(R.id.env)
            val stats: TextView = v.findViewById(R.id.stats)
        }

        /**
         * Replaces the whole list and redraws every row.
         */
        fun submit(list: List<SpotEntity>) { items = list; notifyDataSetChanged() }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = VH(
            LayoutInflater.from(parent.context).inflate(R.layout.item_spot_revisit, parent, false)
        )

        override fun onBindViewHolder(holder: VH, position: Int) {
            val s = items[position]
            holder.name.text = s.name
            
            // 显示收费·主攻鱼
            val envParts = buildList {
                // Blank parts are skipped, so a spot with only a target species shows that text
                // without a separator.
                if (s.feeType.isNotBlank()) add(s.feeType)
                if (s.targetSpecies.isNotBlank()) add(s.targetSpecies)
            }
            holder.env.text = envParts.joinToString(" · ")
            
            // 显示岸位·印象，均为空时显示统计
            val statsParts = listOf(s.shore, s.impression).filter { it.isNotBlank() }.joinToString(" · ")
            // If the shore is set and the impression is blank, only the shore text shows and the
            // stats lambda is never called.
            holder.stats.text = statsParts.ifBlank { stats(s) }
            
            // 按岸位设置色条颜色
            val shoreBar = holder.itemView.findViewById<View>(R.id.shore_bar)
            val ctx = holder.itemView.context
            // Matches the shore against localized strings, so any other value, including blank,
            // gets accent_warm.
            val shoreColor = when (s.shore) {
                ctx.getString(R.string.spot_shore_deep) -> R.color.text_gray
                ctx.getString(R.string.spot_shore_near) -> R.color.brand_primary
                else -> R.color.accent_warm
            }
            shoreBar.setBackgroundColor(ContextCompat.getColor(ctx, shoreColor))
            
            // The listener is set on every bind, so a recycled holder reports the spot it
            // currently shows.
            holder.itemView.setOnClickListener { onClick(s) }
        }

        override fun getItemCount() = items.size
    }
}
