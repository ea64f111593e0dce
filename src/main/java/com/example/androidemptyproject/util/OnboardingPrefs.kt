/*
 * Stores one boolean in onboarding_prefs. It reads false until markCompleted, and nothing here
 * sets it back. init must run first, because the preferences handle is lateinit.
 */
package com.example.androidemptyproject.util

import android.content.Context
import android.content.SharedPreferences

/**
 * Remembers that onboarding was finished or skipped. App.onCreate calls init before any use.
 */
object OnboardingPrefs {
    private const val KEY_COMPLETED = "completed"
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences("onboarding_prefs", Context.MODE_PRIVATE)
    }

    fun isCompleted(): Boolean = prefs.getBoolean(KEY_COMPLETED, false)

    fun markCompleted() {
        prefs.edit().putBoolean(KEY_COMPLETED, true).apply()
    }
}
