/*
 * Drives the pond and gear hub end to end under Robolectric, reaching it from the Mine tab through
 * openHub or directly by intent. Each test seeds PondGearStore or the journal repository, opens a
 * hub page, then acts on its list, FAB and forms. Child screens are built from the intents the hub
 * started, and their RESULT_OK is handed back with receiveResult so the page reloads. Because
 * pages refresh asynchronously, assertions wait with Ui.waitFor or settle first. TestDb.reset
 * after every test keeps stored rows from leaking between tests.
 */
package com.example.androidemptyproject.ui.main

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.TestDb
import com.example.androidemptyproject.Ui
import com.example.androidemptyproject.data.local.BaitStockRow
import com.example.androidemptyproject.data.local.CatchDebriefEntity
import com.example.androidemptyproject.data.local.CatchRecordRow
import com.example.androidemptyproject.data.local.FloatSessionEntity
import com.example.androidemptyproject.data.local.LineRigRow
import com.example.androidemptyproject.data.local.PondGearStore
import com.example.androidemptyproject.ui.confirm
import com.example.androidemptyproject.ui.floatadj.FloatSessionHistoryActivity
import com.example.androidemptyproject.ui.line.LineRigEditActivity
import com.example.androidemptyproject.ui.pond.PondEditActivity
import com.example.androidemptyproject.ui.rowOf
import com.example.androidemptyproject.ui.rowTexts
import com.example.androidemptyproject.ui.settle
import com.example.androidemptyproject.ui.stock.BaitStockEditBottomSheet
import com.example.androidemptyproject.ui.text
import com.example.androidemptyproject.ui.wiki.ArticleDetailActivity
import com.example.androidemptyproject.util.journalRepository
import kotlinx.coroutines.runBlocking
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
import org.robolectric.shadows.ShadowToast

