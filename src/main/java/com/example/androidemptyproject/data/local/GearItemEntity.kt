/*
 * Room row for table gear_items; id 0 lets Room assign the key, and note defaults to empty.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "gear_items")
data class GearItemEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val type: String,
    val name: String,
    val spec: String,
    val note: String = "",
    val createdAt: Long = System.currentTimeMillis()
)
