package com.example.androidemptyproject.data

import com.example.androidemptyproject.data.local.SpotEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Insert or update a spot. Returns its row id (insert returns the new rowid). */
suspend fun JournalRepository.saveSpot(spot: SpotEntity): Long = withContext(Dispatchers.IO) {
    // A spot id of 0 means not yet stored, so it goes to insert.
    if (spot.id != 0L) {
        spotDao.update(spot)
        spot.id
    } else {
        spotDao.insert(spot)
    }
}
