/*
 * Previews a chosen video on a SurfaceView and lets the user lay bubble text and picked images
 * over it in mark_container, then burns that overlay into the video. onCreate reads the first
 * VideoEntity from the intent, sizes the surface to the video's aspect ratio and wires the
 * add-text and add-image buttons, which add views to the container and to the two lists. The
 * SurfaceHolder callbacks own the MediaPlayer: surfaceChanged rebuilds it, surfaceDestroyed
 * releases it, and taps on the surface toggle pause through mIsPaused. addMark renders the
 * container to a bitmap scaled to the video's pixel size, saves it, has AVEditor draw it over the
 * video and opens VideoPlayActivity on the result.
 */
package com.tool.av.video

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.content.Intent
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUIProgressBar
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.tool.av.video.ad.AdSdk
import com.tool.av.video.sticker.BubbleInputDialog
import com.tool.av.video.sticker.BubbleTextView
import com.tool.av.video.sticker.StickerView
import com.tool.av.video.utils.FileUtils
import com.tool.av.video.utils.GlideEngine
import com.tool.ffmpeglib.AVEditor
import com.tool.ffmpeglib.callback.ExecuteCallback
import com.tool.ffmpeglib.entity.AVDraw
import com.tool.ffmpeglib.entity.AVVideo
import com.tool.ffmpeglib.entity.LogMessage
import com.tool.ffmpeglib.entity.OutputOption
import com.tool.ffmpeglib.entity.VideoEntity
import com.tool.ffmpeglib.entity.VideoInfo
import com.tool.ffmpeglib.util.VideoUitls
import java.io.File

class AddMarkActivity : BaseActivity(), SurfaceHolder.Callback {

    /**
     * Set once in onCreate; its videoPath feeds the video info, the MediaPlayer and the export.
     */
    private var mVideoEntity: VideoEntity? = null

    private var mIsPaused = false

    /**
     * Read once in onCreate; its width and height size the surface and set the export scale in
     * addMark.
     */
    private var mVideoInfo: VideoInfo? = null

    private var mTotalTime: Long = 0

    private var mStartTime: Long = 0

    private var mEndTime: Long = 0

    /**
     * Bubble texts currently in mark_container; delete removes them, and addMark clears their edit
     * state before rendering.
     */
    val textViewList: MutableList<BubbleTextView> = mutableListOf()

     val stickerViewList: MutableList<StickerView> = mutableListOf()

     /**
      * The sticker in edit mode; onEdit turns edit off on the previous one before turning it on
      * for the new one.
      */
     var mCurrentView: StickerView? = null

     var mCurrentTextView: BubbleTextView? = null

     /**
      * One dialog shared by all bubbles; its callback writes the entered text into whichever view
      * it was bound to.
      */
     var mBubbleInputDialog: BubbleInputDialog? = null

     var mediaPlayer: MediaPlayer? = null

     /**
      * Counts addMark calls to pace the rewarded ad.
      */
     var adShowCnt: Int = 0

    private val mThumbnail: MutableList<File> = arrayListOf()

    private fun getVideoEntity(): VideoEntity? {
        // Returns null when the extras or the list are absent, but get(0) throws on an empty list.
        return intent?.extras?.getParcelableArrayList<VideoEntity>(VideoListsActivity.VIDEO_ENTITY)?.get(0)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_mark)
        val surfaceView: SurfaceView = findViewById(R.id.surface)

        surfaceView.holder.addCallback(this)

        val back: QMUIAlphaImageButton = findViewById<QMUITopBar>(R.id.top_bar).addLeftBackImageButton()
        back.setImageResource(R.drawable.back)

        back.setOnClickListener {
            finish()
        }

        findViewById<QMUITopBar>(R.id.top_bar).setTitle("添加水印")
        title = "添加水印"

        mVideoEntity = getVideoEntity()

