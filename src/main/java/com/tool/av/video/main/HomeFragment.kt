/*
 * Hosts the home screen, fills its skill list, and puts every editing tool button behind a
 * storage-permission gate before opening that tool's screen. A click records the chosen tool in
 * pendingOperation and then checks permissions. If they are already held, the tool runs at once.
 * Otherwise an explanation dialog leads to a system permission request, whose callback runs the
 * recorded tool only when every requested permission is granted. Most tools open a single-item
 * gallery picker and pass the picked file to the next screen as a list of VideoEntity inside a
 * Bundle; merge opens its screen directly.
 */
package com.tool.av.video.main

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.tool.av.video.AddMarkActivity
import com.tool.av.video.ClipActivity
import com.tool.av.video.CropActivity
import com.tool.av.video.DelogoActivity
import com.tool.av.video.DelogoImageActivity
import com.tool.av.video.MainActivity
import com.tool.av.video.R
import com.tool.av.video.VideoListsActivity
import com.tool.av.video.WebPage
import com.tool.av.video.model.getSkillData
import com.tool.av.video.utils.GlideEngine
import com.tool.av.video.widget.SkillView
import com.tool.ffmpeglib.entity.VideoEntity

/**
 * Must be hosted by MainActivity, because the tv_more click casts the activity to that type. The
 * permission launcher is registered in a field initializer, which places registration before the
 * fragment is started, as the Activity Result API requires.
 */
class HomeFragment : Fragment() {

    // 等待权限授予后执行的操作
    private enum class PendingOperation {
        /**
         * Each value is handled in two places. executePendingOperation's when has no else branch,
         * so a new value will not compile until it is mapped to an action there.
         * showPermissionExplanationDialog's when has an else branch, so a new value without a
         * label silently falls back to the generic operation name.
         */
        ADD_MARK, CLIP_VIDEO, MERGE_VIDEO, DELOGO, DELOGO_IMAGE, CROP_VIDEO
    }
    /**
     * Holds the tool across the asynchronous permission request, so the launcher callback knows
     * what to run. Null means nothing is queued. It is cleared after dispatch or when the dialog
     * is cancelled. After a denial it stays set until the next click overwrites it.
     */
    private var pendingOperation: PendingOperation? = null

