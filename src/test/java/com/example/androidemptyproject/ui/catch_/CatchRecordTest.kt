/*
 * Drives the catch-record editor and the catch debrief screen under Robolectric, starting each
 * from the hub's catch page or from its own intent. Each test seeds rigs, ponds, baits, catches or
 * duels through PondGearStore and the journal repository, clicks views, then reads the stores back
 * to check what was saved. Activities started for a result are rebuilt from the hub's shadow. The
 * hub is then sent RESULT_OK so the catch page reloads its summary and list. TestDb.reset runs
 * after every test, and the checks depend on that, for example single() on the record list.
 */
package com.example.androidemptyproject.ui.catch_

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.example.androidemptyproject.R
import com.example.androidemptyproject.TestDb
import com.example.androidemptyproject.Ui
import com.example.androidemptyproject.data.local.BaitStockRow
import com.example.androidemptyproject.data.local.CatchDebriefEntity
import com.example.androidemptyproject.data.local.CatchRecordRow
import com.example.androidemptyproject.data.local.LineDuelEntity
import com.example.androidemptyproject.data.local.LineRigRow
import com.example.androidemptyproject.data.local.PondGearStore
import com.example.androidemptyproject.data.local.PondRow
import com.example.androidemptyproject.data.saveLineDuel
import com.example.androidemptyproject.ui.click
import com.example.androidemptyproject.ui.main.PondGearHubActivity
import com.example.androidemptyproject.ui.confirm
import com.example.androidemptyproject.ui.main.openHub
import com.example.androidemptyproject.ui.rowTexts
import com.example.androidemptyproject.ui.settle
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.switchmaterial.SwitchMaterial
import java.io.File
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