        mBubbleInputDialog = BubbleInputDialog(this)
        // The cast succeeds because onClick below only binds BubbleTextView instances to the
        // dialog.
        mBubbleInputDialog?.setCompleteCallBack { view, s ->
            val bubbleTextView: BubbleTextView = view as BubbleTextView
            bubbleTextView.setText(s)
        }

        findViewById<LinearLayout>(R.id.item_add_font).setOnClickListener {
        }

        findViewById<LinearLayout>(R.id.item_add_font).setOnClickListener {
            // Each tap adds a new bubble drawn with the bubble_7_rb image, laid out full size and
            // centered in mark_container.
            val bubbleTextView = BubbleTextView(this, Color.parseColor("#FFFFFF"), 0L)

            bubbleTextView.setBitmap(BitmapFactory.decodeResource(resources, R.mipmap.bubble_7_rb))
            bubbleTextView.setOperationListener(object : BubbleTextView.OperationListener {
                override fun onDeleteClick() {
                    // Removing from both the container and the list keeps addMark's edit reset in
                    // step with what is drawn.
                    findViewById<FrameLayout>(R.id.mark_container).removeView(bubbleTextView)
                    textViewList.remove(bubbleTextView)
                }

                override fun onEdit(v: BubbleTextView?) {
                    mCurrentTextView?.setInEdit(false)
                    mCurrentTextView = v
                    mCurrentTextView?.setInEdit(true)
                }

                override fun onTop(v: BubbleTextView?) {
                }

                // Tapping a bubble binds the shared dialog to it and opens it for text entry.
                override fun onClick(v: BubbleTextView?) {
                    mBubbleInputDialog?.setBubbleTextView(v)
                    mBubbleInputDialog?.show()
                }
            })
            val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER)
            findViewById<FrameLayout>(R.id.mark_container).addView(bubbleTextView, layoutParams)
            textViewList.add(bubbleTextView)
        }

        // The gallery allows one image, and onResult uses only the first result.
        findViewById<LinearLayout>(R.id.item_add_image).setOnClickListener {
            PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setMaxSelectNum(1)
                .setImageEngine(GlideEngine.createGlideEngine())
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: ArrayList<LocalMedia>?) {
                        val stickerView = StickerView(this@AddMarkActivity)
                        stickerView.setBitmap(BitmapFactory.decodeFile(result?.get(0)?.realPath))
                        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER)
                        findViewById<FrameLayout>(R.id.mark_container).addView(stickerView, layoutParams)
                        stickerViewList.add(stickerView)

                        stickerView.setOperationListener(object : StickerView.OperationListener {
                            override fun onDeleteClick() {
                                findViewById<FrameLayout>(R.id.mark_container).removeView(stickerView)
                                stickerViewList.remove(stickerView)
                            }

                            override fun onEdit(v: StickerView?) {
                                mCurrentView?.setInEdit(false)
                                mCurrentView = v
                                mCurrentView?.setInEdit(true)
                            }

                            override fun onTop(v: StickerView?) {

                            }
                        })
                    }

                    override fun onCancel() {
                    }
                })
        }

        // The activity needs an entity here; !! throws if the intent carried none.
        mVideoInfo = VideoUitls.getVideoInfo(mVideoEntity!!.videoPath)
        mTotalTime = mVideoInfo!!.duration.toLong()
        changeSurfaceSize(mVideoInfo!!.videoWidth.toInt(), mVideoInfo!!.videoHeight.toInt())

        findViewById<SurfaceView>(R.id.surface).setOnClickListener(View.OnClickListener {
            // mIsPaused true means the next tap resumes playback, and false means it pauses. It
            // starts false because surfaceChanged starts playback right away, so the first tap
            // pauses.
            if (mIsPaused) {
                findViewById<ImageView>(R.id.iv_play_status).visibility =
                    View.GONE
                mediaPlayer?.start()
            } else {
                findViewById<ImageView>(R.id.iv_play_status).visibility =
                    View.VISIBLE
                mediaPlayer?.pause()
            }
            mIsPaused = !mIsPaused
        })
    }

    /**
     * Exports the overlay: snapshots mark_container, rescales it to the video's size, saves it as
     * an image and has AVEditor draw it at 0,0 over the video.
     */
    fun addMark(view: View) {
        // Every third call, starting with the first, shows a rewarded ad and returns without
        // exporting when ads are on. adShowCnt goes up on every call, so with ads on, calls 1, 4, 7
        // and so on just show the ad and the user must tap again.
        if (adShowCnt++ % 3 == 0 && AdSdk.getInstance().isAdOpen) {
            AdSdk.getInstance().showReward(this)
            return
        }

        // Edit state is cleared on every overlay first, so the snapshot shows them as they look
        // outside edit mode.
        for (stickerView in stickerViewList) {
            stickerView.setInEdit(false)
        }
        for (textView in textViewList) {
            textView.setInEdit(false)
        }

        // A new ARGB_8888 bitmap starts transparent, so pixels the container does not paint stay
        // transparent in the overlay.
        val dest = Bitmap.createBitmap(
            findViewById<FrameLayout>(R.id.mark_container).width,
            findViewById<FrameLayout>(R.id.mark_container).height,
            Bitmap.Config.ARGB_8888
        )
        dest.setHasAlpha(true)

        val canvas = Canvas(dest)
        // Laying the container out at 0,0 with its own size makes it draw from the bitmap's
        // origin.
        findViewById<FrameLayout>(R.id.mark_container).layout(0, 0, findViewById<FrameLayout>(R.id.mark_container).width, findViewById<FrameLayout>(R.id.mark_container).height)
        findViewById<FrameLayout>(R.id.mark_container).draw(canvas)

        val matrix = Matrix()
        Log.e("videoInfo===>","height:"+mVideoInfo?.videoHeight+"width:"+mVideoInfo?.videoWidth)
        // Scales the snapshot to the video's pixel size; e.g. a 1080x608 container and a 1920x1080
        // video give scaleW 1.778 and scaleH 1.776, so newbitmap comes out about 1920x1080.
        val scaleW = mVideoInfo!!.videoWidth.toFloat() / dest.width
        val scaleH = mVideoInfo!!.videoHeight.toFloat() / dest.height
        matrix.postScale(scaleW, scaleH)
        val newbitmap = Bitmap.createBitmap(dest,0,0,dest.width,dest.height,matrix,true)

        Log.e("newbitmap===>","height:"+newbitmap.height+"width:"+newbitmap.width)

        // The saved image path is what AVDraw reads the overlay from.
        val picPath = FileUtils.saveBitmap(this,newbitmap)

        val video = AVVideo(mVideoEntity!!.videoPath).apply {
            // The overlay is placed at the frame's top-left and sized to newbitmap, so it covers
            // the whole frame.
            addDraw(AVDraw(picPath,0,0,newbitmap.width.toFloat(),newbitmap.height.toFloat(),false))
        }

        // The crop folder is emptied and recreated on every export, so earlier outputs in it are
        // deleted.
        val dir = File(cacheDir.absolutePath + "/aveditor/crop/")
        FileUtils.deleteDirectory(dir)
        dir.mkdirs()

        // The millisecond timestamp gives each export its own file name.
        val outPath = cacheDir.absolutePath + "/aveditor/crop/" + "crop_" + System.currentTimeMillis() + ".mp4"
        val outputOption = OutputOption(outPath)

        val builder = QMUITipDialog.CustomBuilder(this)
        builder.setContent(R.layout.layout_progress)
        val loadingDialog: QMUITipDialog = builder.create()

        // onStart shows the progress dialog; onProgress only writes to it while it is showing.
        AVEditor.exec(video, outputOption, object : ExecuteCallback {

            override fun onStart(executionId: Long?) {
                loadingDialog.show()
            }

            override fun onProgress(progress: Float) {
                // 更新进度条,update the progress bar
                if (loadingDialog.isShowing) {
                    val progressbar = loadingDialog.findViewById<QMUIProgressBar>(R.id.progress_bar)
                    val progressTextView = loadingDialog.findViewById<TextView>(R.id.tv_progress)
                    // Progress is truncated to an integer out of 100; e.g. 42.7 shows as "42/100".
                    progressTextView?.text = String.format("%s/%s", progress.toInt(), 100)
                    progressbar?.progress = progress.toInt()
                }
            }

            override fun onSuccess(executionId: Long) {
                // Waits 200 ms, then dismisses the dialog and opens VideoPlayActivity with outPath
                // under extra_video_path.
                val handler = Handler()
                handler.postDelayed({
                    loadingDialog.dismiss()
                    ToastUtils.showShort("添加水印成功")
                    val intent = Intent(this@AddMarkActivity, VideoPlayActivity::class.java)
                    intent.putExtra("extra_video_path", outPath)
                    startActivity(intent)
                }, 200)
            }

            // Failures close the dialog and show AVEditor's error text as a toast.
            override fun onFailure(executionId: Long, errorMessage: String) {
                loadingDialog.dismiss()
                ToastUtils.showShort(errorMessage)
            }

            override fun onCancel(executionId: Long) {
                loadingDialog.dismiss()
            }

            override fun onFFmpegExecutionMessage(logMessage: LogMessage) {
                Log.e("onFFmpegExecution", logMessage.toString())
            }
        })
    }


    override fun onDestroy() {
        super.onDestroy()
        mThumbnail.clear()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
    }

    /**
     * Each surface change tears down any existing player and builds a new one that plays from the
     * start, unless the user had paused it. prepare() is synchronous and blocks this thread until the file is ready.
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        mVideoEntity?.let {
            // The old player is stopped and released first, so only one player drives the holder.
            if (mediaPlayer != null) {
                mediaPlayer?.stop()
                mediaPlayer?.release()
            }
            mediaPlayer = MediaPlayer()
            mediaPlayer?.setDataSource(mVideoEntity?.videoPath)
            mediaPlayer?.setDisplay(holder)
            // prepare() is synchronous and must finish before start() is called.
            mediaPlayer?.prepare()
            // A pause chosen by the user is kept across surface changes; the play icon keeps its
            // state too.
            if (!mIsPaused) mediaPlayer?.start()
        }
    }

    /**
     * Nulling the player makes the tap handler's ?. calls no-ops until surfaceChanged builds a new
     * one.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
    }

    /**
     * 根据屏幕大小，缩放 SurfaceView
     * Scales the SurfaceView to fit the screen
     *
     * @param width video width
     * @param height video height
     */
    private fun changeSurfaceSize(width: Int, height: Int) {
        // A fixed 300 px of the screen height is kept out of the space available to the surface.
        val topBarHeight = 300
        val maxH = ScreenUtils.getScreenHeight() - topBarHeight
        val maxW = ScreenUtils.getScreenWidth()

        val ratioH = height.toFloat() / maxH
        val ratioW = width.toFloat() / maxW
        // The larger ratio makes the video fit both bounds; e.g. a 1080x2340 screen gives maxH
        // 2040, a 1920x1080 video gives ratioH 0.529 and ratioW 1.778, so the surface becomes
        // 1080x607. A 640x360 video gives ratio 0.593 and is scaled up to the same size.
        val ratio = maxOf(ratioH, ratioW)
        val newW = width / ratio
        val newH = height / ratio
        val layoutParams = findViewById<SurfaceView>(R.id.surface)
            .layoutParams as ConstraintLayout.LayoutParams
        layoutParams.width = newW.toInt()
        layoutParams.height = newH.toInt()
        // Biases of 0.5 center the resized surface in its ConstraintLayout constraints.
        layoutParams.verticalBias = 0.5f
        layoutParams.horizontalBias = 0.5f
        findViewById<SurfaceView>(R.id.surface).layoutParams = layoutParams
    }
}
