/*
 * Turns trip fields into display text: dates in the device time zone, with Chinese month and
 * weekday names from Locale.CHINA, and stored status codes into localized labels.
 */
package com.example.androidemptyproject.util

import android.content.Context
import com.example.androidemptyproject.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Each call builds its own SimpleDateFormat, so no formatter instance is shared between callers or
 * threads.
 */
object TripUiFormat {

    /** For example 2024-05-03, in the device time zone. */
    fun formatDate(millis: Long): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(millis))

    /** "ended" and "draft" get their labels; any other value is shown as stored. */
    fun statusLabel(context: Context, status: String): String = when (status) {
        "ended" -> context.getString(R.string.trip_status_ended)
        "draft" -> context.getString(R.string.trip_status_draft)
        else -> status
    }

    /** Today's date for the trip editor, for example 2024年5月3日 星期五. */
    fun formatEditorDate(): String =
        SimpleDateFormat("yyyy年M月d日 EEEE", Locale.CHINA).format(Date())
}
