/*
 * Room suspend access to the spots table keyed by a Long id, listing rows in ascending id order.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface SpotDao {
    @Query("SELECT * FROM spots ORDER BY id ASC")
    suspend fun getAll(): List<SpotEntity>

    /**
     * Returns null when no spot has that id.
     */
    @Query("SELECT * FROM spots WHERE id = :id")
    suspend fun getById(id: Long): SpotEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(spot: SpotEntity): Long

    @Update
    suspend fun update(spot: SpotEntity)

    /**
     * Deleting an id with no row changes nothing and raises no error.
     */
    @Query("DELETE FROM spots WHERE id = :id")
    suspend fun delete(id: Long)

    @Query("SELECT COUNT(*) FROM spots")
    suspend fun count(): Int
}
