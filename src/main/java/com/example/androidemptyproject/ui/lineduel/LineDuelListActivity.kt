/*
 * Shows the saved line duels as a list, or an empty panel when there are none, and sends a tap to
 * a result or detail screen based on the duel's status. load fetches the duels from
 * journalRepository inside lifecycleScope, toggles visibility and attaches a new Adapter. The
 * adapter looks up pond names, line names and per-side stats through PondGearStore when each row
 * is bound. Taps go back through the onOpen lambda, so navigation stays in the activity.
 */
package com.example.androidemptyproject.ui.lineduel

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.LineDuelEntity
import com.example.androidemptyproject.data.local.PondGearStore
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch

/** 鱼线对决记录；点击按状态进入结果页或详情页。 */
class LineDuelListActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_line_duel_list)
        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        findViewById<MaterialButton>(R.id.btn_new).setOnClickListener {
            startActivity(LineDuelCreateActivity.intent(this))
        }
        // onResume also runs right after onCreate, so a first launch loads twice; each load
        // replaces the adapter, so the later result wins.
        load()
    }

    /**
     * Reloading here lets the list show duels created or changed on another screen once the user
     * comes back.
     */
    override fun onResume() {
        super.onResume()
        load()
    }

    /**
     * Each call fetches the whole list and builds a new layout manager and adapter rather than
     * updating the old one; when the list is empty, any earlier adapter stays attached but hidden.
     */
    private fun load() {
        lifecycleScope.launch {
            val ds = journalRepository(this@LineDuelListActivity).getLineDuels()
            val rv = findViewById<RecyclerView>(R.id.list)
            val empty = findViewById<View>(R.id.empty_panel)
            rv.layoutManager = LinearLayoutManager(this@LineDuelListActivity)
            if (ds.isEmpty()) {
                rv.visibility = View.GONE
                empty.visibility = View.VISIBLE
            } else {
                rv.visibility = View.VISIBLE
                empty.visibility = View.GONE
                rv.adapter = Adapter(ds) { duel ->
                    // 已锁定与已判定的对决打开结果页，其余打开详情页
                    when (duel.status) {
                        "locked" -> startActivity(LineDuelResultActivity.intent(this@LineDuelListActivity, duel.id, true))
                        "judged" -> startActivity(LineDuelResultActivity.intent(this@LineDuelListActivity, duel.id))
                        else -> startActivity(LineDuelDetailActivity.intent(this@LineDuelListActivity, duel.id))
                    }
                }
            }
        }
    }

    private class Adapter(
        private val items: List<LineDuelEntity>,
        private val onOpen: (LineDuelEntity) -> Unit
    ) : RecyclerView.Adapter<Adapter.VH>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_line_duel_row, parent, false)
            return VH(v)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val d = items[position]
            val ctx = holder.itemView.context
            // These lookups run on every bind, so scrolling repeats them for each row that comes
            // into view.
            val pond = PondGearStore.pondById(ctx, d.pondId)
            val lineA = PondGearStore.lineById(ctx, d.rigIdA)
            val lineB = PondGearStore.lineById(ctx, d.rigIdB)
            // When a line lookup returns null, the row falls back to the side label.
            val nameA = lineA?.name ?: "A"
            val nameB = lineB?.name ?: "B"
            // Stats are fetched per side key; the counts format takes A's trips and fish, then
            // B's, in that order.
            val stA = PondGearStore.duelSideStats(ctx, d.id, "A")
            val stB = PondGearStore.duelSideStats(ctx, d.id, "B")
            holder.pond.text = pond?.name ?: d.pondId
            holder.rigs.text = ctx.getString(R.string.duel_row_rigs_fmt, nameA, nameB)
            holder.counts.text = ctx.getString(
                R.string.duel_row_counts_fmt,
                stA.tripCount,
                stA.fishCount,
                stB.tripCount,
                stB.fishCount
            )
            // The listener is set again on every bind so a recycled holder opens the duel it now
            // shows.
            holder.itemView.setOnClickListener { onOpen(d) }
        }

        override fun getItemCount(): Int = items.size

        /**
         * Finds the three views once per inflated row so binds can reuse them.
         */
        class VH(v: View) : RecyclerView.ViewHolder(v) {
            val pond: TextView = v.findViewById(R.id.pond_name)
            val rigs: TextView = v.findViewById(R.id.rigs_line)
            val counts: TextView = v.findViewById(R.id.counts_line)
        }
    }

    companion object {
        fun intent(context: Context): Intent = Intent(context, LineDuelListActivity::class.java)
    }
}
