/*
 * Builds one bottom-navigation tab as a vertical stack of an icon above a single-line label. It is
 * centered, clickable and focusable, and uses the theme's selectable background when that
 * attribute resolves. Callers set the content with bind. The icon and label share one tint that
 * follows the view's selected flag through applyState, which runs after every bind and every
 * setSelected call.
 */
package com.example.androidemptyproject.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.example.androidemptyproject.R

class BottomNavTabView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val iconView = ImageView(context)
    private val textView = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        isClickable = true
        isFocusable = true

        val value = TypedValue()
        // The background is set only when the theme resolves this attribute; otherwise the view
        // keeps no background and shows no press feedback.
        if (context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)) {
            background = ContextCompat.getDrawable(context, value.resourceId)
        }

        val iconSize = resources.getDimensionPixelSize(R.dimen.tab_icon_size)
        val gapPx = dp(2)
        val verticalPadding = dp(6)

        iconView.layoutParams = LayoutParams(iconSize, iconSize)
        textView.apply {
            textSize = 11f
            includeFontPadding = false
            isSingleLine = true
        }

        setPadding(0, verticalPadding, 0, verticalPadding)

        addView(iconView)
        addView(textView, LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        ).apply {
            topMargin = gapPx
        })
    }

    fun bind(@DrawableRes iconRes: Int, label: CharSequence) {
        iconView.setImageResource(iconRes)
        textView.text = label
        applyState()
    }

    /**
     * Overriding here keeps the tint in step whenever a parent or caller toggles selection, so no
     * separate refresh call is needed.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        applyState()
    }

    private fun applyState() {
        val colorRes = if (isSelected) R.color.tab_selected else R.color.tab_unselected
        val color = ContextCompat.getColor(context, colorRes)
        iconView.setColorFilter(color)
        textView.setTextColor(color)
    }

    /**
     * Converts density-independent pixels to whole pixels, truncating the fraction; for example, 6
     * dp is 12 px at density 2.0 and 9 px at density 1.5.
     */
    private fun dp(value: Int): Int =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            value.toFloat(),
            resources.displayMetrics
        ).toInt()
}
