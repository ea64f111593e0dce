/*
 * Builds the profile page: account state, profile text, journal counts, the newest line duel and
 * the newest bait recipes, with taps routed to other screens. onViewCreated looks up views into
 * lateinit fields and wires every click listener once. onResume then calls refreshLoginState and
 * refreshStats, so all shown data is read again each time the page comes back to the foreground.
 * refreshStats sets profile text at once, then queries the journal repository in a lifecycleScope
 * coroutine and ends with bindDuelSummary and bindRecipePreview. Login results and logout both end
 * in refreshLoginState, which picks which account buttons are visible.
 */
package com.example.androidemptyproject.ui.main

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.BadgeCalculator
import com.example.androidemptyproject.data.JournalRepository
import com.example.androidemptyproject.data.getTrips
import com.example.androidemptyproject.data.local.PondGearStore
import com.example.androidemptyproject.ui.gear.GearLedgerActivity
import com.example.androidemptyproject.ui.journal.StatsActivity
import com.example.androidemptyproject.ui.lineduel.LineDuelListActivity
import com.example.androidemptyproject.ui.login.LoginActivity
import com.example.androidemptyproject.ui.mine.AboutActivity
import com.example.androidemptyproject.ui.mine.ArticleListActivity
import com.example.androidemptyproject.ui.mine.BadgeListActivity
import com.example.androidemptyproject.ui.mine.EditProfileBottomSheet
import com.example.androidemptyproject.ui.mine.FaqActivity
import com.example.androidemptyproject.ui.recipe.BaitRecipeListActivity
import com.example.androidemptyproject.ui.webview.WebViewActivity
import com.example.androidemptyproject.ui.widget.TabVisuals
import com.example.androidemptyproject.util.JournalPrefs
import com.example.androidemptyproject.util.UserPrefs
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch

class MineFragment : Fragment() {

    /**
     * These fields are assigned only in onViewCreated. Reading one earlier throws, so
     * refreshLoginState and refreshStats must run after the view exists (onResume, result
     * callbacks, dialog buttons).
     */
    private lateinit var tvUserInfo: TextView
    private lateinit var tvAccountStatus: TextView
    private lateinit var btnLogin: MaterialButton
    private lateinit var btnLogout: MaterialButton
    private lateinit var btnLogoutInline: MaterialButton

    private lateinit var tvNickname: TextView
    private lateinit var tvBio: TextView
    private lateinit var tvDuelPlanA: TextView
    private lateinit var tvDuelPlanB: TextView
    private lateinit var tvDuelSubtitle: TextView
    private lateinit var tvRecipePreview1: TextView
    private lateinit var tvRecipePreview2: TextView
    private lateinit var tvRecipeEmpty: TextView

