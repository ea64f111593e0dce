/*
 * Walks the float-adjust wizard from the Mine tab's quick tile into the hub's line page. It
 * answers the wizard's four steps by chip labels and checks the advice text, the saved sessions
 * and the history list. linePage and answer are the shared paths. The first test seeds a rig and
 * its catches before main is first touched, while the second starts with no rig. TestDb.reset
 * clears the data after each test.
 */
package com.example.androidemptyproject.ui.floatadj

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.TestDb
import com.example.androidemptyproject.Ui
import com.example.androidemptyproject.data.local.CatchRecordRow
import com.example.androidemptyproject.data.local.LineRigRow
import com.example.androidemptyproject.data.local.PondGearStore
import com.example.androidemptyproject.ui.clickOpens
import com.example.androidemptyproject.ui.line.LineRigEditActivity
import com.example.androidemptyproject.ui.main.MainActivity
import com.example.androidemptyproject.ui.main.PondGearHubActivity
import com.example.androidemptyproject.ui.text
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.chip.ChipGroup
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The float wizard and its history, from Mine's quick tile to the hub's line page. */
@RunWith(RobolectricTestRunner::class)
class FloatAdjustTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so MainActivity is set up only when a test first uses it, after the test has seeded
     * its rows.
     */
    private val main by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }

    @After
    fun tearDown() = TestDb.reset()

    /** Mine, its line tile, then the line page of the hub. */
    private fun linePage(): Activity {
        main.findViewById<View>(R.id.tab_mine).performClick()
        // The quick tile appears only after the Mine tab has loaded, so the test waits for it
        // before clicking.
        Ui.waitFor { main.findViewById<View?>(R.id.mine_quick_tab_1) != null }
        val hub = main.clickOpens<PondGearHubActivity>(R.id.mine_quick_tab_1)
        Ui.waitFor { hub.findViewById<View?>(R.id.btn_float_wizard)?.isShown == true }
        return hub
    }

    /** Picks each answer's chip and goes on, as on the wizard's four steps. */
    private fun answer(wizard: Activity, vararg picks: String) = picks.forEach { label ->
        val chips = wizard.findViewById<ChipGroup>(R.id.chips)
        (0 until chips.childCount).map { chips.getChildAt(it) as TextView }.first { it.text == label }.performClick()
        // Next is tapped after every pick, so the last pick also moves the wizard on to its
        // result.
        wizard.findViewById<View>(R.id.btn_next).performClick()
    }


    @Test
    fun wizardResultUsesTheRigsLastCatchAndIsSavedOrWrittenIntoTheRigAndListed() {
        val rig = PondGearStore.addLineRig(app, LineRigRow("", "鲫鱼竿", "1.0", "0.4", "袖 2", "", note = "细线"))
        // This rig has an earlier catch of 9 and a later one of 2, and another rig has a catch of
        // 5 after both; the advice compares with 2, the latest catch of this rig only.
        PondGearStore.addCatchRecord(app, CatchRecordRow("", "2024-04-01", "鲫鱼", 9, rigId = rig.id))
        PondGearStore.addCatchRecord(app, CatchRecordRow("", "2024-05-01", "鲫鱼", 2, rigId = rig.id))
        PondGearStore.addCatchRecord(app, CatchRecordRow("", "2024-06-01", "鲤鱼", 5, rigId = "other"))
        val hub = linePage()

        val wizard = hub.clickOpens<FloatAdjustWizardActivity>(R.id.btn_float_wizard)
        wizard.findViewById<View>(R.id.btn_next).performClick()
        // Going on before a rig is picked is refused.
        assertEquals("请先选一组线组", ShadowToast.getTextOfLatestToast())
        answer(wizard, "鲫鱼竿", "深水（2 米以上）", "大风", "野钓")
        assertEquals("鲫鱼竿 的调漂建议", wizard.text(R.id.prompt))
        val deep = "调 7—10 目，钓 3 目，姿态「躺」。\n改法：钩饵卧底拖饵，拉长守窝间隔\n对照上次 2 尾：改钝一档再试"
        assertEquals(deep, wizard.text(R.id.result))
        // Saving keeps the advice as a session without touching the rig.
        wizard.findViewById<View>(R.id.btn_save).performClick()
        Ui.waitFor { wizard.isFinishing }
        assertEquals("已保存调漂记录", ShadowToast.getTextOfLatestToast())

        val again = hub.clickOpens<FloatAdjustWizardActivity>(R.id.btn_float_wizard)
        answer(again, "鲫鱼竿", "浅水（1 米内）", "无风", "新放鱼")
        // Writing to the rig adds to its note: the old note, a newline, a tag and the advice with
        // its newlines turned into spaces; this session is stored with wroteBack true.
        again.findViewById<View>(R.id.btn_write_rig).performClick()
        Ui.waitFor { again.isFinishing }
        val shallow = "调 3—5 目，钓 2 目，姿态「灵」。\n改法：保持子线绷直，前三竿只看顿口\n对照上次 2 尾：改钝一档再试"
        assertEquals("细线\n【调漂】 ${shallow.replace("\n", " ")}", PondGearStore.lineById(app, rig.id)!!.note)
        val saved = runBlocking { journalRepository(app).getFloatSessions() }
        assertEquals(setOf(deep to false, shallow to true), saved.map { it.summaryText to it.wroteBack }.toSet())

        val history = hub.clickOpens<FloatSessionHistoryActivity>(R.id.tv_float_sessions)
        Ui.waitFor { Ui.visibleTexts(history.window.decorView).contains(deep) }
        val shown = Ui.visibleTexts(history.window.decorView)
        // Both sessions name the rig, and only the written-back one ends with the written-back
        // marker.
        assertEquals(2, shown.count { it == "鲫鱼竿" })
        assertEquals(1, shown.count { it.endsWith("已写回线组") })
        assertEquals(listOf(true, true), listOf(deep, shallow).map { it in shown })
    }

    @Test
    fun wizardWithoutARigOffersToAddOne() {
        val wizard = linePage().clickOpens<FloatAdjustWizardActivity>(R.id.btn_float_wizard)
        // With no rig, the wizard shows an empty block in place of its next button, and the add
        // button starts the rig editor.
        assertEquals(View.VISIBLE, wizard.findViewById<View>(R.id.empty_rig_block).visibility)
        assertEquals(View.GONE, wizard.findViewById<View>(R.id.btn_next).visibility)
        wizard.findViewById<View>(R.id.btn_add_rig).performClick()
        assertEquals(LineRigEditActivity::class.java.name, shadowOf(wizard).nextStartedActivity.component!!.className)
    }
}
