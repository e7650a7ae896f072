/*
 * Trims one video. It reads the first VideoEntity from the intent and plays it on a SurfaceView
 * sized to fit the screen. Two SeekBars, counted in seconds, set the start and end held in
 * mStartTime and mEndTime. The surface callbacks own the MediaPlayer: each surfaceChanged builds a
 * new one and surfaceDestroyed releases it, while taps on the surface pause or resume it. The clip
 * button handler checks the range and may show a rewarded ad instead. Otherwise it runs AVEditor
 * into an emptied cache folder and opens VideoPlayActivity on the result.
 */
package com.tool.av.video

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.qmuiteam.qmui.widget.QMUIProgressBar
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.tool.av.video.ad.AdSdk
import com.tool.av.video.utils.FileUtils
import com.tool.ffmpeglib.AVEditor
import com.tool.ffmpeglib.callback.ExecuteCallback
import com.tool.ffmpeglib.entity.AVVideo
import com.tool.ffmpeglib.entity.LogMessage
import com.tool.ffmpeglib.entity.OutputOption
import com.tool.ffmpeglib.entity.VideoEntity
import com.tool.ffmpeglib.entity.VideoInfo
import com.tool.ffmpeglib.util.VideoUitls

import java.io.File

/**
 * 视频剪辑: keeps the part of the video between the chosen start and end.
 */
class ClipActivity : BaseActivity(), SurfaceHolder.Callback {

