/*
 * Room access to float_session rows: insert or replace, list all newest first by createdAt, and
 * count them.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface FloatSessionDao {
    /**
     * REPLACE overwrites a row that has the same primary key, and the returned Long is the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: FloatSessionEntity): Long

    @Query("SELECT * FROM float_session ORDER BY createdAt DESC")
    suspend fun getAll(): List<FloatSessionEntity>

    @Query("SELECT COUNT(*) FROM float_session")
    suspend fun count(): Int
}
