/*
 * Suspend queries over catches: a listing with the highest id first, per-trip detail, a filter for
 * rows with photos, and totals. deleteByTrip followed by insertAll lets a trip's catches be
 * rewritten.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CatchDao {
    @Query("SELECT * FROM catches ORDER BY id DESC")
    suspend fun getAll(): List<CatchEntity>

    /** 单航次渔获明细 */
    @Query("SELECT * FROM catches WHERE tripId = :tripId ORDER BY id")
    suspend fun byTrip(tripId: Long): List<CatchEntity>

    /**
     * With REPLACE, an item whose primary key already exists overwrites the stored row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<CatchEntity>)

    /** 删除某航次的全部渔获 */
    @Query("DELETE FROM catches WHERE tripId = :tripId")
    suspend fun deleteByTrip(tripId: Long)

    /** 仅有照片的渔获 */
    @Query("SELECT * FROM catches WHERE photoPath IS NOT NULL AND photoPath <> '' ORDER BY id DESC")
    suspend fun withPhotos(): List<CatchEntity>

    /** 累计渔获条数 */
    @Query("SELECT COALESCE(SUM(count), 0) FROM catches")
    suspend fun totalCount(): Int

    /** 累计渔获公斤 */
    @Query("SELECT COALESCE(SUM(totalWeightKg), 0) FROM catches")
    suspend fun totalWeight(): Double
}
