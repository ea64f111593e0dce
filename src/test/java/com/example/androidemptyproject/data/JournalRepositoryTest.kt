/*
 * Runs the journal repository against a real Room database under Robolectric. One test saves,
 * reads, summarizes, replaces and deletes trips with their catches. The other rewinds the database
 * file to version 5 and reopens it so the upgrade runs. tearDown drops the database singleton
 * after every test, so each test opens its own.
 */
package com.example.androidemptyproject.data

import android.database.sqlite.SQLiteDatabase
import com.example.androidemptyproject.TestDb
import com.example.androidemptyproject.data.local.CatchDebriefEntity
import com.example.androidemptyproject.data.local.CatchEntity
import com.example.androidemptyproject.data.local.TripEntity
import com.example.androidemptyproject.util.journalRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class JournalRepositoryTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = TestDb.reset()

    @Test
    fun savedTripComesBackWithItsCatchesAndCountsInTheSummary() = runBlocking {
        val repo = journalRepository(app)
        // The catches are passed with tripId 0; reading them back below shows they end up stored
        // under the returned trip id.
        val id = repo.saveTrip(
            TripEntity(dateMillis = 1_000, spotNameSnapshot = "东湖"),
            listOf(
                CatchEntity(tripId = 0, species = "鲫鱼", count = 3, totalWeightKg = 1.2),
                CatchEntity(tripId = 0, species = "鲤鱼", count = 2, totalWeightKg = 0.8, released = true),
            ),
        )
        // A second trip, a draft, holds one catch with no count or weight given.
        repo.saveTrip(TripEntity(dateMillis = 2_000, status = "draft"), listOf(CatchEntity(tripId = 0, species = "草鱼")))

        val full = repo.getTripWithCatches(id)!!
        assertEquals("东湖", full.trip.spotNameSnapshot)
        assertEquals(listOf("鲫鱼", "鲤鱼"), full.catches.map { it.species })
        // Only ended trips count as trips; fish are summed by each catch's count.
        assertEquals(JournalSummary(tripCount = 1, totalFish = 6, totalWeightKg = 2.0), repo.summary())
        // In the summary above, the 6 fish are 3 + 2 from the ended trip plus 1 from the draft's
        // catch, and 2.0 kg is 1.2 + 0.8. getTrips lists both trips, while getTrips(true) returns
        // just one.
        assertEquals(2, repo.getTrips().size)
        assertEquals(1, repo.getTrips(true).size)

        // Saving again replaces the catches; deleting the trip takes its catches with it.
        repo.saveTrip(full.trip, listOf(CatchEntity(tripId = 0, species = "鳊鱼")))
        // full.trip keeps its id, so this save updates that trip, and its two catches give way to
        // the single 鳊鱼.
        assertEquals(listOf("鳊鱼"), repo.getTripWithCatches(id)!!.catches.map { it.species })
        repo.deleteTrip(id)
        assertNull(repo.getTripWithCatches(id))
        // Only the draft trip's catch remains.
        assertEquals(listOf("草鱼"), repo.allCatches().map { it.species })
    }

    @Test
    fun upgradeFromVersion5KeepsRowsAndAddsTheNewTables() = runBlocking {
        // The first open creates the file at the current schema, with one trip in it.
        val id = journalRepository(app).saveTrip(TripEntity(dateMillis = 5_000, spotNameSnapshot = "老塘"), emptyList())
        // Closing the singleton releases the file so raw SQLite can rewrite it.
        TestDb.reset()
        // The test's version-5 database: the version-6 schema without the two tables 5 -> 6 adds.
        SQLiteDatabase.openDatabase(app.getDatabasePath("fishing_journal.db").path, null, SQLiteDatabase.OPEN_READWRITE).use {
            it.execSQL("DROP TABLE float_session")
            it.execSQL("DROP TABLE catch_debrief")
            // Setting user_version back to 5 makes the next open run the 5 -> 6 migration.
            it.version = 5
        }

        val repo = journalRepository(app)
        // The trip saved before the rewind survives the upgrade.
        assertEquals("老塘", repo.getTripWithCatches(id)!!.trip.spotNameSnapshot)
        // The recreated tables accept a write and a read, and float_session starts empty.
        repo.saveCatchDebrief(CatchDebriefEntity(catchRecordId = "h_1", pondId = "p_1", biteType = "b", nestAmount = "n", rigSide = "A", nextChange = "tune"))
        assertEquals(listOf("h_1"), repo.debriefedCatchIds())
        assertEquals(0, repo.floatSessionCount())
    }
}
