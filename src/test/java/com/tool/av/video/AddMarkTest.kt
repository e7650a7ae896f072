/*
 * Runs the watermark flow under Robolectric against real ffmpeg output. From Home, the add_mark
 * explanation dialog, the storage permission answer and the picker lead into AddMarkActivity,
 * where a text bubble and a picture sticker are placed and exported. The exported frame at one
 * second is compared pixel by pixel with the source frame, proving the marks landed near the
 * centre and the corner stayed the same. A second case checks that cancelling the dialog or
 * refusing the permission starts nothing.
 */
package com.tool.av.video

import android.app.AlertDialog
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AddMarkTest {

    @get:Rule
    val tmp = TemporaryFolder()

    /** Taps add_mark on Home, then the explanation dialog's [button]. */
    private fun tapAddMark(main: MainActivity, button: Int) {
        main.findViewById<View>(R.id.add_mark).performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(button).performClick()
        // Idling runs whatever the click posted to the main thread, so the permission request is
        // in place before answer reads it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The person answers the permission request with [result]. */
    private fun answer(main: MainActivity, result: Int) {
        val req = shadowOf(main).lastRequestedPermission
        val perms = req.requestedPermissions
        shadowOf(main).clearNextStartedActivities() // the system's permission screen
        // Only a grant is recorded with the shadow application, so a later permission check sees
        // it too; a denial just leaves the permission unheld.
        if (result == PERMISSION_GRANTED) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*perms)
        // Every requested permission gets the same answer; for example, two permissions with
        // PERMISSION_DENIED give the results array {-1, -1}.
        main.onRequestPermissionsResult(req.requestCode, perms, IntArray(perms.size) { result })
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** MainActivity without storage permissions. */
    private fun bareMain() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { resetPickerGuard() }

    /**
     * Reads byte i of an rgb24 frame as a value from 0 to 255, since Kotlin bytes are signed.
     */
    private fun u(a: ByteArray, i: Int) = a[i].toInt() and 255

    /**
     * Depth-first search that collects every view of type c under v, v included, in child order.
     */
    private fun <T : View> find(v: View, c: Class<T>): List<T> =
        if (c.isInstance(v)) listOf(c.cast(v)) else if (v is ViewGroup) (0 until v.childCount).flatMap { find(v.getChildAt(it), c) } else emptyList()

    @Test
    fun marksVideoWithTextAndPictureFromHome() {
        val video = makeVideo(File(tmp.root, "in.mp4"), 3)
        val png = File(tmp.root, "p.png").path
        ffmpeg("-f", "lavfi", "-i", "color=c=red:size=24x24", "-frames:v", "1", png)

        val main = bareMain()
        tapAddMark(main, BUTTON_POSITIVE)
        answer(main, PERMISSION_GRANTED)
        pick(video)
        val intent = nextStarted(main)
        assertEquals(AddMarkActivity::class.java.name, intent.component!!.className)
        val mark = Robolectric.buildActivity(AddMarkActivity::class.java, intent).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        val s = mark.findViewById<View>(R.id.surface)
        val box = mark.findViewById<View>(R.id.mark_container)
        assertTrue(box.width > 0 && box.height > 0)
        // The mark container must cover exactly the video surface, so positions placed in it map
        // straight onto the frame.
        assertEquals(listOf(s.left, s.top, s.right, s.bottom), listOf(box.left, box.top, box.right, box.bottom))

        mark.findViewById<View>(R.id.item_add_font).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        tap(mark, box) // the bubble's centre
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val root = dialog.window!!.decorView
        find(root, EditText::class.java).single().setText("Hello")
        find(root, Button::class.java).single { it.text == "完成" }.performClick()
        assertTrue(!dialog.isShowing)
        assertEquals("Hello", mark.textViewList.single().text)

        // Clears the picker's double-open guard again, because the second picker open would
        // otherwise fall inside the guard window of the first.
        resetPickerGuard()
        mark.findViewById<View>(R.id.item_add_image).performClick()
        pick(png, mime = "image/png")
        assertEquals(1, mark.stickerViewList.size)
        // addMark is called directly, with the container as its view argument.
        mark.addMark(box)

        val play = nextStarted(mark)
        assertEquals(VideoPlayActivity::class.java.name, play.component!!.className)
        val out = play.getStringExtra("extra_video_path")!!
        // The exported file must sit under the cache's aveditor/crop folder with an mp4 name; the
        // message shows the path on failure.
        assertTrue(out, out.startsWith(mark.cacheDir.path + "/aveditor/crop/") && out.endsWith(".mp4"))
        val a = rgb(video, 1)
        val b = rgb(out, 1)
        // Both marks lie centred: the bubble left and right of the red sticker.
        assertTrue(meanDiff(a, b, 320, 110, 100, 135, 140) > 20 && meanDiff(a, b, 320, 185, 100, 210, 140) > 20)
        // Byte 115680 is (120 × 320 + 160) × 3, the red channel of that pixel, and 115681 is its
        // green channel.
        assertTrue(u(b, 115680) > 200 && u(b, 115681) < 60) // red at 160,120
        // The top-left 80 by 60 corner must stay within 3 of the source on average, so the marks
        // changed only the middle.
        assertTrue(meanDiff(a, b, 320, 0, 0, 80, 60) < 3)
    }

    @Test
    fun cancelOrDeniedPermissionOpensNothing() {
        val main = bareMain()
        tapAddMark(main, BUTTON_NEGATIVE)
        // Cancelling the explanation dialog must not even request the permission.
        assertNull(shadowOf(main).lastRequestedPermission)
        assertNull(shadowOf(main).nextStartedActivity)

        tapAddMark(main, BUTTON_POSITIVE)
        answer(main, PERMISSION_DENIED)
        assertEquals("需要存储权限才能访问媒体文件", lastToast())
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
