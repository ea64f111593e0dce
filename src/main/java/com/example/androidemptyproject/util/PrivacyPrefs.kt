/*
 * Stores one boolean in privacy_prefs. It reads false until markAgreed sets it, and nothing here
 * clears it. init must come first, because the preferences handle is lateinit.
 */
package com.example.androidemptyproject.util

import android.content.Context
import android.content.SharedPreferences

/**
 * Remembers that the user agreed to the privacy guide. App.onCreate calls init before any use.
 */
object PrivacyPrefs {
    private const val KEY_AGREED = "agreed"
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences("privacy_prefs", Context.MODE_PRIVATE)
    }

    fun isAgreed(): Boolean = prefs.getBoolean(KEY_AGREED, false)

    fun markAgreed() {
        prefs.edit().putBoolean(KEY_AGREED, true).apply()
    }
}
