package com.example.androidemptyproject.data

import com.example.androidemptyproject.data.local.LineDuelEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Insert (when `id == 0L`) or update. Returns the row id. */
suspend fun JournalRepository.saveLineDuel(entity: LineDuelEntity): Long = withContext(Dispatchers.IO) {
    // Any nonzero id is treated as an existing row and updated, not inserted.
    if (entity.id != 0L) {
        db.lineDuelDao().update(entity)
        entity.id
    } else {
        db.lineDuelDao().insert(entity)
    }
}
