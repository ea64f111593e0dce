/*
 * Maps a debrief key to its localized label; any key other than bait, nest and tune is shown as
 * the raw key.
 */
package com.example.androidemptyproject.util

import android.content.Context
import com.example.androidemptyproject.R

object DebriefLabels {

    fun nextChangeLabel(context: Context, key: String): String = when (key) {
        "bait" -> context.getString(R.string.debrief_next_bait)
        "nest" -> context.getString(R.string.debrief_next_nest)
        "tune" -> context.getString(R.string.debrief_next_tune)
        else -> key
    }
}
