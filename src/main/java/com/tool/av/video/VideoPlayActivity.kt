/*
 * Sets up a top bar whose back button finishes the screen, then gives the path to a VideoView and
 * starts playback at once.
 */
package com.tool.av.video

import android.os.Bundle
import android.widget.VideoView
import com.qmuiteam.qmui.widget.QMUITopBar

/**
 * Plays the video of the "extra_video_path" extra.
 */
class VideoPlayActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_play)
        val topBar = findViewById<QMUITopBar>(R.id.top_bar)
        val back = topBar.addLeftBackImageButton()
        back.setImageResource(R.drawable.back)
        back.setOnClickListener { finish() }
        topBar.setTitle("视频预览")

        val videoView = findViewById<VideoView>(R.id.video_view)
        // ClipActivity and MergeVideoActivity put their output file path under this key.
        videoView.setVideoPath(intent.getStringExtra("extra_video_path"))
        videoView.start()
    }
}
