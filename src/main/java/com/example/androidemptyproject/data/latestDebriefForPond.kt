package com.example.androidemptyproject.data

import com.example.androidemptyproject.data.local.CatchDebriefEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Latest debrief for a pond, or null when there is none or `pondId` is blank. */
suspend fun JournalRepository.latestDebriefForPond(pondId: String): CatchDebriefEntity? = withContext(Dispatchers.IO) {
    // A blank id returns null before any DAO call is made.
    if (pondId.isBlank()) null else db.catchDebriefDao().latestForPond(pondId)
}
