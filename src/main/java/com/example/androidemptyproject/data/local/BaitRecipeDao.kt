/*
 * Suspend read, write and count access to bait_recipes rows, with listings newest first by
 * createdAt.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface BaitRecipeDao {
    @Query("SELECT * FROM bait_recipes ORDER BY createdAt DESC")
    suspend fun getAll(): List<BaitRecipeEntity>

    @Query("SELECT * FROM bait_recipes WHERE id = :id")
    suspend fun getById(id: Long): BaitRecipeEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(recipe: BaitRecipeEntity): Long

    @Update
    suspend fun update(recipe: BaitRecipeEntity)

    @Query("DELETE FROM bait_recipes WHERE id = :id")
    suspend fun delete(id: Long)

    @Query("SELECT COUNT(*) FROM bait_recipes")
    suspend fun count(): Int
}
