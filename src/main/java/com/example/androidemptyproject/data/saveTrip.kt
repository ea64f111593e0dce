package com.example.androidemptyproject.data

import com.example.androidemptyproject.data.local.CatchEntity
import com.example.androidemptyproject.data.local.TripEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Insert or update a trip, then replace its catches wholesale. Returns the trip id. */
suspend fun JournalRepository.saveTrip(trip: TripEntity, catches: List<CatchEntity>): Long = withContext(Dispatchers.IO) {
    val id = if (trip.id != 0L) {
        tripDao.update(trip); trip.id
    } else {
        tripDao.insert(trip)
    }
    // Existing catches are always deleted, so an empty list clears them.
    catchDao.deleteByTrip(id)
    if (catches.isNotEmpty()) {
        // Each catch gets a fresh row id and is tied to the saved trip's id.
        catchDao.insertAll(catches.map { it.copy(id = 0, tripId = id) })
    }
    id
}
