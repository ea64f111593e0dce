/*
 * Covers the gear ledger's three tabs, reached from Mine or from Home's index card, and the
 * line-match wizard opened from Home. main is a controller that is not yet set up, so each test
 * sets it up itself. ledgerFromMine, openCtl, dialog, titles, tapDelete and pickChip click through
 * the screens and read the row titles back. Saved data is checked through the journal repository's
 * DAOs and JournalPrefs, and TestDb.reset clears them after each test.
 */
package com.example.androidemptyproject.ui.gear

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.example.androidemptyproject.R
import com.example.androidemptyproject.TestDb
import com.example.androidemptyproject.Ui
import com.example.androidemptyproject.data.getTrips
import com.example.androidemptyproject.data.local.TripExpenseEntity
import com.example.androidemptyproject.ui.clickOpens
import com.example.androidemptyproject.ui.journal.TripEditorActivity
import com.example.androidemptyproject.ui.main.MainActivity
import com.example.androidemptyproject.ui.text
import com.example.androidemptyproject.util.JournalPrefs
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.chip.ChipGroup
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The gear ledger's three tabs and the line match wizard, opened from Home and Mine. */
@RunWith(RobolectricTestRunner::class)
class GearLedgerTest {
    private val repo = journalRepository(RuntimeEnvironment.getApplication())
    /**
     * Kept as a controller, not yet set up, so a test can set it up and later pause and resume it.
     */
    private val main = Robolectric.buildActivity(MainActivity::class.java)

    @After
    fun tearDown() = TestDb.reset()

    /**
     * Clicks a button that starts an activity and builds that activity from the started intent,
     * returning the controller so a test can still recreate it.
     */
    private inline fun <reified A : Activity> openCtl(from: Activity, button: Int): ActivityController<A> {
        from.findViewById<View>(button).performClick()
        return Robolectric.buildActivity(A::class.java, shadowOf(from).nextStartedActivity).setup()
    }

    /** Mine's gear-ledger row, then the tab at [tab]. */
    private fun ledgerFromMine(tab: Int): ActivityController<GearLedgerActivity> {
        main.setup().get().findViewById<View>(R.id.tab_mine).performClick()
        // The gear-ledger row appears only after the Mine tab loads.
        Ui.waitFor { main.get().findViewById<View?>(R.id.row_gear_ledger) != null }
        return openCtl<GearLedgerActivity>(main.get(), R.id.row_gear_ledger).also {
            it.get().findViewById<TabLayout>(R.id.tabs).getTabAt(tab)!!.select()
        }
    }

    /** Titles of the rows in [container]; an empty list shows one plain text instead. */
    private fun titles(a: Activity, container: Int): List<String> {
        // An absent container reads as one placeholder entry, so a wait on a list compares false
        // instead of throwing.
        val box = a.findViewById<ViewGroup?>(container) ?: return listOf("(not shown)")
        // A row without a title view is taken to be the empty-state TextView itself, which is how
        // an empty list becomes one plain text.
        return (0 until box.childCount).map { box.getChildAt(it) }
            .map { (it.findViewById<TextView?>(R.id.title) ?: it as TextView).text.toString() }
    }

    /** Taps [button], fills the dialog's fields and confirms. */
    private fun dialog(a: Activity, button: Int, vararg fields: Pair<Int, String>) {
        a.findViewById<View>(button).performClick()
        // The dialog is the latest one shown; a field id missing from it throws at the !!.
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        fields.forEach { (id, s) -> d.findViewById<EditText>(id)!!.setText(s) }
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Ui.waitFor { true }
    }

