/*
 * Joins several videos. A picker button lets the user choose up to nine gallery videos of at least
 * three seconds each; they are stored in mVideos and listed by number and file name. The merge
 * button handler needs at least two and may show a rewarded ad instead. Otherwise it empties a
 * cache folder and runs AVEditor.merge on the picked files' real paths, showing progress in a
 * dialog and opening VideoPlayActivity on the output when done.
 */
package com.tool.av.video.main

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.qmuiteam.qmui.widget.QMUIProgressBar
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.tool.av.video.BaseActivity
import com.tool.av.video.R
import com.tool.av.video.VideoPlayActivity
import com.tool.av.video.ad.AdSdk
import com.tool.av.video.utils.FileUtils
import com.tool.av.video.utils.GlideEngine
import com.tool.ffmpeglib.AVEditor
import com.tool.ffmpeglib.callback.ExecuteCallback
import com.tool.ffmpeglib.entity.AVVideo
import com.tool.ffmpeglib.entity.LogMessage
import com.tool.ffmpeglib.entity.OutputOption
import java.io.File

/**
 * 视频合并: joins the picked videos in the order they were picked.
 */
class MergeVideoActivity : BaseActivity() {

    /**
     * Picked videos in picker order; merge passes them to AVEditor in this same order.
     */
    private val mVideos: MutableList<LocalMedia> = mutableListOf()
    /**
     * Counts merge presses that pass the size check; the rewarded ad is tried on the first, fourth
     * and seventh press, and so on.
     */
    var adShowCnt = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_merge_video)
        val topbar = findViewById<QMUITopBar>(R.id.top_bar)
        val backButton = topbar.addLeftBackImageButton()
        backButton.setImageResource(R.drawable.back)
        backButton.setOnClickListener {
            finish()
        }
        topbar.setTitle("视频合并")
        title = "视频合并"

        findViewById<Button>(R.id.btn_pick).setOnClickListener {
            // At most 9 videos can be picked, and videos shorter than 3 s are filtered out. There
            // is no preview and no camera entry.
            PictureSelector.create(this)
                .openGallery(SelectMimeType.ofVideo())
                .setMaxSelectNum(9)
                .setFilterVideoMinSecond(3)
                .isPreviewVideo(false)
                .setImageEngine(GlideEngine.createGlideEngine())
                .isDisplayCamera(false)
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: ArrayList<LocalMedia>?) {
                        // Each pick replaces the previous selection, and a null result leaves the
                        // list empty. The text view lists the picks as "1. name", "2. name" and so
                        // on.
                        mVideos.clear()
                        result?.let { mVideos.addAll(it) }
                        findViewById<TextView>(R.id.tv_videos).text =
                            mVideos.mapIndexed { i, it -> "${i + 1}. ${it.fileName}" }.joinToString("\n")
                    }

                    // Cancelling keeps the previous selection.
                    override fun onCancel() {
                    }
                })
        }
    }

    fun merge(view: View) {
        // Fewer than two videos, including none, shows a toast and returns.
        if (mVideos.size < 2) {
            ToastUtils.showShort("请至少选择两个视频")
            return
        }
        // The counter rises on every press that reaches here, ads on or off. With ads on, the
        // first press shows the rewarded ad and returns, so merging needs another press.
        if (adShowCnt++ % 3 == 0 && AdSdk.getInstance().isAdOpen()) {
            AdSdk.getInstance().showReward(this)
            return
        }

        // Emptying the folder removes earlier merge outputs; the new file name carries the current
        // time in ms.
        val dir = File(cacheDir.absolutePath + "/aveditor/merge/")
        FileUtils.deleteDirectory(dir)
        dir.mkdirs()
        val outPath = cacheDir.absolutePath + "/aveditor/merge/" + "merge_" + System.currentTimeMillis() + ".mp4"

        val dialog = QMUITipDialog.CustomBuilder(this).setContent(R.layout.layout_progress).create()
        // Each LocalMedia contributes its realPath.
        AVEditor.merge(mVideos.map { AVVideo(it.realPath) }, OutputOption(outPath), object : ExecuteCallback {
            override fun onStart(executionId: Long?) {
                dialog.show()
            }

            override fun onProgress(progress: Float) {
                // Progress that arrives before the dialog is shown is dropped; 37.8 displays as
                // 37/100.
                if (!dialog.isShowing) return
                dialog.findViewById<TextView>(R.id.tv_progress)?.text = String.format("%s/%s", progress.toInt(), 100)
                dialog.findViewById<QMUIProgressBar>(R.id.progress_bar)?.progress = progress.toInt()
            }

            override fun onSuccess(executionId: Long) {
                // After 200 ms, the dialog closes and VideoPlayActivity opens with the output path
                // under extra_video_path.
                Handler().postDelayed({
                    dialog.dismiss()
                    ToastUtils.showShort("合并成功")
                    val intent = Intent(this@MergeVideoActivity, VideoPlayActivity::class.java)
                    intent.putExtra("extra_video_path", outPath)
                    startActivity(intent)
                }, 200)
            }

            // On failure, the library's error text is shown in a toast. The selection is kept, so
            // the user can press merge again.
            override fun onFailure(executionId: Long, error: String?) {
                dialog.dismiss()
                ToastUtils.showShort(error)
            }

            override fun onCancel(executionId: Long) {
                dialog.dismiss()
            }

            override fun onFFmpegExecutionMessage(logMessage: LogMessage?) {
                Log.e("onFFmpegExecution", logMessage.toString())
            }
        })
    }
}
