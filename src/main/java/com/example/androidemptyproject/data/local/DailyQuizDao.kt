/*
 * Reads and writes one quiz row per dateKey. get returns null when nothing is stored for that key,
 * and save overwrites that date's earlier row.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface DailyQuizDao {
    @Query("SELECT * FROM daily_quiz WHERE dateKey = :key LIMIT 1")
    suspend fun get(key: String): DailyQuizEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(entity: DailyQuizEntity)
}
