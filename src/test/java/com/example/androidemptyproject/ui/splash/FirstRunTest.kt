/*
 * Drives SplashActivity through three launches that share the app's stored state, so the order of
 * steps matters: disagreeing finishes the first launch, the second exercises the policy links, the
 * checkbox-gated agree button, three ways out of onboarding and the countdown to MainActivity, and
 * the third shows no dialog or guide. launch builds the splash from the launcher intent, idle
 * moves the main looper's clock forward, and onboarding builds the guide the splash started for
 * result and checks that it ends with RESULT_OK. TestDb.reset runs after the test.
 */
package com.example.androidemptyproject.ui.splash

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.TestDb
import com.example.androidemptyproject.ui.main.MainActivity
import com.example.androidemptyproject.ui.onboarding.OnboardingActivity
import com.example.androidemptyproject.ui.webview.WebViewActivity
import com.example.androidemptyproject.util.OnboardingPrefs
import com.google.android.material.appbar.MaterialToolbar
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FirstRunTest {
    @After
    fun tearDown() = TestDb.reset()

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Uses the package's launch intent so the splash starts as it would from the launcher.
     */
    private fun launch(): SplashActivity = Robolectric.buildActivity(
        SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName),
    ).setup().get()

    /**
     * Only this advances the fake clock, so the splash's delayed countdown messages run only
     * inside these calls.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun onboarding(from: Activity, leave: (OnboardingActivity) -> Unit) {
        // peek leaves the request queued, so all three calls below reuse the one guide request
        // made after agreeing, and it is finally taken off the queue further down.
        val started = shadowOf(from).peekNextStartedActivityForResult().intent
        assertEquals(OnboardingActivity::class.java.name, started.component!!.className)
        // This guide is a separate activity, and its result is not passed back to the splash; that
        // is done by hand with receiveResult.
        val guide = Robolectric.buildActivity(OnboardingActivity::class.java, started).setup().get()
        leave(guide)
        assertTrue(guide.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(guide).resultCode)
    }

    @Test
    fun firstRunAgreesOnboardsAndCountsDownToMainWhileLaterRunsGoStraightToTheCountdown() {
        launch().let {
            // The first launch disagrees, so agreement is not recorded and the next launch shows
            // the dialog again.
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_disagree).performClick()
            assertTrue(it.isFinishing)
        }

        val splash = launch()
        val dialog = ShadowDialog.getLatestDialog()
        for ((link, title) in listOf(R.id.tv_privacy_policy to R.string.privacy_policy_title, R.id.tv_user_agreement to R.string.user_agreement_title)) {
            dialog.findViewById<View>(link).performClick()
            // nextStartedActivity removes the request it returns, so each pass sees the page its
            // own link opened.
            val web = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
            assertEquals(app.getString(title), web.findViewById<MaterialToolbar>(R.id.toolbar).title)
        }
        val agree = dialog.findViewById<View>(R.id.btn_agree)
        val box = dialog.findViewById<CheckBox>(R.id.cb_agree)
        // Agree stays disabled until the box is ticked; two clicks untick it again, and the third
        // leaves it ticked for the click on agree.
        assertFalse(agree.isEnabled)
        box.performClick()
        assertTrue(agree.isEnabled)
        box.performClick()
        assertFalse(agree.isEnabled)
        box.performClick()
        agree.performClick()
        assertFalse(dialog.isShowing)

        // Back, skip and the last page's button each end the guide as done.
        @Suppress("DEPRECATION")
        onboarding(splash) { it.onBackPressed() }
        // The completion flag is already set after the first way out, the back press.
        assertTrue(OnboardingPrefs.isCompleted())
        onboarding(splash) { it.findViewById<View>(R.id.btn_skip).performClick() }
        onboarding(splash) {
            val next = it.findViewById<TextView>(R.id.btn_next)
            // Two clicks on next reach the last page, where the button shows the onboard_start
            // text.
            repeat(2) { next.performClick() }
            assertEquals(app.getString(R.string.onboard_start), next.text)
            next.performClick()
        }
        val guide = shadowOf(splash).nextStartedActivityForResult
        // Delivers the guide's OK result to the splash by hand; the countdown checked below
        // follows this result.
        shadowOf(splash).receiveResult(guide.intent, Activity.RESULT_OK, null)

        idle(1)
        assertTrue(splash.findViewById<View>(R.id.tv_skip).isShown)
        // After one second the skip view shows and the splash is still open; by four seconds
        // MainActivity has started, so the countdown ends between the two.
        assertFalse(splash.isFinishing)
        idle(3)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)

        // A later run: no dialog and no guide, only the countdown, which skip cuts short once.
        val shown = ShadowDialog.getShownDialogs().size
        // Empties the queue of started intents so the checks below see only what the later launch
        // starts.
        shadowOf(splash).clearNextStartedActivities()
        val later = launch()
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
        idle(1)
        later.findViewById<View>(R.id.tv_skip).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(later).nextStartedActivity.component!!.className)
        idle(4)
        // No second start after the countdown's full time, so skip both started MainActivity at
        // once and stopped the countdown.
        assertNull(shadowOf(later).nextStartedActivity)
    }
}
