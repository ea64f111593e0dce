/*
 * Checks Home inside `MainActivity`: its greeting, each card and shortcut opening its screen or
 * switching tabs, the gear-index score from `JournalPrefs`, the recent-trip card after a save, and
 * the memo chips. Screens started by a click are built with the shared `opens` helper. Tab
 * switches are fragment transactions, so `executePendingTransactions` applies them before a tab's
 * selected state is read. `TestDb.reset` clears stored data after each test.
 */
package com.example.androidemptyproject.ui.main

import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.example.androidemptyproject.R
import com.example.androidemptyproject.TestDb
import com.example.androidemptyproject.Ui
import com.example.androidemptyproject.ui.gear.CatchAlbumActivity
import com.example.androidemptyproject.ui.gear.GearLedgerActivity
import com.example.androidemptyproject.ui.gear.LineMatchWizardActivity
import com.example.androidemptyproject.ui.journal.QuizActivity
import com.example.androidemptyproject.ui.journal.StatsActivity
import com.example.androidemptyproject.ui.journal.TripEditorActivity
import com.example.androidemptyproject.ui.opens
import com.example.androidemptyproject.ui.wiki.ArticleDetailActivity
import com.example.androidemptyproject.ui.wiki.WikiArticlesActivity
import com.example.androidemptyproject.util.JournalPrefs
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputEditText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = TestDb.reset()

    @Test
    fun homeGreetsOpensItsCardsAndShowsTheTripJustSaved() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
        fun click(id: Int) = main.findViewById<View>(id).performClick()
        // With no profile saved, the greeting ends with "，" followed by the default nickname
        // resource.
        assertTrue(text(R.id.greeting).endsWith("，" + app.getString(R.string.mine_default_nickname)))

        val title = text(R.id.today_title)
        click(R.id.btn_read)
        // The article opened by "read" shows the same title as Home's card, so the card and the
        // screen point at one article.
        assertTrue(title in Ui.visibleTexts(main.opens<ArticleDetailActivity>().window.decorView))
        val prompt = text(R.id.quiz_preview)
        click(R.id.btn_quiz)
        assertTrue(prompt in Ui.visibleTexts(main.opens<QuizActivity>().window.decorView))

        // The score is stored in `JournalPrefs`; Home reads it again on resume, which is why the
        // pause and resume come before the check.
        JournalPrefs.setLastGearIndexScore(80)
        controller.pause().resume()
        assertEquals("80", text(R.id.tv_home_index_score))
        click(R.id.card_home_index)
        // The index card opens the gear ledger already on page 2 of its pager.
        assertEquals(2, main.opens<GearLedgerActivity>().findViewById<ViewPager2>(R.id.pager).currentItem)

        click(R.id.btn_gear_ledger)
        main.opens<GearLedgerActivity>()
        click(R.id.btn_line_wizard)
        main.opens<LineMatchWizardActivity>()
        click(R.id.btn_catch_album)
        main.opens<CatchAlbumActivity>()
        click(R.id.shortcut_stats)
        main.opens<StatsActivity>()
        // The wiki and spot shortcuts switch `MainActivity`'s tab instead of starting an activity,
        // so the check is which tab is selected.
        click(R.id.shortcut_wiki)
        main.supportFragmentManager.executePendingTransactions()
        assertTrue(main.findViewById<View>(R.id.tab_category).isSelected)
        click(R.id.tab_home)
        main.supportFragmentManager.executePendingTransactions()
        click(R.id.shortcut_spot)
        main.supportFragmentManager.executePendingTransactions()
        assertTrue(main.findViewById<View>(R.id.tab_discover).isSelected)
        click(R.id.tab_home)
        main.supportFragmentManager.executePendingTransactions()

        // Log a trip with one fish from the shortcut; home shows it on return.
        assertEquals(View.GONE, main.findViewById<View>(R.id.card_recent_trip).visibility)
        click(R.id.shortcut_log)
        val editor = main.opens<TripEditorActivity>()
        // Only the species is typed; going through both steps and saving as ended gives one trip,
        // one fish and a weight of "0.0", so the count and weight take their defaults.
        editor.findViewById<TextInputEditText>(R.id.species).setText("鲫鱼")
        repeat(2) { editor.findViewById<View>(R.id.btn_next).performClick() }
        editor.findViewById<View>(R.id.btn_save_ended).performClick()
        Ui.waitFor { editor.isFinishing }
        controller.pause().resume()
        // Home refreshes on resume; this waits for both the trip count and the card, since they
        // load asynchronously.
        Ui.waitFor { text(R.id.stat_trips) == "1" && main.findViewById<View>(R.id.card_recent_trip).isShown }
        assertEquals(listOf("1", "1", "0.0"), listOf(R.id.stat_trips, R.id.stat_fish, R.id.stat_weight).map(::text))
        // A trip saved without a spot shows the no-spot string in the card.
        assertEquals(app.getString(R.string.home_recent_trip_no_spot), text(R.id.tv_recent_trip_spot))
        click(R.id.btn_recent_trip)
        // The recent-trip button opens the trip editor.
        main.opens<TripEditorActivity>()
    }

    @Test
    fun aMemoChipReplacesTheSavedOneAndItsTipAndWikiLinkStay() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        fun group(id: Int) = main.findViewById<ChipGroup>(id)
        fun checked(id: Int) = (0 until group(id).childCount).map { group(id).getChildAt(it) as Chip }.filter { it.isChecked }.map { it.text.toString() }
        assertEquals(listOf("春"), checked(R.id.chip_memo_season))

        group(R.id.chip_memo_season).getChildAt(1).performClick()
        group(R.id.chip_memo_water).getChildAt(1).performClick()
        assertEquals(listOf("夏"), checked(R.id.chip_memo_season))
        assertEquals(listOf("江河"), checked(R.id.chip_memo_water))
        val tip = main.findViewById<TextView>(R.id.memo_tip).text.toString()
        // The tip depends on the chosen chips and begins with the season label followed by "：".
        assertTrue(tip.startsWith("夏：") && tip.endsWith("铅坠加重。"))

        // Leaving the tab and coming back keeps the choice and its tip.
        main.findViewById<View>(R.id.tab_mine).performClick()
        main.supportFragmentManager.executePendingTransactions()
        main.findViewById<View>(R.id.tab_home).performClick()
        main.supportFragmentManager.executePendingTransactions()
        // The fragment's views are rebuilt after the tab switch, so a matching tip and chip show
        // the choice is kept outside the views.
        assertEquals(tip, main.findViewById<TextView>(R.id.memo_tip).text.toString())
        assertEquals(listOf("夏"), checked(R.id.chip_memo_season))

        main.findViewById<View>(R.id.btn_memo_wiki).performClick()
        // The memo wiki link opens the article list titled "钓鱼经验".
        assertEquals("钓鱼经验", main.opens<WikiArticlesActivity>().findViewById<MaterialToolbar>(R.id.toolbar).title)
    }
}