    /**
     * Registered as a field initializer, because registerForActivityResult must be called before
     * the fragment reaches the created state. The view refreshes here only if the result is
     * RESULT_OK and the boolean extra is true; a cancel or any other result leaves the account
     * views as they were until the next onResume.
     */
    private val loginLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { res ->
        if (res.resultCode == Activity.RESULT_OK &&
            res.data?.getBooleanExtra("extra_login_success", false) == true
        ) {
            refreshLoginState()
        }
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_mine, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        TabVisuals.bindBackground(view, R.drawable.bg_app_main)
        // The hero image lookup is null-safe, so a layout without img_mine_hero is tolerated.
        view.findViewById<ImageView>(R.id.img_mine_hero)?.setImageResource(R.drawable.bg_mine_banner)
        tvUserInfo = view.findViewById(R.id.tv_user_info)
        tvAccountStatus = view.findViewById(R.id.tv_account_status)
        btnLogin = view.findViewById(R.id.btn_login)
        btnLogoutInline = view.findViewById(R.id.btn_logout_inline)
        btnLogout = view.findViewById(R.id.btn_logout)
        // Unlike the hero image, this lookup has no null check, so the layout must contain
        // tv_login_hint or this line throws.
        view.findViewById<View>(R.id.tv_login_hint).visibility = View.GONE
        tvNickname = view.findViewById(R.id.tv_nickname)
        tvBio = view.findViewById(R.id.tv_bio)
        val arena = view.findViewById<View>(R.id.duel_arena)
        // The duel texts are searched inside the duel_arena container, so their ids only need to
        // be unique within that subtree.
        tvDuelPlanA = arena.findViewById(R.id.tv_duel_plan_a)
        tvDuelPlanB = arena.findViewById(R.id.tv_duel_plan_b)
        tvDuelSubtitle = arena.findViewById(R.id.tv_duel_subtitle)
        tvRecipePreview1 = view.findViewById(R.id.tv_recipe_preview_1)
        tvRecipePreview2 = view.findViewById(R.id.tv_recipe_preview_2)
        tvRecipeEmpty = view.findViewById(R.id.tv_recipe_empty)

        bindMenuTitles(view)
        // The quick tiles 0..3 open the pond, line, catch and stock pages.
        TabVisuals.bindMineQuickTabShortcuts(view, listOf(0, 1, 2, 3)) { page ->
            startActivity(PondGearHubActivity.intent(requireContext(), page))
        }

        // Both logout buttons open the same confirm dialog. refreshLoginState only ever makes
        // btnLogoutInline visible, and keeps btnLogout GONE in both states.
        btnLogin.setOnClickListener { goLogin() }
        btnLogoutInline.setOnClickListener { showLogoutConfirm() }
        btnLogout.setOnClickListener { showLogoutConfirm() }
        view.findViewById<View>(R.id.account_strip).setOnClickListener {
            // When already logged in, tapping the strip does nothing.
            if (!UserPrefs.isLoggedIn()) goLogin()
        }
        view.findViewById<View>(R.id.card_recipe_preview).setOnClickListener {
            startActivity(android.content.Intent(requireContext(), BaitRecipeListActivity::class.java))
        }
        view.findViewById<View>(R.id.btn_go_duel).setOnClickListener {
            startActivity(LineDuelListActivity.intent(requireContext()))
        }
        view.findViewById<View>(R.id.row_spots).setOnClickListener {
            (activity as? MainActivity)?.switchToTab(R.id.tab_discover)
        }
        view.findViewById<View>(R.id.row_log_stats).setOnClickListener {
            startActivity(android.content.Intent(requireContext(), StatsActivity::class.java))
        }
        view.findViewById<View>(R.id.row_badges).setOnClickListener {
            startActivity(android.content.Intent(requireContext(), BadgeListActivity::class.java))
        }
        view.findViewById<View>(R.id.row_fav).setOnClickListener {
            // The "fav" and "read" keys passed here choose which article list ArticleListActivity
            // opens.
            startActivity(ArticleListActivity.intent(requireContext(), "fav"))
        }
        view.findViewById<View>(R.id.row_read).setOnClickListener {
            startActivity(ArticleListActivity.intent(requireContext(), "read"))
        }
        view.findViewById<View>(R.id.row_gear_ledger).setOnClickListener {
            startActivity(GearLedgerActivity.intent(requireContext()))
        }
        // Saving in the sheet calls refreshStats, so the nickname and bio update without waiting
        // for onResume.
        view.findViewById<View>(R.id.row_edit_profile).setOnClickListener { showEditProfile() }
        // A sheet the system recreated has lost its callback; it reports to this page again.
        (parentFragmentManager.findFragmentByTag(EditProfileBottomSheet.TAG) as? EditProfileBottomSheet)
            ?.onSaved = { refreshStats() }
        view.findViewById<TextView>(R.id.link_faq).setOnClickListener {
            startActivity(android.content.Intent(requireContext(), FaqActivity::class.java))
        }
        view.findViewById<TextView>(R.id.link_about).setOnClickListener {
            startActivity(android.content.Intent(requireContext(), AboutActivity::class.java))
        }
        view.findViewById<TextView>(R.id.link_privacy).setOnClickListener {
            // Policy pages open in the in-app WebViewActivity, with the page title taken from
            // string resources.
            WebViewActivity.start(
                requireContext(),
                "https://api.fishing-app.example/agreement/YOUR_APP_ID/privacy",
                getString(R.string.privacy_policy_title)
            )
        }
        view.findViewById<TextView>(R.id.link_agreement).setOnClickListener {
            WebViewActivity.start(
                requireContext(),
                "https://api.fishing-app.example/agreement/YOUR_APP_ID/user",
                getString(R.string.user_agreement_title)
            )
        }
    }

    /**
     * Each row is a reused layout whose children share the ids row_title and row_icon, so lookups
     * are scoped to the row view. A row missing from the layout is skipped through return@forEach.
     */
    private fun bindMenuTitles(root: View) {
        data class Row(val id: Int, val title: Int, val icon: Int)
        listOf(
            Row(R.id.row_spots, R.string.mine_row_spots, R.drawable.ic_tab_discover),
            Row(R.id.row_log_stats, R.string.mine_row_log_stats, R.drawable.ic_tab_center),
            Row(R.id.row_badges, R.string.mine_tile_badges, R.drawable.ic_badge_first_trip),
            Row(R.id.row_fav, R.string.mine_tile_fav, R.drawable.ic_empty_favorite),
            Row(R.id.row_read, R.string.mine_tile_read, R.drawable.ic_badge_reader),
            Row(R.id.row_gear_ledger, R.string.shortcut_gear_ledger, R.drawable.ic_tab_home),
            Row(R.id.row_edit_profile, R.string.mine_edit_profile, R.drawable.ic_tab_mine)
        ).forEach { row ->
            val item = root.findViewById<View>(row.id) ?: return@forEach
            item.findViewById<TextView>(R.id.row_title)?.setText(row.title)
            item.findViewById<ImageView>(R.id.row_icon)?.setImageResource(row.icon)
        }
        // Only these three rows show a subtitle; refreshStats later fills each one with a count.
        listOf(R.id.row_fav, R.id.row_read, R.id.row_badges).forEach { id ->
            root.findViewById<View>(id)?.findViewById<TextView>(R.id.row_sub)?.visibility = View.VISIBLE
        }
        bindStatLabels(root)
    }

