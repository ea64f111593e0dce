package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface LineDuelDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: LineDuelEntity): Long

    /**
     * Matches rows by id. An entity whose id isn't stored updates nothing and is not inserted.
     */
    @Update
    suspend fun update(entity: LineDuelEntity)

    @Query("SELECT * FROM line_duel ORDER BY createdAt DESC")
    suspend fun getAll(): List<LineDuelEntity>

    /**
     * A duel counts as open until its result is locked (lockedAt is null). When several are open, only the newest is
     * returned, and null if none.
     */
    @Query("SELECT * FROM line_duel WHERE pondId = :pondId AND lockedAt IS NULL ORDER BY createdAt DESC LIMIT 1")
    suspend fun findOpenForPond(pondId: String): LineDuelEntity?

    @Query("SELECT * FROM line_duel WHERE id = :id")
    suspend fun getById(id: Long): LineDuelEntity?

    @Query("DELETE FROM line_duel WHERE id = :id")
    suspend fun delete(id: Long)
}
