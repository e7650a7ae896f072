/*
 * Exercises the Mine tab's rows: about, privacy, share, cleaning, update check and feedback. Each
 * test builds MainActivity once, through a lazy property that also switches to the third tab, and
 * each row's screen is then built from the intent that row fired.
 */
package com.tool.av.video

import android.content.Intent
import android.os.SystemClock
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import com.qmuiteam.qmui.widget.QMUITopBar
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MineTest {

    private val main by lazy { startMain().apply { findViewById<View>(R.id.menu3).performClick(); shadowOf(mainLooper).idle() } }

    private fun <T : BaseActivity> open(row: Int, type: Class<T>): T {
        main.findViewById<View>(row).performClick()
        // The intent must target type before the activity is built from it.
        return Robolectric.buildActivity(type, nextStarted(main).also { assertEquals(type.name, it.component!!.className) }).setup().get()
    }

    private fun title(a: BaseActivity) = a.findViewById<QMUITopBar>(R.id.top_bar).titleView!!.text.toString()

    @Test
    fun rowsOpenAboutPrivacyAndShare() {
        val about = open(R.id.item_about, AboutActivity::class.java)
        // The title and the last two texts on the about screen are compared as one list.
        assertEquals(listOf("关于我们", "添加水印", "版本 1.0"), listOf(title(about)) + texts(about.findViewById(android.R.id.content)).takeLast(2))
        val page = open(R.id.item_privacy, WebPage::class.java)
        assertEquals("隐私与政策", title(page))
        assertEquals("https://tips.example/fx/privacy", shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)

        main.findViewById<View>(R.id.item_share).performClick()
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the share intent, whose EXTRA_TEXT carries the message.
        assertEquals("应用市场搜索《添加水印》下载体验", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun cleanAndUpdateShowTipThenToast() {
        for ((row, tip, toast) in listOf(Triple(R.id.item_clean, "清理中...", "清理成功"), Triple(R.id.item_update, "检查中...", "当前为最新版本"))) {
            // Toasts are reset each round, so the loop below waits for this row's toast and not
            // the previous one.
            ShadowToast.reset()
            main.findViewById<View>(row).performClick()
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals(listOf(tip), texts(dialog.window!!.decorView))
            // Animations run the fake clock per frame: step to the toast.
            val t0 = SystemClock.uptimeMillis()
            // Tasks run one at a time so the fake clock moves only as far as each posted step; the
            // dialog must stay up, and 5000 ms must not pass, before a toast shows.
            while (ShadowToast.getLatestToast() == null) {
                assertTrue(dialog.isShowing && SystemClock.uptimeMillis() - t0 < 5000)
                shadowOf(main.mainLooper).runOneTask()
            }
            // The tip must stay up for at least 500 ms of clock time before the toast.
            assertTrue(SystemClock.uptimeMillis() - t0 >= 500)
            assertEquals(toast, lastToast())
            assertFalse(dialog.isShowing)
        }
    }

    @Test
    fun feedbackNeedsText() {
        val feedback = open(R.id.item_feedback, FeedbackActivity::class.java)
        val submit = feedback.findViewById<View>(R.id.btn_submit)
        submit.performClick()
        assertEquals("请输入反馈内容", lastToast())
        // An empty submission keeps the screen open; entered text then closes it.
        assertFalse(feedback.isFinishing)
        feedback.findViewById<EditText>(R.id.et_feedback).setText("好用")
        submit.performClick()
        assertEquals("感谢您的反馈", lastToast())
        assertTrue(feedback.isFinishing)
    }
}
