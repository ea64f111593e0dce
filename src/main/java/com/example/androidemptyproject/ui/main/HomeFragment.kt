/*
 * Builds the home tab: a dated greeting, today's article and quiz preview, a tip memo driven by
 * three chip groups, a gear-index card, shortcut buttons and journal statistics. onViewCreated
 * loads the three repositories, fills in the content that comes from them and wires the click
 * handlers. It also builds the memo, whose season, time and water choices live in local variables
 * captured by the chip listeners and are written to JournalPrefs on every change. onResume
 * re-reads the saved gear index score and launches a coroutine that asks the journal repository
 * for totals, the reading count and the most recent trip.
 */
package com.example.androidemptyproject.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.BadgeCalculator
import com.example.androidemptyproject.data.getTrips
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.encyclopedia.MemoTipRepository
import com.example.androidemptyproject.encyclopedia.QuizRepository
import com.example.androidemptyproject.ui.gear.CatchAlbumActivity
import com.example.androidemptyproject.ui.gear.GearLedgerActivity
import com.example.androidemptyproject.ui.gear.LineMatchWizardActivity
import com.example.androidemptyproject.ui.journal.QuizActivity
import com.example.androidemptyproject.ui.journal.StatsActivity
import com.example.androidemptyproject.ui.journal.TripEditorActivity
import com.example.androidemptyproject.ui.widget.TabVisuals
import com.example.androidemptyproject.ui.wiki.ArticleDetailActivity
import com.example.androidemptyproject.ui.wiki.WikiArticlesActivity
import com.example.androidemptyproject.util.JournalPrefs
import com.example.androidemptyproject.util.TripUiFormat
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

class HomeFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        TabVisuals.bindBackground(view, R.drawable.bg_tab_home)
        TabVisuals.bindBanner(
            view.findViewById(R.id.tab_banner),
            R.drawable.img_tab_promo_home,
            R.string.banner_home_title,
            R.string.banner_home_sub,
        )

        val ctx = requireContext()
        // The repositories must be loaded before articleForToday, questionForToday and setupMemo
        // read them further down, so these calls have to stay ahead of that code.
        EncyclopediaRepository.load(ctx)
        QuizRepository.load(ctx)
        MemoTipRepository.load(ctx)

        // Locale.CHINA makes the month, day and weekday name come out in that locale's wording.
        // Hours 5–11 pick the first greeting, 12–17 the second, and everything else, including
        // 0–4, the third; at 18:30 HOUR_OF_DAY is 18, so the else branch applies.
        val sdf = SimpleDateFormat("M月d日 EEEE", Locale.CHINA)
        val greeting = when (Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
            in 5..11 -> "上午好"
            in 12..17 -> "下午好"
            else -> "晚上好"
        }
        // A nickname that is empty or only whitespace is replaced by the default nickname string.
        view.findViewById<TextView>(R.id.greeting).text =
            "${sdf.format(Date())} · $greeting，${JournalPrefs.nickname.ifBlank { getString(R.string.mine_default_nickname) }}"

        val article = EncyclopediaRepository.articleForToday()
        view.findViewById<TextView>(R.id.today_title).text = article.title
        view.findViewById<TextView>(R.id.today_summary).text = article.summary
        // When no cover bitmap is returned, the image view keeps whatever the layout gives it.
        EncyclopediaRepository.coverBitmapForArticle(ctx, article)?.let {
            view.findViewById<ImageView>(R.id.today_cover).setImageBitmap(it)
        }
        // The article is captured when the view is bound, so the button opens the article on
        // screen even if the day changes while the view stays alive.
        view.findViewById<TextView>(R.id.btn_read).setOnClickListener {
            startActivity(ArticleDetailActivity.intent(ctx, article.id))
        }

        val question = QuizRepository.questionForToday()
        view.findViewById<TextView>(R.id.quiz_preview).text = question.prompt
        view.findViewById<TextView>(R.id.btn_quiz).setOnClickListener {
            startActivity(Intent(ctx, QuizActivity::class.java))
        }

        setupMemo(view)
        bindIndexCard(view)
        // These three views are looked up with ?. so a layout without them just skips the binding;
        // the ledger gets the same argument 2 as the index card.
        view.findViewById<View>(R.id.btn_gear_ledger)?.setOnClickListener {
            startActivity(GearLedgerActivity.intent(ctx, 2))
        }
        view.findViewById<View>(R.id.btn_line_wizard)?.setOnClickListener {
            startActivity(LineMatchWizardActivity.intent(ctx))
        }
        view.findViewById<View>(R.id.btn_catch_album)?.setOnClickListener {
            startActivity(CatchAlbumActivity.intent(ctx))
        }

        view.findViewById<TextView>(R.id.shortcut_log).setOnClickListener {
            startActivity(TripEditorActivity.intent(ctx))
        }
        // Tab switching works only when the host is MainActivity; under any other host the cast
        // yields null and the click does nothing.
        view.findViewById<TextView>(R.id.shortcut_wiki).setOnClickListener {
            (activity as? MainActivity)?.switchToTab(R.id.tab_category)
        }
        view.findViewById<TextView>(R.id.shortcut_spot).setOnClickListener {
            (activity as? MainActivity)?.switchToTab(R.id.tab_discover)
        }
        view.findViewById<TextView>(R.id.shortcut_stats).setOnClickListener {
            startActivity(Intent(ctx, StatsActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // Both are rerun on every resume so that changes made in other screens show up on return;
        // on first display bindIndexCard therefore runs twice, once here and once from
        // onViewCreated.
        refreshStats()
        view?.let { bindIndexCard(it) }
    }

    private fun bindIndexCard(root: View) {
        val scoreView = root.findViewById<TextView>(R.id.tv_home_index_score)
        val hintView = root.findViewById<TextView>(R.id.tv_home_index_hint)
        val lastScore = JournalPrefs.lastGearIndexScore
        // A score of zero or below counts as "no score yet" and shows a dash with the empty hint.
        if (lastScore > 0) {
            scoreView.text = lastScore.toString()
            hintView.text = getString(R.string.home_index_hint_value, lastScore)
        } else {
            scoreView.text = "—"
            hintView.text = getString(R.string.home_index_hint_empty)
        }
        root.findViewById<View>(R.id.card_home_index).setOnClickListener {
            startActivity(GearLedgerActivity.intent(requireContext(), 2))
        }
    }

    private fun refreshStats() {
        // With no view (before onCreateView or after onDestroyView) there is nothing to fill in,
        // so no query is started.
        val root = view ?: return
        lifecycleScope.launch {
            val repo = requireContext().journalRepository()
            val stats = repo.summary()
            root.findViewById<TextView>(R.id.stat_trips).text = stats.tripCount.toString()
            root.findViewById<TextView>(R.id.stat_fish).text = stats.totalFish.toString()
            root.findViewById<TextView>(R.id.stat_weight).text =
                String.format("%.1f", stats.totalWeightKg)

            val dao = repo.readProgressDao()
            val readRecords = dao.getAll()
            val readCount = readRecords.size
            // compute returns a list of badges and only the one with id "reader" is used; if it is
            // absent, readBadge is null and no bonus text is added.
            val readBadge = BadgeCalculator.compute(
                repo.getTrips(true),
                repo.allCatches(),
                repo.spotCount(),
                readRecords,
            ).find { it.id == "reader" }

            // The count is the number of read-progress records. For example, with 3 records and
            // the reader badge unlocked, the text is home_read_streak formatted with 3, followed
            // directly by the bonus string.
            root.findViewById<TextView>(R.id.streak).text =
                getString(R.string.home_read_streak, readCount) +
                    if (readBadge?.unlocked == true) getString(R.string.home_read_streak_bonus) else ""

            val trips = repo.getTrips(true)
            // maxByOrNull returns null for an empty trip list, which hides the card; among trips
            // with equal dateMillis the first one found wins.
            root.findViewById<View>(R.id.card_recent_trip).let { card ->
                val latest = trips.maxByOrNull { it.dateMillis }
                if (latest != null) {
                    card.visibility = View.VISIBLE
                    root.findViewById<TextView>(R.id.tv_recent_trip_spot).text =
                        latest.spotNameSnapshot.ifBlank { getString(R.string.home_recent_trip_no_spot) }
                    root.findViewById<TextView>(R.id.tv_recent_trip_meta).text =
                        getString(
                            R.string.home_recent_trip_meta,
                            TripUiFormat.formatDate(latest.dateMillis),
                            latest.durationMinutes,
                        )
                    // Unlike the log shortcut, this passes the trip id so that the editor opens
                    // that trip.
                    root.findViewById<View>(R.id.btn_recent_trip).setOnClickListener {
                        startActivity(TripEditorActivity.intent(requireContext(), latest.id))
                    }
                } else {
                    card.visibility = View.GONE
                }
            }
        }
    }

    private fun setupMemo(root: View) {
        val ctx = requireContext()
        val seasonGroup = root.findViewById<ChipGroup>(R.id.chip_memo_season)
        val timeGroup = root.findViewById<ChipGroup>(R.id.chip_memo_time)
        val waterGroup = root.findViewById<ChipGroup>(R.id.chip_memo_water)
        val tipView = root.findViewById<TextView>(R.id.memo_tip)
        val wikiBtn = root.findViewById<MaterialButton>(R.id.btn_memo_wiki)

        // This starting value is replaced by the refresh() call below before the wiki button has a
        // listener, so a click always sees a category id from a resolved tip.
        var lastCategoryId = "rumen"
        // The last choices are restored from JournalPrefs, so the memo reopens on the same season,
        // time and water.
        var season = JournalPrefs.memoSeason
        var timeOfDay = JournalPrefs.memoTime
        var water = JournalPrefs.memoWater

        // Persists the current selection and shows the matching tip.
        fun refresh() {
            JournalPrefs.memoSeason = season
            JournalPrefs.memoTime = timeOfDay
            JournalPrefs.memoWater = water
            // The resolved tip's category id is kept so the wiki button can open that category.
            val tip = MemoTipRepository.resolve(season, timeOfDay, water)
            tipView.text = tip.message
            lastCategoryId = tip.categoryId
        }

        fun bindChips(
            group: ChipGroup,
            options: List<MemoTipRepository.MemoOption>,
            selected: String,
            onSelect: (String) -> Unit,
        ) {
            // Clearing the group first keeps a rebind from adding a second set of chips.
            group.removeAllViews()
            options.forEach { opt ->
                val chip = Chip(ctx).apply {
                    // An id before the group sees the chip checked, or the group cannot uncheck it.
                    id = View.generateViewId()
                    text = opt.name
                    isCheckable = true
                    // A chip starts checked only when its id equals the saved value; if the saved
                    // value matches no option, no chip is checked, yet the variable keeps the
                    // saved value.
                    isChecked = opt.id == selected
                    // The listener is attached after isChecked is set, so the initial check does
                    // not trigger onSelect. Unchecking is ignored, so only a newly selected option
                    // updates the state.
                    setOnCheckedChangeListener { _, checked ->
                        if (checked) onSelect(opt.id)
                    }
                }
                group.addView(chip)
            }
        }

        // Each callback stores its new value and calls refresh(), which writes all three choices
        // back to prefs and resolves a new tip.
        bindChips(seasonGroup, MemoTipRepository.seasons, season) {
            season = it
            refresh()
        }
        bindChips(timeGroup, MemoTipRepository.times, timeOfDay) {
            timeOfDay = it
            refresh()
        }
        bindChips(waterGroup, MemoTipRepository.waters, water) {
            water = it
            refresh()
        }

        // This first call shows the tip for the restored selection and sets lastCategoryId.
        refresh()
        wikiBtn.setOnClickListener {
            // If no loaded category matches the tip's category id, the click does nothing.
            val category = EncyclopediaRepository.categories.firstOrNull { it.id == lastCategoryId }
                ?: return@setOnClickListener
            startActivity(
                WikiArticlesActivity.intent(requireContext(), category.id, category.name, false),
            )
        }
    }
}
