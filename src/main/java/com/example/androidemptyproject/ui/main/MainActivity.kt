/*
 * Hosts five tabs in one fragment container, with each tab defined by its view id, icon, label and
 * fragment factory. The tab to show comes from the saved state, then from the launch intent's
 * extra, then home. A later intent that carries the extra switches tabs through onNewIntent.
 * switchToTab is the single path that updates the selection, the current tab and the fragment.
 * Back opens a confirmation dialog instead of leaving directly.
 */
package com.example.androidemptyproject.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.example.androidemptyproject.R
import com.example.androidemptyproject.ui.widget.BottomNavTabView
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * The five bottom tabs. Other screens pick a tab with the Int extra "extra_tab" (an R.id.tab_*
 * view id) or, from inside, with switchToTab.
 */
class MainActivity : AppCompatActivity() {

    /**
     * make is called each time the tab is shown, so every switch builds a new fragment.
     */
    private class Tab(val id: Int, val icon: Int, val label: Int, val make: () -> Fragment)

    private val tabs = listOf(
        Tab(R.id.tab_home, R.drawable.ic_tab_home, R.string.tab_home) { HomeFragment() },
        Tab(R.id.tab_category, R.drawable.ic_tab_category, R.string.tab_category) { WikiFragment() },
        Tab(R.id.tab_center, R.drawable.ic_tab_center, R.string.tab_center) { LogFragment() },
        Tab(R.id.tab_discover, R.drawable.ic_tab_discover, R.string.tab_discover) { SpotFragment() },
        Tab(R.id.tab_mine, R.drawable.ic_tab_mine, R.string.tab_mine) { MineFragment() },
    )

    /**
     * Saved in onSaveInstanceState so a recreated activity returns to the same tab.
     */
    private var currentTab = R.id.tab_home

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Each tab's view id in the layout must match Tab.id, or findViewById fails here.
        tabs.forEach { tab ->
            findViewById<BottomNavTabView>(tab.id).apply {
                bind(tab.icon, getString(tab.label))
                setOnClickListener { switchToTab(tab.id) }
            }
        }
        // After recreation the saved tab wins over the extra of the original intent.
        switchToTab(savedInstanceState?.getInt(KEY_TAB) ?: intent.getIntExtra(EXTRA_TAB, R.id.tab_home))

        // The callback is always enabled, so back never closes the activity without the dialog.
        // Only the dialog's confirm button calls finish.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                MaterialAlertDialogBuilder(this@MainActivity)
                    .setTitle(R.string.exit_app_title)
                    .setMessage(R.string.exit_app_message)
                    .setPositiveButton(R.string.exit_app_confirm) { _, _ -> finish() }
                    .setNegativeButton(R.string.common_cancel, null)
                    .show()
            }
        })
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Lets later reads of intent see the newest one.
        setIntent(intent)
        // An intent without the extra leaves the current tab alone.
        if (intent.hasExtra(EXTRA_TAB)) switchToTab(intent.getIntExtra(EXTRA_TAB, currentTab))
    }

    /**
     * Shows the tab with this view id; unknown ids are ignored. The fragment is replaced, not
     * hidden, so each tab reloads its data in onResume.
     */
    fun switchToTab(tabId: Int) {
        // An unknown id changes nothing, not even the selection or currentTab.
        val tab = tabs.firstOrNull { it.id == tabId } ?: return
        currentTab = tabId
        // Exactly one tab view is selected after every valid switch.
        tabs.forEach { findViewById<View>(it.id).isSelected = it.id == tabId }
        // The tag is "tab_" followed by the view id. It is how the check below recognises the
        // fragment already shown.
        val tag = "tab_$tabId"
        // Already showing, e.g. the fragment restored after recreation.
        if (supportFragmentManager.findFragmentById(R.id.fragment_container)?.tag == tag) return
        // commit is asynchronous, so the new fragment appears after the main thread handles the
        // transaction.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, tab.make(), tag)
            .commit()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_TAB, currentTab)
    }

    companion object {
        const val EXTRA_TAB = "extra_tab"
        private const val KEY_TAB = "current_tab"
    }
}