/** Opens the hub the way Mine does: the Mine tab, then quick tile [page]. Returns the hub and its page's view. */
fun openHub(page: Int): Pair<PondGearHubActivity, View> {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    main.findViewById<View>(R.id.tab_mine).performClick()
    Ui.waitFor { main.findViewById<View>(R.id.mine_quick_tab_0) != null }
    // The list maps page 0 to 3 onto the four quick tiles, so any other page throws before
    // anything is clicked.
    main.findViewById<View>(listOf(R.id.mine_quick_tab_0, R.id.mine_quick_tab_1, R.id.mine_quick_tab_2, R.id.mine_quick_tab_3)[page]).performClick()
    // The hub is built from the intent MainActivity actually started, so whatever the tile put
    // into it decides the page shown.
    val hub = Robolectric.buildActivity(PondGearHubActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    // The page fragment's view appears after setup, so the wait has to come before the lookup on
    // the next line, whose non-null assertion would otherwise fail.
    Ui.waitFor { hub.supportFragmentManager.findFragmentByTag("f$page")?.view != null }
    return hub to hub.supportFragmentManager.findFragmentByTag("f$page")!!.requireView()
}

@RunWith(RobolectricTestRunner::class)
class PondGearHubTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = TestDb.reset()

    @Test
    fun pondsAreAddedAndEditedAndTheirCardsShowTheLatestDebriefsNextChange() {
        // The rig exists before the hub opens, so the rig name typed into the pond form can be
        // resolved to this rig's id.
        val rig = PondGearStore.addLineRig(app, LineRigRow("", "鲫鱼线组", "1.0", "0.6", "袖3", "跑铅"))
        val (hub, page) = openHub(0)
        assertEquals("0 个鱼塘 · 0 个已配线组 · 共去过 0 次", page.text(R.id.tv_summary))
        assertTrue(page.findViewById<View>(R.id.empty_pond).isShown)

        page.findViewById<View>(R.id.fab_add).performClick()
        val add = shadowOf(hub).nextStartedActivityForResult.intent
        val form = Robolectric.buildActivity(PondEditActivity::class.java, add).setup().get()
        // Saving with an empty name is refused with a toast, and the form stays open.
        form.findViewById<View>(R.id.btn_save).performClick()
        assertEquals("请填写鱼塘名称", ShadowToast.getTextOfLatestToast())
        assertFalse(form.isFinishing)
        form.findViewById<EditText>(R.id.input_name).setText("东湖塘")
        form.findViewById<EditText>(R.id.input_rig).setText("鲫鱼线组")
        form.findViewById<View>(R.id.btn_save).performClick()
        assertTrue(form.isFinishing)
        // The form's result is delivered by hand; the summary check below expects the page to have
        // refreshed from it.
        shadowOf(hub).receiveResult(add, Activity.RESULT_OK, null)
        val pond = PondGearStore.ponds(app).single()
        // Depth and bottom left blank are stored as a dash, the weekday defaults to weekend, and
        // the typed rig name is stored as rig.id.
        assertEquals(listOf("东湖塘", "—", "—", "周末", rig.id), listOf(pond.name, pond.depth, pond.bottom, pond.weekday, pond.rigId))
        assertEquals("1 个鱼塘 · 1 个已配线组 · 共去过 0 次", page.text(R.id.tv_summary))

        // The catch and its debrief are written straight to storage while the page is already
        // showing; the card has to pick them up on its next refresh.
        PondGearStore.addCatchRecord(app, CatchRecordRow("h1", "2026-05-01", "鲫鱼", 3, pondId = pond.id))
        runBlocking {
            app.journalRepository().saveCatchDebrief(CatchDebriefEntity(catchRecordId = "h1", pondId = pond.id, biteType = "正口", nestAmount = "合适", rigSide = "灵", nextChange = "nest"))
        }
        val list = page.findViewById<RecyclerView>(R.id.pond_list)
        Ui.waitFor { list.childCount == 1 }
        list.getChildAt(0).performClick()
        val edit = shadowOf(hub).nextStartedActivityForResult.intent
        val editForm = Robolectric.buildActivity(PondEditActivity::class.java, edit).setup().get()
        assertEquals("东湖塘", editForm.text(R.id.input_name))
        editForm.findViewById<EditText>(R.id.input_depth).setText("2 米")
        editForm.findViewById<View>(R.id.btn_save).performClick()
        shadowOf(hub).receiveResult(edit, Activity.RESULT_OK, null)
        assertEquals("2 米", PondGearStore.pondById(app, pond.id)!!.depth)

        // The debrief's nextChange code nest is rendered as the nest-amount wording, both under
        // the latest catch of 3 fish and in the pact line.
        val card = listOf(listOf("东湖塘", "最近：鲫鱼 × 3\n下次先改：窝量"))
        // Polls until the card text matches, because the refresh after the edit result is not
        // immediate.
        settle { rowTexts(list) == card }
        assertEquals(card, rowTexts(list))
        assertEquals("上次复盘约定：下次先改窝量", page.text(R.id.tv_debrief_pact))
    }

    @Test
    fun lineRigsAreAddedAndEditedAndTheFloatCountAndStudyCardsOpenTheirScreens() {
        runBlocking {
            // The float session is saved before the hub opens, so the count line can report one
            // session; only the tune and fish-eye numbers are filled in.
            app.journalRepository().saveFloatSession(FloatSessionEntity(rigId = "", rigNameSnapshot = "", depthBand = "", windBand = "", pressureBand = "", tuneLow = 3, tuneHigh = 4, fishEye = 2, posture = "", tweakHint = "", compareVerdict = "", summaryText = ""))
        }
        val (hub, page) = openHub(1)
        assertEquals("0 组线组 · 常用：未设置", page.text(R.id.tv_line_summary))
        val sessions = page.findViewById<TextView>(R.id.tv_float_sessions)
        // The session count loads after the page does, so the line is checked only once it is
        // shown.
        settle { sessions.isShown }
        assertEquals("已记录 1 次调漂，查看历史", sessions.text.toString())
        sessions.performClick()
        assertEquals(FloatSessionHistoryActivity::class.java.name, shadowOf(hub).nextStartedActivity.component!!.className)
        // The first study card opens an article screen, checked by its title.
        page.findViewById<RecyclerView>(R.id.study_list).getChildAt(0).performClick()
        val article = Robolectric.buildActivity(ArticleDetailActivity::class.java, shadowOf(hub).nextStartedActivity).setup().get()
        assertEquals("主线与子线怎么配", article.text(R.id.title))

        page.findViewById<View>(R.id.fab_add).performClick()
        val add = shadowOf(hub).nextStartedActivityForResult.intent
        val form = Robolectric.buildActivity(LineRigEditActivity::class.java, add).setup().get()
        form.findViewById<EditText>(R.id.input_name).setText("鲫鱼线组")
        form.findViewById<EditText>(R.id.input_hook).setText("袖3")
        form.findViewById<View>(R.id.btn_save).performClick()
        shadowOf(hub).receiveResult(add, Activity.RESULT_OK, null)
        val list = page.findViewById<RecyclerView>(R.id.rig_list)
        // Only the name and hook were typed, so main and sub line show the defaults 2.0 and 0.8.
        assertEquals(listOf(listOf("鲫鱼线组", "主线 2.0", "子线 0.8", "钩 袖3")), rowTexts(list))
        // Adding a rig raises the count, but the common rig stays unset.
        assertEquals("1 组线组 · 常用：未设置", page.text(R.id.tv_line_summary))

        list.getChildAt(0).performClick()
        val edit = shadowOf(hub).nextStartedActivityForResult.intent
        val editForm = Robolectric.buildActivity(LineRigEditActivity::class.java, edit).setup().get()
        assertEquals("袖3", editForm.text(R.id.input_hook))
        editForm.findViewById<EditText>(R.id.input_name).setText("鲤鱼线组")
        editForm.findViewById<View>(R.id.btn_save).performClick()
        shadowOf(hub).receiveResult(edit, Activity.RESULT_OK, null)
        // The edit replaces the row in place, so the list still holds a single rig, now with the
        // new name.
        assertEquals(listOf(listOf("鲤鱼线组", "主线 2.0", "子线 0.8", "钩 袖3")), rowTexts(list))
    }

    @Test
    fun baitStockShowsBarsRefillsBy200AndTheSheetAddsEditsAndDeletes() {
        PondGearStore.addBait(app, BaitStockRow("", "玉米", 150))
        PondGearStore.addBait(app, BaitStockRow("", "商品饵", 800))
        val (hub, page) = openHub(3)
        val list = page.findViewById<RecyclerView>(R.id.stock_list)
        // The total is 150 + 800 = 950 g, and only corn counts as low.
        assertEquals("2 种饵料 · 共 950 克 · 1 种偏少或用完", page.text(R.id.tv_stock_summary))
        // Under 200 g a row is low: it comes first and wears the badge.
        assertEquals(listOf(listOf("玉米", "该补了", "1 / 20 格", "补 200 克"), listOf("商品饵", "8 / 20 格", "补 200 克")), rowTexts(list))
        // The expected cell counts fit whole hundreds of grams: 150 g gives 1, 800 g gives 8 and,
        // after the refill, 350 g gives 3.
        assertEquals(1, list.getChildAt(0).findViewById<ProgressBar>(R.id.stock_progress).progress)

        // A refill adds 200 g, taking corn from 150 to 350.
        list.getChildAt(0).findViewById<View>(R.id.btn_refill).performClick()
        assertEquals(350, PondGearStore.baitStock(app).first { it.name == "玉米" }.grams)
        // At 350 g corn is no longer low in the list, so it loses its badge and moves behind the
        // other bait.
        settle { list.childCount == 2 && rowTexts(list)[1][0] == "玉米" }
        assertEquals(listOf("玉米", "3 / 20 格", "补 200 克"), rowTexts(list)[1])

        // Each call idles the main looper so pending fragment transactions commit, then looks the
        // sheet up again by its tag.
        fun sheet(): View {
            shadowOf(Looper.getMainLooper()).idle()
            return hub.supportFragmentManager.findFragmentByTag(BaitStockEditBottomSheet.TAG)!!.requireView()
        }
        page.findViewById<View>(R.id.fab_add).performClick()
        sheet().findViewById<View>(R.id.btn_save).performClick()
        assertEquals("请填写饵料名称", ShadowToast.getTextOfLatestToast())
        sheet().findViewById<EditText>(R.id.input_name).setText("红虫")
        sheet().findViewById<EditText>(R.id.input_grams).setText("500")
        sheet().findViewById<View>(R.id.btn_save).performClick()
        // 350 + 800 + 500 = 1650 g; corn is still the only low entry.
        assertEquals("3 种饵料 · 共 1650 克 · 1 种偏少或用完", page.text(R.id.tv_stock_summary))

        // Waits until the previous sheet is gone, so the tag lookup finds the newly opened one.
        settle { hub.supportFragmentManager.findFragmentByTag(BaitStockEditBottomSheet.TAG) == null }
        rowOf(list, "红虫").performClick()
        assertEquals("红虫", sheet().findViewById<EditText>(R.id.input_name).text.toString())
        sheet().findViewById<EditText>(R.id.input_grams).setText("600")
        sheet().findViewById<View>(R.id.btn_save).performClick()
        assertEquals(600, PondGearStore.baitStock(app).first { it.name == "红虫" }.grams)

        settle { hub.supportFragmentManager.findFragmentByTag(BaitStockEditBottomSheet.TAG) == null }
        rowOf(list, "红虫").performClick()
        sheet().findViewById<View>(R.id.btn_delete).performClick()
        confirm()
        // Deleting red worm leaves 800 + 350 = 1150 g.
        assertEquals(listOf("商品饵", "玉米"), rowTexts(list).map { it[0] })
        // The summary counts under a fifth of capacity as low, so 350 g still counts.
        assertEquals("2 种饵料 · 共 1150 克 · 1 种偏少或用完", page.text(R.id.tv_stock_summary))
    }

    @Test
    fun stockSheetStillEditsItsRowAndRefreshesThePageAfterTheScreenIsRecreated() {
        // The returned row is kept so the stored result can be compared against it, id included.
        val corn = PondGearStore.addBait(app, BaitStockRow("", "玉米", 150))
        // Opens page 3 directly by intent, without going through MainActivity.
        val hub = Robolectric.buildActivity(PondGearHubActivity::class.java, PondGearHubActivity.intent(app, 3)).setup()
        // Looks the page up again on every call, because recreate swaps in a new activity and new
        // fragment views.
        fun page(): View {
            Ui.waitFor { hub.get().supportFragmentManager.findFragmentByTag("f3")?.view != null }
            return hub.get().supportFragmentManager.findFragmentByTag("f3")!!.requireView()
        }
        rowOf(page().findViewById(R.id.stock_list), "玉米").performClick()
        // Lets the sheet actually show before the activity is recreated.
        shadowOf(Looper.getMainLooper()).idle()
        hub.recreate()
        page()
        val sheet = hub.get().supportFragmentManager.findFragmentByTag(BaitStockEditBottomSheet.TAG)!!.requireView()
        // After recreation the restored sheet still says it is editing, so it kept which row it
        // belongs to.
        assertEquals("编辑饵料", sheet.text(R.id.sheet_title))
        sheet.findViewById<EditText>(R.id.input_grams).setText("600")
        sheet.findViewById<View>(R.id.btn_save).performClick()
        // Only the grams changed and the row kept its id; no second row was added.
        assertEquals(listOf(corn.copy(grams = 600)), PondGearStore.baitStock(app))
        // At 600 g corn is no longer counted as low, and the recreated page shows the new total.
        assertEquals("1 种饵料 · 共 600 克 · 0 种偏少或用完", page().text(R.id.tv_stock_summary))
    }
}
