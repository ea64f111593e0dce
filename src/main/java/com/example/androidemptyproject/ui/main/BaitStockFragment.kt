/*
 * Shows the bait stock page: a sorted list of stock rows with a summary line, an empty-state panel
 * and a horizontal strip of study articles. onViewCreated sets up the fixed views once. bind
 * re-reads PondGearStore and rebuilds the list each time it runs: on view creation, on every
 * resume, after each inline adjustment and whenever the add/edit sheet saves. Callbacks that can
 * outlive the view check view?.let, so a save that lands after the view is gone does nothing.
 */
package com.example.androidemptyproject.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.BaitStockRow
import com.example.androidemptyproject.data.local.PondGearStore
import com.example.androidemptyproject.ui.stock.BaitStockEditBottomSheet
import com.example.androidemptyproject.ui.stock.BaitStockRemainderAdapter
import com.example.androidemptyproject.ui.study.StudySectionBinder
import com.example.androidemptyproject.ui.widget.TabVisuals
import com.example.androidemptyproject.ui.wiki.ArticleDetailActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton

class BaitStockFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_bait_stock, container, false)

    override fun onResume() {
        super.onResume()
        // On first display this runs right after the bind in onViewCreated, so the store is read
        // twice; later resumes show whatever the store holds at that point.
        view?.let { bind(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<ImageView>(R.id.img_tab_hero)?.setImageResource(
            R.drawable.img_tab_promo_stock
        )
        view.findViewById<TextView>(R.id.study_title).text = getString(R.string.study_stock_title)
        view.findViewById<TextView>(R.id.study_sub).text = getString(R.string.study_stock_sub)
        view.findViewById<RecyclerView>(R.id.study_list).layoutManager = LinearLayoutManager(
            requireContext(), LinearLayoutManager.HORIZONTAL, false
        )
        val fab: FloatingActionButton = view.findViewById(R.id.fab_add)
        // Passing a null row opens the sheet to add a new bait rather than edit an existing one.
        fab.setOnClickListener { showBaitDialog(null) }
        // The empty panel's primary action clicks the FAB, so both lead into the same add path.
        TabVisuals.setupEmptyInset(
            view.findViewById(R.id.empty_stock),
            R.drawable.img_empty_stock,
            getString(R.string.empty_stock_title),
            getString(R.string.empty_stock_message),
            getString(R.string.empty_stock_primary)
        ) { fab.performClick() }
        // A sheet the system recreated has lost its callback; it reports to this page again.
        (parentFragmentManager.findFragmentByTag(BaitStockEditBottomSheet.TAG) as? BaitStockEditBottomSheet)
            ?.onSaved = { this.view?.let { bind(it) } }
        bind(view)
    }

    fun bind(root: View) {
        val ctx = requireContext()
        val items = PondGearStore.baitStockSorted(ctx)
        // The three values come back by position and feed the format string in that order: kinds,
        // total grams, then low-or-empty kinds.
        val (baitKinds, totalGrams, lowOrEmptyKinds) = PondGearStore.stockSummary(ctx)
        root.findViewById<TextView>(R.id.tv_stock_summary).text =
            getString(R.string.stock_summary_fmt, baitKinds, totalGrams, lowOrEmptyKinds)

        // Exactly one of the list and the empty panel is visible at a time.
        val empty = items.isEmpty()
        root.findViewById<View>(R.id.stock_list).visibility =
            if (empty) View.GONE else View.VISIBLE
        root.findViewById<View>(R.id.empty_stock).visibility =
            if (empty) View.VISIBLE else View.GONE

        root.findViewById<RecyclerView>(R.id.stock_list).apply {
            layoutManager = LinearLayoutManager(ctx)
            // Each bind builds a new adapter from a fresh snapshot instead of updating the old
            // one; the first callback takes the quick step, the second opens the editor for that
            // row.
            adapter = BaitStockRemainderAdapter(
                items,
                { row ->
                    // Adjust this bait's stock by a fixed step, then refresh the list
                    PondGearStore.adjustBait(ctx, row.id, 200)
                    // Rebinding the whole page also refreshes the summary counts, not just the
                    // changed row.
                    bind(root)
                },
                { row -> showBaitDialog(row) }
            )
        }

        StudySectionBinder.bind(root, "stock", R.id.study_list) { article ->
            startActivity(ArticleDetailActivity.intent(ctx, article.id))
        }
    }

    private fun showBaitDialog(existing: BaitStockRow?) {
        BaitStockEditBottomSheet.show(this, existing) {
            view?.let { bind(it) }
        }
    }
}
