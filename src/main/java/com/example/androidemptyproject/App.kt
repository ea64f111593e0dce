/*
 * Sets up the application. On start it hands its context to the privacy, onboarding, journal and
 * user prefs objects, and it serves the journal database to any code holding the application.
 */
package com.example.androidemptyproject

import android.app.Application
import com.example.androidemptyproject.data.local.AppDatabase
import com.example.androidemptyproject.util.JournalPrefs
import com.example.androidemptyproject.util.OnboardingPrefs
import com.example.androidemptyproject.util.PrivacyPrefs
import com.example.androidemptyproject.util.UserPrefs

/** The application: the journal database, and the context the prefs objects read and write through. */
class App : Application() {
    /**
     * Each read asks AppDatabase.getInstance again instead of caching the result in a field.
     */
    val database: AppDatabase get() = AppDatabase.getInstance(this)

    /**
     * The four init calls run before any activity is created, so screens can read the prefs
     * objects straight away.
     */
    override fun onCreate() {
        super.onCreate()
        PrivacyPrefs.init(this)
        OnboardingPrefs.init(this)
        JournalPrefs.init(this)
        UserPrefs.init(this)
    }
}
