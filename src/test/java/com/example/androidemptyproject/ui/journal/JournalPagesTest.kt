/*
 * Checks three pages reached from MainActivity: stats over saved trips and expenses, the daily
 * quiz, and the demo journal shown from the empty log. main is lazy, so data seeded at the start
 * of a test is stored before the main screen first loads. TestDb.reset clears it after each test.
 */
package com.example.androidemptyproject.ui.journal

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.TestDb
import com.example.androidemptyproject.Ui
import com.example.androidemptyproject.data.local.TripEntity
import com.example.androidemptyproject.data.local.TripExpenseEntity
import com.example.androidemptyproject.data.saveTrip
import com.example.androidemptyproject.encyclopedia.QuizRepository
import com.example.androidemptyproject.ui.clickOpens
import com.example.androidemptyproject.ui.main.MainActivity
import com.example.androidemptyproject.util.journalRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Stats, the daily quiz and the demo journal, each opened from the main screen. */
@RunWith(RobolectricTestRunner::class)
class JournalPagesTest {
    private val repo = journalRepository(RuntimeEnvironment.getApplication())
    private val main by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }

    @After
    fun tearDown() = TestDb.reset()

    @Test
    fun statsCountEndedTripsAndDrawABarPerExpenseCategory() {
        runBlocking {
            repo.saveTrip(TripEntity(dateMillis = 1), emptyList())
            // The draft trip is left out, so only one trip counts.
            repo.saveTrip(TripEntity(dateMillis = 2, status = "draft"), emptyList())
            // Two fuel entries of 50 and 20.5 make 70.5, one bait entry adds 30, and the total is
            // 100.50.
            listOf("油费" to 50.0, "饵料" to 30.0, "油费" to 20.5).forEach { (c, a) ->
                repo.tripExpenseDao().insert(TripExpenseEntity(category = c, amount = a))
            }
        }
        val stats = main.clickOpens<StatsActivity>(R.id.shortcut_stats)
        val bars = stats.findViewById<LinearLayout>(R.id.expense_bars)
        Ui.waitFor { bars.childCount > 0 }
        assertEquals("共出钓 1 次\n累计花费 ¥100.50", stats.findViewById<TextView>(R.id.summary_head).text.toString())
        val rows = (0 until bars.childCount).map { bars.getChildAt(it) as ViewGroup }
        // The label shows 70.5 as 71 while the bar holds 70; each bar's max is the largest
        // category, so fuel fills its bar and bait reaches 30 of 70.
        assertEquals(listOf("油费 · ¥71", "饵料 · ¥30"), rows.map { (it.getChildAt(0) as TextView).text.toString() })
        assertEquals(listOf(70 to 70, 30 to 70), rows.map { (it.getChildAt(1) as ProgressBar).let { b -> b.progress to b.max } })
    }

    @Test
    fun todaysQuizShowsTheVerdictWithTheExplanationAndKeepsItForTheDay() {
        val quiz = main.clickOpens<QuizActivity>(R.id.btn_quiz)
        // The test takes today's question from QuizRepository so it can tap the right option
        // whatever the day.
        val q = QuizRepository.questionForToday()
        val options = quiz.findViewById<ViewGroup>(R.id.options)
        assertEquals(q.options, (0 until options.childCount).map { (options.getChildAt(it) as TextView).text.toString() })
        options.getChildAt(q.correctIndex).performClick()
        val shown = "回答正确\n${q.explanation}"
        assertEquals(shown, quiz.findViewById<TextView>(R.id.result).text.toString())
        assertEquals(View.GONE, options.visibility)
        // The answer is saved under today's date key, and the test waits for that before
        // reopening.
        Ui.waitFor { runBlocking { repo.dailyQuizDao().get(QuizRepository.todayDateKey()) } != null }

        val again = main.clickOpens<QuizActivity>(R.id.btn_quiz)
        // A second opening the same day restores the verdict and keeps the options hidden.
        Ui.waitFor { again.findViewById<View>(R.id.options).visibility == View.GONE }
        assertEquals(shown, again.findViewById<TextView>(R.id.result).text.toString())
    }

    @Test
    fun demoJournalFromTheEmptyLogListsTheSampleTrips() {
        // The centre tab shows an empty log, whose secondary button opens the demo journal.
        main.findViewById<View>(R.id.tab_center).performClick()
        Ui.waitFor { main.findViewById<View?>(R.id.empty_secondary)?.isShown == true }
        val body = main.clickOpens<DemoJournalActivity>(R.id.empty_secondary).findViewById<TextView>(R.id.body).text
        assertTrue(body.contains("【2024-04-13】东湖野塘\n时长 240 分 · 蚯蚓 + 腥香商品饵\n  鲫鱼 × 12 · 2.4 kg\n  鲤鱼 × 1 · 1.8 kg\n"))
    }
}
