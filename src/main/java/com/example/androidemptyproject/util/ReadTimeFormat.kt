/*
 * Formats a read timestamp, given in epoch milliseconds, as a date and time string to the minute.
 */
package com.example.androidemptyproject.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object ReadTimeFormat {

    /** For example 2024-05-03 21:07, in the device time zone. */
    fun formatReadAt(millis: Long): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(millis))
}
