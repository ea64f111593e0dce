/*
 * Checks the Log tab: the empty state's two buttons, trips grouped under month headers, the filter
 * row narrowing the list, and a row opening its trip. `MainActivity` is opened on Log through the
 * `extra_tab` extra. Trips are seeded into the repository and shown after a pause and resume, and
 * `settle` lets the list redraw before rows are read.
 */
package com.example.androidemptyproject.ui.main

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.TestDb
import com.example.androidemptyproject.Ui
import com.example.androidemptyproject.data.local.CatchEntity
import com.example.androidemptyproject.data.local.TripEntity
import com.example.androidemptyproject.data.saveTrip
import com.example.androidemptyproject.ui.journal.DemoJournalActivity
import com.example.androidemptyproject.ui.journal.TripDetailActivity
import com.example.androidemptyproject.ui.journal.TripEditorActivity
import com.example.androidemptyproject.ui.opens
import com.example.androidemptyproject.ui.settle
import com.example.androidemptyproject.util.journalRepository
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1500dp")
class LogFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = TestDb.reset()

    /**
     * Returns 09:00 on the given day of a fixed year in the default time zone; `month - 1` because
     * `Calendar` months start at 0, so `day(5, 10)` is the tenth of the fifth month.
     */
    private fun day(month: Int, day: Int) = Calendar.getInstance().apply { set(2024, month - 1, day, 9, 0) }.timeInMillis

    @Test
    fun tripsGroupByMonthTheFiltersNarrowThemAndARowOpensItsTrip() {
        val controller = Robolectric.buildActivity(
            MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("extra_tab", R.id.tab_center),
        ).setup()
        val main = controller.get()
        Ui.waitFor { main.findViewById<View>(R.id.empty_panel).isShown }
        // On the empty state, the primary button opens the trip editor and the secondary one opens
        // the demo journal.
        main.findViewById<View>(R.id.empty_primary).performClick()
        main.opens<TripEditorActivity>()
        main.findViewById<View>(R.id.empty_secondary).performClick()
        main.opens<DemoJournalActivity>()

        runBlocking {
            val repo = journalRepository(app)
            // Two trips fall in one month and a draft with one catch falls in the month before,
            // giving two groups.
            repo.saveTrip(TripEntity(dateMillis = day(5, 10), spotNameSnapshot = "东湖", reviewNote = "稳"), listOf(CatchEntity(tripId = 0, species = "鲫鱼", count = 2)))
            repo.saveTrip(TripEntity(dateMillis = day(5, 20), spotNameSnapshot = "西河"), emptyList())
            repo.saveTrip(TripEntity(dateMillis = day(4, 3), spotNameSnapshot = "南塘", status = "draft"), listOf(CatchEntity(tripId = 0, species = "鲤鱼")))
        }
        controller.pause().resume()
        val list = main.findViewById<RecyclerView>(R.id.list)
        Ui.waitFor { list.isShown }
        // Each child is either a month header or a trip row; the month label is read when present,
        // otherwise the spot.
        fun rows(): List<String> {
            settle()
            return (0 until list.childCount).map { list.getChildAt(it) }
                .map { (it.findViewById<TextView>(R.id.month_label) ?: it.findViewById(R.id.spot)).text.toString() }
        }
        // Newest first: within the later month the 20th ("西河") comes before the 10th ("东湖"), then
        // the earlier month's header and its draft.
        assertEquals(listOf("2024年5月", "西河", "东湖", "2024年4月", "南塘"), rows())

        val filters = main.findViewById<LinearLayout>(R.id.filters)
        val expected = listOf(listOf("东湖", "南塘"), listOf("西河"), listOf("西河", "南塘"))
        // Filters 0, 1 and 2 are tapped in turn; each tap replaces the previous one, and the list
        // keeps only the expected spots.
        for ((i, spots) in expected.withIndex()) {
            filters.getChildAt(i).performClick()
            // Month headers start with the year and are filtered out so that only trip rows are
            // compared.
            assertEquals(spots, rows().filter { !it.startsWith("2024") })
        }
        // Tapping the active filter again clears it, bringing back all five rows (two headers and
        // three trips).
        filters.getChildAt(2).performClick()
        assertEquals(5, rows().size)

        // Child 2 is the "东湖" trip: index 0 is the first header and index 1 is "西河".
        list.getChildAt(2).performClick()
        val detail = main.opens<TripDetailActivity>()
        Ui.waitFor { "东湖" in Ui.visibleTexts(detail.window.decorView).joinToString() }
    }
}
