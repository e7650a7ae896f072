/*
 * Opens a page in a WebView with JavaScript on. The top bar is titled from an extra, and its back
 * button finishes the screen.
 */
package com.tool.av.video

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.qmuiteam.qmui.widget.QMUITopBar

/**
 * Shows the page of the "data:link" extra under the "data:title" extra.
 */
class WebPage : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        val topBar = findViewById<QMUITopBar>(R.id.top_bar)
        val back = topBar.addLeftBackImageButton()
        back.setImageResource(R.drawable.back)
        back.setOnClickListener { finish() }
        topBar.setTitle(intent.getStringExtra("data:title"))

        val webView = findViewById<WebView>(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // another app.
        webView.webViewClient = WebViewClient()
        // Without the link extra, an empty string is loaded.
        webView.loadUrl(intent.getStringExtra("data:link") ?: "")
    }
}
