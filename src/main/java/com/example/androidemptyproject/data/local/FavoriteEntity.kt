/*
 * Room row for table favorites, one per articleId, stamped at construction in epoch milliseconds.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "favorites")
data class FavoriteEntity(
    @PrimaryKey val articleId: String,
    val addedAt: Long = System.currentTimeMillis()
)