    /**
     * The four stat cards share the child ids stat_label and stat_num. Labels are set once here,
     * while numbers are rewritten on every refreshStats.
     */
    private fun bindStatLabels(root: View) {
        root.findViewById<View>(R.id.stat_trips)?.findViewById<TextView>(R.id.stat_label)
            ?.text = getString(R.string.mine_stat_trips)
        root.findViewById<View>(R.id.stat_spots)?.findViewById<TextView>(R.id.stat_label)
            ?.text = getString(R.string.mine_stat_spots)
        root.findViewById<View>(R.id.stat_recipes)?.findViewById<TextView>(R.id.stat_label)
            ?.text = getString(R.string.mine_stat_recipes)
        root.findViewById<View>(R.id.stat_catch)?.findViewById<TextView>(R.id.stat_label)
            ?.text = getString(R.string.mine_stat_catch)
    }

    override fun onResume() {
        super.onResume()
        // Login state is refreshed before stats, and both run on each resume, which covers changes
        // made in screens opened from here.
        refreshLoginState()
        refreshStats()
    }

    private fun refreshStats() {
        // The migration runs before the nickname and bio reads below, so those reads see whatever
        // it writes. The defaults are passed in because JournalPrefs has no access to this
        // fragment's resources.
        JournalPrefs.migrateLegacyProfile(
            getString(R.string.mine_default_nickname),
            getString(R.string.mine_bio_default)
        )
        // ifBlank treats both "" and whitespace-only values as unset and shows the resource
        // default instead.
        tvNickname.text = JournalPrefs.nickname.ifBlank { getString(R.string.mine_default_nickname) }
        tvBio.text = JournalPrefs.bio.ifBlank { getString(R.string.mine_bio_default) }

        // Each call starts a new coroutine in the fragment's lifecycleScope. The repository calls
        // below run one after another in it, and every one must finish before any number reaches
        // the screen.
        lifecycleScope.launch {
            val repo = requireContext().journalRepository()
            val summary = repo.summary()
            val spotCount = repo.spotCount()
            val recipeCount = repo.baitRecipeCount()
            val readCount = repo.readCount()
            val favCount = repo.favoriteCount()
            val trips = repo.getTrips(true)
            val catches = repo.allCatches()
            val readProgress = repo.readProgressDao().getAll()
            // Badges are derived from trips, catches, spot count and read progress; only the
            // unlocked count is shown, as the badge row subtitle.
            val achievements = BadgeCalculator.compute(trips, catches, spotCount, readProgress)
            val badgeNum = BadgeCalculator.unlockedCount(achievements)

            // Writes go through view?., so if the view is destroyed while the queries are still
            // running, these updates are skipped rather than throwing.
            view?.findViewById<View>(R.id.stat_trips)?.findViewById<TextView>(R.id.stat_num)
                ?.text = summary.tripCount.toString()
            view?.findViewById<View>(R.id.stat_spots)?.findViewById<TextView>(R.id.stat_num)
                ?.text = spotCount.toString()
            view?.findViewById<View>(R.id.stat_recipes)?.findViewById<TextView>(R.id.stat_num)
                ?.text = recipeCount.toString()
            // Only the second value of catchSummary is used.
            val (_, totalCatch) = PondGearStore.catchSummary(requireContext())
            view?.findViewById<View>(R.id.stat_catch)?.findViewById<TextView>(R.id.stat_num)
                ?.text = totalCatch.toString()
            // The count fills a format string, so readCount 3 is inserted into the
            // mine_tile_read_sub_count pattern.
            view?.findViewById<View>(R.id.row_read)?.findViewById<TextView>(R.id.row_sub)
                ?.text = getString(R.string.mine_tile_read_sub_count, readCount)
            view?.findViewById<View>(R.id.row_fav)?.findViewById<TextView>(R.id.row_sub)
                ?.text = getString(R.string.mine_tile_fav_sub_count, favCount)
            view?.findViewById<View>(R.id.row_badges)?.findViewById<TextView>(R.id.row_sub)
                ?.text = getString(R.string.mine_tile_badges_sub_count, badgeNum)

            bindDuelSummary(repo)
            bindRecipePreview(repo)
        }
    }

