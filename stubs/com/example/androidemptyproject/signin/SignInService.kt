// Stand-in for the SMS sign-in service, which this project cannot reach: it issues a random
// 6-digit code per phone, "sends" it to the log (tag SignInService) instead of a text, and verifies it.
package com.example.androidemptyproject.signin

import android.util.Log
import kotlin.random.Random

object SignInService {
    private val codes = mutableMapOf<String, String>()

    /** Issues a new code for the phone, replacing any earlier one. */
    @Synchronized
    fun requestCode(phone: String) {
        val code = Random.nextInt(0, 1_000_000).toString().padStart(6, '0')
        codes[phone] = code
        Log.i("SignInService", "text to $phone: code $code")
    }

    /** The code last issued for the phone, or null; what the text message would have carried. */
    @Synchronized
    fun lastIssuedCode(phone: String): String? = codes[phone]

    /** True only for the code last issued to this phone; a used code cannot sign in again. */
    @Synchronized
    fun verify(phone: String, code: String): Boolean {
        if (codes[phone] != code) return false
        codes.remove(phone)
        return true
    }
}
