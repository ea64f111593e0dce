/*
 * Loads trips from tripDao on Dispatchers.IO, so callers may suspend from the main thread.
 */
package com.example.androidemptyproject.data

import com.example.androidemptyproject.data.local.TripEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun JournalRepository.getTrips(endedOnly: Boolean = false): List<TripEntity> = withContext(Dispatchers.IO) {
    // The default endedOnly = false makes a bare getTrips() call use getAll rather than getEnded.
    if (endedOnly) tripDao.getEnded() else tripDao.getAll()
}
