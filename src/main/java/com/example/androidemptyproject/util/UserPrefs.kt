/*
 * Holds the signed-in phone and nickname in user_prefs, which is a separate file from the journal
 * profile's nickname. Being logged in depends only on a non-empty stored phone, so saveLogin with
 * an empty phone still leaves the user logged out. maskPhone returns a five-digit value such as
 * 12345 unchanged.
 */
package com.example.androidemptyproject.util

import android.content.Context
import android.content.SharedPreferences

/**
 * The signed-in account: LoginActivity saves it, the Mine tab shows and clears it. App.onCreate
 * calls init before any use.
 */
object UserPrefs {
    private const val KEY_PHONE = "phone"
    private const val KEY_NICKNAME = "nickname"
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences("user_prefs", Context.MODE_PRIVATE)
    }

    fun isLoggedIn(): Boolean = getUserPhone().isNotEmpty()

    fun getUserPhone(): String = prefs.getString(KEY_PHONE, "").orEmpty()

    fun getNickname(): String = prefs.getString(KEY_NICKNAME, "").orEmpty()

    fun saveLogin(phone: String, nickname: String) {
        // Both values go into one edit and are written together.
        prefs.edit().putString(KEY_PHONE, phone).putString(KEY_NICKNAME, nickname).apply()
    }

    fun clear() {
        // clear wipes every key in this file, which also logs the user out because the phone
        // becomes empty.
        prefs.edit().clear().apply()
    }

    /** "13800001234" becomes "138****1234"; other lengths are returned unchanged. */
    fun maskPhone(phone: String): String =
        if (phone.length == 11) phone.take(3) + "****" + phone.takeLast(4) else phone
}
