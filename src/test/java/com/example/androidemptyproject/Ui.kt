/*
 * Test helpers that pump Robolectric's main looper until a condition holds, and that collect the
 * on-screen texts of a view tree.
 */
package com.example.androidemptyproject

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf

/** Helpers for driving the app's screens under Robolectric. */
object Ui {
    /** Runs the main looper until [done] holds: Room and coroutines finish on other threads. */
    fun waitFor(timeoutMs: Long = 5_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Each round runs every task queued on the main looper before the check, then sleeps
            // 10 ms so background threads can post more.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // Once the deadline passes, check throws IllegalStateException with the timeout
            // message.
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(10)
        }
    }

    /** The texts shown under [root] in layout order, which is how a user reads these screens. */
    fun visibleTexts(root: View): List<String> {
        if (!root.isShown) return emptyList()
        // The next page of a pager is attached beside the screen; content below the fold is kept.
        val x = IntArray(2).also { root.getLocationOnScreen(it) }[0]
        // A view whose left edge lies off screen on either side is skipped along with all its
        // children.
        if (x < 0 || x >= root.resources.displayMetrics.widthPixels) return emptyList()
        // Buttons and edit fields are TextViews too, so their text is collected; blank texts are
        // dropped.
        if (root is TextView) return listOf(root.text.toString()).filter { it.isNotBlank() }
        if (root !is ViewGroup) return emptyList()
        // Children are visited depth first, in child order.
        return (0 until root.childCount).flatMap { visibleTexts(root.getChildAt(it)) }
    }
}