    // 权限请求启动器
    private val requestPermissionLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        val allGranted = permissions.values.all { it }
        // Kotlin's all returns true for an empty map, so an empty permission result is treated as
        // fully granted and the tool runs.
        if (allGranted) {
            executePendingOperation()
        } else {
            // A denial leaves pendingOperation set and opens nothing; the user must tap a tool
            // again to retry.
            Toast.makeText(context, "需要存储权限才能访问媒体文件", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Adds one SkillView per getSkillData entry into skill_ll, in list order; map is used only to
        // loop and its result is discarded.
        getSkillData().map {
            val skillView = SkillView(activity)
            skillView.setData(it)
            requireView().findViewById<LinearLayout>(R.id.skill_ll).addView(skillView)
        }

        // The title and link are passed to WebPage under the keys "data:title" and "data:link".
        requireView().findViewById<ImageView>(R.id.banner).setOnClickListener { v ->
            val intent = Intent(activity, WebPage::class.java)
            intent.putExtra("data:title", "视频剪辑技巧")
            intent.putExtra("data:link", "https://tips.example/fx/video-editing")
            startActivity(intent)
        }

        requireView().findViewById<ImageView>(R.id.add_mark).setOnClickListener { v ->
            checkPermissionAndExecute(PendingOperation.ADD_MARK)
        }

        requireView().findViewById<ImageView>(R.id.iv_clip).setOnClickListener { v ->
            checkPermissionAndExecute(PendingOperation.CLIP_VIDEO)
        }
        // Switches the host's tab to index 1; if the fragment is hosted by any other activity, the
        // cast throws ClassCastException.
        requireView().findViewById<TextView>(R.id.tv_more).setOnClickListener { v ->
            (activity as MainActivity).selectTab(1)
        }

        requireView().findViewById<ImageView>(R.id.iv_merge).setOnClickListener { v ->
            checkPermissionAndExecute(PendingOperation.MERGE_VIDEO)
        }

        requireView().findViewById<ImageView>(R.id.iv_delogo).setOnClickListener { v ->
            checkPermissionAndExecute(PendingOperation.DELOGO)
        }

        requireView().findViewById<ImageView>(R.id.iv_delogo_image).setOnClickListener { v ->
            checkPermissionAndExecute(PendingOperation.DELOGO_IMAGE)
        }

        requireView().findViewById<ImageView>(R.id.iv_crop).setOnClickListener { v ->
            checkPermissionAndExecute(PendingOperation.CROP_VIDEO)
        }
    }

    // 权限检查和执行
    private fun checkPermissionAndExecute(operation: PendingOperation) {
        // Stored before the check so that the immediate path and the deferred post-permission path
        // both read the same value.
        pendingOperation = operation

        if (hasStoragePermission()) {
            executePendingOperation()
        } else {
            showPermissionExplanationDialog()
        }
    }

    private fun showPermissionExplanationDialog() {
        // The else branch covers null; when this method is reached from checkPermissionAndExecute,
        // pendingOperation has just been set.
        val operationName = when (pendingOperation) {
            PendingOperation.ADD_MARK -> "添加水印"
            PendingOperation.CLIP_VIDEO -> "剪辑视频"
            PendingOperation.MERGE_VIDEO -> "合并视频"
            PendingOperation.DELOGO -> "去除视频水印"
            PendingOperation.DELOGO_IMAGE -> "去除图片水印"
            PendingOperation.CROP_VIDEO -> "裁剪视频"
            else -> "执行操作"
        }

        // setCancelable(false) means Back and outside taps do not close the dialog, so it ends
        // only through one of its buttons. The positive button requests permissions; the negative
        // button clears the queued tool.
        AlertDialog.Builder(requireContext())
            .setTitle("需要存储权限")
            .setMessage("为了能够${operationName}，应用需要访问您的媒体文件。请允许存储权限，以便应用可以选择并处理您的视频和图片文件。")
            .setPositiveButton("确定") { _, _ ->
                requestStoragePermission()
            }
            .setNegativeButton("取消") { dialog, _ ->
                dialog.dismiss()
                pendingOperation = null
            }
            .setCancelable(false)
            .create()
            .show()
    }

    // 权限检查
    private fun hasStoragePermission(): Boolean {
        // These three SDK tiers must match the arrays in requestStoragePermission; otherwise a
        // grant could never satisfy this check. On API 33 both media permissions are required,
        // because the tools pick videos and DELOGO_IMAGE picks images. On API 30–32 only read
        // access is needed. At API 29 and below, read and write are both required.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ 需要 READ_MEDIA_VIDEO 和 READ_MEDIA_IMAGES
            ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11-12 需要 READ_EXTERNAL_STORAGE
            ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        } else {
            // Android 10 及以下需要 READ_EXTERNAL_STORAGE 和 WRITE_EXTERNAL_STORAGE
            ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        }
    }

    private fun requestStoragePermission() {
        // Same tiers as hasStoragePermission. For example, API 31 requests only
        // READ_EXTERNAL_STORAGE, while API 28 requests READ_EXTERNAL_STORAGE and
        // WRITE_EXTERNAL_STORAGE together.
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        // The result is delivered to the callback of requestPermissionLauncher, which calls
        // executePendingOperation only if all permissions are granted.
        requestPermissionLauncher.launch(permissions)
    }

    private fun executePendingOperation() {
        // Each branch only starts a picker or an activity. The picker callbacks do not read
        // pendingOperation, so clearing it right afterwards does not affect them.
        when (pendingOperation) {
            PendingOperation.ADD_MARK -> addMark()
            PendingOperation.CLIP_VIDEO -> clipVideo()
            PendingOperation.MERGE_VIDEO -> mergeVideo()
            PendingOperation.DELOGO -> delogo()
            PendingOperation.DELOGO_IMAGE -> delogoImage()
            PendingOperation.CROP_VIDEO -> cropVideo()
            null -> {} // 无操作
        }
        pendingOperation = null
    }

