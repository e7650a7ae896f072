/*
 * Lets the user pick a rectangle over a playing video and crop the file to that area with the
 * editing library. On creation it reads the video's size and duration, sizes the preview surface
 * to fit the screen, and sets up the overlay, whose change listener turns the drawn rectangle into
 * video-pixel values in x, y, w and h. The surface callbacks own the MediaPlayer, rebuilding it on
 * each surface change and freeing it when the surface goes away. crop() later reads those four
 * fields, runs the job, shows progress and opens the result.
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
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.qmuiteam.qmui.widget.QMUIProgressBar
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.tool.av.video.ad.AdSdk
import com.tool.av.video.crop.OverlayView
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
 * 视频裁切
 */
class CropActivity : BaseActivity(), SurfaceHolder.Callback {

    /**
     * First entry of the list passed in the launching intent; its path feeds both the player and
     * the crop job.
     */
    private var video_entity: VideoEntity? = null
    var mediaPlayer: MediaPlayer? = null
    /**
     * Flipped by each tap on the surface; also decides whether a rebuilt player starts playing.
     */
    private var mIsPaused: Boolean = false
    private var mEndTime: Long = 0
    private var mTotalTime: Long = 0
    private var video_info: VideoInfo? = null
    /**
     * Crop width, height and top-left corner in video pixels; all stay zero until the overlay
     * listener first fires.
     */
    private var w: Float = 0f
    private var h: Float = 0f
    private var x: Float = 0f
    private var y: Float = 0f
    /**
     * Counts crop() calls so that an ad can replace every third one.
     */
    var adShowCnt = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crop)
        var surfaceView = findViewById<SurfaceView>(R.id.surface)
        surfaceView.holder.addCallback(this)
        var topbar = findViewById<QMUITopBar>(R.id.top_bar)
        val backButton = topbar.addLeftBackImageButton()
        backButton.setImageResource(R.drawable.back)
        backButton.setOnClickListener {
            finish()
        }
        topbar.setTitle("视频裁切")
        title = "视频裁切"

        // The intent must carry a non-empty list under this key, or the `!!` on the next line
        // throws.
        video_entity = intent?.extras?.getParcelableArrayList<VideoEntity>(VideoListsActivity.VIDEO_ENTITY)?.get(0)
        video_info = VideoUitls.getVideoInfo(video_entity!!.videoPath)
        mTotalTime = video_info!!.duration.toLong()
        changeSurfaceSize(video_info!!.videoWidth.toInt(), video_info!!.videoHeight.toInt())
        surfaceView.setOnClickListener() {
            if (mIsPaused) {
                findViewById<ImageView>(R.id.iv_play_status).visibility = View.GONE
                mediaPlayer?.start()
            } else {
                findViewById<ImageView>(R.id.iv_play_status).visibility = View.VISIBLE
                mediaPlayer?.pause()
            }
            mIsPaused = !mIsPaused
        }

        //设置默认裁切区域为视频最小一边
        findViewById<OverlayView>(R.id.over_view).processStyledAttributes()
        // Starts with a square selection.
        findViewById<OverlayView>(R.id.over_view).setTargetAspectRatio(1f)
        val videoHeightRef = video_info!!.videoHeight.toFloat()
        findViewById<OverlayView>(R.id.over_view).setOverlayViewChangeListener { cropRectF ->
            val cropRatio = videoHeightRef / findViewById<FrameLayout>(R.id.crop_container).height
            x = cropRectF.left * cropRatio
            y = cropRectF.top * cropRatio
            w = cropRectF.width() * cropRatio
            h = cropRectF.height() * cropRatio
        }

        findViewById<QMUIRoundButton>(R.id.rate_1_1).setOnClickListener {
            // Each ratio button sets mode 1 before its ratio; 1.33 and 0.75 approximate 4:3 and
            // 3:4.
            findViewById<OverlayView>(R.id.over_view).setFreestyleCropMode(1)
            findViewById<OverlayView>(R.id.over_view).setTargetAspectRatio(1f)
        }
        findViewById<QMUIRoundButton>(R.id.rate_4_3).setOnClickListener {
            findViewById<OverlayView>(R.id.over_view).setFreestyleCropMode(1)
            findViewById<OverlayView>(R.id.over_view).setTargetAspectRatio(1.33f)
        }
        findViewById<QMUIRoundButton>(R.id.rate_3_4).setOnClickListener {
            findViewById<OverlayView>(R.id.over_view).setFreestyleCropMode(1)
            findViewById<OverlayView>(R.id.over_view).setTargetAspectRatio(0.75f)
        }
        findViewById<QMUIRoundButton>(R.id.rate_free).setOnClickListener {
            findViewById<OverlayView>(R.id.over_view).setFreestyleCropMode(1)
        }
    }


    fun crop(view: View) {
        // The count goes up before the test, so calls 1, 4, 7 and so on match; if ads are on, that
        // call shows a reward ad and returns without cropping.
        if (adShowCnt++ % 3 == 0) {
            if (AdSdk.getInstance().isAdOpen()) {
                AdSdk.getInstance().showReward(this)
                return
            }
        }

        // 创建缓存目录
        val cropOutputDir = cacheDir.absolutePath + "/aveditor/crop/"
        val cacheFile = File(cropOutputDir)
        // The whole crop folder is cleared first, so only the newest output stays in the cache.
        FileUtils.deleteDirectory(cacheFile)
        cacheFile.mkdirs()
        // The timestamp makes each output file name distinct.
        val cropOutputPath = cacheDir.absolutePath + "/aveditor/crop/" + "crop_" + System.currentTimeMillis() + ".mp4"

        val progressDialog = QMUITipDialog.CustomBuilder(this).setContent(R.layout.layout_progress).create()

        val video = AVVideo(video_entity!!.videoPath!!)
        // Uses whatever the last overlay change stored, in the library's order of width, height,
        // x, y.
        video.crop(w, h, x, y)
        val option = OutputOption(cropOutputPath)
        AVEditor.exec(video, option, object : ExecuteCallback {
            override fun onStart(executionId: Long?) {
                progressDialog.show()
            }

            override fun onSuccess(executionId: Long) {
                val handler = Handler()
                // The dialog is closed, a toast shown and the player screen opened 200 ms after
                // success, with the new file path as its extra.
                handler.postDelayed({
                    progressDialog?.dismiss()
                    ToastUtils.showShort("裁切成功")
                    val intent = Intent(this@CropActivity, VideoPlayActivity::class.java)
                    intent.putExtra("extra_video_path", cropOutputPath)
                    startActivity(intent)
                }, 200)
            }

            override fun onFailure(executionId: Long, error: String?) {
                progressDialog?.dismiss()
                ToastUtils.showShort(error)
            }

            override fun onProgress(progress: Float) {
                if (progressDialog == null || !progressDialog.isShowing) return
                val pb = progressDialog.findViewById<QMUIProgressBar>(R.id.progress_bar)
                val tvProgress = progressDialog.findViewById<TextView>(R.id.tv_progress)
                // Progress is read as a percent, e.g. 42.7 shows "42/100".
                tvProgress?.text = String.format("%s/%s", progress.toInt(), 100)
                pb?.progress = progress.toInt()
            }

            override fun onCancel(executionId: Long) {
                progressDialog?.dismiss()
            }

            override fun onFFmpegExecutionMessage(logMessage: LogMessage?) {
                Log.e("onFFmpegExecution", logMessage.toString())
            }
        })

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {

    }

    /**
     * Each surface change stops and frees any old player, then builds and prepares a new one on
     * this holder; prepare() runs on the calling thread.
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        video_entity?.apply {
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = MediaPlayer()
            mediaPlayer?.setDataSource(video_entity?.videoPath)
            mediaPlayer?.setDisplay(holder)
            mediaPlayer?.prepare()
            // 播放
            if (!mIsPaused) mediaPlayer?.start()
        }
    }

    /**
     * Nulling the field lets the next surfaceChanged skip the stop and release calls.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
    }


    private fun changeSurfaceSize(videoWidth: Int, videoHeight: Int) {
        // 根据视频尺寸及边距计算
        val videoRoot = 300
        val params = findViewById<SurfaceView>(R.id.surface).layoutParams as ConstraintLayout.LayoutParams
        val heightRate = videoHeight.toFloat() / (ScreenUtils.getScreenHeight() - videoRoot)
        val widthRate = videoWidth.toFloat() / ScreenUtils.getScreenWidth()
        // The larger ratio makes both sides fit, e.g. a 1920x1080 video on a 1080x2340 screen
        // gives heightRate 1080/2040 ≈ 0.53 and widthRate ≈ 1.78, so the surface becomes 1080x607.
        val rate = Math.max(heightRate, widthRate)
        params.width = (videoWidth.toFloat() / rate).toInt()
        params.height = (videoHeight.toFloat() / rate).toInt()
        params.verticalBias = 0.5f
        params.horizontalBias = 0.5f
        findViewById<SurfaceView>(R.id.surface).layoutParams = params
    }
}
