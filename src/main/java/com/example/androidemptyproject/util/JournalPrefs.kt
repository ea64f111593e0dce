/*
 * Keeps the angler's profile, the home memo picks and the last gear-index score in the
 * journal_prefs SharedPreferences file, behind typed properties. init stores the preferences
 * handle once, and every getter and setter then reads or writes that file directly. Touching any
 * of them before init throws, because prefs is lateinit. Writes use apply, so later reads in the
 * process see the new value at once while the disk write finishes in the background.
 */
package com.example.androidemptyproject.util

import android.content.Context
import android.content.SharedPreferences

/**
 * The angler profile, the home memo choices and the last gear-index score. App.onCreate calls
 * init before any use.
 */
object JournalPrefs {
    private const val KEY_NICKNAME = "nickname"
    private const val KEY_BIO = "bio"
    private const val KEY_MEMO_SEASON = "memo_season"
    private const val KEY_MEMO_TIME = "memo_time"
    private const val KEY_MEMO_WATER = "memo_water"
    private const val KEY_GEAR_INDEX_SCORE = "last_gear_index_score"

    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        // The application context is used, so the singleton never holds on to the activity that
        // called init.
        prefs = context.applicationContext.getSharedPreferences("journal_prefs", Context.MODE_PRIVATE)
    }

    /** Empty until set; the Mine tab shows its default for a blank value. */
    var nickname: String
        get() = prefs.getString(KEY_NICKNAME, "").orEmpty()
        set(value) = prefs.edit().putString(KEY_NICKNAME, value).apply()

    /**
     * Like nickname, this reads as an empty string until it is set.
     */
    var bio: String
        get() = prefs.getString(KEY_BIO, "").orEmpty()
        set(value) = prefs.edit().putString(KEY_BIO, value).apply()

    // The memo defaults are MemoOption ids from memo_tips.json, so a chip starts checked.
    var memoSeason: String
        get() = prefs.getString(KEY_MEMO_SEASON, "spring").orEmpty()
        set(value) = prefs.edit().putString(KEY_MEMO_SEASON, value).apply()

    var memoTime: String
        get() = prefs.getString(KEY_MEMO_TIME, "morning").orEmpty()
        set(value) = prefs.edit().putString(KEY_MEMO_TIME, value).apply()

    var memoWater: String
        get() = prefs.getString(KEY_MEMO_WATER, "pond").orEmpty()
        set(value) = prefs.edit().putString(KEY_MEMO_WATER, value).apply()

    /**
     * 0 means not measured yet. Read-only with an explicit setter function: a var would clash
     * with setLastGearIndexScore on the JVM.
     */
    val lastGearIndexScore: Int
        get() = prefs.getInt(KEY_GEAR_INDEX_SCORE, 0)

    /**
     * Any Int is stored as given, so storing 0 makes the score read as not measured again.
     */
    fun setLastGearIndexScore(score: Int) {
        prefs.edit().putInt(KEY_GEAR_INDEX_SCORE, score).apply()
    }

    /**
     * Profiles saved before nickname and bio existed have neither key. This fills each missing
     * key with its default once; later calls find the keys and change nothing.
     */
    fun migrateLegacyProfile(defaultNickname: String, defaultBio: String) {
        // One editor collects both puts, so a single apply writes them together; when both keys
        // already exist, apply commits no change.
        val edit = prefs.edit()
        // contains is true even for a stored empty string, so a nickname the user cleared is not
        // refilled. For example, if a nickname is saved and bio was never written, only bio gets
        // defaultBio.
        if (!prefs.contains(KEY_NICKNAME)) edit.putString(KEY_NICKNAME, defaultNickname)
        if (!prefs.contains(KEY_BIO)) edit.putString(KEY_BIO, defaultBio)
        edit.apply()
    }
}
