/*
 * Runs the AVEditor operations on small clips and pictures made with the ffmpeg command and checks
 * the output: size after a crop, pixel colour inside and outside a drawn or delogo rectangle,
 * length after a clip or merge, and the failure path. Rec collects each callback with its thread.
 * ok wraps every successful case so that each one checks callback order, main-thread delivery and
 * progress range the same way.
 */
package com.tool.ffmpeglib

import android.os.Looper
import com.tool.av.video.ffmpeg
import com.tool.av.video.makeVideo
import com.tool.av.video.meanDiff
import com.tool.av.video.rgb
import com.tool.av.video.waitUntil
import com.tool.ffmpeglib.callback.ExecuteCallback
import com.tool.ffmpeglib.entity.*
import com.tool.ffmpeglib.util.VideoUitls
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AVEditorTest {

    @get:Rule
    val tmp = TemporaryFolder()

    /** Records the callbacks, their threads and progress; [await] runs the main looper to the end. */
    private class Rec : ExecuteCallback {
        val events = mutableListOf<String>()
        val threads = mutableSetOf<Thread>()
        val progress = mutableListOf<Float>()
        var error: String? = null
        private fun on(e: String) { events += e; threads += Thread.currentThread() }
        override fun onStart(id: Long?) = on("start")
        override fun onProgress(p: Float) { progress += p; on("progress") }
        override fun onSuccess(id: Long) = on("success")
        override fun onFailure(id: Long, e: String) { error = e; on("failure") }
        override fun onCancel(id: Long) = on("cancel")
        override fun onFFmpegExecutionMessage(m: LogMessage) { threads += Thread.currentThread() }
        fun await(): Rec {
            waitUntil { "success" in events || "failure" in events }
            // Every callback, log messages included, must have run on the main looper thread, and
            // start must come first.
            assertEquals(setOf(Looper.getMainLooper().thread), threads)
            assertEquals("start", events.first())
            return this
        }
    }

    /** Runs [op], expects success with the callbacks in order, and returns [out]. */
    private fun ok(out: String, op: (ExecuteCallback) -> Unit): String {
        val r = Rec().also(op).await()
        assertEquals(r.error, "success", r.events.last())
        assertEquals(1, r.events.count { it == "success" })
        assertTrue(r.progress.isNotEmpty() && r.progress.all { it in 0f..100f })
        return out
    }

    private fun out(name: String) = File(tmp.root, name).path
    private fun size(path: String) = VideoUitls.getVideoInfo(path).let { it.videoWidth to it.videoHeight }

    /** Mean absolute difference of two 320-wide rgb24 frames in the rectangle x,y,w,h. */
    private fun diff(a: ByteArray, b: ByteArray, x: Int, y: Int, w: Int, h: Int) = meanDiff(a, b, 320, x, y, x + w, y + h)

    @Test
    fun execCropsLaysPicturesAndClips() {
        val video = makeVideo(File(tmp.root, "in.mp4"), 4)
        // The stub reads crop as width, height, x and y. On the 320x240 clip this is 200x100 at
        // 60,40, which fits, so the output must be exactly 200x100.
        val crop = AVVideo(video).apply { crop(200f, 100f, 60f, 40f) }
        assertEquals(200 to 100, size(ok(out("crop.mp4")) { AVEditor.exec(crop, OutputOption(out("crop.mp4")), it) }))

        val red = out("red.png")
        ffmpeg("-f", "lavfi", "-i", "color=red:size=16x16", "-frames:v", "1", red)
        val draw = AVVideo(video).apply { addDraw(AVDraw(red, 100, 80, 80f, 60f, false)) }
        val drawn = rgb(ok(out("draw.mp4")) { AVEditor.exec(draw, OutputOption(out("draw.mp4")), it) })
        val input = rgb(video)
        val redFrame = ByteArray(input.size) { if (it % 3 == 0) -1 else 0 }
        // The picture covers 100,80 to 180,140. Checking 4 pixels inside each edge keeps the
        // edges, where encoding blurs colours, out of the test, and the strips above and to the
        // right must stay as in the input.
        assertTrue(diff(drawn, redFrame, 104, 84, 72, 52) < 20)
        assertTrue(diff(drawn, input, 0, 0, 320, 76) < 8 && diff(drawn, input, 184, 0, 136, 240) < 8)

        val clip = AVVideo(video).apply { clip(1f, 2f) }
        val clipped = ok(out("clip.mp4")) { AVEditor.exec(clip, OutputOption(out("clip.mp4")), it) }
        // clip(1f, 2f) keeps two seconds starting at 1 s, so about 2000 ms, within 300.
        assertEquals(2000.0, VideoUitls.getVideoInfo(clipped).duration.toDouble(), 300.0)
    }

    @Test
    fun delogoChangesOnlyTheRectangleOfVideosAndPictures() {
        val video = makeVideo(File(tmp.root, "in.mp4"), 2)
        val pic = out("in.jpg")
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x240", "-frames:v", "1", pic)
        for ((input, o) in listOf(video to out("d.mp4"), pic to out("d.jpg"))) {
            val before = rgb(input)
            val after = rgb(ok(o) { AVEditor.delogo(input, o, 100f, 80f, 60f, 40f, it) })
            // The 60x40 rectangle at 100,80, checked 2 pixels in, must change. Rows above 70 and
            // from 130 down must stay nearly the same, and the band next to the rectangle is left
            // out.
            assertTrue(diff(before, after, 102, 82, 56, 36) > 20)
            assertTrue(diff(before, after, 0, 0, 320, 70) < 5 && diff(before, after, 0, 130, 320, 110) < 5)
        }
        // The stub clamps a rectangle that runs past the frame: x=280 and y=200 stay, and width
        // and height become 320-1-280=39 and 240-1-200=39. So the picture keeps 320x240, and 36x36
        // from 282,202 changes.
        val edge = ok(out("e.jpg")) { AVEditor.delogo(pic, out("e.jpg"), 280f, 200f, 100f, 100f, it) }
        assertEquals(320 to 240, size(edge))
        assertTrue(diff(rgb(pic), rgb(edge), 282, 202, 36, 36) > 20)
    }

    @Test
    fun mergeKeepsTheFirstSizeSumsDurationsAndKeepsSound() {
        val a = makeVideo(File(tmp.root, "a.mp4"), 3)
        val b = makeVideo(File(tmp.root, "b.mp4"), 2, 160, 128)
        // The 160x128 second clip is scaled to the first's 320x240, and the durations add to 3+2=5
        // seconds.
        val merged = ok(out("m.mp4")) { AVEditor.merge(listOf(AVVideo(a), AVVideo(b)), OutputOption(out("m.mp4")), it) }
        assertEquals(320 to 240, size(merged))
        assertEquals(5000.0, VideoUitls.getVideoInfo(merged).duration.toDouble(), 300.0)
        val streams = ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", merged)
            .start().inputStream.bufferedReader().readText()
        // The stub's merge keeps sound only when every input has an audio stream, which ffprobe
        // lists here by codec type.
        assertTrue(streams, "audio" in streams)
    }

    @Test
    fun missingInputFailsWithAMessage() {
        // A missing input must end in failure with a non-empty message and no success.
        val r = Rec().also { AVEditor.exec(AVVideo(out("none.mp4")), OutputOption(out("x.mp4")), it) }.await()
        assertEquals("failure", r.events.last())
        assertFalse("success" in r.events)
        assertFalse(r.error.isNullOrBlank())
    }
}
