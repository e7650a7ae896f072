/*
 * Drives ClipActivity from Home with a generated video. A span set on the two seek bars is cut and
 * handed to VideoPlayActivity, while an end that is not after the start is refused before anything
 * is written.
 */
package com.tool.av.video

import android.widget.SeekBar
import com.blankj.utilcode.util.ToastUtils
import com.tool.ffmpeglib.util.VideoUitls
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ClipTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun clipsTheChosenSpanFromHome() {
        val video = makeVideo(File(tmp.root, "in.mp4"), 8)
        val clip = openTool(startMain(), R.id.iv_clip, ClipActivity::class.java, video)
        // A start of 2 and an end of 5 on an 8-second video give a span of 3 seconds, hence the
        // expected 3000 ms duration with 300 ms of slack.
        clip.findViewById<SeekBar>(R.id.sb_start).progress = 2
        clip.findViewById<SeekBar>(R.id.sb_end).progress = 5
        clip.clip(clip.findViewById(R.id.sb_end))

        val play = nextStarted(clip)
        assertEquals(VideoPlayActivity::class.java.name, play.component!!.className)
        val out = play.getStringExtra("extra_video_path")!!
        assertTrue(out.startsWith(clip.cacheDir.path + "/aveditor/clip/") && out.endsWith(".mp4"))
        assertEquals(3000.0, VideoUitls.getVideoInfo(out).duration.toDouble(), 300.0)
    }

    @Test
    fun endNotAfterStartExportsNothing() {
        val video = makeVideo(File(tmp.root, "in.mp4"), 4)
        val clip = openTool(startMain(), R.id.iv_clip, ClipActivity::class.java, video)
        clip.findViewById<SeekBar>(R.id.sb_start).progress = 3
        clip.findViewById<SeekBar>(R.id.sb_end).progress = 3
        clip.clip(clip.findViewById(R.id.sb_end))
        assertEquals("结束时间需晚于开始时间", lastToast())
        assertNull(shadowOf(clip).nextStartedActivity)
        // The refused case must not even create the clip folder in the cache.
        assertTrue(!File(clip.cacheDir, "aveditor/clip").exists())
    }
}
