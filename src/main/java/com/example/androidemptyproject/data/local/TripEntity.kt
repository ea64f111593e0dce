/*
 * Declares the Room table "trips", one row per trip, with times, an optional spot link, free-text
 * details and an optional score. TripDao reads and filters these rows by dateMillis, spotId and
 * status.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * status defaults to "ended", so a trip saved without a status is counted as ended. spotId and
 * recipeId are plain columns, not declared foreign keys.
 */
@Entity(tableName = "trips")
data class TripEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val dateMillis: Long,
    val startMillis: Long? = null,
    val endMillis: Long? = null,
    val durationMinutes: Int = 0,
    val spotId: Long? = null,
    val spotNameSnapshot: String = "",
    val method: String = "",
    val bait: String = "",
    val remark: String = "",
    val tags: String = "",
    val status: String = "ended",
    val timePeriod: String = "",
    val indexScore: Int? = null,
    val indexNote: String = "",
    val wind: String = "",
    val waterState: String = "",
    val floatSignal: String = "",
    val recipeId: Long? = null,
    val reviewNote: String = "",
    val createdAt: Long = System.currentTimeMillis()
)
