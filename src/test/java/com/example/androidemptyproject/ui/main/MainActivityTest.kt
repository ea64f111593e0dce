/*
 * Checks `MainActivity`'s bottom tabs: each tab swaps in its fragment and is the only one tinted,
 * the `extra_tab` extra chooses the opening tab, and back asks for confirmation before finishing.
 * Fragments are read from `fragment_container`, and the main looper is idled so posted
 * transactions and dialog actions run before assertions.
 */
package com.example.androidemptyproject.ui.main

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.example.androidemptyproject.R
import com.example.androidemptyproject.TestDb
import com.example.androidemptyproject.Ui
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Maps each tab view id to the fragment class it must show.
     */
    private val tabs = mapOf(
        R.id.tab_home to HomeFragment::class.java,
        R.id.tab_category to WikiFragment::class.java,
        R.id.tab_center to LogFragment::class.java,
        R.id.tab_discover to SpotFragment::class.java,
        R.id.tab_mine to MineFragment::class.java,
    )

    @After
    fun tearDown() = TestDb.reset()

    /**
     * Class of whatever fragment currently sits in the container; the `!!` means a missing
     * fragment fails the test.
     */
    private fun MainActivity.shown() = supportFragmentManager.findFragmentById(R.id.fragment_container)!!.javaClass

    @Test
    fun tabsSwitchAndTintTheExtraPicksOneAndBackAsksBeforeLeaving() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(HomeFragment::class.java, main.shown())
        val selected = app.getColor(R.color.tab_selected)
        // Going through in reverse starts away from Home, so every click, the first one too,
        // causes a real switch.
        for ((id, fragment) in tabs.entries.reversed()) {
            main.findViewById<View>(id).performClick()
            shadowOf(main.mainLooper).idle()
            assertEquals(fragment, main.shown())
            for (other in tabs.keys) {
                // Child 1 of each tab view is its label. Only the selected tab's label uses
                // `tab_selected`; every other label must not.
                val label = (main.findViewById<ViewGroup>(other)).getChildAt(1) as TextView
                assertEquals(other == id, label.currentTextColor == selected)
            }
        }

        // Opening with `extra_tab` set to Log shows `LogFragment` and marks that tab selected
        // without any click.
        val opened = Robolectric.buildActivity(
            MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("extra_tab", R.id.tab_center),
        ).setup().get()
        assertEquals(LogFragment::class.java, opened.shown())
        assertTrue(opened.findViewById<View>(R.id.tab_center).isSelected)

        @Suppress("DEPRECATION")
        opened.onBackPressed()
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(app.getString(R.string.exit_app_title) in Ui.visibleTexts(ask.window!!.decorView))
        // Cancelling the exit dialog keeps the activity running.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertFalse(opened.isFinishing)
        @Suppress("DEPRECATION")
        opened.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The positive button's finish is posted, so the looper is idled before `isFinishing` is
        // checked.
        shadowOf(opened.mainLooper).idle()
        assertTrue(opened.isFinishing)
    }
}
