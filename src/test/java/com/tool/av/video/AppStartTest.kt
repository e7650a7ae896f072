/*
 * Checks the launch path: SplashActivity starts MainActivity and finishes itself. MainActivity
 * then shows the Home tab selected in the bottom bar, with the tool names and tab labels on
 * screen.
 */
package com.tool.av.video

import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tool.av.video.main.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The start: the launcher leads to MainActivity with the Home tab shown (also the README's start command). */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launcherLeadsToMainActivityWithHomeTab() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = nextStarted(splash)
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // The looper runs until at least one fragment is attached, rather than assuming setup
        // already added it.
        waitUntil { main.supportFragmentManager.fragments.isNotEmpty() }
        assertEquals(R.id.menu1, main.findViewById<BottomNavigationView>(R.id.nav_bar).selectedItemId)
        val home = main.supportFragmentManager.fragments.single { it.isVisible }
        assertTrue(home is HomeFragment)

        // The texts are gathered in layout order and printed so a failing run shows what was on
        // screen; containsAll ignores their order and any extra texts.
        val shown = texts(main.findViewById<View>(android.R.id.content))
        println("MainActivity shows: " + shown.joinToString(" | "))
        assertTrue(shown.containsAll(listOf("添加水印", "视频剪辑", "视频合并", "更多", "首页", "技巧", "我的")))
    }
}
