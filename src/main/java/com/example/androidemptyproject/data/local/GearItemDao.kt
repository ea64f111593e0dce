/*
 * Room access to gear_items: insert or replace, list newest first by createdAt, and delete by id.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface GearItemDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: GearItemEntity): Long

    @Query("SELECT * FROM gear_items ORDER BY createdAt DESC")
    suspend fun getAll(): List<GearItemEntity>

    /**
     * An id with no matching row deletes nothing.
     */
    @Query("DELETE FROM gear_items WHERE id = :id")
    suspend fun delete(id: Long)
}
