/*
 * Room data access for the "trips" table: insert, update, delete by id and several reads. All list
 * queries sort newest first by dateMillis, and the "ended" filters depend on TripEntity's status
 * text.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface TripDao {
    /**
     * Returns the row id Room generated for the new trip.
     */
    @Insert
    suspend fun insert(trip: TripEntity): Long

    /**
     * Finds the row by the entity's primary key, so the id must be one already stored.
     */
    @Update
    suspend fun update(trip: TripEntity)

    @Query("SELECT * FROM trips ORDER BY dateMillis DESC")
    suspend fun getAll(): List<TripEntity>

    /**
     * Matches the literal 'ended', which is also TripEntity's default status.
     */
    @Query("SELECT * FROM trips WHERE status = 'ended' ORDER BY dateMillis DESC")
    suspend fun getEnded(): List<TripEntity>

    /**
     * Returns null when no trip has this id.
     */
    @Query("SELECT * FROM trips WHERE id = :id")
    suspend fun getById(id: Long): TripEntity?

    @Query("SELECT * FROM trips WHERE spotId = :spotId ORDER BY dateMillis DESC")
    suspend fun bySpot(spotId: Long): List<TripEntity>

    /**
     * Deleting an id that does not exist removes nothing and raises no error.
     */
    @Query("DELETE FROM trips WHERE id = :id")
    suspend fun delete(id: Long)

    /**
     * Counts the same rows that getEnded returns.
     */
    @Query("SELECT COUNT(*) FROM trips WHERE status = 'ended'")
    suspend fun endedCount(): Int
}
