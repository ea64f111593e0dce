/*
 * Runs the phone sign-in screen. Send code checks the phone, asks SignInService for a code and
 * locks the button for a 60-second countdown. Login checks, in this order, the phone, the privacy
 * box and then the code, and it stops at the first failure. A passing login saves the account,
 * returns the success result and closes the screen. The countdown timer is kept in a field so that
 * onDestroy can cancel it.
 */
package com.example.androidemptyproject.ui.login

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.CheckBox
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.example.androidemptyproject.R
import com.example.androidemptyproject.signin.SignInService
import com.example.androidemptyproject.util.UserPrefs
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Phone and SMS-code sign-in. On success it saves the account in UserPrefs and returns RESULT_OK
 * with extra_login_success = true.
 */
class LoginActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any click can start the countdown that uses it.
     */
    private lateinit var btnSendCode: MaterialButton
    /**
     * Null until the first code is sent.
     */
    private var countdown: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        val tilPhone = findViewById<TextInputLayout>(R.id.til_phone)
        val tilCode = findViewById<TextInputLayout>(R.id.til_code)
        val etPhone = findViewById<TextInputEditText>(R.id.et_phone)
        val etCode = findViewById<TextInputEditText>(R.id.et_code)
        val cbPrivacy = findViewById<CheckBox>(R.id.cb_privacy)
        btnSendCode = findViewById(R.id.btn_send_code)
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }

        // Returns the phone when it is 11 digits; otherwise marks the field and returns null.
        fun validPhone(): String? {
            val phone = etPhone.text?.toString()?.trim().orEmpty()
            val ok = phone.length == 11 && phone.all { it.isDigit() }
            tilPhone.error = if (ok) null else "请输入 11 位手机号"
            return phone.takeIf { ok }
        }

        btnSendCode.setOnClickListener {
            val phone = validPhone() ?: return@setOnClickListener
            // The toast and countdown follow whatever requestCode does, because no result is
            // checked.
            SignInService.requestCode(phone)
            Toast.makeText(this, R.string.login_code_sent, Toast.LENGTH_SHORT).show()
            startCountdown()
        }

        findViewById<MaterialButton>(R.id.btn_login).setOnClickListener {
            val phone = validPhone() ?: return@setOnClickListener
            val code = etCode.text?.toString()?.trim().orEmpty()
            // Checked after the phone but before the code, so an unchecked box shows only the
            // toast, even when the code is also wrong.
            if (!cbPrivacy.isChecked) {
                Toast.makeText(this, R.string.login_privacy_required, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // An empty code fails without calling verify.
            if (code.isEmpty() || !SignInService.verify(phone, code)) {
                tilCode.error = "验证码不正确"
                return@setOnClickListener
            }
            tilCode.error = null
            // The display name is "钓友" plus the last four digits, so a number ending 8901 gives
            // "钓友8901".
            UserPrefs.saveLogin(phone, "钓友" + phone.takeLast(4))
            Toast.makeText(this, R.string.login_success_toast, Toast.LENGTH_SHORT).show()
            setResult(RESULT_OK, Intent().putExtra("extra_login_success", true))
            finish()
        }
    }

    /** Disables the send button for 60 s, showing the seconds left. */
    private fun startCountdown() {
        btnSendCode.isEnabled = false
        countdown = object : CountDownTimer(60_000, 1_000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division rounds down, so the +1 makes the first tick at about 59_990 ms
                // show 60 rather than 59.
                btnSendCode.text = getString(R.string.login_countdown, (millisUntilFinished / 1000 + 1).toInt())
            }

            // Only when the full 60 s have passed does the button come back.
            override fun onFinish() {
                btnSendCode.isEnabled = true
                btnSendCode.setText(R.string.login_send_code)
            }
        }.start()
    }

    override fun onDestroy() {
        // Stops ticks from writing to the button of a destroyed activity.
        countdown?.cancel()
        super.onDestroy()
    }
}
