package com.example.androidemptyproject.ui

import android.app.Activity
import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Checks that the screen this one started last is a [T] and builds it from that intent. */
inline fun <reified T : Activity> Activity.opens(): T {
    val intent = shadowOf(this).nextStartedActivity
    assertEquals(T::class.java.name, intent?.component?.className)
    return Robolectric.buildActivity(T::class.java, intent).setup().get()
}

/** Lets pending frames run, so lists lay out their rows. */
fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
