/*
 * Declares the Room table "spots", one row per spot, with free-text descriptive fields, a numeric
 * rating and a creation timestamp.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An id of 0 lets Room assign the key on insert; createdAt is read from the clock when the object
 * is built, not when it is saved.
 */
@Entity(tableName = "spots")
data class SpotEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val waterType: String = "",
    val depth: String = "",
    val bottom: String = "",
    val bait: String = "",
    val season: String = "",
    val note: String = "",
    val rating: Float = 0f,
    val shore: String = "",
    val feeType: String = "",
    val targetSpecies: String = "",
    val accessNote: String = "",
    val impression: String = "",
    val createdAt: Long = System.currentTimeMillis()
)
