/*
 * Lets the user mark a rectangle over a playing video, runs an FFmpeg delogo on that region and
 * opens the result in VideoPlayActivity. onCreate reads the first VideoEntity from the intent,
 * fits the SurfaceView to the screen and hooks the OverlayView. Each overlay change rescales the
 * rectangle into video pixels in x, y, w and h. The SurfaceHolder callbacks own the MediaPlayer:
 * surfaceChanged builds a fresh one and surfaceDestroyed releases it. delogo, bound from the
 * layout, sends the stored rectangle to AVEditor.delogo and drives a progress dialog from its
 * callbacks.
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
import com.tool.av.video.ad.AdSdk
import com.tool.av.video.crop.OverlayView
import com.tool.av.video.sticker.BubbleInputDialog
import com.tool.av.video.sticker.BubbleTextView
import com.tool.av.video.sticker.StickerView
import com.tool.av.video.utils.FileUtils
import com.tool.ffmpeglib.AVEditor
import com.tool.ffmpeglib.callback.ExecuteCallback
import com.tool.ffmpeglib.entity.LogMessage
import com.tool.ffmpeglib.entity.VideoEntity
import com.tool.ffmpeglib.entity.VideoInfo
import com.tool.ffmpeglib.util.VideoUitls

import java.io.File

class DelogoActivity : BaseActivity(), SurfaceHolder.Callback {

    /**
     * Read and then incremented on every delogo tap, so the taps where it is 0, 3, 6 and so on are
     * the ones that may show an ad.
     */
    private var adShowCnt: Int = 0
    private var mBubbleInputDialog: BubbleInputDialog? = null
    /**
     * Kept across surface recreation so that surfaceChanged does not restart a video the user
     * paused.
     */
    private var mIsPaused: Boolean = false
    private val mThumbnail: MutableList<File> = mutableListOf()
    private val stickerViewList: MutableList<StickerView> = mutableListOf()
    private val textViewList: MutableList<BubbleTextView> = mutableListOf()
    private var mVideoEntity: VideoEntity? = null
    private var mCurrentView: StickerView? = null
    private var mCurrentTextView: BubbleTextView? = null
    var mediaPlayer: MediaPlayer? = null
    private var mStartTime = 0L
    private var mEndTime = 0L
    private var mVideoInfo: VideoInfo? = null
    private var mTotalTime = 0L

    //高亮区域坐标宽高
    private var x: Float = 0f
    private var y: Float = 0f
    private var w: Float = 0f
    private var h: Float = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delogo)

        findViewById<SurfaceView>(R.id.surface).holder.addCallback(this)
        val imageButton = findViewById<QMUITopBar>(R.id.top_bar).addLeftBackImageButton();
        imageButton.setImageResource(R.drawable.back);
        imageButton.setOnClickListener { view -> finish() }
        findViewById<QMUITopBar>(R.id.top_bar).setTitle("去除水印")
        title = "去除水印"
        mVideoEntity = getVideoEntity()
        // Both values are dereferenced with !!, so the intent must carry at least one VideoEntity
        // whose path VideoUitls can read.
        mVideoInfo = VideoUitls.getVideoInfo(mVideoEntity!!.videoPath)
        mTotalTime = mVideoInfo!!.duration.toLong()
        changeSurfaceSize(mVideoInfo!!.videoWidth.toInt(), mVideoInfo!!.videoHeight.toInt())
        findViewById<SurfaceView>(R.id.surface).setOnClickListener {
            // mIsPaused starts false while surfaceChanged auto-starts playback, so the first tap
            // pauses. After that each tap flips between playing and paused.
            if (mIsPaused) {
                findViewById<ImageView>(R.id.iv_play_status).visibility = View.GONE
                mediaPlayer?.start()
            } else {
                findViewById<ImageView>(R.id.iv_play_status).visibility = View.VISIBLE
                mediaPlayer?.pause()
            }
            mIsPaused = !mIsPaused
        }
        findViewById<OverlayView>(R.id.over_view).processStyledAttributes()
        findViewById<OverlayView>(R.id.over_view).setTargetAspectRatio(1f)
        var videoHeight = mVideoInfo!!.videoHeight.toFloat()
        findViewById<OverlayView>(R.id.over_view).setOverlayViewChangeListener {
            // Converts the overlay rectangle from container pixels to video pixels, applying the
            // height ratio to both axes. With a 1080-pixel-high video in a 540-pixel-high
            // container the ratio is 2, so left 100 and width 200 become x 200 and w 400. The
            // container height is read on each change, so it reflects the laid-out size.
            val proportion = videoHeight / findViewById<FrameLayout>(R.id.crop_container).height
            x = it.left * proportion
            y = it.top * proportion
            w = it.width() * proportion
            h = it.height() * proportion
        }
    }

    /**
     * Any null step in the chain yields null rather than throwing.
     */
    private fun getVideoEntity(): VideoEntity? {
        return intent?.extras?.getParcelableArrayList<VideoEntity>(VideoListsActivity.VIDEO_ENTITY)?.get(0)
    }

    /**
     * 去除水印
     */
    fun delogo(view: View) {
        // The increment happens before isAdOpen is checked, so the counter advances even when ads
        // are off. An ad tap does no processing.
        if (adShowCnt++ %3 == 0 && AdSdk.getInstance().isAdOpen()){
            AdSdk.getInstance().showReward(this)
        }else {
            val dir = File(cacheDir.absolutePath + "/aveditor/delogo/")
            // Wiping and recreating the directory before each run leaves only the newest output in
            // the cache.
            FileUtils.deleteDirectory(dir)
            dir.mkdirs()
            var outPath = cacheDir.absolutePath + "/aveditor/delogo/" + "delogo_" + System.currentTimeMillis() + ".mp4"
            val builder = QMUITipDialog.CustomBuilder(this)
            builder.setContent(R.layout.layout_progress);
            val dialog = builder.create();
            // If the overlay never changed, all four region values are still 0.
            AVEditor.delogo(mVideoEntity!!.videoPath, outPath, x, y, w, h, object : ExecuteCallback {
                override fun onStart(executionId: Long?) {
                    dialog.show()
                }

                override fun onProgress(progress: Float) {
                    // Progress is shown as a whole percentage, so 42.7 appears as "42/100".
                    if (dialog != null && dialog.isShowing) {
                        val progressBar = dialog.findViewById<QMUIProgressBar>(R.id.progress_bar);
                        val title = dialog.findViewById<TextView>(R.id.tv_progress);
                        title?.text = String.format("%s/%s", progress.toInt(), 100)
                        progressBar?.setProgress(progress.toInt())
                    }
                }

                override fun onSuccess(executionId: Long) {
                    // The no-argument Handler uses the looper of the thread calling onSuccess.
                    // After 200 ms it dismisses the dialog and opens VideoPlayActivity with the
                    // output path under "extra_video_path".
                    val handler = Handler()
                    handler.postDelayed({
                        dialog?.dismiss()
                        ToastUtils.showShort("去除水印")
                        val intent = Intent(this@DelogoActivity, VideoPlayActivity::class.java)
                        intent.putExtra("extra_video_path", outPath)
                        startActivity(intent)
                    }, 200)
                }

                override fun onFailure(executionId: Long, error: String?) {
                    if (dialog != null) {
                        dialog?.dismiss()
                        ToastUtils.showShort(error)
                    }
                }

                override fun onCancel(executionId: Long) {
                    dialog?.dismiss()
                }

                override fun onFFmpegExecutionMessage(log: LogMessage?) {
                    Log.e("onFFmpegExecution", log.toString())
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mThumbnail.clear()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
    }

    /**
     * Any previous player is stopped and released first, so only one MediaPlayer draws on the
     * surface. prepare() is synchronous and blocks until the file is ready.
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        if (mVideoEntity != null) {
            if (mediaPlayer != null) {
                mediaPlayer?.stop()
                mediaPlayer?.release()
            }
            mediaPlayer = MediaPlayer()
            mediaPlayer?.setDataSource(mVideoEntity?.videoPath)
            mediaPlayer?.setDisplay(holder)
            mediaPlayer?.prepare()
            if (!mIsPaused) mediaPlayer?.start()
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // With mediaPlayer null, the tap handler's safe calls do nothing until surfaceChanged
        // creates a new player.
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
    }

    /**
     * Divides both sides by the larger of the two size ratios, so videos smaller than the box are
     * enlarged as well. The box is the screen minus 300 pixels of height. On a 1080x1920 screen
     * the box is 1080x1620, so a 1920x1080 video gets max(0.667, 1.778) = 1.778 and becomes
     * 1080x607.
     */
    private fun changeSurfaceSize(videoWidth: Int, videoHeight: Int) {
        // 根据视频尺寸，改变surface的宽高，实现centerInside模式
        val containerHeight = ScreenUtils.getScreenHeight() - 300;
        val containerWidth = ScreenUtils.getScreenWidth()
        val max = Math.max(videoHeight / containerHeight.toFloat(), videoWidth / containerWidth.toFloat())
        val videoWidth = videoWidth / max
        val videoHeight = videoHeight / max
        val layoutParams = (findViewById<SurfaceView>(R.id.surface).layoutParams as ConstraintLayout.LayoutParams)
        layoutParams.width = videoWidth.toInt()
        layoutParams.height = videoHeight.toInt()
        layoutParams.verticalBias = 0.5f
        layoutParams.horizontalBias = 0.5f
        findViewById<SurfaceView>(R.id.surface).layoutParams = layoutParams
    }
}
