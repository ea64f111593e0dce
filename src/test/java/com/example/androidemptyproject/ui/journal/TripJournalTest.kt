/*
 * Drives trips end to end under Robolectric: it seeds the journal repository directly, then walks
 * MainActivity, the trip editor, the detail and the album by clicks, and checks both the screens'
 * text and what the repository holds. Every test sets up the shared `main` controller itself,
 * after any seeding, so the first load already sees the data. `next` and `nextCtl` follow the
 * intents each screen queued, and `Ui.waitFor` lets coroutine loads finish before anything is
 * asserted. `TestDb.reset` after each test clears the store so trips never leak between tests.
 */
package com.example.androidemptyproject.ui.journal

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ListPopupWindow
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.TestDb
import com.example.androidemptyproject.Ui
import com.example.androidemptyproject.data.local.BaitRecipeEntity
import com.example.androidemptyproject.data.local.CatchEntity
import com.example.androidemptyproject.data.local.SpotEntity
import com.example.androidemptyproject.data.local.TripEntity
import com.example.androidemptyproject.data.saveBaitRecipe
import com.example.androidemptyproject.data.saveSpot
import com.example.androidemptyproject.data.saveTrip
import com.example.androidemptyproject.ui.click
import com.example.androidemptyproject.ui.gear.CatchAlbumActivity
import com.example.androidemptyproject.ui.main.MainActivity
import com.example.androidemptyproject.ui.text
import com.example.androidemptyproject.util.TripUiFormat
import com.example.androidemptyproject.util.journalRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/** Trips: logged from Home and Log, shown in Log, Home and the detail; edited, deleted; the album. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp") // Log's list shows every trip
class TripJournalTest {
    private val app = RuntimeEnvironment.getApplication()
    private val repo = journalRepository(app)
    /**
     * Built but not set up here; each test calls `setup()` after seeding, and `openFromLog` reads
     * it through `get()`.
     */
    private val main = Robolectric.buildActivity(MainActivity::class.java)

    @After
    fun tearDown() = TestDb.reset()

    /**
     * Builds and sets up the activity that `from` started most recently, using the intent
     * Robolectric recorded; `nextStartedActivity` removes that intent from the queue, so each call
     * takes the next one.
     */
    private inline fun <reified A : Activity> next(from: Activity): A = nextCtl<A>(from).get()

    /**
     * Returns the controller rather than the activity so a caller can later pause and resume the
     * screen, which makes it reload (the edit test does this to the detail).
     */
    private inline fun <reified A : Activity> nextCtl(from: Activity) =
        Robolectric.buildActivity(A::class.java, shadowOf(from).nextStartedActivity).setup()


    /** Opens the dropdown and taps its entry at [pos]. */
    private fun pick(a: Activity, id: Int, pos: Int) = a.findViewById<AutoCompleteTextView>(id).run {
        // Showing the dropdown builds its popup list, which the item click below needs.
        showDropDown()
        // `AutoCompleteTextView` does not expose its popup, so the private `mPopup` field is read
        // by reflection to reach the `ListView`.
        val list = ReflectionHelpers.getField<ListPopupWindow>(this, "mPopup").listView!!
        // Clicking through the list fires the view's item-click listener as a real tap would, so
        // the field's text and selection update.
        list.performItemClick(adapter.getView(pos, null, list), pos, 0)
    }


    /** Taps the Log tab, then the trip row whose spot reads [spot]. */
    private fun openFromLog(spot: String): ActivityController<TripDetailActivity> {
        main.get().click(R.id.tab_center)
        // The Log fragment and its rows load asynchronously, so this waits until the list exists
        // and one of its visible texts equals `spot`.
        Ui.waitFor { main.get().findViewById<View?>(R.id.list)?.let { Ui.visibleTexts(it).contains(spot) } == true }
        val list = main.get().findViewById<RecyclerView>(R.id.list)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView?>(R.id.spot)?.text == spot }.performClick()
        // The row click starts `TripDetailActivity`, which is built from that queued intent.
        return nextCtl(main.get())
    }

    @Test
    fun tripLoggedInThreeStepsShowsInLogHomeAndDetail() {
        // One spot and one recipe give the spot and recipe pickers real entries to choose at
        // position 1.
        runBlocking {
            repo.saveSpot(SpotEntity(name = "东湖"))
            repo.saveBaitRecipe(BaitRecipeEntity(name = "春鲫", targetFish = "鲫鱼", mainBait = "红虫"))
        }
        main.setup()
        main.get().click(R.id.shortcut_log)
        val editor = next<TripEditorActivity>(main.get())
        // The spot picker gains text only once the editor has loaded the spots, so picking earlier
        // could find an empty list.
        Ui.waitFor { editor.text(R.id.spot_picker).isNotEmpty() }
        pick(editor, R.id.spot_picker, 1)
        editor.click(R.id.method_chuantong)
        pick(editor, R.id.period, 0)
        // The editor has three steps; each `btn_next` moves on, and the fields picked after it
        // belong to the next step.
        editor.click(R.id.btn_next)
        pick(editor, R.id.wind, 1)
        pick(editor, R.id.water_state, 2)
        pick(editor, R.id.float_signal, 2)
        editor.click(R.id.btn_next)
        pick(editor, R.id.recipe_picker, 1)
        val row = editor.findViewById<ViewGroup>(R.id.catches_container).getChildAt(0)
        row.findViewById<EditText>(R.id.species).setText("鲫鱼")
        row.findViewById<EditText>(R.id.count).setText("5")
        editor.click(R.id.btn_add_catch) // a second row, left without a species, is dropped
        editor.findViewById<EditText>(R.id.review_note).setText("早口好")
        editor.click(R.id.btn_save_ended)
        Ui.waitFor { editor.isFinishing }
        assertEquals("已保存", ShadowToast.getTextOfLatestToast())

        // Pausing and resuming makes Home reload its stats: one saved trip, and five fish from the
        // single kept catch row.
        main.pause().resume()
        Ui.waitFor { main.get().text(R.id.stat_trips) == "1" }
        assertEquals("5", main.get().text(R.id.stat_fish))

        // A draft from Log's add button: listed in Log, not counted as a trip.
        main.get().click(R.id.tab_center)
        Ui.waitFor { main.get().findViewById<View?>(R.id.btn_add_dew) != null }
        main.get().click(R.id.btn_add_dew)
        val draft = next<TripEditorActivity>(main.get())
        // The draft goes through both steps with nothing filled in, so it has no spot and takes
        // the default water state.
        draft.click(R.id.btn_next)
        draft.click(R.id.btn_next)
        draft.click(R.id.btn_save_draft)
        Ui.waitFor { draft.isFinishing }
        main.pause().resume()
        val list = main.get().findViewById<View>(R.id.list)
        // Both trips are listed: the draft as having no spot and marked as a draft, the ended trip
        // with its water state and recipe.
        Ui.waitFor { Ui.visibleTexts(list).containsAll(listOf("未关联钓点", "水情 静水 · 草稿", "黑漂 · 春鲫", "水情 肥水 · 已结束")) }
        val detail = openFromLog("东湖").get()

        // The summary and catch text fill in after an async load, so this waits for the catches
        // line first.
        Ui.waitFor { detail.text(R.id.catches) != "" }
        // `drop(1)` skips the date line. The trailing empty string shows that the summary ends
        // with a newline.
        assertEquals(
            listOf("鱼塘：东湖", "风向：逆风", "水体：肥水", "钓法：传统钓", "饵料：红虫", "漂相：黑漂", "时段：清晨", "复盘：早口好", "状态：已结束", ""),
            detail.text(R.id.summary).lines().drop(1),
        )
        assertEquals("鲫鱼 × 5（—）", detail.text(R.id.catches))
        // Only the ended trip counts: the draft saved from Log does not raise `tripCount`.
        assertEquals(1, runBlocking { repo.summary() }.tripCount)
    }

    @Test
    fun tripEditedFromItsDetailKeepsItsDateAndDeletingItTakesItsCatches() {
        // One fixed timestamp serves as both the trip date and `createdAt`, so the test can check
        // that an edit leaves both alone.
        val day = 1_700_000_000_000L
        val id = runBlocking {
            val spot = repo.saveSpot(SpotEntity(name = "西塘"))
            repo.saveTrip(
                TripEntity(dateMillis = day, durationMinutes = 90, spotId = spot, spotNameSnapshot = "西塘", remark = "老钓友", createdAt = day),
                listOf(CatchEntity(tripId = 0, species = "鲤鱼", count = 2)),
            )
        }
        main.setup()
        val shown = openFromLog("西塘")
        val detail = shown.get()
        detail.click(R.id.btn_edit)
        val editor = next<TripEditorActivity>(detail)
        // Waiting for the seeded species to appear proves the editor has loaded the existing trip
        // before it is changed.
        Ui.waitFor { editor.text(R.id.species) == "鲤鱼" }
        editor.click(R.id.btn_next)
        editor.click(R.id.btn_next)
        editor.findViewById<EditText>(R.id.review_note).setText("改过")
        editor.click(R.id.btn_save_ended)
        Ui.waitFor { editor.isFinishing }

        // Back on the detail, it shows the edit and the trip keeps its date and other columns.
        shown.pause().resume()
        Ui.waitFor { detail.text(R.id.summary).contains("复盘：改过") }
        // The first summary line is the date in `TripUiFormat.formatDate` form, followed straight
        // away by the spot line.
        assertTrue(detail.text(R.id.summary).startsWith("日期：${TripUiFormat.formatDate(day)}\n鱼塘：西塘"))
        val trip = runBlocking { repo.getTripWithCatches(id)!!.trip }
        // Duration, remark and `createdAt` are not fields the editor fills, so they must come back
        // unchanged after the save.
        assertEquals(listOf(90, "老钓友", day), listOf(trip.durationMinutes, trip.remark, trip.createdAt))

        detail.click(R.id.btn_delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Ui.waitFor { detail.isFinishing }
        assertNull(runBlocking { repo.getTripWithCatches(id) })
        // `allCatches` being empty shows the trip's catches were removed together with it.
        assertEquals(emptyList<CatchEntity>(), runBlocking { repo.allCatches() })
    }

    @Test
    fun albumShowsOnlyCatchesWithAPhotoAndOpensTheirTrip() {
        val id = runBlocking {
            repo.saveTrip(
                TripEntity(dateMillis = 1_000, spotNameSnapshot = "南湾"),
                listOf(CatchEntity(tripId = 0, species = "鲫鱼", photoPath = "/no/such.jpg"), CatchEntity(tripId = 0, species = "鲤鱼")),
            )
        }
        main.setup()
        main.get().click(R.id.btn_catch_album)
        val album = next<CatchAlbumActivity>(main.get())
        val grid = album.findViewById<RecyclerView>(R.id.grid)
        Ui.waitFor { grid.adapter != null && grid.childCount > 0 }
        assertEquals(1, grid.adapter!!.itemCount)
        // With one item the album hides its empty view.
        assertEquals(View.GONE, album.findViewById<View>(R.id.empty).visibility)
        grid.getChildAt(0).performClick()
        val detail = next<TripDetailActivity>(album)
        Ui.waitFor { detail.text(R.id.summary).contains("鱼塘：南湾") }
        // The detail receives the catch's trip id under the `id` extra.
        assertEquals(id, detail.intent.getLongExtra("id", 0))
    }
}
