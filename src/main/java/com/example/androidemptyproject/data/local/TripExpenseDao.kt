/*
 * Room access to trip_expense rows: insert, delete by id, newest-first listing overall or per
 * trip, and amount sums.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface TripExpenseDao {
    @Insert
    suspend fun insert(item: TripExpenseEntity): Long

    @Query("DELETE FROM trip_expense WHERE id = :id")
    suspend fun delete(id: Long)

    @Query("SELECT * FROM trip_expense ORDER BY createdAt DESC")
    suspend fun getAll(): List<TripExpenseEntity>

    @Query("SELECT * FROM trip_expense WHERE tripId = :tripId ORDER BY createdAt DESC")
    suspend fun byTrip(tripId: Long): List<TripExpenseEntity>

    @Query("SELECT IFNULL(SUM(amount), 0) FROM trip_expense")
    suspend fun totalAmount(): Double

    /**
     * Rows with a null tripId never match, unlike in totalAmount; with no matching rows, IFNULL
     * makes the sum 0.
     */
    @Query("SELECT IFNULL(SUM(amount), 0) FROM trip_expense WHERE tripId IN (:ids)")
    suspend fun sumForTrips(ids: List<Long>): Double
}
