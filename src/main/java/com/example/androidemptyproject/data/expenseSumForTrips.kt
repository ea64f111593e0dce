package com.example.androidemptyproject.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sum of all expense line items for the given trip ids. Returns 0.0 when `ids` is empty or no rows match.
 */
suspend fun JournalRepository.expenseSumForTrips(ids: List<Long>): Double = withContext(Dispatchers.IO) {
    if (ids.isEmpty()) return@withContext 0.0
    db.tripExpenseDao().sumForTrips(ids)
}
