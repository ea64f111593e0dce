/*
 * Fills the inflated layouts of tab screens by looking up fixed view ids under a root view: a
 * background image, a banner card, a full or inset empty state, and shortcut cards on the mine
 * screen. Most lookups use safe calls, so a layout without that id is skipped quietly. The object
 * holds no state; each method only writes into the views it finds and wires the caller's callbacks
 * onto them.
 */
package com.example.androidemptyproject.ui.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.example.androidemptyproject.R
import com.google.android.material.card.MaterialCardView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

object TabVisuals {

    fun bindBackground(root: View, @DrawableRes bgRes: Int) {
        root.findViewById<ImageView>(R.id.tab_bg)?.setImageResource(bgRes)
    }

    fun bindBanner(
        bannerRoot: View,
        @DrawableRes imageRes: Int,
        title: CharSequence,
        subtitle: CharSequence,
        hero: Boolean = false
    ) {
        // When no card id exists this falls back to the root itself, so the hero height is then
        // applied to the root view.
        val card = bannerRoot.findViewById<MaterialCardView>(R.id.tab_banner_card) ?: bannerRoot
        if (hero) {
            // Hero mode only enlarges the height; a non-hero call leaves the current height alone,
            // so a reused view stays at hero height once it has been set.
            val hPx = bannerRoot.resources.getDimensionPixelSize(R.dimen.tab_banner_height_hero)
            val lp = card.layoutParams
            // Reassigning layoutParams requests a new layout; changing the height field alone
            // would not trigger one.
            lp.height = hPx
            card.layoutParams = lp
        }
        bannerRoot.findViewById<ImageView>(R.id.banner_image)?.setImageResource(imageRes)
        bannerRoot.findViewById<TextView>(R.id.banner_title)?.text = title
        bannerRoot.findViewById<TextView>(R.id.banner_subtitle)?.text = subtitle
    }

    /**
     * Resolves both string resources with the root's context and hands off to the CharSequence
     * overload.
     */
    fun bindBanner(
        bannerRoot: View,
        @DrawableRes imageRes: Int,
        @StringRes titleRes: Int,
        @StringRes subtitleRes: Int,
        hero: Boolean = false
    ) {
        bindBanner(
            bannerRoot,
            imageRes,
            bannerRoot.context.getString(titleRes),
            bannerRoot.context.getString(subtitleRes),
            hero
        )
    }

    fun setupEmptyState(
        root: View,
        @DrawableRes illustrationRes: Int,
        title: String,
        message: String,
        chipLabels: List<String>,
        primaryText: String? = null,
        secondaryText: String? = null,
        onPrimary: (() -> Unit)? = null,
        onSecondary: (() -> Unit)? = null
    ) {
        root.findViewById<ImageView>(R.id.empty_illustration)?.setImageResource(illustrationRes)
        root.findViewById<TextView>(R.id.empty_title)?.text = title
        root.findViewById<TextView>(R.id.empty_message)?.text = message

        val chipGroup = root.findViewById<ChipGroup>(R.id.empty_chips)
        // Clears the chips left by an earlier call first, so binding again does not stack
        // duplicates; an empty list leaves the group empty.
        chipGroup.removeAllViews()
        for (label in chipLabels) {
            chipGroup.addView(Chip(root.context).apply {
                text = label
                // These chips are display-only tags, with no tap or checked state.
                isClickable = false
                isCheckable = false
                chipBackgroundColor = ContextCompat.getColorStateList(root.context, R.color.card_background)
                setTextColor(ContextCompat.getColor(root.context, R.color.text_primary))
            })
        }

        root.findViewById<TextView>(R.id.empty_primary).apply {
            // A null label hides the button entirely; a non-null label with a null callback shows
            // a button whose taps do nothing.
            if (primaryText != null) {
                visibility = View.VISIBLE
                text = primaryText
                setOnClickListener { onPrimary?.invoke() }
            } else {
                visibility = View.GONE
            }
        }
        root.findViewById<TextView>(R.id.empty_secondary).apply {
            if (secondaryText != null) {
                visibility = View.VISIBLE
                text = secondaryText
                setOnClickListener { onSecondary?.invoke() }
            } else {
                visibility = View.GONE
            }
        }
    }

    /**
     * Handles the image, the text and the primary button the same way as setupEmptyState, but with
     * no chips and no secondary action.
     */
    fun setupEmptyInset(
        root: View,
        @DrawableRes illustrationRes: Int,
        title: String,
        message: String,
        primaryText: String? = null,
        onPrimary: (() -> Unit)? = null
    ) {
        root.findViewById<ImageView>(R.id.empty_illustration)?.setImageResource(illustrationRes)
        root.findViewById<TextView>(R.id.empty_title)?.text = title
        root.findViewById<TextView>(R.id.empty_message)?.text = message
        root.findViewById<TextView>(R.id.empty_primary).apply {
            if (primaryText != null) {
                visibility = View.VISIBLE
                text = primaryText
                setOnClickListener { onPrimary?.invoke() }
            } else {
                visibility = View.GONE
            }
        }
    }

    fun bindMineQuickTabShortcuts(
        root: View,
        tabIds: List<Int>,
        onTab: (Int) -> Unit
    ) {
        val cardIds = listOf(
            R.id.mine_quick_tab_0,
            R.id.mine_quick_tab_1,
            R.id.mine_quick_tab_2,
            R.id.mine_quick_tab_3,
            R.id.mine_quick_tab_4
        )
        // Cards are paired with tab ids by position, so mine_quick_tab_1 reports tabIds[1]. zip
        // stops at the shorter list: with three ids only the first three cards get listeners, and
        // any ids past the fifth are ignored.
        cardIds.zip(tabIds).forEach { (cardId, tabId) ->
            root.findViewById<View>(cardId)?.setOnClickListener { onTab(tabId) }
        }
    }
}
