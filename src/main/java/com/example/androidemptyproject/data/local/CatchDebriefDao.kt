/*
 * Saves debriefs linked to catch record ids and pond ids. Reads back the one for a catch, the
 * newest for a pond, or the newest overall.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CatchDebriefDao {
    /**
     * Returns the row id. REPLACE overwrites only when the id matches an existing row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: CatchDebriefEntity): Long

    /**
     * catchRecordId is indexed but not unique, so several rows may match. LIMIT 1 returns one of
     * them in no set order.
     */
    @Query("SELECT * FROM catch_debrief WHERE catchRecordId = :catchId LIMIT 1")
    suspend fun byCatchId(catchId: String): CatchDebriefEntity?

    @Query("SELECT * FROM catch_debrief WHERE pondId = :pondId ORDER BY createdAt DESC LIMIT 1")
    suspend fun latestForPond(pondId: String): CatchDebriefEntity?

    @Query("SELECT * FROM catch_debrief ORDER BY createdAt DESC LIMIT 1")
    suspend fun latestGlobal(): CatchDebriefEntity?

    @Query("SELECT catchRecordId FROM catch_debrief")
    suspend fun allCatchIds(): List<String>
}
