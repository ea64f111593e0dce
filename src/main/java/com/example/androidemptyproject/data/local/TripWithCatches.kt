/*
 * Room loads a trip together with every catch whose tripId equals its id.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Embedded
import androidx.room.Relation

data class TripWithCatches(
    @Embedded val trip: TripEntity,
    @Relation(parentColumn = "id", entityColumn = "tripId")
    val catches: List<CatchEntity>
)
