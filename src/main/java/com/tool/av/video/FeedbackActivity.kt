/*
 * The back button and a successful submit both finish the activity. Submit checks the text field
 * first: empty or whitespace-only input only shows a toast and keeps the screen open, while any
 * other text shows a thanks toast and closes it.
 */
package com.tool.av.video

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.blankj.utilcode.util.ToastUtils
import com.qmuiteam.qmui.widget.QMUITopBar

/**
 * Takes the user's feedback. No feedback server exists, so nothing is sent.
 */
class FeedbackActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        val topBar = findViewById<QMUITopBar>(R.id.top_bar)
        val back = topBar.addLeftBackImageButton()
        back.setImageResource(R.drawable.back)
        back.setOnClickListener { finish() }
        topBar.setTitle("意见反馈")

        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            if (findViewById<EditText>(R.id.et_feedback).text.isBlank()) {
                ToastUtils.showShort("请输入反馈内容")
            } else {
                ToastUtils.showShort("感谢您的反馈")
                finish()
            }
        }
    }
}
