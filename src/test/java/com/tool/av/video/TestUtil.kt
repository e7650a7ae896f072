package com.tool.av.video

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds, letting background work (ffmpeg, OkHttp, Glide) go on. */
fun waitUntil(seconds: Int = 60, done: () -> Boolean) {
    // The limit uses the real clock, because the looper's clock is fake and moves only through
    // idleFor.
    val end = System.currentTimeMillis() + seconds * 1000L
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // The sleep gives background threads real time; idleFor then moves the fake clock 50 ms
        // and runs the tasks now due.
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
    }
}

/** Waits for the app to start one of its own activities (PictureSelector's are passed over) and returns that intent. */
fun nextStarted(activity: Activity, seconds: Int = 60): Intent {
    var intent: Intent? = null
    waitUntil(seconds) {
        intent = shadowOf(activity).nextStartedActivity
        // Each call takes one intent off the queue, so starts by other packages or by
        // PictureSelector's screens are used up and skipped.
        intent != null && intent!!.component?.packageName == activity.packageName && !intent!!.component!!.className.startsWith("com.luck")
    }
    return intent!!
}

/** A finger's tap on the middle of [view], dispatched from [activity]'s window as a touch would be. */
fun tap(activity: Activity, view: View) {
    val xy = IntArray(2).also { view.getLocationInWindow(it) }
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
        val t = SystemClock.uptimeMillis()
        // Sent through the decor view, the events go through normal hit testing, so a view lying
        // on top can take the tap or pass it on.
        activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, xy[0] + view.width / 2f, xy[1] + view.height / 2f, 0))
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** Every text shown under [view], in layout order. */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Runs ffmpeg with [args] and fails on an error. */
fun ffmpeg(vararg args: String) {
    // -y overwrites an existing output. stderr is merged into stdout, so one read drains both and
    // serves as the failure message.
    val p = ProcessBuilder(listOf("ffmpeg", "-v", "error", "-y") + args).redirectErrorStream(true).start()
    // The output is read in full before waitFor, so a full pipe cannot stall ffmpeg.
    val out = p.inputStream.bufferedReader().readText()
    check(p.waitFor() == 0) { out }
}

/** Makes a test video (moving pattern, and a tone when [sound]) of [seconds] at [w]x[h]. */
fun makeVideo(file: java.io.File, seconds: Int, w: Int = 320, h: Int = 240, sound: Boolean = true): String {
    file.parentFile.mkdirs()
    // The tone lasts as long as the video, and -shortest ends the file at the shorter stream.
    val audio = if (sound) listOf("-f", "lavfi", "-i", "sine=frequency=440:duration=$seconds") else emptyList()
    ffmpeg(*(listOf("-f", "lavfi", "-i", "testsrc=duration=$seconds:size=${w}x$h:rate=25") + audio +
        listOf("-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-shortest", file.path)).toTypedArray())
    return file.path
}

/** The frame at [atSec] of a video (or a picture) as rgb24 bytes, read from ffmpeg. */
fun rgb(path: String, atSec: Int = 0): ByteArray {
    val seek = if (atSec > 0) listOf("-ss", "$atSec") else emptyList() // a picture has no time to seek to
    val p = ProcessBuilder(listOf("ffmpeg", "-v", "error") + seek + listOf("-i", path, "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-")).start()
    // At 320x240 this is 320 * 240 * 3 = 230400 bytes.
    return p.inputStream.readBytes().also { check(p.waitFor() == 0) }
}

/** Mean absolute difference of two [width]-wide rgb24 frames in the box x0..x1, y0..y1. */
fun meanDiff(a: ByteArray, b: ByteArray, width: Int, x0: Int, y0: Int, x1: Int, y1: Int): Double {
    var sum = 0L
    // Pixel (x, y) starts at byte (y * width + x) * 3; bytes are masked to 0..255.
    for (y in y0 until y1) for (i in (y * width + x0) * 3 until (y * width + x1) * 3) sum += Math.abs((a[i].toInt() and 255) - (b[i].toInt() and 255))
    // An empty box gives 0 / 0.0, which is NaN, and every comparison with NaN is false.
    return sum.toDouble() / ((y1 - y0) * (x1 - x0) * 3)
}

/** Plays the person picking [paths] in PictureSelector's gallery that the app opened last. */
fun pick(vararg paths: String, mime: String = "video/mp4") {
    // Waits until the app has opened the picker and registered its result listener.
    waitUntil { com.luck.picture.lib.config.SelectorProviders.getInstance().selectorConfig?.onResultCallListener != null }
    val config = com.luck.picture.lib.config.SelectorProviders.getInstance().selectorConfig
    val listener = config.onResultCallListener
    // Cleared so the next pick waits for a fresh open, not this one.
    config.onResultCallListener = null
    // The gallery fills these from MediaStore.
    listener.onResult(ArrayList(paths.map {
        com.luck.picture.lib.entity.LocalMedia.generateLocalMedia(it, mime).apply { realPath = it; fileName = java.io.File(it).name }
    }))
    shadowOf(Looper.getMainLooper()).idle()
}

/** PictureSelector opens nothing within 600 ms (of SystemClock) of its last open: forget that open. */
fun resetPickerGuard() {
    // -10000 places the last open long before the clock's start, so the next open passes the 600
    // ms check.
    com.luck.picture.lib.utils.DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, -10_000L)
}

/**
 * Starts the app's MainActivity with the storage permissions held, so a tool tap on Home goes
 * straight on; PictureSelector's double-click guard is reset so each test's first open counts.
 */
fun startMain(): MainActivity {
    val app = org.robolectric.RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_VIDEO, android.Manifest.permission.READ_MEDIA_IMAGES)
    resetPickerGuard()
    val main = org.robolectric.Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // Home's views appear once its fragment is in place, which happens after setup.
    waitUntil { main.findViewById<View>(R.id.add_mark) != null }
    return main
}

/** Taps the tool [id] on Home, picks [paths] and returns the started editing screen, created and shown. */
fun <T : Activity> openTool(main: MainActivity, id: Int, type: Class<T>, vararg paths: String, mime: String = "video/mp4"): T {
    main.findViewById<View>(id).performClick()
    pick(*paths, mime = mime)
    val intent = nextStarted(main)
    check(intent.component!!.className == type.name) { intent.toString() }
    // Clears main's queue, so later waits on main see only new starts.
    shadowOf(main).clearNextStartedActivities()
    return org.robolectric.Robolectric.buildActivity(type, intent).setup().visible().get()
}

/** The text of the last toast, whether made by Toast.makeText or by ToastUtils (a custom view). */
fun lastToast(): String? {
    // Toasts can be posted after the action, so 500 ms of looper time lets them appear.
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
    val toast = org.robolectric.shadows.ShadowToast.getLatestToast() ?: return null
    // A ToastUtils toast carries its text in a custom view, so that view's texts are joined.
    return org.robolectric.shadows.ShadowToast.getTextOfLatestToast() ?: toast.view?.let { texts(it).joinToString() }
}
