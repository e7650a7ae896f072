/*
 * Builds the settings screen: onCreateView inflates the layout, then onViewCreated calls initView
 * to wire each row's click handler. Rows open an activity, pass a title and link to WebPage
 * through intent extras, show a loading tip followed by a toast, or open a share chooser with
 * fixed text.
 */
package com.tool.av.video.main

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.tool.av.video.AboutActivity
import com.tool.av.video.FeedbackActivity
import com.tool.av.video.R
import com.tool.av.video.WebPage
import com.tool.av.video.utils.UrlConst

class MineFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run here, not in onCreateView, because it reads the fragment's view, which
        // is only set once onCreateView has returned.
        initView()
    }

    private fun initView() {
        view!!.findViewById<TextView>(R.id.tv_app_name).text = "添加水印"

        view!!.findViewById<LinearLayout>(R.id.item_about).setOnClickListener {
            val it = Intent(activity, AboutActivity::class.java)
            startActivity(it)
        }

        view!!.findViewById<LinearLayout>(R.id.item_privacy).setOnClickListener {
            val it = Intent(activity, WebPage::class.java)
            // The extras use the literal keys "data:title" and "data:link", so a receiver has to
            // read exactly these keys.
            it.putExtra("data:title", "隐私与政策")
            it.putExtra("data:link", UrlConst.getAppPrivacy())
            startActivity(it)
        }

        view!!.findViewById<LinearLayout>(R.id.item_feedback).setOnClickListener {
            val it = Intent(activity, FeedbackActivity::class.java)
            startActivity(it)
        }

        // Cleaning only shows a loading tip for half a second, then reports success
        view!!.findViewById<LinearLayout>(R.id.item_clean).setOnClickListener {
            val tipDialog = QMUITipDialog.Builder(activity).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord("清理中...").create()
            tipDialog.show()
            // A Handler built with no argument binds to the current thread's looper, and click
            // callbacks run on the main thread, so the delayed block runs there too.
            Handler().postDelayed({
                // If the fragment was detached within the 500 ms, activity would be null, so the
                // block returns before using it.
                if (!isAdded) return@postDelayed
                tipDialog.dismiss()
                Toast.makeText(activity, "清理成功", Toast.LENGTH_LONG).show()
            }, 500)
        }

        // The update check only shows a loading tip for half a second, then reports the latest version
        view!!.findViewById<LinearLayout>(R.id.item_update).setOnClickListener {
            val tipDialog = QMUITipDialog.Builder(activity).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord("检查中...").create()
            tipDialog.show()
            Handler().postDelayed({
                if (!isAdded) return@postDelayed
                tipDialog.dismiss()
                Toast.makeText(activity, "当前为最新版本", Toast.LENGTH_LONG).show()
            }, 500)
        }

        view!!.findViewById<LinearLayout>(R.id.item_share).setOnClickListener {
            var share_intent = Intent()
            share_intent.action = Intent.ACTION_SEND
            share_intent.type = "text/plain"
            share_intent.putExtra(Intent.EXTRA_TEXT, "应用市场搜索《添加水印》下载体验")
            // createChooser wraps the send intent so the user gets a picker.
            share_intent = Intent.createChooser(share_intent, "应用分享")
            startActivity(share_intent)
        }
    }
}
