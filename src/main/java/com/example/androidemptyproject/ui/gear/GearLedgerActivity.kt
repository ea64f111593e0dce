/*
 * Hosts three gear tabs in a ViewPager2 under a toolbar whose navigation button closes the screen.
 * A FragmentStateAdapter builds the config, expense and index fragments by position, and a
 * TabLayoutMediator gives each tab a matching title. The tab shown first comes from an int extra
 * that the companion's intent helper sets.
 */
package com.example.androidemptyproject.ui.gear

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

class GearLedgerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hub_tabs)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.gear_ledger_title)
        toolbar.setNavigationOnClickListener { finish() }

        val pager = findViewById<ViewPager2>(R.id.pager)
        val tabs = findViewById<TabLayout>(R.id.tabs)
        // The position order here must match the titles chosen in the mediator below. Any position
        // past 1 gets the index tab.
        pager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = 3
            override fun createFragment(position: Int): Fragment = when (position) {
                0 -> GearConfigTabFragment()
                1 -> GearExpenseTabFragment()
                else -> GearIndexTabFragment()
            }
        }
        // The adapter is set before attach because the mediator reads it to create the tabs.
        TabLayoutMediator(tabs, pager) { tab, pos ->
            tab.text = getString(
                when (pos) {
                    0 -> R.string.gear_tab_config
                    1 -> R.string.gear_tab_expense
                    else -> R.string.gear_tab_index
                }
            )
        }.attach()
        // Out-of-range extras are clamped, so 5 opens tab 2 and -1 opens tab 0. Passing false
        // jumps there without a scroll animation.
        pager.setCurrentItem(intent.getIntExtra(EXTRA_TAB, 0).coerceIn(0, 2), false)
    }

    companion object {
        const val EXTRA_TAB = "gear_tab"
        /**
         * Builds the launch intent, and omitting tab opens the config tab.
         */
        fun intent(context: Context, tab: Int = 0): Intent =
            Intent(context, GearLedgerActivity::class.java).putExtra(EXTRA_TAB, tab)
    }
}
