package com.example.androidemptyproject.util

import android.content.Context
import com.example.androidemptyproject.App
import com.example.androidemptyproject.data.JournalRepository

/**
 * The application context must be App, or the cast throws. Each call builds a new repository.
 */
fun Context.journalRepository(): JournalRepository =
    JournalRepository((applicationContext as App).database)

/** The same repository, for callers that hold the Context as an argument. */
@JvmName("journalRepositoryOf")
fun journalRepository(context: Context): JournalRepository = context.journalRepository()