    /**
     * Finds the row by its title and taps that row's own delete button; first throws if no row
     * matches.
     */
    private fun tapDelete(a: Activity, container: Int, title: String) {
        val box = a.findViewById<ViewGroup>(container)
        (0 until box.childCount).map { box.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.title).text == title }.findViewById<View>(R.id.btn_delete).performClick()
    }

    private fun pickChip(a: Activity, group: Int, label: String) {
        val g = a.findViewById<ChipGroup>(group)
        (0 until g.childCount).map { g.getChildAt(it) as TextView }.first { it.text == label }.performClick()
    }


    @Test
    fun configTabSavesAPresetAddsAnItemButNotABlankNameAndDeletesOne() {
        val ledger = ledgerFromMine(0).get()
        // An empty ledger lists only the empty-state text.
        Ui.waitFor { titles(ledger, R.id.my_items_container) == listOf("还没有装备，可从推荐配置加入") }
        val presets = ledger.findViewById<ViewGroup>(R.id.preset_container)
        assertEquals("鱼竿 · 4.5 米台钓竿", presets.getChildAt(0).findViewById<TextView>(R.id.title).text)
        // The first preset's save adds it to My Gear under the same title.
        presets.getChildAt(0).findViewById<View>(R.id.btn_save).performClick()
        Ui.waitFor { titles(ledger, R.id.my_items_container) == listOf("鱼竿 · 4.5 米台钓竿") }
        assertEquals("已加入我的装备", ShadowToast.getTextOfLatestToast())

        // A spec with no name is refused; a name alone is saved under a default type shown before
        // the dot.
        dialog(ledger, R.id.btn_add_item, R.id.input_spec to "2 米")
        assertEquals("请填写名称", ShadowToast.getTextOfLatestToast())
        dialog(ledger, R.id.btn_add_item, R.id.input_name to "抄网")
        Ui.waitFor { titles(ledger, R.id.my_items_container).size == 2 }
        assertEquals(setOf("鱼竿 · 4.5 米台钓竿", "其他 · 抄网"), titles(ledger, R.id.my_items_container).toSet())

        tapDelete(ledger, R.id.my_items_container, "鱼竿 · 4.5 米台钓竿")
        Ui.waitFor { titles(ledger, R.id.my_items_container) == listOf("其他 · 抄网") }
        // Deleting removes the item from the DAO too, leaving only the one added by name.
        assertEquals(listOf("抄网"), runBlocking { repo.gearItemDao().getAll() }.map { it.name })
    }

    @Test
    fun expenseTabAddsAnExpenseButNotABlankCategoryOrAnAmountThatIsNoNumberAndDeletesOne() {
        // One 20.0 expense tied to trip 3 is stored before the ledger opens.
        runBlocking { repo.tripExpenseDao().insert(TripExpenseEntity(tripId = 3, category = "饵料", amount = 20.0, createdAt = 1)) }
        val turned = ledgerFromMine(1)
        Ui.waitFor { turned.get().findViewById<View?>(R.id.expense_container)?.isShown == true }
        // The phone turns: the tab's view is made and resumed at once, so two refreshes overlap.
        val ledger = turned.recreate().get()
        val rows = { titles(ledger, R.id.expense_container) }
        Ui.waitFor { rows().isNotEmpty() }
        repeat(5) { Thread.sleep(40); Ui.waitFor { true } } // let both refreshes land
        // Despite the overlapping refreshes, the row appears only once.
        assertEquals(listOf("饵料 · ¥20.00 · 行程#3"), rows())
        assertEquals("累计花费 ¥20.00", ledger.text(R.id.total_label))

        dialog(ledger, R.id.btn_add_expense, R.id.input_amount to "12")
        // An amount with no category is refused.
        assertEquals("请填写类别和金额", ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        // A category with an amount that does not parse as a number is refused too.
        dialog(ledger, R.id.btn_add_expense, R.id.input_category to "鱼票", R.id.input_amount to "十五")
        assertEquals("请填写类别和金额", ShadowToast.getTextOfLatestToast())
        dialog(ledger, R.id.btn_add_expense, R.id.input_category to "鱼票", R.id.input_amount to "35", R.id.input_note to "黑坑")
        Ui.waitFor { rows().size == 2 }
        // Rows list the newest first, and an expense with no trip says so in place of the trip
        // number; the total is 20 + 35 = 55.
        assertEquals(listOf("鱼票 · ¥35.00 · 未关联行程", "饵料 · ¥20.00 · 行程#3"), rows())
        assertEquals("累计花费 ¥55.00", ledger.text(R.id.total_label))

        tapDelete(ledger, R.id.expense_container, "饵料 · ¥20.00 · 行程#3")
        Ui.waitFor { rows() == listOf("鱼票 · ¥35.00 · 未关联行程") }
        // Deleting the 20 leaves 35.
        assertEquals("累计花费 ¥35.00", ledger.text(R.id.total_label))
    }

    @Test
    fun indexScoreFromTheFourPicksShowsOnHomeAndGoesWithTheNextTrip() {
        main.setup()
        // Home's index card opens the ledger on its index controls.
        val ledger = main.get().clickOpens<GearLedgerActivity>(R.id.card_home_index)
        Ui.waitFor { ledger.findViewById<View?>(R.id.chip_wind)?.isShown == true }
        // Wind 25 and pressure 28 make 53 of the 103 maximum used below, so this sky and time add
        // the other 50 and the score reaches 100.
        pickChip(ledger, R.id.chip_wind, "微风")
        pickChip(ledger, R.id.chip_pressure, "稳定")
        pickChip(ledger, R.id.chip_sky, "晴")
        pickChip(ledger, R.id.chip_time, "清晨")
        assertEquals("出钓指数 100", ledger.text(R.id.score_label))
        assertEquals("条件不错，适合出钓", ledger.text(R.id.score_hint))

        // Pausing and resuming main lets Home read the last score again.
        main.pause().resume()
        assertEquals("100", main.get().text(R.id.tv_home_index_score))
        assertEquals("上次得分 100，点此重测", main.get().text(R.id.tv_home_index_hint))
        // The next trip saved after the score takes it as its indexScore; the two next taps pass
        // the editor's earlier steps, and the trip is saved as ended.
        val editor = main.get().clickOpens<TripEditorActivity>(R.id.shortcut_log)
        editor.findViewById<View>(R.id.btn_next).performClick()
        editor.findViewById<View>(R.id.btn_next).performClick()
        editor.findViewById<View>(R.id.btn_save_ended).performClick()
        Ui.waitFor { editor.isFinishing }
        assertEquals(100, runBlocking { repo.getTrips() }.single().indexScore)
    }

    @Test
    fun indexScoreNeedsAllFourPicksAndItsHintFollowsTheBands() {
        main.setup()
        val ledger = main.get().clickOpens<GearLedgerActivity>(R.id.card_home_index)
        Ui.waitFor { ledger.findViewById<View?>(R.id.chip_wind)?.isShown == true }
        val shown = { ledger.text(R.id.score_label) to ledger.text(R.id.score_hint) }
        // With no picks the score is 0 and the hint asks for all four.
        assertEquals("出钓指数 0" to "四项都选好后给出建议", shown())
        pickChip(ledger, R.id.chip_wind, "微风") // 25
        pickChip(ledger, R.id.chip_pressure, "稳定") // 28
        pickChip(ledger, R.id.chip_sky, "阴") // 15: 68 of 103, three picks only
        // The score is points times 100 over 103, cut down to a whole number: 68 gives about
        // 66.02, shown as 66, and the hint waits until all four are picked.
        assertEquals("出钓指数 66" to "四项都选好后给出建议", shown())
        // Three picks store no last score yet.
        assertEquals(0, JournalPrefs.lastGearIndexScore)
        pickChip(ledger, R.id.chip_time, "夜间") // 10: 78 of 103
        // 78 gives about 75.7, so 75, which still gets the best hint.
        assertEquals("出钓指数 75" to "条件不错，适合出钓", shown())
        pickChip(ledger, R.id.chip_pressure, "缓慢上升") // 22
        pickChip(ledger, R.id.chip_sky, "多云") // 20: 77 of 103
        // 77 gives about 74.8, so 74, which drops to the middle hint.
        assertEquals("出钓指数 74" to "条件一般，可以试试", shown())
        pickChip(ledger, R.id.chip_wind, "强风") // 8: 60 of 103
        pickChip(ledger, R.id.chip_pressure, "剧变") // 5: 43 of 103
        // 43 gives about 41.7, so 41 and the lowest hint; with all four picked, 41 is stored as
        // the last score.
        assertEquals("出钓指数 41" to "条件较差，建议改天", shown())
        assertEquals(41, JournalPrefs.lastGearIndexScore)
    }

    @Test
    fun lineWizardMatchesTheThreeAnswersAndSavesTheRigAsGear() {
        main.setup()
        val wizard = main.get().clickOpens<LineMatchWizardActivity>(R.id.btn_line_wizard)
        // Next with nothing picked is refused.
        wizard.findViewById<View>(R.id.btn_next).performClick()
        assertEquals("请先选一项", ShadowToast.getTextOfLatestToast())
        // Answers the three steps in order, picking each chip before going on.
        for (answer in listOf("中体型", "水库", "台钓")) {
            pickChip(wizard, R.id.chips, answer)
            wizard.findViewById<View>(R.id.btn_next).performClick()
        }
        val rig = "主线：尼龙 2.5 号\n子线/前导：尼龙 1.5 号\n鱼钩：伊势尼 5 号\n理由：水库鲤鱼冲劲足，水下多障碍，留足余量"
        assertEquals("推荐线组", wizard.text(R.id.prompt))
        assertEquals(rig, wizard.text(R.id.result))
        wizard.findViewById<View>(R.id.btn_save).performClick()
        Ui.waitFor { wizard.isFinishing }
        assertEquals("已存入装备清单", ShadowToast.getTextOfLatestToast())
        val item = runBlocking { repo.gearItemDao().getAll() }.single()
        // The saved gear item takes the prompt as its type, a fixed name, the rig's first line as
        // its spec and the whole text as its note.
        assertEquals(listOf("推荐线组", "向导推荐", "主线：尼龙 2.5 号", rig), listOf(item.type, item.name, item.spec, item.note))
    }
}
