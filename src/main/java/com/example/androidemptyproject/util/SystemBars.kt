/*
 * Edge-to-edge helpers. One makes an activity's window draw under transparent system bars. The
 * other pads a view by the bar insets so its content clears them. Call enableEdgeToEdge on the
 * activity, then applySystemBarInsets on the views that touch the screen edges.
 */
package com.example.androidemptyproject.util

import android.app.Activity
import android.graphics.Color
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

object SystemBars {

    /**
     * Draws the activity behind transparent status and navigation bars. The flags pick dark
     * icons (for light backgrounds) or light icons (for dark backgrounds).
     */
    fun enableEdgeToEdge(
        activity: Activity,
        darkStatusBarIcons: Boolean = true,
        darkNavigationBarIcons: Boolean = true,
    ) {
        val window = activity.window
        // false lets the content lay out under the bars instead of being inset by the window.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        WindowInsetsControllerCompat(window, window.decorView).apply {
            // A light appearance means dark icons, which is why true maps straight from the
            // darkStatusBarIcons flag.
            isAppearanceLightStatusBars = darkStatusBarIcons
            isAppearanceLightNavigationBars = darkNavigationBarIcons
        }
    }

    /**
     * Adds the system-bar insets on the chosen sides to the padding the view had when this was
     * called, so repeated inset passes never add up.
     */
    fun applySystemBarInsets(
        view: View,
        top: Boolean = false,
        bottom: Boolean = false,
        horizontal: Boolean = false,
    ) {
        // The padding is captured once, before any inset pass, and the listener adds the bars to
        // these fixed numbers. A top padding of 16 with a 24 status bar gives 40 on every pass,
        // never 64.
        val left = view.paddingLeft
        val topPad = view.paddingTop
        val right = view.paddingRight
        val bottomPad = view.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(
                left + if (horizontal) bars.left else 0,
                topPad + if (top) bars.top else 0,
                right + if (horizontal) bars.right else 0,
                bottomPad + if (bottom) bars.bottom else 0,
            )
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
        // Asks for a fresh inset pass, so the listener runs even if insets were already dispatched
        // to this view.
        ViewCompat.requestApplyInsets(view)
    }
}
