/*
 * Checks the app shell around the tools. Home's tutorial previews and banner word open WebPage
 * with the right title and link, and the More link switches to the tutorials tab, which lists
 * every entry by date. The bottom bar colours and keeps its tabs, and back asks before exiting.
 * The page and rows helpers turn screens into plain text lists for comparison.
 */
package com.tool.av.video

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.graphics.Color
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.shape.MaterialShapeDrawable
import com.qmuiteam.qmui.widget.QMUITopBar
import com.tool.av.video.main.*
import com.tool.av.video.model.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** WebPage started with [intent]: its top bar title and the URL its WebView loaded. */
private fun page(intent: Intent) = Robolectric.buildActivity(WebPage::class.java, intent).setup().get().run {
    // Returns the title and the last loaded URL, the same shape as the expected lists built from
    // Skill data.
    listOf(findViewById<QMUITopBar>(R.id.top_bar).titleView!!.text.toString(), shadowOf(findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
}

/**
 * Builds one text list per child of list, in child order; for example, a tutorial row gives its
 * title and date, as the assertions expect.
 */
private fun rows(list: ViewGroup) = (0 until list.childCount).map { texts(list.getChildAt(it)) }

@RunWith(RobolectricTestRunner::class)
class ShellTest {

    /**
     * Exactly one fragment must be visible, since single fails otherwise.
     */
    private fun shown(main: MainActivity) = main.supportFragmentManager.fragments.single { it.isVisible }

    @Test
    fun homeAndTutorialsTabOpenPages() {
        val main = startMain()
        val previews = main.findViewById<ViewGroup>(R.id.skill_ll)
        assertEquals(getSkillData().map { listOf(it.title, it.time) }, rows(previews))
        previews.getChildAt(1).performClick()
        assertEquals(getSkillData()[1].run { listOf(title, link) }, page(nextStarted(main)))
        // The word is the second child of the banner's parent.
        val word = (main.findViewById<View>(R.id.banner).parent as ViewGroup).getChildAt(1) as TextView
        assertEquals("视频剪辑技巧", word.text)
        tap(main, word) // the word lies over the banner and lets the tap through to it
        assertEquals(listOf("视频剪辑技巧", "https://tips.example/fx/video-editing"), page(nextStarted(main)))

        main.findViewById<View>(R.id.tv_more).performClick()
        shadowOf(main.mainLooper).idle()
        assertEquals(R.id.menu2, main.findViewById<BottomNavigationView>(R.id.nav_bar).selectedItemId)
        val list = ((shown(main) as SkillFragment).view as ViewGroup).getChildAt(0) as ViewGroup
        // Each row must match getAllSkillData in order, and only the dates are kept for the sorted
        // check.
        val dates = rows(list).also { assertEquals(getAllSkillData().map { listOf(it.title, it.time) }, it) }.map { it[1] }
        assertEquals(15, dates.size)
        // The dates must already be in ascending string order.
        assertEquals(dates.sorted(), dates)
        list.getChildAt(14).performClick()
        assertEquals(getAllSkillData()[14].run { listOf(title, link) }, page(nextStarted(main)))
    }

    @Test
    fun navBarSwitchesTabsAndKeepsThem() {
        val main = startMain()
        val home = shown(main)
        // Clicks the tab id, idles the looper and returns the fragment now visible.
        fun tab(id: Int) = main.findViewById<View>(id).performClick().let { shadowOf(main.mainLooper).idle(); shown(main) }
        val nav = main.findViewById<BottomNavigationView>(R.id.nav_bar)
        assertEquals(Color.WHITE, (nav.background as MaterialShapeDrawable).fillColor!!.defaultColor)
        fun colors() = listOf(R.id.menu1, R.id.menu2, R.id.menu3).map { id ->
            val words = ArrayList<View>().also { nav.findViewById<View>(id).findViewsWithText(it, nav.menu.findItem(id).title, View.FIND_VIEWS_WITH_TEXT) }
            // Each tab's label views are found by their menu title, and they must all share one
            // colour.
            words.map { (it as TextView).currentTextColor }.distinct().single()
        }
        val (on, off) = Color.parseColor("#2A9D8F") to Color.parseColor("#555555")
        assertEquals(listOf(on, off, off), colors())
        assertTrue(tab(R.id.menu3) is MineFragment)
        assertEquals(listOf(off, off, on), colors())
        assertTrue(tab(R.id.menu2) is SkillFragment)
        // Returning to Home must show the same fragment instance, not a new one.
        assertSame(home, tab(R.id.menu1))
    }

    @Test
    fun backAsksBeforeExit() {
        val main = startMain()
        for (button in listOf(BUTTON_NEGATIVE, BUTTON_POSITIVE)) {
            // Back is sent as a down and up pair, the way a key press arrives.
            for (a in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) main.dispatchKeyEvent(KeyEvent(a, KeyEvent.KEYCODE_BACK))
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(dialog.isShowing && !main.isFinishing && dialog.getButton(BUTTON_POSITIVE).text == "是的")
            dialog.getButton(button).performClick()
            shadowOf(main.mainLooper).idle()
            assertFalse(dialog.isShowing)
        }
        // Only the positive button finishes the activity; the negative round leaves it running.
        assertTrue(main.isFinishing)
    }
}