    private fun cropVideo() {
        // Opens the gallery for a single video, hiding videos shorter than 3 seconds, with the
        // camera entry and video preview turned off.
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofVideo())
            .setMaxSelectNum(1)
            .setFilterVideoMinSecond(3)
            .isPreviewVideo(false)
            .setImageEngine(GlideEngine.createGlideEngine())
            .isDisplayCamera(false)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    val list: ArrayList<VideoEntity> = arrayListOf()
                    // A null result gives an empty list, and the target activity is still started
                    // with that empty list.
                    result?.map {
                        // LocalMedia's id is converted with toInt before building the entity; the
                        // final true is the sixth VideoEntity argument.
                        list.add(VideoEntity(it.id.toInt(), it.fileName, it.realPath, it.duration, it.size, true))
                    }
                    val extraBundle = Bundle()
                    // The key is the VIDEO_ENTITY constant from VideoListsActivity, and the
                    // receiving screens read the list under that key.
                    extraBundle.putParcelableArrayList(VideoListsActivity.VIDEO_ENTITY, list)
                    startActivity(Intent(activity, CropActivity::class.java).putExtras(extraBundle))
                }

                // Cancelling the picker opens nothing; pendingOperation was already cleared at
                // dispatch.
                override fun onCancel() {
                }
            })
    }

    private fun delogoImage() {
        // Same flow as cropVideo, except the gallery lists images and the result goes to
        // DelogoImageActivity. Images are still wrapped in VideoEntity, using LocalMedia's
        // duration and size.
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setMaxSelectNum(1)
            .setFilterVideoMinSecond(3)
            .isPreviewVideo(false)
            .setImageEngine(GlideEngine.createGlideEngine())
            .isDisplayCamera(false)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    val list: ArrayList<VideoEntity> = arrayListOf()
                    result?.map {
                        list.add(VideoEntity(it.id.toInt(), it.fileName, it.realPath, it.duration, it.size, true))
                    }
                    val extraBundle = Bundle()
                    extraBundle.putParcelableArrayList(VideoListsActivity.VIDEO_ENTITY, list)
                    startActivity(Intent(activity, DelogoImageActivity::class.java).putExtras(extraBundle))
                }

                override fun onCancel() {
                }
            })
    }

    private fun delogo() {
        // Picks one video of at least 3 seconds and passes it to DelogoActivity.
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofVideo())
            .setMaxSelectNum(1)
            .setFilterVideoMinSecond(3)
            .isPreviewVideo(false)
            .setImageEngine(GlideEngine.createGlideEngine())
            .isDisplayCamera(false)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    val list: ArrayList<VideoEntity> = arrayListOf()
                    result?.map {
                        list.add(VideoEntity(it.id.toInt(), it.fileName, it.realPath, it.duration, it.size, true))
                    }
                    val extraBundle = Bundle()
                    extraBundle.putParcelableArrayList(VideoListsActivity.VIDEO_ENTITY, list)
                    startActivity(Intent(activity, DelogoActivity::class.java).putExtras(extraBundle))
                }

                override fun onCancel() {
                }
            })
    }

    private fun addMark() {
        // Picks one video of at least 3 seconds and passes it to AddMarkActivity.
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofVideo())
            .setMaxSelectNum(1)
            .setFilterVideoMinSecond(3)
            .isPreviewVideo(false)
            .setImageEngine(GlideEngine.createGlideEngine())
            .isDisplayCamera(false)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    val list: ArrayList<VideoEntity> = arrayListOf()
                    result?.map {
                        list.add(VideoEntity(it.id.toInt(), it.fileName, it.realPath, it.duration, it.size, true))
                    }
                    val extraBundle = Bundle()
                    extraBundle.putParcelableArrayList(VideoListsActivity.VIDEO_ENTITY, list)
                    startActivity(Intent(activity, AddMarkActivity::class.java).putExtras(extraBundle))
                }

                override fun onCancel() {
                }
            })
    }

    private fun mergeVideo() {
        // Opens MergeVideoActivity with no picker and no extras. It is still reached only through
        // the permission gate.
        startActivity(Intent(context, MergeVideoActivity::class.java))
    }

    private fun clipVideo() {
        // Picks one video of at least 3 seconds and passes it to ClipActivity.
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofVideo())
            .setMaxSelectNum(1)
            .setFilterVideoMinSecond(3)
            .isPreviewVideo(false)
            .setImageEngine(GlideEngine.createGlideEngine())
            .isDisplayCamera(false)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    val list: ArrayList<VideoEntity> = arrayListOf()
                    result?.map {
                        list.add(VideoEntity(it.id.toInt(), it.fileName, it.realPath, it.duration, it.size, true))
                    }
                    val extraBundle = Bundle()
                    extraBundle.putParcelableArrayList(VideoListsActivity.VIDEO_ENTITY, list)
                    startActivity(Intent(activity, ClipActivity::class.java).putExtras(extraBundle))
                }

                override fun onCancel() {
                }
            })
    }
}
