/*
 * Builds an AdSplash over splash_container and shows it. Either listener callback leads to goMain,
 * which opens MainActivity and finishes this screen, so back does not return to the splash.
 */
package com.tool.av.video

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import com.tool.av.video.ad.AdSplash

/**
 * The launcher: shows the splash ad, then opens MainActivity.
 */
class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        AdSplash(this, object : AdSplash.SplashListener {
            override fun enterMain() {
                goMain()
            }

            override fun onADDismissed() {
                goMain()
            }
        }, findViewById<FrameLayout>(R.id.splash_container)).showSplash()
    }

    private fun goMain() {
        // If both callbacks arrive, the first finish() sets isFinishing and the second call
        // returns, so MainActivity is started only once.
        if (isFinishing) return
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
