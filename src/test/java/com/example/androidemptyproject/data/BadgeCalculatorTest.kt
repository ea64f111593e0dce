/*
 * Checks badge thresholds by computing the badges once with inputs just below each limit and once
 * with inputs exactly at it. compute takes trips, catches, a count and read-progress rows, and the
 * test compares which badge ids come out unlocked.
 */
package com.example.androidemptyproject.data

import com.example.androidemptyproject.data.local.CatchEntity
import com.example.androidemptyproject.data.local.ReadProgressEntity
import com.example.androidemptyproject.data.local.TripEntity
import org.junit.Assert.assertEquals
import org.junit.Test

class BadgeCalculatorTest {
    /**
     * Trip dates are just 0 to n-1, so every trip has its own date.
     */
    private fun trips(n: Int) = List(n) { TripEntity(dateMillis = it.toLong()) }
    private fun read(n: Int) = List(n) { ReadProgressEntity("a$it") }
    private fun unlocked(badges: List<Badge>) = badges.filter { it.unlocked }.map { it.id }.toSet()

    @Test
    fun eachBadgeUnlocksAtItsThreshold() {
        // Below the limits: no trips, two species among three catches with none released, 2 as the
        // third argument and four articles read. Nothing unlocks, and the unlocked count is 0.
        val below = BadgeCalculator.compute(
            trips(0),
            listOf(CatchEntity(tripId = 1, species = "鲫鱼"), CatchEntity(tripId = 1, species = "鲤鱼"), CatchEntity(tripId = 1, species = "鲫鱼")),
            2,
            read(4),
        )
        assertEquals(emptySet<String>(), unlocked(below))
        assertEquals(0, BadgeCalculator.unlockedCount(below))

        // Four trips unlock only first_trip, so regular needs more than four.
        assertEquals(setOf("first_trip"), unlocked(BadgeCalculator.compute(trips(4), emptyList(), 0, emptyList())))
        // At the limits: five trips, three species with one catch released, 3 as the third
        // argument and five reads. These unlock all six badges.
        val at = BadgeCalculator.compute(
            trips(5),
            listOf(CatchEntity(tripId = 1, species = "鲫鱼"), CatchEntity(tripId = 1, species = "鲤鱼"), CatchEntity(tripId = 1, species = "草鱼", released = true)),
            3,
            read(5),
        )
        assertEquals(setOf("first_trip", "regular", "explorer", "reader", "release", "variety"), unlocked(at))
        assertEquals(6, BadgeCalculator.unlockedCount(at))
    }
}