    /**
     * Only the duel with the largest createdAt is shown. An empty list gives null, which restores
     * all three placeholder texts, so a page that once showed a duel does not keep stale text.
     */
    private suspend fun bindDuelSummary(repo: JournalRepository) {
        // Show the most recently created duel
        val duel = repo.getLineDuels().maxByOrNull { it.createdAt }
        if (duel == null) {
            tvDuelPlanA.setText(R.string.mine_duel_plan_a_placeholder)
            tvDuelPlanB.setText(R.string.mine_duel_plan_b_placeholder)
            tvDuelSubtitle.setText(R.string.mine_duel_empty)
            return
        }
        val ctx = requireContext()
        // A rig id with no matching line falls back to its letter, so a duel whose lines are both
        // gone shows plans "A" and "B".
        val planA = PondGearStore.lineById(ctx, duel.rigIdA)?.name ?: "A"
        val planB = PondGearStore.lineById(ctx, duel.rigIdB)?.name ?: "B"
        // The side letter and the resolved name both fill one format string, e.g. ("A", planA) for
        // the first side.
        tvDuelPlanA.text = getString(R.string.mine_duel_plan_fmt, "A", planA)
        tvDuelPlanB.text = getString(R.string.mine_duel_plan_fmt, "B", planB)
        tvDuelSubtitle.text = getString(
            R.string.mine_duel_summary_fmt,
            PondGearStore.pondById(ctx, duel.pondId)?.name ?: duel.pondId,
            duel.status
        )
    }

    /**
     * Recipes are shown newest first. With createdAt values 30, 10 and 20, the sorted order is 30,
     * 20, 10, so preview lines show the recipes at 30 and 20. With no recipes only the empty text
     * is visible; with one, the second line is hidden.
     */
    private suspend fun bindRecipePreview(repo: JournalRepository) {
        val recipes = repo.getBaitRecipes()
        if (recipes.isEmpty()) {
            tvRecipeEmpty.visibility = View.VISIBLE
            tvRecipePreview1.visibility = View.GONE
            tvRecipePreview2.visibility = View.GONE
            return
        }
        // Each branch sets every preview view's visibility, so the result does not depend on what
        // an earlier refresh showed.
        tvRecipeEmpty.visibility = View.GONE
        val sorted = recipes.sortedByDescending { it.createdAt }
        tvRecipePreview1.visibility = View.VISIBLE
        tvRecipePreview1.text = getString(R.string.mine_recipe_preview_fmt, sorted[0].name)
        if (sorted.size > 1) {
            tvRecipePreview2.visibility = View.VISIBLE
            tvRecipePreview2.text = getString(R.string.mine_recipe_preview_fmt, sorted[1].name)
        } else {
            tvRecipePreview2.visibility = View.GONE
        }
    }

    private fun showEditProfile() {
        // The callback refreshes stats after a save; a sheet the system recreates is reconnected
        // in onViewCreated.
        EditProfileBottomSheet.show(this) { refreshStats() }
    }

    private fun refreshLoginState() {
        // Returns early when the fragment is no longer attached, since getString and the view
        // fields below need a live fragment.
        if (!isAdded) return
        val loggedIn = UserPrefs.isLoggedIn()
        if (loggedIn) {
            // The phone is always shown masked. The nickname is appended only when it is
            // non-empty.
            val maskedPhone = UserPrefs.maskPhone(UserPrefs.getUserPhone())
            val nickname = UserPrefs.getNickname()
            tvAccountStatus.text = getString(R.string.mine_account_status_logged)
            tvUserInfo.text = if (nickname.isNotEmpty()) {
                "手机号 $maskedPhone · 昵称 $nickname"
            } else {
                "手机号 $maskedPhone"
            }
            btnLogin.visibility = View.GONE
            btnLogoutInline.visibility = View.VISIBLE
            btnLogout.visibility = View.GONE
        } else {
            // The guest state shows only the login button. Both logout buttons are hidden.
            tvAccountStatus.text = getString(R.string.mine_account_status_guest)
            tvUserInfo.text = getString(R.string.mine_guest_hint)
            btnLogin.visibility = View.VISIBLE
            btnLogoutInline.visibility = View.GONE
            btnLogout.visibility = View.GONE
        }
    }

    private fun goLogin() {
        // Launching through loginLauncher sends the login result back to its callback instead of
        // leaving it to onResume alone.
        loginLauncher.launch(android.content.Intent(requireContext(), LoginActivity::class.java))
    }

    private fun showLogoutConfirm() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.mine_logout_confirm_title)
            .setMessage(R.string.mine_logout_confirm_message)
            .setPositiveButton(R.string.common_confirm) { _, _ ->
                UserPrefs.clear()
                refreshLoginState()
                Toast.makeText(requireContext(), R.string.mine_logout_done, Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }
}
