package com.tool.av.video.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.qmuiteam.qmui.widget.QMUITopBar
import com.tool.av.video.BaseActivity
import com.tool.av.video.R
import com.tool.av.video.ad.AdSdk
import java.io.File
import java.io.FileNotFoundException

/**
 * Previews one image file and offers to save it into the device gallery.
 */
class PictureResultActivity: BaseActivity() {

    companion object {
        /**
         * Callers must put the image's absolute file path under this key. The same string is used
         * both to load the preview and to save the image.
         */
        const val IMG_PATH = "data:image_path"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pic_result)
        val leftBackImageButton = findViewById<QMUITopBar>(R.id.top_bar).addLeftBackImageButton()
        leftBackImageButton.setImageResource(R.drawable.back)
        leftBackImageButton.setOnClickListener {
            finish()
        }

        findViewById<QMUITopBar>(R.id.top_bar).setTitle("图片预览")

        val imgPath = intent.getStringExtra(IMG_PATH)
        Glide.with(this).load(File(imgPath)).into(findViewById<ImageView>(R.id.result_cover))

        findViewById<TextView>(R.id.btn_save).setOnClickListener {
            AdSdk.getInstance().showInterAd(this)
            try {
                // This inserts a copy of the file into MediaStore, using the file name as the
                // title, and reports success only once the insert gave a row. If the file has gone
                // missing, the exception is only logged.
                if (MediaStore.Images.Media.insertImage(contentResolver, imgPath, File(imgPath).name, null) != null)
                    ToastUtils.showShort("保存成功请在相册查看")
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }

            // This asks the media scanner to index the original file path as well, so the gallery
            // picks it up.
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(imgPath))))
        }
    }
}
