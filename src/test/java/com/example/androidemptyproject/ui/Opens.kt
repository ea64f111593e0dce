/*
 * Robolectric shortcuts for UI tests: following the activity a screen started, tapping views by
 * id, waiting for rows and dialogs, and reading texts. Activities are built with setup, so each
 * returned screen is already created, started and resumed. settle with a condition swallows its
 * timeout, so the assertion that follows shows the actual screen text instead of a timeout error.
 */
package com.example.androidemptyproject.ui

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.Ui
import java.time.Duration
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Checks that the screen this one started last is a [T] and builds it from that intent. */
inline fun <reified T : Activity> Activity.opens(): T {
    // nextStartedActivity removes the intent from the shadow's record, so each started screen can
    // be taken only once.
    val intent = shadowOf(this).nextStartedActivity
    // Comparing class names gives a readable failure when no screen, or a different one, was
    // started.
    assertEquals(T::class.java.name, intent?.component?.className)
    return Robolectric.buildActivity(T::class.java, intent).setup().get()
}

/** Taps [button] on this screen, then checks and builds the [T] that the tap started. */
inline fun <reified T : Activity> Activity.clickOpens(button: Int): T {
    // The click comes first, so the started intent exists by the time opens reads it.
    click(button)
    return opens()
}

/** Lets pending frames run, so lists lay out their rows. */
fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

/** Waits a while for [done]; the assertion that follows then reports what the screen shows. */
fun settle(done: () -> Boolean) { runCatching { Ui.waitFor(done = done) } }

/** The texts the list shows, row by row, once it has been laid out. */
fun rowTexts(list: RecyclerView): List<List<String>> {
    // One 100 ms pass runs first, and only rows that are laid out and attached as children are
    // read.
    settle()
    return (0 until list.childCount).map { Ui.visibleTexts(list.getChildAt(it)) }
}

/** Taps the confirm button of the dialog on top. */
fun confirm() {
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    // Idling after the click runs whatever the confirm handler posted to the main looper.
    shadowOf(Looper.getMainLooper()).idle()
}

/** The row of [list] that shows [text]. */
fun rowOf(list: RecyclerView, text: String): View =
    rowTexts(list).indexOfFirst { text in it }.let { list.getChildAt(it) }

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
/**
 * The text is set directly, without any key events.
 */
fun Activity.type(id: Int, value: String) = findViewById<EditText>(id).setText(value)
fun Activity.click(id: Int) = findViewById<View>(id).performClick()
