/*
 * Splash screen that puts a privacy agreement and onboarding ahead of the main screen, then counts
 * down before moving on. onCreate either goes on at once when agreement is already stored or shows
 * the privacy dialog, and disagreeing calls finishAffinity. After agreement, onboarding runs first
 * if it is not complete, and its result callback starts the countdown. The flags countdownStarted,
 * hasNavigated and hasAgreed make the countdown start at most once and MainActivity launch at most
 * once, whether the timer ends or skip is tapped.
 */
package com.example.androidemptyproject.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.example.androidemptyproject.R
import com.example.androidemptyproject.ui.main.MainActivity
import com.example.androidemptyproject.ui.onboarding.OnboardingActivity
import com.example.androidemptyproject.ui.privacy.PrivacyGuideDialog
import com.example.androidemptyproject.util.OnboardingPrefs
import com.example.androidemptyproject.util.PrivacyPrefs
import com.example.androidemptyproject.util.SystemBars

class SplashActivity : AppCompatActivity() {

    /**
     * These flags are checked and set only on the main thread by the UI callbacks below.
     */
    private var countdownStarted = false
    private var hasNavigated = false
    private var hasAgreed = false

    private lateinit var tvSkip: TextView

    /**
     * Registered as a field initializer because launchers must be registered before the activity
     * starts. The result code is ignored, so the countdown begins whether onboarding finished or
     * was left with back.
     */
    private val onboardingLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            startCountdownIfNeeded()
        }

    private val countDownTimer = object : CountDownTimer(3000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Adds one to the whole seconds left, so 2995 ms left shows 3 and 995 ms shows 1.
            val seconds = (millisUntilFinished / 1000 + 1).toInt()
            tvSkip.text = getString(R.string.splash_skip_with_seconds, seconds)
            tvSkip.isVisible = true
        }

        override fun onFinish() {
            tvSkip.text = getString(R.string.splash_skip)
            tvSkip.isVisible = true
            tryNavigateToMain()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBars.enableEdgeToEdge(this, darkStatusBarIcons = false, darkNavigationBarIcons = false)
        setContentView(R.layout.activity_splash)
        SystemBars.applySystemBarInsets(
            findViewById(R.id.skip_container),
            bottom = true,
            horizontal = true,
        )
        tvSkip = findViewById(R.id.tv_skip)
        tvSkip.isGone = true
        tvSkip.setOnClickListener {
            // Cancelling stops onFinish from firing later; the hasNavigated check would also block
            // a second launch.
            countDownTimer.cancel()
            tryNavigateToMain()
        }

        if (PrivacyPrefs.isAgreed()) {
            onPrivacyAgreed()
        } else {
            showPrivacyDialog()
        }
    }

    private fun showPrivacyDialog() {
        PrivacyGuideDialog.show(
            activity = this,
            onAgreed = {
                PrivacyPrefs.markAgreed()
                onPrivacyAgreed()
            },
            onDisagreed = {
                finishAffinity()
            },
        )
    }

    private fun onPrivacyAgreed() {
        hasAgreed = true
        if (!OnboardingPrefs.isCompleted()) {
            onboardingLauncher.launch(OnboardingActivity.intent(this))
        } else {
            startCountdownIfNeeded()
        }
    }

    private fun startCountdownIfNeeded() {
        // Makes repeated calls, such as a second onboarding result, do nothing, and refuses to
        // count down before agreement.
        if (countdownStarted || !hasAgreed) return
        countdownStarted = true
        countDownTimer.start()
    }

    private fun tryNavigateToMain() {
        // Skip taps and onFinish can both reach here, and only the first one starts MainActivity.
        if (hasNavigated || !hasAgreed) return
        hasNavigated = true
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onDestroy() {
        // Cancelled so no tick or finish callback touches the views or starts MainActivity after
        // the activity is destroyed.
        countDownTimer.cancel()
        super.onDestroy()
    }
}
