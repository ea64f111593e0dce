/*
 * Adds a fishing spot from the discover tab, reads it back from the repository, saves a trip at it
 * straight through the repository, then checks the list row, the trip history on the detail screen
 * and that an edit shows in the detail summary after returning. Robolectric does not move between
 * activities by itself, so each next screen is built from the intent the current one started, and
 * pause then resume makes the screen reload. Ui.waitFor and settle are used to wait for content
 * that loads in the background.
 */
package com.example.androidemptyproject.ui.spot

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.TestDb
import com.example.androidemptyproject.Ui
import com.example.androidemptyproject.data.local.TripEntity
import com.example.androidemptyproject.data.saveTrip
import com.example.androidemptyproject.ui.main.MainActivity
import com.example.androidemptyproject.ui.rowTexts
import com.example.androidemptyproject.ui.settle
import com.example.androidemptyproject.util.journalRepository
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SpotTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = TestDb.reset()

    @Test
    fun spotIsAddedThenItsDetailShowsTheTripsThereAndAnEditShowsOnReturn() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().findViewById<View>(R.id.tab_discover).performClick()
        // The discover tab's content appears after a delay, so the test waits for the add button
        // before clicking it.
        Ui.waitFor { main.get().findViewById<View>(R.id.btn_add_pond) != null }
        main.get().findViewById<View>(R.id.btn_add_pond).performClick()
        val editor = Robolectric.buildActivity(SpotEditorActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup().get()
        // Saving with no name shows a toast and keeps the editor open.
        editor.findViewById<View>(R.id.btn_save).performClick()
        assertEquals("请填写钓点名称", ShadowToast.getTextOfLatestToast())
        assertFalse(editor.isFinishing)
        editor.findViewById<EditText>(R.id.name).setText("西河湾")
        editor.findViewById<EditText>(R.id.target_fish).setText("鲫鱼")
        editor.findViewById<View>(R.id.shore_near).performClick()
        editor.findViewById<View>(R.id.impression_good).performClick()
        editor.findViewById<View>(R.id.btn_save).performClick()
        Ui.waitFor { editor.isFinishing }

        // single fails unless exactly one spot was stored by the save above.
        val spot = runBlocking { app.journalRepository().getSpots() }.single()
        // No rating is entered anywhere; good impression is the only choice made, and the stored
        // rating is expected to be 5.
        assertEquals(5f, spot.rating)
        // Parsed as local midnight; the detail history must format it back to the same day.
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse("2026-05-01")!!.time
        // The trip goes in through the repository, so the list and detail only see it after they
        // reload.
        runBlocking { app.journalRepository().saveTrip(TripEntity(dateMillis = day, spotId = spot.id, durationMinutes = 90), emptyList()) }
        // The editor finishing does not resume main here, so pause then resume triggers the
        // reload.
        main.pause().resume()
        val list = main.get().findViewById<RecyclerView>(R.id.list)
        settle { rowTexts(list).size == 1 }
        // No fee was entered, yet the row shows the free label, so free is the default; the
        // near-shore and good choices appear as their labels.
        assertEquals(listOf(listOf("西河湾", "免费 · 鲫鱼", "近岸浅 · 爆护")), rowTexts(list))

        list.getChildAt(0).performClick()
        val detail = Robolectric.buildActivity(SpotDetailActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup()
        val history = detail.get().findViewById<TextView>(R.id.history)
        settle { history.text.isNotEmpty() }
        // The trip line joins the date, the 90 minutes and a status with dots.
        assertEquals("2026-05-01 · 90分钟 · 已结束", history.text.toString())

        detail.get().findViewById<View>(R.id.btn_edit).performClick()
        val edit = Robolectric.buildActivity(SpotEditorActivity::class.java, shadowOf(detail.get()).nextStartedActivity).setup().get()
        val name = edit.findViewById<EditText>(R.id.name)
        // The editor fills in the saved spot in the background, so the name is empty at first.
        Ui.waitFor { name.text.isNotEmpty() }
        assertEquals("西河湾", name.text.toString())
        edit.findViewById<EditText>(R.id.note).setText("早上东岸有口")
        edit.findViewById<View>(R.id.btn_save).performClick()
        Ui.waitFor { edit.isFinishing }
        detail.pause().resume()
        val summary = detail.get().findViewById<TextView>(R.id.summary)
        // The summary only gains the note line after the reload, so the test waits for that label.
        settle { "备注" in summary.text }
        // Fields come one per line in a fixed order, ending with the note.
        assertEquals("主攻鱼：鲫鱼\n岸位：近岸浅\n收费：免费\n印象：爆护\n备注：早上东岸有口", summary.text.toString())
    }
}