    /**
     * The first entry of the VIDEO_ENTITY list. onCreate requires it: the !! and get(0) throw when
     * the extra is missing or the list is empty.
     */
    private var video_entity: VideoEntity? = null
    var mediaPlayer: MediaPlayer? = null
    /**
     * True while playback is paused by a tap. surfaceChanged reads it, so a rebuilt player does
     * not resume by itself.
     */
    private var mIsPaused: Boolean = false
    /**
     * Length of the video in ms, taken from VideoInfo. It is the upper bound for mEndTime.
     */
    private var mTotalTime: Long = 0
    private var video_info: VideoInfo? = null
    // 剪辑起止时间, ms
    private var mStartTime: Long = 0
    private var mEndTime: Long = 0
    /**
     * Counts clip presses that pass the range check, so a rewarded ad is tried on the first,
     * fourth and seventh press, and so on.
     */
    var adShowCnt = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clip)
        val surfaceView = findViewById<SurfaceView>(R.id.surface)
        surfaceView.holder.addCallback(this)
        val topbar = findViewById<QMUITopBar>(R.id.top_bar)
        val backButton = topbar.addLeftBackImageButton()
        backButton.setImageResource(R.drawable.back)
        backButton.setOnClickListener {
            finish()
        }
        topbar.setTitle("视频剪辑")
        title = "视频剪辑"

        video_entity = intent?.extras?.getParcelableArrayList<VideoEntity>(VideoListsActivity.VIDEO_ENTITY)?.get(0)
        video_info = VideoUitls.getVideoInfo(video_entity!!.videoPath)
        mTotalTime = video_info!!.duration.toLong()
        // The end starts at the full length, so leaving both bars untouched selects the whole
        // video.
        mEndTime = mTotalTime
        changeSurfaceSize(video_info!!.videoWidth.toInt(), video_info!!.videoHeight.toInt())
        // Each tap flips between pause and play, and the status icon is visible exactly while
        // paused. The ?. calls do nothing once the surface is destroyed and the player released.
        surfaceView.setOnClickListener {
            if (mIsPaused) {
                findViewById<ImageView>(R.id.iv_play_status).visibility = View.GONE
                mediaPlayer?.start()
            } else {
                findViewById<ImageView>(R.id.iv_play_status).visibility = View.VISIBLE
                mediaPlayer?.pause()
            }
            mIsPaused = !mIsPaused
        }

        // 两个进度条以秒为单位选择起止时间
        val seconds = (mTotalTime / 1000).toInt()
        val sbStart = findViewById<SeekBar>(R.id.sb_start)
        val sbEnd = findViewById<SeekBar>(R.id.sb_end)
        sbStart.max = seconds
        sbEnd.max = seconds
        // This is set before the listener is attached, so mEndTime keeps the exact total rather
        // than a whole-second value.
        sbEnd.progress = seconds
        showTimes()
        val listener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The start is not clamped against the end here; clip rejects a range whose end is
                // not after its start.
                if (seekBar.id == R.id.sb_start) mStartTime = progress * 1000L
                else mEndTime = minOf(progress * 1000L, mTotalTime)
                showTimes()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        }
        sbStart.setOnSeekBarChangeListener(listener)
        sbEnd.setOnSeekBarChangeListener(listener)
    }

    private fun showTimes() {
        findViewById<TextView>(R.id.tv_start).text = "开始: " + formatTime(mStartTime)
        findViewById<TextView>(R.id.tv_end).text = "结束: " + formatTime(mEndTime)
    }

    /**
     * Minutes are not wrapped into hours: 65,400 ms gives 01:05, and 3,725,000 ms gives 62:05.
     */
    private fun formatTime(ms: Long): String = String.format("%02d:%02d", ms / 60000, ms / 1000 % 60)

    fun clip(view: View) {
        // Equal or reversed times, such as both at 10 s, show a toast and do nothing.
        if (mEndTime <= mStartTime) {
            ToastUtils.showShort("结束时间需晚于开始时间")
            return
        }
        // The counter rises on every press that reaches here, even when ads are off. With ads on,
        // presses 1, 4, 7 and so on return after the rewarded ad, so the user must press again to
        // clip.
        if (adShowCnt++ % 3 == 0) {
            if (AdSdk.getInstance().isAdOpen()) {
                AdSdk.getInstance().showReward(this)
                return
            }
        }

        // 创建缓存目录
        val cacheFile = File(cacheDir.absolutePath + "/aveditor/clip/")
        FileUtils.deleteDirectory(cacheFile)
        cacheFile.mkdirs()
        val clipOutputPath = cacheDir.absolutePath + "/aveditor/clip/" + "clip_" + System.currentTimeMillis() + ".mp4"

        val progressDialog = QMUITipDialog.CustomBuilder(this).setContent(R.layout.layout_progress).create()

        val video = AVVideo(video_entity!!.videoPath!!)
        // Start and length go in as seconds: a start of 5,000 ms and an end of 20,000 ms give
        // clip(5.0, 15.0).
        video.clip(mStartTime / 1000f, (mEndTime - mStartTime) / 1000f)
        AVEditor.exec(video, OutputOption(clipOutputPath), object : ExecuteCallback {
            override fun onStart(executionId: Long?) {
                progressDialog.show()
            }

            override fun onSuccess(executionId: Long) {
                // Waits 200 ms, then closes the dialog and opens VideoPlayActivity with the output
                // path under extra_video_path, the extra that activity reads.
                Handler().postDelayed({
                    progressDialog.dismiss()
                    ToastUtils.showShort("剪辑成功")
                    val intent = Intent(this@ClipActivity, VideoPlayActivity::class.java)
                    intent.putExtra("extra_video_path", clipOutputPath)
                    startActivity(intent)
                }, 200)
            }

            override fun onFailure(executionId: Long, error: String?) {
                progressDialog.dismiss()
                ToastUtils.showShort(error)
            }

            override fun onProgress(progress: Float) {
                // Updates that arrive before onStart has shown the dialog are dropped. The float
                // is truncated, so 42.9 shows as 42/100.
                if (!progressDialog.isShowing) return
                progressDialog.findViewById<TextView>(R.id.tv_progress)?.text = String.format("%s/%s", progress.toInt(), 100)
                progressDialog.findViewById<QMUIProgressBar>(R.id.progress_bar)?.progress = progress.toInt()
            }

            override fun onCancel(executionId: Long) {
                progressDialog.dismiss()
            }

            override fun onFFmpegExecutionMessage(logMessage: LogMessage?) {
                Log.e("onFFmpegExecution", logMessage.toString())
            }
        })
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
    }

    /**
     * Any earlier player is stopped and released first. The new one is prepared synchronously on
     * this holder.
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        video_entity?.apply {
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = MediaPlayer()
            mediaPlayer?.setDataSource(video_entity?.videoPath)
            mediaPlayer?.setDisplay(holder)
            mediaPlayer?.prepare()
            // Keeps the paused state across surface changes; the first surface starts playing,
            // since mIsPaused begins false.
            if (!mIsPaused) mediaPlayer?.start()
        }
    }

    /**
     * Clearing the field makes the later ?. calls in the tap handler and in surfaceChanged skip
     * the released player.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
    }

    /**
     * Fits the video inside the screen width and the screen height less 300 px, keeping its aspect
     * ratio. A 1920×1080 video on a 1080×2340 screen gives a width rate of 1.78 and a height rate
     * of 0.53; 1.78 wins, so the surface becomes 1080×607. A smaller video is scaled up the same
     * way.
     */
    private fun changeSurfaceSize(videoWidth: Int, videoHeight: Int) {
        val videoRoot = 300
        val params = findViewById<SurfaceView>(R.id.surface).layoutParams as ConstraintLayout.LayoutParams
        val heightRate = videoHeight.toFloat() / (ScreenUtils.getScreenHeight() - videoRoot)
        val widthRate = videoWidth.toFloat() / ScreenUtils.getScreenWidth()
        val rate = Math.max(heightRate, widthRate)
        params.width = (videoWidth.toFloat() / rate).toInt()
        params.height = (videoHeight.toFloat() / rate).toInt()
        params.verticalBias = 0.5f
        params.horizontalBias = 0.5f
        findViewById<SurfaceView>(R.id.surface).layoutParams = params
    }
}
