/*
 * Shows four fixed pages in a ViewPager2 with matching tab titles, and opens on the page asked for
 * in the intent. Callers build that intent with the companion's intent helper, which writes the
 * page index under hub_page. The adapter's positions, the titles in the mediator and the clamp all
 * use the same index order: pond, line, catch, stock.
 */
package com.example.androidemptyproject.ui.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.example.androidemptyproject.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * Hosts the pond, line, catch and stock pages, opened from Mine's quick tiles.
 */
class PondGearHubActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hub_tabs)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.mine_features_title)
        toolbar.setNavigationOnClickListener { finish() }

        val pager = findViewById<ViewPager2>(R.id.pager)
        val tabs = findViewById<TabLayout>(R.id.tabs)
        // FragmentStateAdapter creates each page's fragment when it is needed and restores its
        // state after recreation.
        pager.adapter = object : FragmentStateAdapter(this) {
            // Must stay in step with the four tab titles and the 0..3 clamp below.
            override fun getItemCount() = 4
            // Any position other than 0 to 2 gives the stock page, though only 3 occurs with four
            // items.
            override fun createFragment(position: Int): Fragment = when (position) {
                0 -> PondTableFragment()
                1 -> LineRackFragment()
                2 -> CatchRecordFragment()
                else -> BaitStockFragment()
            }
        }
        // attach must follow setting the adapter, because the mediator reads the page count from
        // it.
        TabLayoutMediator(tabs, pager) { tab, pos ->
            tab.text = getString(
                when (pos) {
                    0 -> R.string.pond_tab_title
                    1 -> R.string.line_tab_title
                    2 -> R.string.catch_tab_title
                    else -> R.string.stock_tab_title
                }
            )
        }.attach()
        // A missing extra opens the pond page; out-of-range values are clamped.
        pager.setCurrentItem(intent.getIntExtra(EXTRA_PAGE, 0).coerceIn(0, 3), false)
    }

    companion object {
        const val EXTRA_PAGE = "hub_page"
        /**
         * An index of 7 opens the stock page and -1 opens the pond page, because onCreate clamps
         * to 0..3.
         */
        fun intent(context: Context, page: Int = 0): Intent =
            Intent(context, PondGearHubActivity::class.java).putExtra(EXTRA_PAGE, page)
    }
}
