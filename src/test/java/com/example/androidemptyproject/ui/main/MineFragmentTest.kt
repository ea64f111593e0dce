/*
 * Checks the Mine tab: phone login with a code from `SignInService` and logout, the profile sheet,
 * stat tiles, badge, favourite and read lists, and the links, cards and tiles that open other
 * screens. One controller opens `MainActivity` on Mine, and each test sets it up only after
 * seeding, so the first load sees the data. `AppConfig.icpFilingLine` is global state that one
 * test changes, so teardown restores it as well as resetting the database.
 */
package com.example.androidemptyproject.ui.main

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager2.widget.ViewPager2
import com.example.androidemptyproject.R
import com.example.androidemptyproject.TestDb
import com.example.androidemptyproject.Ui
import com.example.androidemptyproject.config.AppConfig
import com.example.androidemptyproject.data.local.BaitRecipeEntity
import com.example.androidemptyproject.data.local.CatchEntity
import com.example.androidemptyproject.data.local.CatchRecordRow
import com.example.androidemptyproject.data.local.FavoriteEntity
import com.example.androidemptyproject.data.local.LineDuelEntity
import com.example.androidemptyproject.data.local.LineRigRow
import com.example.androidemptyproject.data.local.PondGearStore
import com.example.androidemptyproject.data.local.PondRow
import com.example.androidemptyproject.data.local.ReadProgressEntity
import com.example.androidemptyproject.data.local.SpotEntity
import com.example.androidemptyproject.data.local.TripEntity
import com.example.androidemptyproject.data.saveBaitRecipe
import com.example.androidemptyproject.data.saveLineDuel
import com.example.androidemptyproject.data.saveSpot
import com.example.androidemptyproject.data.saveTrip
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.signin.SignInService
import com.example.androidemptyproject.ui.gear.GearLedgerActivity
import com.example.androidemptyproject.ui.journal.StatsActivity
import com.example.androidemptyproject.ui.lineduel.LineDuelListActivity
import com.example.androidemptyproject.ui.login.LoginActivity
import com.example.androidemptyproject.ui.mine.AboutActivity
import com.example.androidemptyproject.ui.mine.ArticleListActivity
import com.example.androidemptyproject.ui.mine.BadgeListActivity
import com.example.androidemptyproject.ui.mine.EditProfileBottomSheet
import com.example.androidemptyproject.ui.mine.FaqActivity
import com.example.androidemptyproject.ui.opens
import com.example.androidemptyproject.ui.recipe.BaitRecipeListActivity
import com.example.androidemptyproject.ui.webview.WebViewActivity
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MineFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Not set up here; each test seeds first, then calls `controller.setup()`.
     */
    private val controller = Robolectric.buildActivity(
        MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("extra_tab", R.id.tab_mine),
    )
    /**
     * A getter rather than a stored value, because `recreate()` replaces the activity and later
     * lookups must reach the new one.
     */
    private val main get() = controller.get()

    @After
    fun tearDown() {
        // Blanks the filing line changed by the links test so later tests get the default about
        // text.
        AppConfig.icpFilingLine = ""
        TestDb.reset()
    }

    /**
     * Rows and tiles reuse ids such as `row_sub` and `stat_num`, so `inside` limits the lookup to
     * one container; without it the whole window is searched.
     */
    private fun text(id: Int, inside: Int = View.NO_ID) =
        (if (inside == View.NO_ID) main.window.decorView else main.findViewById<View>(inside)).findViewById<TextView>(id).text.toString()

    private fun click(id: Int) = main.findViewById<View>(id).performClick()

    @Test
    fun loggingInWithTheIssuedCodeShowsTheMaskedPhoneAndLoggingOutReturnsToGuest() {
        controller.setup()
        assertEquals(app.getString(R.string.mine_account_status_guest), text(R.id.tv_account_status))
        click(R.id.btn_login)
        // Login is started for a result, and the same intent is needed to deliver that result back
        // to `main`.
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, request.intent.component!!.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, request.intent).setup().get()
        val phone = "13800001234"
        login.findViewById<TextInputEditText>(R.id.et_phone).setText(phone)
        login.findViewById<View>(R.id.btn_send_code).performClick()
        // `SignInService` reports the code it last issued for this number, so the test can submit
        // the right code.
        val code = SignInService.lastIssuedCode(phone)!!
        val codeField = login.findViewById<TextInputEditText>(R.id.et_code)
        fun submit(typed: String) {
            codeField.setText(typed)
            login.findViewById<View>(R.id.btn_login).performClick()
        }

        // The right code with the box unticked, then an empty and a wrong code, are refused.
        submit(code)
        assertEquals(app.getString(R.string.login_privacy_required), ShadowToast.getTextOfLatestToast())
        login.findViewById<View>(R.id.cb_privacy).performClick()
        submit("")
        assertNotNull(login.findViewById<TextInputLayout>(R.id.til_code).error)
        // Chooses a six-digit code that is never the issued one, so this attempt always has the
        // wrong code.
        submit(if (code == "000000") "111111" else "000000")
        assertFalse(login.isFinishing)
        submit(code)
        assertTrue(login.isFinishing)
        // Delivers the login result to Mine, which then shows the logged-in status.
        shadowOf(main).receiveResult(request.intent, shadowOf(login).resultCode, shadowOf(login).resultIntent)
        assertEquals(app.getString(R.string.mine_account_status_logged), text(R.id.tv_account_status))
        // The eleven-digit number is masked to its first three and last four digits, and the
        // default nickname is built from its last four.
        assertEquals("手机号 138****1234 · 昵称 钓友1234", text(R.id.tv_user_info))

        click(R.id.btn_logout_inline)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The logout runs after the dialog closes, so the looper is idled before the guest status
        // is checked.
        shadowOf(main.mainLooper).idle()
        assertEquals(app.getString(R.string.mine_account_status_guest), text(R.id.tv_account_status))
        assertEquals(app.getString(R.string.mine_logout_done), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theProfileEditsTheStatsCountAndTheBadgeFavouriteAndReadListsOpen() {
        runBlocking {
            val repo = journalRepository(app)
            // Seeds one trip with 3 fish, a spot, a recipe, a favourite and a read mark on one
            // article, and below a catch record of 4 in `PondGearStore`.
            repo.saveTrip(TripEntity(dateMillis = 1_000), listOf(CatchEntity(tripId = 0, species = "鲫鱼", count = 3)))
            repo.saveSpot(SpotEntity(name = "东湖"))
            repo.saveBaitRecipe(BaitRecipeEntity(name = "腥香配", targetFish = "鲫鱼", mainBait = "蚯蚓"))
            repo.favoriteDao().add(FavoriteEntity("rumen-01"))
            repo.readProgressDao().mark(ReadProgressEntity("rumen-01"))
        }
        PondGearStore.addCatchRecord(app, CatchRecordRow(id = "", date = "2024-05-01", species = "鲤鱼", count = 4))
        controller.setup()
        Ui.waitFor { text(R.id.row_sub, R.id.row_badges) == "已解锁 1 枚" }
        val stats = listOf(R.id.stat_trips, R.id.stat_spots, R.id.stat_recipes, R.id.stat_catch).map { text(R.id.stat_num, it) }
        // The catch tile reads 4, the `PondGearStore` record's count, not the trip's 3.
        assertEquals(listOf("1", "1", "1", "4"), stats)
        assertEquals(listOf("1 篇", "已读 1 篇"), listOf(R.id.row_fav, R.id.row_read).map { text(R.id.row_sub, it) })

        click(R.id.row_badges)
        val wall = main.opens<BadgeListActivity>()
        // The badge wall shows one of six badges lit.
        Ui.waitFor { wall.findViewById<TextView>(R.id.badge_summary).text == "已点亮 1 / 6 枚勋章" }
        // Loads the encyclopedia so the favourite's article id can be resolved to the title that
        // both lists must show.
        EncyclopediaRepository.load(app)
        val title = EncyclopediaRepository.byId("rumen-01")!!.title
        for (row in listOf(R.id.row_fav, R.id.row_read)) {
            click(row)
            val list = main.opens<ArticleListActivity>()
            Ui.waitFor { title in Ui.visibleTexts(list.window.decorView) }
        }

        click(R.id.row_edit_profile)
        main.supportFragmentManager.executePendingTransactions()
        val sheet = (main.supportFragmentManager.findFragmentByTag(EditProfileBottomSheet.TAG) as EditProfileBottomSheet).requireView()
        // A nickname that is only a space is refused: the field shows an error and Mine keeps the
        // default nickname.
        sheet.findViewById<TextInputEditText>(R.id.input_nickname).setText(" ")
        sheet.findViewById<View>(R.id.btn_save).performClick()
        assertNotNull(sheet.findViewById<TextInputLayout>(R.id.til_nickname).error)
        assertEquals(app.getString(R.string.mine_default_nickname), text(R.id.tv_nickname))
        sheet.findViewById<TextInputEditText>(R.id.input_nickname).setText("老王")
        sheet.findViewById<TextInputEditText>(R.id.input_bio).setText("周末夜钓")
        sheet.findViewById<View>(R.id.btn_save).performClick()
        // A valid save updates Mine's nickname and bio at once, without a reload.
        assertEquals(listOf("老王", "周末夜钓"), listOf(text(R.id.tv_nickname), text(R.id.tv_bio)))
    }

    @Test
    fun theProfileSheetStillRefreshesMineAfterTheScreenIsRecreated() {
        controller.setup()
        click(R.id.row_edit_profile)
        main.supportFragmentManager.executePendingTransactions()
        // The sheet is recreated with the activity; saving from the restored sheet must still
        // update the new Mine fragment.
        controller.recreate()
        main.supportFragmentManager.executePendingTransactions()
        val sheet = (main.supportFragmentManager.findFragmentByTag(EditProfileBottomSheet.TAG) as EditProfileBottomSheet).requireView()
        sheet.findViewById<TextInputEditText>(R.id.input_nickname).setText("老王")
        sheet.findViewById<View>(R.id.btn_save).performClick()
        assertEquals("老王", text(R.id.tv_nickname))
    }

    @Test
    fun theLinksCardsAndTilesOpenTheirPages() {
        // `addPond` and `addLineRig` return the stored rows, and their ids link the duel to this
        // pond and these rigs.
        val pond = PondGearStore.addPond(app, PondRow(id = "", name = "东湖塘", depth = "", bottom = "", weekday = ""))
        val (a, b) = listOf("短竿细线", "长竿粗线").map {
            PondGearStore.addLineRig(app, LineRigRow(id = "", name = it, mainLine = "", subLine = "", hook = "", lead = ""))
        }
        runBlocking { journalRepository(app).saveLineDuel(LineDuelEntity(pondId = pond.id, rigIdA = a.id, rigIdB = b.id)) }
        controller.setup()
        // The duel card loads asynchronously; the subtitle starts with the pond name and the plans
        // show each rig's name.
        Ui.waitFor { text(R.id.tv_duel_subtitle).startsWith("钓塘 东湖塘") }
        assertEquals(listOf("方案 A：短竿细线", "方案 B：长竿粗线"), listOf(text(R.id.tv_duel_plan_a), text(R.id.tv_duel_plan_b)))
        click(R.id.btn_go_duel)
        main.opens<LineDuelListActivity>()
        click(R.id.card_recipe_preview)
        main.opens<BaitRecipeListActivity>()
        click(R.id.link_faq)
        main.opens<FaqActivity>()
        click(R.id.row_log_stats)
        main.opens<StatsActivity>()
        click(R.id.row_gear_ledger)
        main.opens<GearLedgerActivity>()

        for ((link, title) in listOf(R.id.link_privacy to R.string.privacy_policy_title, R.id.link_agreement to R.string.user_agreement_title)) {
            click(link)
            assertEquals(app.getString(title), main.opens<WebViewActivity>().findViewById<MaterialToolbar>(R.id.toolbar).title)
        }
        // Opens About and returns its body text. The second call below shows that setting
        // `icpFilingLine` adds that line to the end of the body on a new line.
        fun about(): String {
            click(R.id.link_about)
            return main.opens<AboutActivity>().findViewById<TextView>(R.id.body).text.toString()
        }
        assertTrue(about().endsWith("feedback@mail.example"))
        AppConfig.icpFilingLine = "浙ICP备00000000号"
        assertTrue(about().endsWith("feedback@mail.example\n浙ICP备00000000号"))

        val tiles = listOf(R.id.mine_quick_tab_0, R.id.mine_quick_tab_1, R.id.mine_quick_tab_2, R.id.mine_quick_tab_3)
        // The four quick tiles open the gear hub with its pager on the page equal to the tile's
        // index, 0 to 3.
        for ((page, tile) in tiles.withIndex()) {
            click(tile)
            assertEquals(page, main.opens<PondGearHubActivity>().findViewById<ViewPager2>(R.id.pager).currentItem)
        }
        // The spots row switches to the Discover tab instead of starting an activity.
        click(R.id.row_spots)
        main.supportFragmentManager.executePendingTransactions()
        assertTrue(main.findViewById<View>(R.id.tab_discover).isSelected)
    }
}
