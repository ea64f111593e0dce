package com.example.androidemptyproject.data

import com.example.androidemptyproject.data.local.LineDuelEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Open duel for a pond, or null when there is none or `pondId` is blank. */
suspend fun JournalRepository.findOpenLineDuelForPond(pondId: String): LineDuelEntity? = withContext(Dispatchers.IO) {
    // Blank pond ids return null without querying the DAO.
    if (pondId.isBlank()) null else db.lineDuelDao().findOpenForPond(pondId)
}
