/*
 * Gathers the Room DAOs behind one object and adds small reads and writes over them. Screens get
 * the repository through journalRepository() and either call its helpers or reach a DAO directly,
 * as the article list does with favoriteDao and readProgressDao. Most helpers pass a call straight
 * through to one DAO. summary and expensesByCategory combine rows in Kotlin.
 */
package com.example.androidemptyproject.data

import com.example.androidemptyproject.data.local.AppDatabase
import com.example.androidemptyproject.data.local.BaitRecipeEntity
import com.example.androidemptyproject.data.local.CatchDebriefEntity
import com.example.androidemptyproject.data.local.CatchEntity
import com.example.androidemptyproject.data.local.FloatSessionEntity
import com.example.androidemptyproject.data.local.GearItemEntity
import com.example.androidemptyproject.data.local.LineDuelEntity
import com.example.androidemptyproject.data.local.SpotEntity
import com.example.androidemptyproject.data.local.TripEntity
import com.example.androidemptyproject.data.local.TripWithCatches

/** Trip count (ended trips), fish caught and their total weight. */
data class JournalSummary(val tripCount: Int, val totalFish: Int, val totalWeightKg: Double)

/**
 * The journal's Room data. The save and lookup helpers in the other files of this package extend it
 * through db, tripDao, catchDao and spotDao.
 */
class JournalRepository(val db: AppDatabase) {
    /**
     * These three are fetched once when the repository is built. The other DAOs are fetched from
     * db on each call.
     */
    val tripDao = db.tripDao()
    val catchDao = db.catchDao()
    val spotDao = db.spotDao()

    fun tripExpenseDao() = db.tripExpenseDao()
    fun dailyQuizDao() = db.dailyQuizDao()
    fun favoriteDao() = db.favoriteDao()
    fun readProgressDao() = db.readProgressDao()
    fun gearItemDao() = db.gearItemDao()

    suspend fun getSpots(): List<SpotEntity> = spotDao.getAll()
    suspend fun getSpot(id: Long): SpotEntity? = spotDao.getById(id)
    suspend fun spotCount(): Int = spotDao.count()

    suspend fun getBaitRecipes(): List<BaitRecipeEntity> = db.baitRecipeDao().getAll()
    suspend fun getBaitRecipe(id: Long): BaitRecipeEntity? = db.baitRecipeDao().getById(id)
    suspend fun baitRecipeCount(): Int = db.baitRecipeDao().count()

    /**
     * Returns null when no trip has this id, and in that case the catches are never queried. The
     * two queries run one after the other.
     */
    suspend fun getTripWithCatches(tripId: Long): TripWithCatches? =
        tripDao.getById(tripId)?.let { TripWithCatches(it, catchDao.byTrip(tripId)) }

    /** The trip's catches go with it (foreign key, cascade). */
    suspend fun deleteTrip(id: Long) = tripDao.delete(id)
    suspend fun tripsForSpot(spotId: Long): List<TripEntity> = tripDao.bySpot(spotId)
    suspend fun allCatches(): List<CatchEntity> = catchDao.getAll()
    suspend fun catchesWithPhotos(): List<CatchEntity> = catchDao.withPhotos()

    /**
     * Puts three separate DAO queries into one value: the count of ended trips, the count of all
     * catches and their total weight.
     */
    suspend fun summary() = JournalSummary(tripDao.endedCount(), catchDao.totalCount(), catchDao.totalWeight())

    /**
     * Adds up amounts per category. The rows (bait, 10), (bait, 5) and (fuel, 20) give {bait=15.0,
     * fuel=20.0}. With no expense rows the map is empty.
     */
    suspend fun expensesByCategory(): Map<String, Double> =
        tripExpenseDao().getAll().groupBy { it.category }.mapValues { (_, rows) -> rows.sumOf { it.amount } }

    suspend fun getLineDuel(id: Long): LineDuelEntity? = db.lineDuelDao().getById(id)
    suspend fun getLineDuels(): List<LineDuelEntity> = db.lineDuelDao().getAll()

    suspend fun saveFloatSession(entity: FloatSessionEntity): Long = db.floatSessionDao().insert(entity)
    suspend fun getFloatSessions(): List<FloatSessionEntity> = db.floatSessionDao().getAll()
    suspend fun floatSessionCount(): Int = db.floatSessionDao().count()

    /**
     * Debriefs are keyed by a String catch id, not a Long.
     */
    suspend fun debriefForCatch(catchId: String): CatchDebriefEntity? = db.catchDebriefDao().byCatchId(catchId)
    suspend fun saveCatchDebrief(debrief: CatchDebriefEntity): Long = db.catchDebriefDao().insert(debrief)
    /**
     * Lets a caller tell which catches already have a debrief without loading each one.
     */
    suspend fun debriefedCatchIds(): List<String> = db.catchDebriefDao().allCatchIds()
    suspend fun latestDebriefGlobal(): CatchDebriefEntity? = db.catchDebriefDao().latestGlobal()

    suspend fun saveGearItem(item: GearItemEntity): Long = gearItemDao().insert(item)
    suspend fun readCount(): Int = readProgressDao().count()
    suspend fun favoriteCount(): Int = favoriteDao().count()
}
