/*
 * Runs a three-page swipeable onboarding flow: a ViewPager2 shows a fixed page list through a
 * private RecyclerView adapter, while a row of dots and a next button track the current page. The
 * page-change callback is the only place that redraws the dots and relabels the button after the
 * first page, so every page move must go through the pager. Skip, system back, and next on the
 * last page all end in finishOk, which records completion in OnboardingPrefs, returns RESULT_OK
 * and closes. Callers build the launch intent through the companion helper.
 */
package com.example.androidemptyproject.ui.onboarding

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.example.androidemptyproject.R
import com.example.androidemptyproject.util.OnboardingPrefs
import com.example.androidemptyproject.util.SystemBars

/**
 * 首次启动引导：横滑 3 屏，跳过 / 下一步 / 完成。
 * 完成或跳过均写入 [OnboardingPrefs]。
 */
class OnboardingActivity : AppCompatActivity() {

    private data class Page(
        @DrawableRes val image: Int,
        @StringRes val title: Int,
        @StringRes val desc: Int,
    )

    /**
     * List order sets swipe order, and lastIndex (2 for three pages) is where the next button
     * turns into the finish action.
     */
    private val pages =
        listOf(
            Page(R.drawable.img_onboard_1, R.string.onboard_title_1, R.string.onboard_desc_1),
            Page(R.drawable.img_onboard_2, R.string.onboard_title_2, R.string.onboard_desc_2),
            Page(R.drawable.img_onboard_3, R.string.onboard_title_3, R.string.onboard_desc_3),
        )

    private lateinit var pager: ViewPager2
    private lateinit var dots: LinearLayout
    private lateinit var btnNext: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBars.enableEdgeToEdge(this)
        setContentView(R.layout.activity_onboarding)
        SystemBars.applySystemBarInsets(findViewById(R.id.btn_skip), top = true, horizontal = true)
        SystemBars.applySystemBarInsets(findViewById(R.id.btn_next), bottom = true, horizontal = true)
        pager = findViewById(R.id.pager)
        dots = findViewById(R.id.dots)
        btnNext = findViewById(R.id.btn_next)
        pager.adapter = PageAdapter(pages)
        // Draws the dots for page 0 before any page-change callback is registered, so the
        // indicator is filled from the start.
        setupDots(0)
        pager.registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {
                // With three pages, position 2 shows onboard_start and positions 0 and 1 show
                // onboard_next.
                override fun onPageSelected(position: Int) {
                    setupDots(position)
                    btnNext.text = getString(
                        if (position == pages.lastIndex) R.string.onboard_start else R.string.onboard_next,
                    )
                }
            },
        )
        findViewById<TextView>(R.id.btn_skip).setOnClickListener { finishOk() }
        btnNext.setOnClickListener {
            // Below the last page a tap moves forward one page, and the pager then fires
            // onPageSelected to update the dots and label. On the last page the same tap finishes
            // instead.
            if (pager.currentItem < pages.lastIndex) {
                pager.currentItem = pager.currentItem + 1
            } else {
                finishOk()
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        finishOk()
    }

    /**
     * The completion flag is written before the result is set and the activity finishes, so every
     * exit path records it the same way.
     */
    private fun finishOk() {
        OnboardingPrefs.markCompleted()
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Removes and recreates every dot on each call instead of recolouring them. Size is derived
     * from tab_icon_size: at 24px a dot is 12px wide with an 8px gap, and the last dot also
     * carries the trailing margin.
     */
    private fun setupDots(selected: Int) {
        dots.removeAllViews()
        val dotSize = resources.getDimensionPixelSize(R.dimen.tab_icon_size) / 2
        val gap = resources.getDimensionPixelSize(R.dimen.tab_icon_size) / 3
        repeat(pages.size) { i ->
            val dot = View(this).apply {
                background =
                    GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        setColor(
                            getColor(
                                if (i == selected) R.color.brand_primary else R.color.hairline_divider,
                            ),
                        )
                    }
                layoutParams = LinearLayout.LayoutParams(dotSize, dotSize).apply {
                    marginEnd = gap
                }
            }
            dots.addView(dot)
        }
    }

    private class PageAdapter(private val pages: List<Page>) :
        RecyclerView.Adapter<PageAdapter.VH>() {

        class VH(v: View) : RecyclerView.ViewHolder(v) {
            val image: ImageView = v.findViewById(R.id.illustration)
            val title: TextView = v.findViewById(R.id.title)
            val desc: TextView = v.findViewById(R.id.desc)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_onboarding_page, parent, false)
            return VH(v)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val p = pages[position]
            holder.image.setImageResource(p.image)
            holder.title.text = holder.itemView.context.getString(p.title)
            holder.desc.text = holder.itemView.context.getString(p.desc)
        }

        override fun getItemCount(): Int = pages.size
    }

    companion object {
        /**
         * Explicit intent for this activity; the RESULT_OK set on exit reaches only callers that
         * started it for a result.
         */
        fun intent(context: Context): Intent = Intent(context, OnboardingActivity::class.java)
    }
}
