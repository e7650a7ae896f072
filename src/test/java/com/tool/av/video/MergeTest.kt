/*
 * Runs the merge tool from Home with generated videos. Two clips of different sizes must come out
 * as one video whose picture and sound each last the sum of their lengths. A single pick is
 * refused without creating the merge folder.
 */
package com.tool.av.video

import android.view.View
import android.widget.TextView
import com.tool.av.video.main.MergeVideoActivity
import com.tool.ffmpeglib.util.VideoUitls
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MergeTest {

    @get:Rule
    val tmp = TemporaryFolder()

    /** 视频合并 from Home, [videos] picked with its button. */
    private fun openMerge(vararg videos: String): MergeVideoActivity {
        val main = startMain()
        main.findViewById<View>(R.id.iv_merge).performClick()
        val intent = nextStarted(main)
        assertEquals(MergeVideoActivity::class.java.name, intent.component!!.className)
        val merge = Robolectric.buildActivity(MergeVideoActivity::class.java, intent).setup().get()
        merge.findViewById<View>(R.id.btn_pick).performClick()
        pick(*videos)
        // The merge screen's earlier starts, such as the picker's, are cleared so that nextStarted
        // later sees only the result screen.
        shadowOf(merge).clearNextStartedActivities()
        return merge
    }

    @Test
    fun mergesPickedVideosInOrder() {
        val a = makeVideo(File(tmp.root, "a.mp4"), 3)
        // The second clip is 240 by 180 and 4 seconds long, so the 3 and 4 second inputs should
        // give 7 seconds despite their different sizes.
        val b = makeVideo(File(tmp.root, "b.mp4"), 4, 240, 180)
        val merge = openMerge(a, b)
        assertEquals("1. a.mp4\n2. b.mp4", merge.findViewById<TextView>(R.id.tv_videos).text.toString())
        merge.merge(merge.findViewById(R.id.tv_videos))

        val play = nextStarted(merge)
        assertEquals(VideoPlayActivity::class.java.name, play.component!!.className)
        val out = play.getStringExtra("extra_video_path")!!
        assertEquals(File(merge.cacheDir, "aveditor/merge").path, File(out).parent)
        assertEquals(7000.0, VideoUitls.getVideoInfo(out).duration.toDouble(), 300.0)
        // ffprobe reads the audio stream's own duration, so missing or shortened sound fails even
        // when the overall duration is right.
        val p = ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=duration", "-of", "csv=p=0", out).start()
        assertEquals(7.0, p.inputStream.bufferedReader().readText().trim().toDouble(), 0.3)
    }

    @Test
    fun oneVideoIsNotMerged() {
        val merge = openMerge(makeVideo(File(tmp.root, "a.mp4"), 3))
        merge.merge(merge.findViewById(R.id.tv_videos))
        assertEquals("请至少选择两个视频", lastToast())
        assertNull(shadowOf(merge).nextStartedActivity)
        assertFalse(File(merge.cacheDir, "aveditor/merge").exists())
    }
}
