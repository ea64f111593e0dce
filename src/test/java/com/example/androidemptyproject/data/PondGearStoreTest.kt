/*
 * Exercises PondGearStore's bait stock summary and its duel-side tallies against the test
 * application's storage. Rows are added through the store and read back through its query
 * functions.
 */
package com.example.androidemptyproject.data

import com.example.androidemptyproject.data.local.BaitStockRow
import com.example.androidemptyproject.data.local.CatchRecordRow
import com.example.androidemptyproject.data.local.PondGearStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PondGearStoreTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun stockSummaryCountsLowAndEmptyRowsAndAdjustingNeverGoesBelowZero() {
        // addBait is given a blank id and returns the row under an assigned id, which the
        // adjustments below use.
        val low = PondGearStore.addBait(app, BaitStockRow(id = "", name = "商品饵", grams = 399))
        PondGearStore.addBait(app, BaitStockRow(id = "", name = "玉米", grams = 400))
        val empty = PondGearStore.addBait(app, BaitStockRow(id = "", name = "酒米", grams = 0))
        // capacity 2000: under 400 g is low, 0 g is empty; both count in the third figure.
        assertEquals(Triple(3, 799, 2), PondGearStore.stockSummary(app))

        // 399 - 1000 clamps at 0, and the empty bait goes from 0 to 200.
        PondGearStore.adjustBait(app, low.id, -1000)
        PondGearStore.adjustBait(app, empty.id, 200)
        assertEquals(0, PondGearStore.baitById(app, low.id)!!.grams)
        // The total is now 0 + 400 + 200 = 600 g. Both 0 (empty) and 200 (under 400) count as low,
        // so the third figure stays 2.
        assertEquals(Triple(3, 600, 2), PondGearStore.stockSummary(app))
    }

    @Test
    fun duelSideStatsCountDaysFishAndTheLatestNoteOfOneSide() {
        fun record(id: String, date: String, count: Int, side: String, note: String = "") =
            PondGearStore.addCatchRecord(app, CatchRecordRow(id = id, date = date, species = "鲫鱼", count = count, note = note, duelId = 7, duelSide = side))
        record("h1", "2026-05-01", 2, "A", "早口好")
        record("h2", "2026-05-01", 3, "a")
        record("h3", "2026-05-03", 1, "A", "午后停口")
        record("h4", "2026-05-04", 9, "B", "B 侧")

        // Side A gathers h1, h2 and h3, since h2's lowercase "a" still counts. That gives 2 + 3 +
        // 1 = 6 fish over two dates, 05-01 and 05-03. The last note comes from h3, the latest A
        // record, and h4 on side B is left out.
        val a = PondGearStore.duelSideStats(app, 7, "A")
        assertEquals(2, a.tripCount)
        assertEquals(6, a.fishCount)
        assertEquals("午后停口", a.lastNote)
        // A different duel id matches no records and yields zero fish.
        assertEquals(0, PondGearStore.duelSideStats(app, 8, "A").fishCount)
    }
}
