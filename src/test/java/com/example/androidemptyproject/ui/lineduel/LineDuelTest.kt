/*
 * Exercises line duels, where two line rigs are compared at one pond: creation with validation and
 * a wiki article, catches logged per side, judging, locking and the list. Rigs and ponds go into
 * `PondGearStore`, duels into the journal repository. Each screen is built by hand from the intent
 * its predecessor queued, and results for screens started for a result are handed back with
 * `receiveResult`. `settle` and `Ui.waitFor` let async loads finish before checks.
 */
package com.example.androidemptyproject.ui.lineduel

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.TestDb
import com.example.androidemptyproject.Ui
import com.example.androidemptyproject.data.local.LineDuelEntity
import com.example.androidemptyproject.data.local.LineRigRow
import com.example.androidemptyproject.data.local.PondGearStore
import com.example.androidemptyproject.data.local.PondRow
import com.example.androidemptyproject.data.saveLineDuel
import com.example.androidemptyproject.ui.catch_.CatchRecordEditActivity
import com.example.androidemptyproject.ui.click
import com.example.androidemptyproject.ui.main.MainActivity
import com.example.androidemptyproject.ui.rowTexts
import com.example.androidemptyproject.ui.settle
import com.example.androidemptyproject.ui.text
import com.example.androidemptyproject.ui.type
import com.example.androidemptyproject.ui.wiki.WikiArticlesActivity
import com.example.androidemptyproject.util.journalRepository
import kotlinx.coroutines.job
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LineDuelTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = TestDb.reset()

    /**
     * Two rigs with distinct names and one pond, whose names the tests later type into the create
     * form's fields; the empty id is passed to the store as given.
     */
    private fun addRigsAndPond() {
        PondGearStore.addLineRig(app, LineRigRow("", "鲫鱼线组", "1.0", "0.6", "袖3", "跑铅"))
        PondGearStore.addLineRig(app, LineRigRow("", "鲤鱼线组", "2.0", "1.0", "伊势尼5", "跑铅"))
        PondGearStore.addPond(app, PondRow("", "东湖塘", "—", "—", "周末"))
    }

    /** Picks the first article in the wiki picker that [create] opens; returns the picked id. */
    private fun pickFirstArticle(create: LineDuelCreateActivity): String? {
        create.click(R.id.btn_pick_article)
        // The article picker is started for a result, so its intent comes from
        // `nextStartedActivityForResult`, and the same intent is needed again to deliver the
        // result.
        val pick = shadowOf(create).nextStartedActivityForResult.intent
        val picker = Robolectric.buildActivity(WikiArticlesActivity::class.java, pick).setup().get()
        val articles = picker.findViewById<RecyclerView>(R.id.list)
        rowTexts(articles)
        // Tapping the first article returns it as the result and finishes the picker.
        articles.getChildAt(0).performClick()
        assertTrue(picker.isFinishing)
        // Hands the picker's result code and data back to the create screen, as the framework
        // would on return.
        shadowOf(create).receiveResult(pick, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // The returned id lets a test compare it with the `articleId` stored on the saved duel.
        return shadowOf(picker).resultIntent.getStringExtra(WikiArticlesActivity.EXTRA_PICKED_ID)
    }

    @Test
    fun duelIsCreatedWithAnArticleLoggedPerSideJudgedLockedAndListed() {
        addRigsAndPond()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.click(R.id.tab_mine)
        Ui.waitFor { main.findViewById<View>(R.id.btn_go_duel) != null }
        main.click(R.id.btn_go_duel)
        val list = Robolectric.buildActivity(LineDuelListActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        // With no duels saved, the list shows its empty panel.
        settle { list.get().findViewById<View>(R.id.empty_panel).isShown }
        assertTrue(list.get().findViewById<View>(R.id.empty_panel).isShown)

        list.get().click(R.id.btn_new)
        val create = Robolectric.buildActivity(LineDuelCreateActivity::class.java, shadowOf(list.get()).nextStartedActivity).setup().get()
        // Validation runs in a fixed order: pond first, then both rigs, then a check that A and B
        // differ; each failed save only shows a toast and keeps the form open.
        create.click(R.id.btn_save)
        assertEquals("请选择鱼塘", ShadowToast.getTextOfLatestToast())
        create.type(R.id.input_pond, "东湖塘")
        create.click(R.id.btn_save)
        assertEquals("请选择两组线组", ShadowToast.getTextOfLatestToast())
        create.type(R.id.input_rig_a, "鲫鱼线组")
        create.type(R.id.input_rig_b, "鲫鱼线组")
        create.click(R.id.btn_save)
        assertEquals("A、B 不能是同一组线", ShadowToast.getTextOfLatestToast())
        create.type(R.id.input_rig_b, "鲤鱼线组")

        pickFirstArticle(create)
        assertEquals("姜太公钓鱼", create.text(R.id.tv_article))
        create.click(R.id.btn_save)
        // A valid save finishes the form and starts the new duel's detail screen.
        Ui.waitFor { create.isFinishing }

        val detail = Robolectric.buildActivity(LineDuelDetailActivity::class.java, shadowOf(create).nextStartedActivity).setup()
        val d = detail.get()
        settle { d.text(R.id.tv_pond).isNotEmpty() }
        assertEquals("东湖塘", d.text(R.id.tv_pond))
        // Before either side has a logged day, the detail shows the hint and keeps the judge
        // button hidden.
        assertEquals("两边各至少钓一天才能下结论", d.text(R.id.tv_conclude_hint))
        assertFalse(d.findViewById<View>(R.id.btn_judge).isShown)

        // Opens the catch form from the detail's primary button, fills one record and assigns it
        // to side A or B with the given side button; each distinct date counts as one fishing day.
        fun logCatch(side: Int, date: String, count: String, note: String) {
            d.click(R.id.btn_primary)
            val form = Robolectric.buildActivity(CatchRecordEditActivity::class.java, shadowOf(d).nextStartedActivity).setup().get()
            settle { form.findViewById<View>(R.id.rig_duel_group).isShown }
            form.type(R.id.input_date, date)
            form.type(R.id.input_species, "鲫鱼")
            form.type(R.id.input_count, count)
            form.type(R.id.input_note, note)
            form.click(side)
            form.click(R.id.btn_save)
            assertTrue(form.isFinishing)
        }
        // Side A gets two dates and 3 + 1 = 4 fish ("2 天 · 4 尾"); side B gets one date and 2 fish
        // ("1 天 · 2 尾").
        logCatch(R.id.btn_side_a, "2026-05-01", "3", "早口好")
        logCatch(R.id.btn_side_a, "2026-05-02", "1", "")
        logCatch(R.id.btn_side_b, "2026-05-02", "2", "午后停口")
        // Resuming reloads the sides. A's second record has an empty note, and A's card still
        // shows the first record's note.
        detail.pause().resume()
        settle { d.findViewById<View>(R.id.btn_judge).isShown }
        assertEquals(
            listOf("A 方：鲫鱼线组", "2 天 · 4 尾", "早口好", "B 方：鲤鱼线组", "1 天 · 2 尾", "午后停口", "两边都钓过了，可以下结论"),
            listOf(R.id.tv_side_a_title, R.id.tv_side_a_stats, R.id.tv_side_a_note, R.id.tv_side_b_title, R.id.tv_side_b_stats, R.id.tv_side_b_note, R.id.tv_conclude_hint).map { d.text(it) },
        )

        d.click(R.id.btn_judge)
        val judge = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Picks the first choice in the judge dialog, which the result screen then shows as "A
        // 方更好".
        judge.performItemClick(judge.adapter.getView(0, null, judge), 0, 0)
        // Starts for a result (the article pick) also queue as plain starts: take the result screen's.
        var toResult: Intent? = null
        Ui.waitFor {
            // `generateSequence` drains the start queue until it returns null; `firstOrNull` stops
            // at the result screen's intent and skips the article picker's plain start.
            toResult = generateSequence { shadowOf(d).nextStartedActivity }
                .firstOrNull { it.component?.className == LineDuelResultActivity::class.java.name }
            toResult != null
        }
        val result = Robolectric.buildActivity(LineDuelResultActivity::class.java, toResult).setup().get()
        settle { result.text(R.id.tv_judgment).isNotEmpty() }
        assertEquals("A 方更好", result.text(R.id.tv_judgment))
        assertEquals("鲫鱼线组：2 天，4 尾\n鲤鱼线组：1 天，2 尾", result.text(R.id.tv_stats))
        assertEquals("姜太公钓鱼", result.text(R.id.tv_article))
        result.click(R.id.btn_lock)
        val duelId = runBlocking { app.journalRepository().getLineDuels() }.single().id
        // Locking is written asynchronously, so this polls the stored duel until its status reads
        // `locked`.
        Ui.waitFor { runBlocking { app.journalRepository().getLineDuel(duelId) }!!.status == "locked" }
        settle { !result.findViewById<View>(R.id.btn_lock).isShown }
        // After locking, the result screen hides both the lock and the continue buttons.
        assertFalse(result.findViewById<View>(R.id.btn_lock).isShown || result.findViewById<View>(R.id.btn_continue).isShown)

        list.pause().resume()
        val rows = list.get().findViewById<RecyclerView>(R.id.list)
        settle { rowTexts(rows).size == 1 }
        // The list row shows the pond, both rig names, and each side's days and fish.
        assertEquals(listOf(listOf("东湖塘", "鲫鱼线组 vs 鲤鱼线组", "A：2 天 4 尾 · B：1 天 2 尾")), rowTexts(rows))
        rows.getChildAt(0).performClick()
        // `Bundle` has no value equality, so the row's launch extras are compared by their
        // `toString` against those built by `LineDuelResultActivity.intent(app, duelId, true)`.
        assertEquals(LineDuelResultActivity.intent(app, duelId, true).extras.toString(), shadowOf(list.get()).nextStartedActivity.extras.toString())
    }

    @Test
    fun anArticlePickedBeforeTheFormIsRecreatedIsStillShownAndSavedWithTheDuel() {
        addRigsAndPond()
        val create = Robolectric.buildActivity(LineDuelCreateActivity::class.java, LineDuelCreateActivity.intent(app)).setup()
        val picked = pickFirstArticle(create.get())

        // Recreating the form checks that the picked article survives as saved state and is not
        // reset.
        create.recreate()
        val form = create.get()
        assertEquals("姜太公钓鱼", form.text(R.id.tv_article))
        form.type(R.id.input_pond, "东湖塘")
        form.type(R.id.input_rig_a, "鲫鱼线组")
        form.type(R.id.input_rig_b, "鲤鱼线组")
        form.click(R.id.btn_save)
        Ui.waitFor { form.isFinishing }
        // The duel is stored with exactly the id that the picker returned before recreation.
        assertEquals(picked, runBlocking { app.journalRepository().getLineDuels() }.single().articleId)
    }

    @Test
    fun aLockedDuelsDetailScreenHandsOverToOneResultScreen() {
        // The duel is already locked, so its detail screen is expected to hand straight over to
        // the result screen.
        val id = runBlocking { app.journalRepository().saveLineDuel(LineDuelEntity(pondId = "p1", rigIdA = "r1", rigIdB = "r2", status = "locked")) }
        val detail = Robolectric.buildActivity(LineDuelDetailActivity::class.java, LineDuelDetailActivity.intent(app, id)).setup().get()
        // Waits until the detail's `lifecycleScope` has no running child jobs, meaning its load
        // and redirect have finished.
        Ui.waitFor { detail.lifecycleScope.coroutineContext.job.children.none() }
        assertTrue(detail.isFinishing)
        // Drains every start the detail made; the list must hold just one result screen, so the
        // redirect never launches twice.
        val started = generateSequence { shadowOf(detail).nextStartedActivity }.map { it.component!!.className }.toList()
        assertEquals(listOf(LineDuelResultActivity::class.java.name), started)
    }
}
