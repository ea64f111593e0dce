/*
 * Checks the spot list on the discover tab. One spot is created through the editor, and an older
 * one is written straight to the repository with only a name, a trip and an expense. After a pause
 * and resume reloads the list, both rows' name, environment and stats texts are compared, and
 * tapping a row must open its detail under the same title.
 */
package com.example.androidemptyproject.ui.main

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.TestDb
import com.example.androidemptyproject.Ui
import com.example.androidemptyproject.data.local.SpotEntity
import com.example.androidemptyproject.data.local.TripEntity
import com.example.androidemptyproject.data.local.TripExpenseEntity
import com.example.androidemptyproject.data.saveSpot
import com.example.androidemptyproject.data.saveTrip
import com.example.androidemptyproject.ui.opens
import com.example.androidemptyproject.ui.settle
import com.example.androidemptyproject.ui.spot.SpotDetailActivity
import com.example.androidemptyproject.ui.spot.SpotEditorActivity
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.textfield.TextInputEditText
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1500dp")
class SpotFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = TestDb.reset()

    @Test
    fun anAddedSpotIsListedWithItsFiguresAndOpensItsDetail() {
        // The extra makes MainActivity start on the discover tab.
        val controller = Robolectric.buildActivity(
            MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("extra_tab", R.id.tab_discover),
        ).setup()
        val main = controller.get()
        Ui.waitFor { main.findViewById<View>(R.id.empty_panel).isShown }
        // The empty panel's primary action also leads to the spot editor.
        main.findViewById<View>(R.id.empty_primary).performClick()
        main.opens<SpotEditorActivity>()
        main.findViewById<View>(R.id.btn_add_pond).performClick()
        val editor = main.opens<SpotEditorActivity>()
        editor.findViewById<TextInputEditText>(R.id.name).setText("东湖")
        editor.findViewById<TextInputEditText>(R.id.target_fish).setText("鲫鱼")
        editor.findViewById<View>(R.id.btn_save).performClick()
        // The save finishes the editor only after it has completed, so the test waits for that.
        Ui.waitFor { editor.isFinishing }

        // A spot kept from before shore and impression existed shows its visits and costs instead.
        runBlocking {
            val repo = journalRepository(app)
            val spotId = repo.saveSpot(SpotEntity(name = "老塘"))
            // Calendar months count from zero, so month 2 is March and the stats show 3/5.
            val march5 = Calendar.getInstance().apply { set(2024, 2, 5, 9, 0) }.timeInMillis
            val tripId = repo.saveTrip(TripEntity(dateMillis = march5, durationMinutes = 90, spotId = spotId), emptyList())
            // A single 30.0 expense makes the total cost 30.0.
            repo.tripExpenseDao().insert(TripExpenseEntity(tripId = tripId, category = "塘费", amount = 30.0))
        }
        // Pausing and resuming makes the list reload the rows written behind its back.
        controller.pause().resume()
        val list = main.findViewById<RecyclerView>(R.id.list)
        Ui.waitFor { list.isShown }
        settle()
        val rows = (0 until list.childCount).map { row ->
            listOf(R.id.name, R.id.env, R.id.stats).map { list.getChildAt(row).findViewById<TextView>(it).text.toString() }
        }.sortedBy { it[0] }
        // The new spot shows its price and target fish plus a rating; the old spot has no
        // environment text and shows its visit date, minutes and costs instead.
        assertEquals(listOf(listOf("东湖", "免费 · 鲫鱼", "适中"), listOf("老塘", "", "3/5 90分 · 累计花费 30.0 元")), rows)

        val name = list.getChildAt(0).findViewById<TextView>(R.id.name).text
        list.getChildAt(0).performClick()
        val detail = main.opens<SpotDetailActivity>()
        // The detail toolbar ends up titled with the tapped row's name.
        Ui.waitFor { detail.findViewById<MaterialToolbar>(R.id.toolbar).title == name }
    }
}
