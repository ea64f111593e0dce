/*
 * Shows the catch-record screen: a summary line, the record list or an empty state, a banner
 * leading to a record awaiting debrief, and a horizontal study row. bind reads records and totals
 * from PondGearStore synchronously, then in a lifecycleScope coroutine asks the journal repository
 * which records are debriefed, derives the pending set and builds the banner and list adapter.
 * bind runs from onViewCreated and onResume, and again whenever the edit or debrief activity
 * returns RESULT_OK, so every return redraws the whole screen. Both launchers are field
 * initializers, so they are registered before the fragment is created.
 */
package com.example.androidemptyproject.ui.main

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.PondGearStore
import com.example.androidemptyproject.ui.catch_.CatchDebriefActivity
import com.example.androidemptyproject.ui.catch_.CatchJournalSpineAdapter
import com.example.androidemptyproject.ui.catch_.CatchRecordEditActivity
import com.example.androidemptyproject.ui.study.StudySectionBinder
import com.example.androidemptyproject.ui.widget.TabVisuals
import com.example.androidemptyproject.ui.wiki.ArticleDetailActivity
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.floatingactionbutton.FloatingActionButton

import kotlinx.coroutines.launch

/**
 * 鱼获档案：记录列表、待复盘提示与学习区。
 */
class CatchRecordFragment : Fragment() {

    /**
     * Serves both adding and editing; only RESULT_OK triggers a rebind, and view?.let skips it
     * once the view is gone.
     */
    private val editor =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { res ->
            if (res.resultCode == Activity.RESULT_OK) view?.let { bind(it) }
        }

    /**
     * A finished debrief changes the debriefed set, so the rebind can hide the banner or drop the
     * record's pending mark.
     */
    private val debriefLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { res ->
            if (res.resultCode == Activity.RESULT_OK) view?.let { bind(it) }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_catch_record, container, false)

    /**
     * On first display bind runs twice, once from onViewCreated and once here.
     */
    override fun onResume() {
        super.onResume()
        view?.let { bind(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The hero image is looked up with a safe call, while the other lookups assume their views
        // exist.
        view.findViewById<ImageView>(R.id.img_tab_hero)?.setImageResource(R.drawable.img_tab_promo_catch)

        view.findViewById<TextView>(R.id.study_title).text = getString(R.string.study_catch_title)
        view.findViewById<TextView>(R.id.study_sub).text = getString(R.string.study_catch_sub)
        // Only the layout manager is set here; StudySectionBinder fills the list on each bind.
        view.findViewById<RecyclerView>(R.id.study_list).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)

        val fabAdd = view.findViewById<FloatingActionButton>(R.id.fab_add)
        fabAdd.setOnClickListener {
            editor.launch(CatchRecordEditActivity.addIntent(requireContext()))
        }

        val emptyRoot = view.findViewById<View>(R.id.empty_catch)
        // The empty-state button reuses the FAB click, so both paths start the same add intent
        // through editor.
        TabVisuals.setupEmptyInset(
            emptyRoot,
            R.drawable.img_empty_stock,
            getString(R.string.empty_catch_title),
            getString(R.string.empty_catch_message),
            getString(R.string.empty_catch_primary),
        ) { fabAdd.performClick() }

        bind(view)
    }

    private fun bind(root: View) {
        val ctx: Context = requireContext()
        val records = PondGearStore.catchRecordsChronological(ctx)
        // catchSummary yields three counts, passed to the format string in this order.
        val (recordCount, fishCount, photoCount) = PondGearStore.catchSummary(ctx)
        root.findViewById<TextView>(R.id.tv_catch_summary).text =
            getString(R.string.catch_summary_fmt, recordCount, fishCount, photoCount)
        // List and empty-state visibility switch at once, before the coroutine sets up the banner
        // and adapter.
        val empty = records.isEmpty()
        root.findViewById<View>(R.id.catch_list).visibility = if (empty) View.GONE else View.VISIBLE
        root.findViewById<View>(R.id.empty_catch).visibility = if (empty) View.VISIBLE else View.GONE

        lifecycleScope.launch {
            // The coroutine uses ctx from before launch rather than calling requireContext again.
            val repo = ctx.journalRepository()
            val debriefed = repo.debriefedCatchIds().toSet()
            // 尚未复盘的记录
            val pendingIds = records.filter { it.id !in debriefed }.map { it.id }.toSet()
            // Records are newest first, so the banner opens the newest record not yet debriefed.
            // For records 3, 2, 1 with 2 debriefed, the pending set is {3, 1} and the banner
            // targets 3.
            val firstPending = records.firstOrNull { it.id in pendingIds }
            val banner = root.findViewById<TextView>(R.id.banner_debrief_pending)
            if (firstPending != null) {
                banner.visibility = View.VISIBLE
                banner.setOnClickListener {
                    debriefLauncher.launch(CatchDebriefActivity.intent(ctx, firstPending.id))
                }
            } else {
                banner.visibility = View.GONE
            }

            val rv = root.findViewById<RecyclerView>(R.id.catch_list)
            // Every bind creates a fresh layout manager and adapter, so the list is rebuilt from
            // scratch.
            rv.layoutManager = LinearLayoutManager(ctx)
            // The first callback opens the editor and the second opens the debrief; pendingIds
            // lets the adapter mark undebriefed records.
            rv.adapter = CatchJournalSpineAdapter(
                records,
                pendingIds,
                { r -> editor.launch(CatchRecordEditActivity.editIntent(ctx, r.id)) },
                { r -> debriefLauncher.launch(CatchDebriefActivity.intent(ctx, r.id)) },
            )
        }

        // Study articles are bound under the "catch" key, outside the coroutine, and open without
        // a result callback.
        StudySectionBinder.bind(root, "catch", R.id.study_list) { art ->
            startActivity(ArticleDetailActivity.intent(ctx, art.id))
        }
    }
}
