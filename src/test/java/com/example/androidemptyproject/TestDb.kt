/*
 * Closes and clears the app's database singleton through reflection on its static INSTANCE field,
 * so the next repository call opens a new database.
 */
package com.example.androidemptyproject

import com.example.androidemptyproject.data.local.AppDatabase

/** Robolectric gives each test fresh app files, so the app's database singleton is closed and dropped after each. */
object TestDb {
    fun reset() {
        val field = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as AppDatabase?)?.close()
        field.set(null, null)
    }
}
