/*
 * Robolectric tests of the app's ad handling. With no reachable ad server, ads read as off and
 * saving a picture still succeeds. With positions served by a local HTTP server, each ad counts
 * one error and the splash moves on to MainActivity. Requests reach that server because the JVM's
 * http.proxyHost and http.proxyPort point at it, and reset clears these and AdNet's static state
 * after each test.
 */
package com.tool.av.video.ad

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import com.sun.net.httpserver.HttpServer
import com.tool.av.video.MainActivity
import com.tool.av.video.R
import com.tool.av.video.SplashActivity
import com.tool.av.video.ffmpeg
import com.tool.av.video.lastToast
import com.tool.av.video.main.PictureResultActivity
import com.tool.av.video.nextStarted
import com.tool.av.video.startMain
import com.tool.av.video.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // PictureResultActivity's save decodes the picture
class AdTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @After
    fun reset() {
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
        // AdNet's static gdInfo and adLimit go back to no location and limit on, so one test's
        // server reply cannot leak into the next.
        AdNet.gdInfo = null
        AdNet.adLimit = true
    }

    /**
     * Reads the private errCnt field by reflection. This works only for an ad object whose own
     * class declares that field, since getDeclaredField does not search superclasses.
     */
    private fun errCnt(ad: Any) = ad.javaClass.getDeclaredField("errCnt").apply { isAccessible = true }.getInt(ad)

    @Test
    fun serverUnreachableKeepsAdsOffAndSaveGoesOn() {
        var open: Boolean? = null
        // isAdOpen answers through a callback, so the test waits for it before checking.
        AdSdk.getInstance().isAdOpen { open = it }
        waitUntil { open != null }
        assertFalse(open!!)
        assertFalse(AdSdk.getInstance().isAdOpen)

        // PictureResultActivity's save calls showInterAd first.
        val png = File(tmp.root, "a.png").path
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x240", "-frames:v", "1", png)
        val result = Robolectric.buildActivity(PictureResultActivity::class.java,
            Intent().putExtra(PictureResultActivity.IMG_PATH, png)).setup().get()
        // The click must still reach the success toast even though showInterAd runs first with ads
        // off.
        result.findViewById<View>(R.id.btn_save).performClick()
        assertEquals("保存成功请在相册查看", lastToast())
    }

    @Test
    fun positionsFromServerFallBackOnceOnNoAd() {
        val asked = CopyOnWriteArrayList<Uri>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            asked += Uri.parse(ex.requestURI.toString())
            val body = ("{\"code\":0,\"limit\":0,\"data\":{\"mainPosId\":{\"platform\":2,\"openAppId\":\"a\",\"posId\":\"main\"}," +
                "\"fallbackPosId\":{\"platform\":1,\"openAppId\":\"b\",\"posId\":\"fb\"}}}").toByteArray()
            ex.responseHeaders.add("Connection", "close")
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            System.setProperty("http.proxyHost", "127.0.0.1")
            System.setProperty("http.proxyPort", server.address.port.toString())
            AdNet.updateLocInfo(GDInfo().apply { province = "广东省"; city = "深圳市" })
            val main = startMain()
            val inter = AdNewInter(main)
            val reward = AdReward(main)
            inter.show()
            reward.show()
            // Both count one error. Draining the main looper then lets the fallback's failure
            // arrive, and counts still at 1 show that it adds none.
            waitUntil { errCnt(inter) == 1 && errCnt(reward) == 1 }
            shadowOf(Looper.getMainLooper()).idle() // the fallback (CSJ) answers "no ad" too
            assertEquals(1, errCnt(inter))
            assertEquals(1, errCnt(reward))
            assertFalse(AdNet.adLimit)

            // The splash with positions: main and fallback answer no ad, then MainActivity opens.
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            assertEquals(MainActivity::class.java.name, nextStarted(splash).component!!.className)
            assertFalse(AdNet.adLimit)

            // Compared as a set, so the order and any repeats of the ad types do not matter.
            assertEquals(setOf("1002", "2", "1"), asked.map { it.getQueryParameter("adType") }.toSet())
            for (q in asked) {
                assertEquals("ad.adserver.example/app/pos", q.host + q.path)
                assertEquals("深圳市", q.getQueryParameter("city"))
                assertEquals("广东省", q.getQueryParameter("province"))
            }
        } finally {
            server.stop(0)
        }
    }
}
