/*
 * Hosts a single WebView whose address and toolbar title arrive as intent extras written by start.
 * Loading progress drives a progress bar that hides at 100. A back callback registered on the
 * dispatcher steps through the page history before closing. Everything is wired in onCreate before
 * the page is loaded.
 */
package com.example.androidemptyproject.ui.webview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.example.androidemptyproject.R
import com.google.android.material.appbar.MaterialToolbar

/**
 * Shows one web page (privacy policy, user agreement) inside the app. Back goes back in the
 * page history first.
 */
class WebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        // A missing title and a blank title both fall back to the default string, since ifBlank
        // turns "" into null for the elvis.
        toolbar.title = intent.getStringExtra(EXTRA_TITLE)?.ifBlank { null }
            ?: getString(R.string.webview_default_title)
        toolbar.setNavigationOnClickListener { finish() }

        val progress = findViewById<ProgressBar>(R.id.progress_bar)
        val web = findViewById<WebView>(R.id.web_view)
        // Links open in this view rather than in an external browser.
        web.webViewClient = WebViewClient()
        web.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progress.progress = newProgress
                // For example, at 40 the bar shows 40 and stays visible; at 100 it is hidden.
                progress.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
            }
        }
        // The callback is enabled from the start and tied to this activity's lifecycle, so it
        // handles every back press while the screen is shown. The toolbar arrow, by contrast,
        // always finishes.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (web.canGoBack()) web.goBack() else finish()
            }
        })
        // Loading starts only after both clients are set, so the first page's progress reaches the
        // bar.
        web.loadUrl(intent.getStringExtra(EXTRA_URL).orEmpty())
    }

    companion object {
        private const val EXTRA_URL = "url"
        private const val EXTRA_TITLE = "title"

        fun start(context: Context, url: String, title: String) {
            context.startActivity(
                Intent(context, WebViewActivity::class.java)
                    .putExtra(EXTRA_URL, url)
                    .putExtra(EXTRA_TITLE, title),
            )
        }
    }
}
