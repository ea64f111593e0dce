/*
 * Shows the user's ponds from PondGearStore as a two-column cover grid, with a summary line, an
 * empty-state panel, the latest debrief's next-change label and a horizontal row of study
 * articles. bind reads the store right away for counts and visibility, then in a coroutine fetches
 * debriefs from the journal repository before attaching the grid adapter. bind runs when the view
 * is created, on every resume, and when the pond editor returns RESULT_OK. The add button and each
 * cover open the editor through the same launcher.
 */
package com.example.androidemptyproject.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.latestDebriefForPond
import com.example.androidemptyproject.data.local.PondGearStore
import com.example.androidemptyproject.ui.pond.PondEditActivity
import com.example.androidemptyproject.ui.study.StudySectionBinder
import com.example.androidemptyproject.ui.widget.TabVisuals
import com.example.androidemptyproject.ui.wiki.ArticleDetailActivity
import com.example.androidemptyproject.ui.pond.PondCoverWallAdapter
import com.example.androidemptyproject.util.DebriefLabels
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlinx.coroutines.launch

class PondTableFragment : Fragment() {

    /**
     * Registered in a field initializer, so it exists before the fragment starts; any result other
     * than RESULT_OK skips the rebind.
     */
    private val editor: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { res ->
            if (res.resultCode == Activity.RESULT_OK) {
                // view is null if the result arrives after the view is destroyed, and then nothing
                // is rebound.
                view?.let { bind(it) }
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_pond_table, container, false)
    }

    override fun onResume() {
        super.onResume()
        // onResume also follows onViewCreated, so on first display bind runs twice.
        view?.let { bind(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<ImageView?>(R.id.img_tab_hero)?.setImageResource(R.drawable.img_tab_promo_pond)
        view.findViewById<TextView>(R.id.study_title).text = getString(R.string.study_pond_title)
        view.findViewById<TextView>(R.id.study_sub).text = getString(R.string.study_pond_sub)
        // Only the layout manager is set here; StudySectionBinder fills this list inside bind.
        view.findViewById<RecyclerView>(R.id.study_list).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        val fab = view.findViewById<FloatingActionButton>(R.id.fab_add)
        fab.setOnClickListener { editor.launch(PondEditActivity.addIntent(requireContext())) }
        // The empty-state primary action clicks the FAB, so it starts the same add flow.
        TabVisuals.setupEmptyInset(
            view.findViewById(R.id.empty_pond),
            R.drawable.img_empty_pond,
            getString(R.string.empty_pond_title),
            getString(R.string.empty_pond_message),
            getString(R.string.empty_pond_primary),
        ) { fab.performClick() }
        bind(view)
    }

    private fun bind(root: View) {
        val ctx = requireContext()
        val ponds = PondGearStore.ponds(ctx)
        // Example: two ponds with visitCount 3 and 0, one with a non-empty rigId, give the format
        // arguments 2, 1 and 3.
        val visits = ponds.sumOf { it.visitCount }
        val tagged = ponds.count { it.rigId.isNotEmpty() }
        root.findViewById<TextView>(R.id.tv_summary).text =
            getString(R.string.pond_summary_fmt, ponds.size, tagged, visits)

        // Exactly one of the grid and the empty panel is visible.
        root.findViewById<View>(R.id.pond_list).visibility =
            if (ponds.isEmpty()) View.GONE else View.VISIBLE
        root.findViewById<View>(R.id.empty_pond).visibility =
            if (ponds.isEmpty()) View.VISIBLE else View.GONE

        // Each bind starts a new coroutine tied to the fragment's lifecycle, which cancels it when
        // the fragment is destroyed.
        lifecycleScope.launch {
            val repo = ctx.journalRepository()
            // Maps each pond id to the label of its latest debrief's next change, or to an empty
            // string when the pond has none; the repository is queried once per pond, in turn.
            val lastPactByPondId = buildMap {
                ponds.forEach { row ->
                    val d = repo.latestDebriefForPond(row.id)
                    put(row.id, d?.let { DebriefLabels.nextChangeLabel(ctx, it.nextChange) }.orEmpty())
                }
            }
            val globalPact = repo.latestDebriefGlobal()
            val pactTv = root.findViewById<TextView>(R.id.tv_debrief_pact)
            if (globalPact != null) {
                pactTv.visibility = View.VISIBLE
                pactTv.text = getString(
                    R.string.pond_debrief_pact_fmt,
                    DebriefLabels.nextChangeLabel(ctx, globalPact.nextChange),
                )
            } else {
                pactTv.visibility = View.GONE
            }

            val pondList = root.findViewById<RecyclerView>(R.id.pond_list)
            // The layout manager and adapter are replaced on every bind, so the grid is rebuilt
            // rather than updated.
            pondList.layoutManager = GridLayoutManager(ctx, 2)
            pondList.adapter = PondCoverWallAdapter(ponds, lastPactByPondId) { pond ->
                editor.launch(PondEditActivity.editIntent(ctx, pond.id))
            }
        }

        // Runs at once, without waiting for the coroutine above.
        StudySectionBinder.bind(root, "pond", R.id.study_list) { a ->
            startActivity(ArticleDetailActivity.intent(ctx, a.id))
        }
    }
}
