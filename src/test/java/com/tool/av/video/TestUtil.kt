package com.tool.av.video

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds, letting background work (ffmpeg, OkHttp, Glide) go on. */
fun waitUntil(seconds: Int = 60, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** Waits for [activity] to start another activity and returns that intent. */
fun nextStarted(activity: Activity, seconds: Int = 60): Intent {
    var intent: Intent? = null
    waitUntil(seconds) { intent = shadowOf(activity).nextStartedActivity; intent != null }
    return intent!!
}

/** Every text shown under [view], in layout order. */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
