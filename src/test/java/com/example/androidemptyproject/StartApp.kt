/*
 * Walks a first launch end to end under Robolectric and prints each screen's visible text. It
 * builds the launcher activity from the package's launch intent and accepts the privacy dialog. It
 * then pages through onboarding, hands the result back to the launcher, waits out the countdown
 * and visits every bottom tab of the main screen. Each screen is built from the intent the
 * previous one started, so the steps must run in this order.
 */
package com.example.androidemptyproject

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import com.example.androidemptyproject.ui.main.MainActivity
import com.example.androidemptyproject.ui.onboarding.OnboardingActivity
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The start command (see README): starts the app the way Android's launcher does, inside
 * Robolectric, and prints what the screen shows at each step of a first run. Its name ends in no
 * "Test", so the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    /**
     * Each of the ten rounds advances the main looper's clock by 100 ms and then sleeps 20 ms of
     * real time. This gives work on other threads a chance to post back before the texts are read.
     */
    private fun show(step: String, root: View) {
        // Lets page animations end and the screen's database reads arrive.
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }
        println("\n== $step")
        Ui.visibleTexts(root).forEach { println("   $it") }
    }

    @Test
    fun firstRun() {
        val app = RuntimeEnvironment.getApplication()
        // The launch intent names the launcher activity, so the walk follows the manifest rather
        // than a fixed class.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcherClass = Class.forName(launch.component!!.className) as Class<Activity>
        // setup drives the activity through create, start and resume.
        val splash = Robolectric.buildActivity(launcherClass, launch).setup().get()

        val privacy = ShadowDialog.getLatestDialog().window!!.decorView
        show("${launcherClass.simpleName}: privacy dialog", privacy)
        // The agreement box is ticked first, then the agree button is pressed.
        privacy.findViewById<CheckBox>(R.id.cb_agree).performClick()
        privacy.findViewById<View>(R.id.btn_agree).performClick()

        // The launcher started onboarding for a result; this takes that recorded start and its
        // intent.
        val toOnboarding = shadowOf(splash).nextStartedActivityForResult
        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, toOnboarding.intent).setup().get()
        var page = 1
        // Pressing next on the last page finishes onboarding, which ends the loop. page counts
        // from 1 only for the printout.
        while (!onboarding.isFinishing) {
            show("onboarding, page ${page++}", onboarding.window.decorView)
            onboarding.findViewById<View>(R.id.btn_next).performClick()
        }
        // The OK result is delivered to the launcher by hand, matched to the intent it started
        // onboarding with.
        shadowOf(splash).receiveResult(toOnboarding.intent, Activity.RESULT_OK, null)

        // One second of looper time in, the countdown screen is printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        show("splash countdown", splash.window.decorView)
        // Three more seconds of looper time let the countdown run out, so the launcher starts the
        // main screen picked up next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        for (tab in listOf(R.id.tab_home, R.id.tab_category, R.id.tab_center, R.id.tab_discover, R.id.tab_mine)) {
            main.findViewById<View>(tab).performClick()
            // The resource entry name prints as, for example, tab_home.
            show("main screen, tab ${main.resources.getResourceEntryName(tab)}", main.window.decorView)
        }
    }
}
