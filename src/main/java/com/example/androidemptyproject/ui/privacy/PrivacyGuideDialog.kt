/*
 * Shows a privacy consent dialog over the given activity and reports the user's choice through one
 * of two callbacks. The layout supplies two links that open policy pages in WebViewActivity, a
 * checkbox that gates the agree button, and agree and disagree buttons. Each button dismisses the
 * dialog before it runs its callback.
 */
package com.example.androidemptyproject.ui.privacy

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.ui.webview.WebViewActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder

object PrivacyGuideDialog {

    fun show(
        activity: Activity,
        onAgreed: () -> Unit,
        onDisagreed: () -> Unit
    ) {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_privacy_guide, null)

        val tvPrivacy = view.findViewById<TextView>(R.id.tv_privacy_policy)
        // Tapping this link opens the privacy policy page in WebViewActivity, with a title taken
        // from resources. The dialog stays open underneath.
        tvPrivacy.setOnClickListener {
            val title = activity.getString(R.string.privacy_policy_title)
            WebViewActivity.start(
                activity,
                "https://api.agreements.example/agreement/APP_ID_PLACEHOLDER/privacy",
                title
            )
        }

        val tvAgreement = view.findViewById<TextView>(R.id.tv_user_agreement)
        tvAgreement.setOnClickListener {
            val title = activity.getString(R.string.user_agreement_title)
            WebViewActivity.start(
                activity,
                "https://api.agreements.example/agreement/APP_ID_PLACEHOLDER/user",
                title
            )
        }

        val cbAgree = view.findViewById<CheckBox>(R.id.cb_agree)
        val btnAgree = view.findViewById<Button>(R.id.btn_agree)

        // The agree button is only usable while the checkbox is ticked
        cbAgree.setOnCheckedChangeListener { _, isChecked ->
            btnAgree.isEnabled = isChecked
        }

        // Because cancelling is turned off, back presses and taps outside the dialog do not close
        // it, so only the agree and disagree buttons end it.
        val dialog = MaterialAlertDialogBuilder(activity)
            .setView(view)
            .setCancelable(false)
            .create()

        // The dialog is dismissed first, so the callback runs after the dialog is gone, even if
        // the callback finishes the activity or starts another screen.
        btnAgree.setOnClickListener {
            dialog.dismiss()
            onAgreed()
        }

        view.findViewById<View>(R.id.btn_disagree).setOnClickListener {
            dialog.dismiss()
            onDisagreed()
        }

        dialog.show()
    }
}
