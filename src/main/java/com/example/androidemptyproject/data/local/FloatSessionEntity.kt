/*
 * Room row for table float_session, holding one saved session: rig, depth, wind and pressure
 * bands, tuning range, posture, hints, verdict and summary text.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * rigId is indexed; an id of 0 lets Room assign the key on insert, and createdAt defaults to
 * construction time in milliseconds.
 */
@Entity(tableName = "float_session", indices = [Index("rigId")])
data class FloatSessionEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val rigId: String,
    val rigNameSnapshot: String,
    val depthBand: String,
    val windBand: String,
    val pressureBand: String,
    val tuneLow: Int,
    val tuneHigh: Int,
    val fishEye: Int,
    val posture: String,
    val tweakHint: String,
    val compareVerdict: String,
    val summaryText: String,
    val wroteBack: Boolean = false,
    val createdAt: Long = System.currentTimeMillis()
)
