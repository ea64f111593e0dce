/*
 * Room access to read_progress, which holds at most one row per article id, since article_id is
 * the primary key.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ReadProgressDao {
    @Query("SELECT EXISTS(SELECT 1 FROM read_progress WHERE article_id = :id)")
    suspend fun hasRead(id: String): Boolean

    /**
     * REPLACE makes marking an already read article overwrite its row, refreshing readAt instead
     * of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun mark(entity: ReadProgressEntity)

    @Query("SELECT * FROM read_progress")
    suspend fun getAll(): List<ReadProgressEntity>

    @Query("SELECT COUNT(*) FROM read_progress")
    suspend fun count(): Int
}
