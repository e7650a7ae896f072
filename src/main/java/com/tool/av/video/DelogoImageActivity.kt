/*
 * Image counterpart of the video delogo screen. It decodes the picture at the first VideoEntity's
 * path, shows it in an ImageView fitted to the screen and lets an OverlayView mark the region.
 * Overlay changes keep x, y, w and h in image pixels. delogo passes those values to
 * AVEditor.delogo, which writes a JPEG, and opens PictureResultActivity on success. On every third
 * tap, while ads are on, it shows a rewarded ad instead.
 */
package com.tool.av.video

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.util.Log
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
import com.tool.av.video.main.PictureResultActivity
import com.tool.ffmpeglib.AVEditor
import com.tool.ffmpeglib.callback.ExecuteCallback
import com.tool.ffmpeglib.entity.LogMessage
import com.tool.ffmpeglib.entity.VideoEntity

class DelogoImageActivity : BaseActivity() {

    /**
     * Read and then incremented on every tap, so the values 0, 3, 6 and so on mark the taps where
     * an ad may show.
     */
    private var adShowCnt: Int = 0
    private var mVideoEntity: VideoEntity? = null

    //高亮区域坐标宽高
    private var x: Float = 0f
    private var y: Float = 0f
    private var w: Float = 0f
    private var h: Float = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delogo_image)

        val imageButton = findViewById<QMUITopBar>(R.id.top_bar).addLeftBackImageButton();
        imageButton.setImageResource(R.drawable.back);
        imageButton.setOnClickListener { view -> finish() }
        findViewById<QMUITopBar>(R.id.top_bar).setTitle("图片去除水印")
        title = "去除水印"
        mVideoEntity = getVideoEntity()
        // The bitmap's pixel size drives both the view sizing and the coordinate scale used by the
        // overlay listener.
        val bitmap = BitmapFactory.decodeFile(mVideoEntity?.videoPath)
        val width = bitmap.width
        val height = bitmap.height
        changeSurfaceSize(width, height)
        findViewById<ImageView>(R.id.iv_origin).setImageBitmap(bitmap)
        findViewById<OverlayView>(R.id.over_view).processStyledAttributes()
        findViewById<OverlayView>(R.id.over_view).setTargetAspectRatio(1f)
        findViewById<OverlayView>(R.id.over_view).setOverlayViewChangeListener {
            // Applies the bitmap height over the container's laid-out height to both axes. A
            // 3000-pixel-high image in a 1500-pixel container gives 2, so an overlay left of 80
            // becomes x 160.
            val proportion = height.toFloat() / findViewById<FrameLayout>(R.id.crop_container).height
            x = it.left * proportion
            y = it.top * proportion
            w = it.width() * proportion
            h = it.height() * proportion
        }
    }

    private fun getVideoEntity(): VideoEntity? {
        return intent?.extras?.getParcelableArrayList<VideoEntity>(VideoListsActivity.VIDEO_ENTITY)?.get(0)
    }

    /**
     * 去除水印
     */
    fun delogo(view: View) {
        // The modulo check runs before isAdOpen, so the counter advances even when ads are off,
        // and an ad tap does no processing.
        if (adShowCnt++ %3 == 0 && AdSdk.getInstance().isAdOpen()){
            AdSdk.getInstance().showReward(this)
        }else {
            // The millisecond timestamp gives each run its own file name. No directory is cleared
            // first, so earlier outputs remain.
            var outPath = "sdcard/DCIM/Camera/editor_" + System.currentTimeMillis() + ".jpg"
            val builder = QMUITipDialog.CustomBuilder(this)
            builder.setContent(R.layout.layout_progress);
            val dialog = builder.create();
            AVEditor.delogo(mVideoEntity!!.videoPath, outPath, x, y, w, h, object : ExecuteCallback {
                override fun onStart(executionId: Long?) {
                    dialog.show()
                }

                override fun onProgress(progress: Float) {
                    if (dialog != null && dialog.isShowing) {
                        val progressBar = dialog.findViewById<QMUIProgressBar>(R.id.progress_bar);
                        val title = dialog.findViewById<TextView>(R.id.tv_progress);
                        // Progress is truncated to a whole percentage, so 57.9 shows as "57/100".
                        title?.text = String.format("%s/%s", progress.toInt(), 100)
                        progressBar?.setProgress(progress.toInt())
                    }
                }

                override fun onSuccess(executionId: Long) {
                    val handler = Handler()
                    // The Handler uses the looper of the thread calling onSuccess. After 200 ms it
                    // dismisses the dialog and opens PictureResultActivity with the output path
                    // under IMG_PATH.
                    handler.postDelayed({
                        dialog?.dismiss()
                        ToastUtils.showShort("去除水印")
                        val intent = Intent(this@DelogoImageActivity, PictureResultActivity::class.java)
                        intent.putExtra(PictureResultActivity.IMG_PATH, outPath)
                        startActivity(intent)
                    }, 200)
                }

                override fun onFailure(executionId: Long, error: String?) {
                    // Only on failure does the editor's error text reach the user, as a toast.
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
    }

    /**
     * Same fit as the video screen, applied to the ImageView. On a 1080x1920 screen the box is
     * 1080x1620, so a 4000x3000 image gets max(1.852, 3.704) = 3.704 and becomes 1080x810. Both
     * biases of 0.5 centre it.
     */
    private fun changeSurfaceSize(videoWidth: Int, videoHeight: Int) {
        // 根据图片尺寸，改变ImageView的宽高，实现centerInside模式
        val containerHeight = ScreenUtils.getScreenHeight() - 300;
        val containerWidth = ScreenUtils.getScreenWidth()
        val max = Math.max(videoHeight / containerHeight.toFloat(), videoWidth / containerWidth.toFloat())
        val videoWidth = videoWidth / max
        val videoHeight = videoHeight / max
        val layoutParams = (findViewById<ImageView>(R.id.iv_origin).layoutParams as ConstraintLayout.LayoutParams)
        layoutParams.width = videoWidth.toInt()
        layoutParams.height = videoHeight.toInt()
        layoutParams.verticalBias = 0.5f
        layoutParams.horizontalBias = 0.5f
        findViewById<ImageView>(R.id.iv_origin).layoutParams = layoutParams
    }
}