@RunWith(RobolectricTestRunner::class)
class CatchRecordTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = TestDb.reset()

    /**
     * Looks up an EditText by id on any activity, so the editor forms and the debrief screen share
     * one helper.
     */
    private fun Activity.field(id: Int) = findViewById<EditText>(id)

    /**
     * Adds a rig whose fields other than its name are fixed; the stored row is returned so a test
     * can read the id given to it.
     */
    private fun rig(name: String) = PondGearStore.addLineRig(app, LineRigRow("", name, "1.0", "0.6", "袖3", "跑铅"))
    /**
     * Adds a pond the same way; its returned id is what a saved catch must carry as pondId.
     */
    private fun pond(name: String) = PondGearStore.addPond(app, PondRow("", name, "—", "—", "周末"))

    /**
     * Follows one record from add through edit to delete, checking that the photo file comes and
     * goes with it.
     */
    @Test
    fun catchRecordIsAddedWithAPickedPhotoThenEditedAndDeletedWithItsPhoto() {
        rig("鲫鱼线组")
        val pond = pond("东湖塘")
        // openHub(2) gives the hub and its catch page; the add button starts the editor for a
        // result, and the editor is built from that started intent so it gets the same extras.
        val (hub, page) = openHub(2)
        page.findViewById<View>(R.id.fab_add).performClick()
        val add = shadowOf(hub).nextStartedActivityForResult.intent
        val form = Robolectric.buildActivity(CatchRecordEditActivity::class.java, add).setup().get()
        form.field(R.id.input_count).setText("3")
        form.click(R.id.btn_save)
        // A count without a species is refused with a toast.
        assertEquals("请填写鱼种和尾数", ShadowToast.getTextOfLatestToast())
        form.field(R.id.input_species).setText("鲫鱼")
        // A species with count 0 gets the same toast, so the count must be above zero; the toast
        // is reset first so the check sees a new toast and not the earlier one.
        form.field(R.id.input_count).setText("0")
        ShadowToast.reset()
        form.click(R.id.btn_save)
        assertEquals("请填写鱼种和尾数", ShadowToast.getTextOfLatestToast())
        // A refused save leaves the form open.
        assertFalse(form.isFinishing)

        form.field(R.id.input_count).setText("3")
        form.field(R.id.input_pond).setText("东湖塘")
        form.field(R.id.input_rig).setText("鲫鱼线组")
        form.field(R.id.input_note).setText("早口好")
        // Writes a small 8 by 6 PNG into the cache dir for the picker to return by file Uri.
        val image = File(app.cacheDir, "pick.png")
        image.outputStream().use { Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        form.click(R.id.btn_pick_photo)
        val picker = shadowOf(form).nextStartedActivityForResult.intent
        // The picker's result is fed back by hand, and that is what makes the preview visible.
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        assertTrue(form.findViewById<View>(R.id.photo_preview).isShown)
        form.click(R.id.btn_save)
        assertTrue(form.isFinishing)

        val saved = PondGearStore.catchRecords(app).single()
        // The pond typed as text is matched to the seeded pond, so both its id and a name snapshot
        // are stored.
        assertEquals(listOf("鲫鱼", "3", pond.id, "东湖塘", "早口好"), listOf(saved.species, "${saved.count}", saved.pondId, saved.pondNameSnapshot, saved.note))
        assertTrue(File(saved.photoPath).exists())
        // Only after the hub gets RESULT_OK does the catch page refresh; the summary then counts
        // one record, three fish and one with a photo.
        shadowOf(hub).receiveResult(add, Activity.RESULT_OK, null)
        assertEquals("1 条记录 · 共 3 尾 · 1 条带照片", page.findViewById<TextView>(R.id.tv_catch_summary).text.toString())
        val list = page.findViewById<RecyclerView>(R.id.catch_list)
        // settle waits until the list has drawn its one row.
        settle { rowTexts(list).size == 1 }
        // The first two texts of the row are left out; the rest are species, the pending-debrief
        // label, count and pond name.
        assertEquals(listOf("鲫鱼", "待复盘", "3 尾", "东湖塘"), rowTexts(list).single().drop(2))

        // A record waiting for its debrief opens the editor on a long press.
        list.getChildAt(0).performLongClick()
        val editForm = Robolectric.buildActivity(CatchRecordEditActivity::class.java, shadowOf(hub).nextStartedActivityForResult.intent).setup().get()
        assertEquals("早口好", editForm.field(R.id.input_note).text.toString())
        editForm.field(R.id.input_count).setText("5")
        editForm.click(R.id.btn_save)
        // Editing keeps every other field, photo path included, and changes only the count from 3
        // to 5.
        assertEquals(saved.copy(count = 5), PondGearStore.catchById(app, saved.id))

        list.getChildAt(0).performLongClick()
        val deleting = Robolectric.buildActivity(CatchRecordEditActivity::class.java, shadowOf(hub).nextStartedActivityForResult.intent).setup().get()
        deleting.click(R.id.btn_delete)
        // Delete asks first; confirm accepts the dialog, after which the record and its photo file
        // are both gone.
        confirm()
        assertTrue(deleting.isFinishing)
        assertEquals(emptyList<CatchRecordRow>(), PondGearStore.catchRecords(app))
        assertFalse(File(saved.photoPath).exists())
    }

    @Test
    fun withoutRigsSaveLeadsToTheLinePageAndAnOpenDuelsPondTakesASide() {
        // With no rigs stored, the save button is relabelled and, when tapped, closes the form and
        // starts the hub on page 1, the line page.
        val empty = Robolectric.buildActivity(CatchRecordEditActivity::class.java, CatchRecordEditActivity.addIntent(app)).setup().get()
        assertEquals("先去添加线组", empty.findViewById<TextView>(R.id.btn_save).text.toString())
        empty.click(R.id.btn_save)
        assertTrue(empty.isFinishing)
        val hub = Robolectric.buildActivity(PondGearHubActivity::class.java, shadowOf(empty).nextStartedActivity).setup().get()
        assertEquals(1, hub.findViewById<ViewPager2>(R.id.pager).currentItem)

        val a = rig("鲫鱼线组")
        val b = rig("鲤鱼线组")
        val pond = pond("东湖塘")
        // A duel between rigs a and b at the pond is saved before the form opens, so the form can
        // find it once the pond is typed.
        val duelId = runBlocking { app.journalRepository().saveLineDuel(LineDuelEntity(pondId = pond.id, rigIdA = a.id, rigIdB = b.id)) }
        val form = Robolectric.buildActivity(CatchRecordEditActivity::class.java, CatchRecordEditActivity.addIntent(app)).setup().get()
        form.field(R.id.input_species).setText("鲤鱼")
        form.field(R.id.input_count).setText("1")
        // The pond is typed while focused and then focus moves to the note, which lets the form
        // look up the pond's open duel; settle waits for the duel group to appear.
        form.field(R.id.input_pond).apply { requestFocus(); setText("东湖塘") }
        form.field(R.id.input_note).requestFocus()
        settle { form.findViewById<View>(R.id.rig_duel_group).isShown }
        // While a duel applies, the plain rig picker is hidden and the side buttons carry the rig
        // names.
        assertFalse(form.findViewById<View>(R.id.layout_rig_pick).isShown)
        assertEquals("B：鲤鱼线组", form.findViewById<TextView>(R.id.btn_side_b).text.toString())
        form.click(R.id.btn_save)
        // Saving before a side is chosen is refused.
        assertEquals("请选择对决的 A 方或 B 方", ShadowToast.getTextOfLatestToast())
        form.click(R.id.btn_side_b)
        form.click(R.id.btn_save)
        val saved = PondGearStore.catchRecords(app).single()
        // Picking side B stores the duel id, the side and b's id as the record's rig.
        assertEquals(Triple(duelId, "B", b.id), Triple(saved.duelId, saved.duelSide, saved.rigId))
    }

    @Test
    fun debriefFromTheBannerSavesTheFourPicksTakesGramsOffOnlyWhenAskedAndEndsPending() {
        val pond = pond("东湖塘")
        // h2 is dated a day after h1, so the banner, which opens the newest pending record,
        // reaches h2 first.
        PondGearStore.addCatchRecord(app, CatchRecordRow("h1", "2026-05-01", "鲫鱼", 2, pondId = pond.id))
        PondGearStore.addCatchRecord(app, CatchRecordRow("h2", "2026-05-02", "鲤鱼", 1, pondId = pond.id))
        // 500 g of one bait, the only stock the debrief can take grams from.
        val bait = PondGearStore.addBait(app, BaitStockRow("", "商品饵", 500))
        val (hub, page) = openHub(2)
        val banner = page.findViewById<View>(R.id.banner_debrief_pending)

        // Runs one debrief from the banner. A save with nothing picked is refused, then one chip
        // is picked in each of the four groups. The deduct switch is turned on with the given
        // grams only when deductGrams is not null. The save must then close the screen with a
        // toast before the hub gets RESULT_OK to reload.
        fun debrief(deductGrams: String?) {
            settle { banner.isShown }
            banner.performClick()
            val started = shadowOf(hub).nextStartedActivityForResult.intent
            val screen = Robolectric.buildActivity(CatchDebriefActivity::class.java, started).setup().get()
            ShadowToast.reset()
            screen.click(R.id.btn_save)
            assertEquals("请把四项都选上", ShadowToast.getTextOfLatestToast())
            listOf(R.id.chips_bite to "滑口", R.id.chips_nest to "喂饱", R.id.chips_rig to "钝", R.id.chips_next to "窝量").forEach { (group, label) ->
                screen.findViewById<ChipGroup>(group).children.first { (it as Chip).text == label }.performClick()
            }
            if (deductGrams != null) {
                screen.click(R.id.switch_deduct)
                screen.field(R.id.input_deduct_grams).setText(deductGrams)
            }
            screen.click(R.id.btn_save)
            // The save closes the screen later, so the test waits for it.
            Ui.waitFor { screen.isFinishing }
            assertEquals("复盘已保存", ShadowToast.getTextOfLatestToast())
            shadowOf(hub).receiveResult(started, Activity.RESULT_OK, null)
        }
        // The banner opens the newest record waiting for its debrief.
        debrief("120")
        val d2 = runBlocking { app.journalRepository().debriefForCatch("h2") }!!
        // The chip labels are stored as they read except the next-change pick, which is stored as
        // the key nest; the bait id is kept along with the 120 g.
        assertEquals(listOf("滑口", "喂饱", "钝", "nest", "120", bait.id), listOf(d2.biteType, d2.nestAmount, d2.rigSide, d2.nextChange, "${d2.deductGrams}", d2.baitStockId))
        // 500 minus 120 leaves 380.
        assertEquals(380, PondGearStore.baitById(app, bait.id)!!.grams)

        debrief(null)
        // Without the switch, h1's debrief records 0 grams and the stock stays at 380.
        assertEquals(0, runBlocking { app.journalRepository().debriefForCatch("h1") }!!.deductGrams)
        assertEquals(380, PondGearStore.baitById(app, bait.id)!!.grams)
        val list = page.findViewById<RecyclerView>(R.id.catch_list)
        // Once both records are debriefed, the banner hides and no row shows the pending label.
        settle { !banner.isShown && rowTexts(list).none { "待复盘" in it } }
        assertFalse(banner.isShown)
        assertEquals(2, rowTexts(list).count { "待复盘" !in it })
        // A debriefed record now opens its editor on a tap.
        list.getChildAt(0).performClick()
        assertEquals(CatchRecordEditActivity::class.java.name, shadowOf(hub).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun reopenedDebriefPicksItsOwnBaitAndASecondSaveTakesOffOnlyTheNewGrams() {
        val pond = pond("东湖塘")
        PondGearStore.addCatchRecord(app, CatchRecordRow("h1", "2026-05-01", "鲫鱼", 2, pondId = pond.id))
        val corn = PondGearStore.addBait(app, BaitStockRow("", "玉米", 400))
        val paste = PondGearStore.addBait(app, BaitStockRow("", "商品饵", 500))
        // What an earlier save left: 100 g of corn, the second bait in the picker, taken off.
        PondGearStore.adjustBait(app, corn.id, -100)
        runBlocking {
            app.journalRepository().saveCatchDebrief(CatchDebriefEntity(catchRecordId = "h1", pondId = pond.id, biteType = "滑口", nestAmount = "喂饱", rigSide = "钝", nextChange = "nest", deductGrams = 100, baitStockId = corn.id))
        }
        // The debrief screen is opened straight from its intent for h1, the record that already
        // has a debrief.
        val screen = Robolectric.buildActivity(CatchDebriefActivity::class.java, CatchDebriefActivity.intent(app, "h1")).setup().get()
        // The earlier 100 g turns the deduct switch back on once loaded, and the spinner is set
        // back to corn.
        settle { screen.findViewById<SwitchMaterial>(R.id.switch_deduct).isChecked }
        assertEquals(1, screen.findViewById<Spinner>(R.id.spinner_bait).selectedItemPosition)
        screen.field(R.id.input_deduct_grams).setText("150")
        screen.click(R.id.btn_save)
        Ui.waitFor { screen.isFinishing }
        // Corn was 400 less 100, so 300; the new 150 g replaces the old 100, so only 50 more comes
        // off and corn ends at 250, while the other bait keeps 500.
        assertEquals(listOf(250, 500), listOf(corn.id, paste.id).map { PondGearStore.baitById(app, it)!!.grams })
        val repo = app.journalRepository()
        assertEquals(listOf("150", corn.id), runBlocking { repo.debriefForCatch("h1") }!!.let { listOf("${it.deductGrams}", it.baitStockId) })
        // h1 is listed only once among the debriefed records.
        assertEquals(listOf("h1"), runBlocking { repo.debriefedCatchIds() })
    }
}
