/*
 * Covers the crop and delogo tools opened from Home. Cropping is checked by the width-to-height
 * ratio of each exported video. Delogo, for a video and for a picture, is checked by comparing
 * first frames: the area under the overlay's frame must change while the strip to its left must
 * not. The picture case also follows the result into PictureResultActivity and its save to the
 * media store.
 */
package com.tool.av.video

import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import com.tool.av.video.crop.OverlayView
import com.tool.av.video.main.PictureResultActivity
import com.tool.ffmpeglib.util.VideoUitls
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CropDelogoTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun cropsToTheTappedRatio() {
        val video = makeVideo(File(tmp.root, "in.mp4"), 3)
        val crop = openTool(startMain(), R.id.iv_crop, CropActivity::class.java, video)
        // All three ratios run on one activity, each pass tapping a ratio and then exporting; for
        // example, rate_4_3 expects about 1.333 within 0.02.
        for ((id, ratio) in listOf(R.id.rate_1_1 to 1.0, R.id.rate_4_3 to 4 / 3.0, R.id.rate_3_4 to 0.75)) {
            crop.findViewById<View>(id).performClick()
            crop.crop(crop.findViewById(id))
            // nextStarted takes this pass's VideoPlayActivity intent off the queue, so each pass
            // checks its own output.
            val play = nextStarted(crop)
            assertEquals(VideoPlayActivity::class.java.name, play.component!!.className)
            val info = VideoUitls.getVideoInfo(play.getStringExtra("extra_video_path"))
            assertEquals(ratio, info.videoWidth.toDouble() / info.videoHeight, 0.02)
        }
    }

    @Test
    fun delogoChangesTheVideoOnlyInTheFrame() {
        val video = makeVideo(File(tmp.root, "in.mp4"), 3)
        val delogo = openTool(startMain(), R.id.iv_delogo, DelogoActivity::class.java, video)
        delogo.delogo(delogo.findViewById(R.id.over_view))
        val play = nextStarted(delogo)
        assertEquals(VideoPlayActivity::class.java.name, play.component!!.className)
        assertOnlyFrameChanged(delogo, video, play.getStringExtra("extra_video_path")!!)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun delogoPictureShowsAndSavesIt() {
        val pic = File(tmp.root, "in.jpg").path
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x240", "-frames:v", "1", pic)
        val delogo = openTool(startMain(), R.id.iv_delogo_image, DelogoImageActivity::class.java, pic, mime = "image/jpeg")
        delogo.delogo(delogo.findViewById(R.id.over_view))
        val show = nextStarted(delogo)
        assertEquals(PictureResultActivity::class.java.name, show.component!!.className)
        val out = File(show.getStringExtra("data:image_path")!!)
        try {
            // The path must be relative, so the file lands under the working folder, which the
            // finally block then removes level by level.
            assertTrue(out.path.matches(Regex("sdcard/DCIM/Camera/editor_\\d+\\.jpg")))
            assertOnlyFrameChanged(delogo, pic, out.path)
            val result = Robolectric.buildActivity(PictureResultActivity::class.java, show).setup().visible().get()
            waitUntil { result.findViewById<ImageView>(R.id.result_cover).drawable != null }
            result.findViewById<View>(R.id.btn_save).performClick()
            assertEquals("保存成功请在相册查看", lastToast())
            val saved = shadowOf(result.contentResolver).insertStatements.single()
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.uri)
            assertEquals(out.name, saved.contentValues.getAsString(MediaStore.Images.Media.DISPLAY_NAME))
        } finally {
            // Walks from the file up through each parent, deleting the file and then every folder
            // that is now empty; File.delete leaves folders that still have contents.
            generateSequence(out) { it.parentFile }.forEach { it.delete() }
        }
    }

    /** First frames: changed mid-frame (overlay's, scaled as the activity), not well left of it. */
    private fun assertOnlyFrameChanged(a: BaseActivity, input: String, output: String) {
        val info = VideoUitls.getVideoInfo(input)
        // Scales view pixels to frame pixels; for example, a 240-pixel-high frame in a
        // 480-pixel-high container gives s = 0.5.
        val s = info.videoHeight.toFloat() / a.findViewById<View>(R.id.crop_container).height
        val r = a.findViewById<OverlayView>(R.id.over_view).cropViewRect
        val (b, c) = rgb(input) to rgb(output)
        fun diff(x0: Float, x1: Float, y0: Float, y1: Float) =
            meanDiff(b, c, info.videoWidth, (x0 * s).toInt(), (y0 * s).toInt(), (x1 * s).toInt(), (y1 * s).toInt())
        // The inside box is the middle half of the overlay rectangle in each direction, away from
        // its edges.
        val inside = diff(r.left + r.width() / 4, r.right - r.width() / 4, r.top + r.height() / 4, r.bottom - r.height() / 4)
        // The outside box runs from the left edge to 10 frame pixels short of the rectangle, from
        // the top down to the rectangle's bottom.
        val outside = diff(0f, r.left - 10 / s, 0f, r.bottom)
        // The message shows both means on failure; a mean above 20 counts as changed and one below
        // 3 as untouched, which leaves room for re-encoding.
        assertTrue("$inside $outside", inside > 20 && outside < 3)
    }
}
