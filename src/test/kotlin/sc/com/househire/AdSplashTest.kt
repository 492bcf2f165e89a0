package sc.com.househire

import android.content.ComponentCallbacks2
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sc.com.househire.ui.activity.MainActivity
import sc.com.househire.ui.activity.SplashActivityAds
import sc.com.househire.util.ACache
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdSplashTest {
    private val server = standInServer()

    @After
    fun stopServer() {
        server.stop()
    }

    /** Sends the main page to the background and back; answers the ad splash it starts. */
    private fun backFromBackground(main: MainActivity): SplashActivityAds {
        main.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main)
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main)
        val started = shadowOf(main).nextStartedActivity
        assertEquals(SplashActivityAds::class.java.name, started.component!!.className)
        return Robolectric.buildActivity(SplashActivityAds::class.java, started).setup().get()
    }

    @Test
    fun backFromTheBackgroundTheAdIsCachedThenShownWithItsCountdown() {
        val (main, _) = startMain()
        val first = backFromBackground(main)
        waitUntil { first.isFinishing }
        runDownloadService()
        waitUntil { ACache.get(app).getAsString("ads_imgFile").isNotEmpty() }
        assertTrue(File(ACache.get(app).getAsString("ads_imgFile")).exists())

        val second = backFromBackground(main)
        waitUntil { second.findViewById<LinearLayout>(R.id.ll_adsMine).visibility == View.VISIBLE }
        assertEquals("跳过(3s)", second.findViewById<TextView>(R.id.tvMineSkip).text.toString())
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("跳过(2s)", second.findViewById<TextView>(R.id.tvMineSkip).text.toString())
        second.findViewById<ImageView>(R.id.image_mine).performClick()
        assertEquals("http://rental-app.example/ads/1", shadowOf(second).nextStartedActivity.dataString)
        second.findViewById<TextView>(R.id.tvMineSkip).performClick()
        assertTrue(second.isFinishing)
    }

    @Test
    fun aFailedRequestClosesAtOnce() {
        server.failing = true
        val ads = Robolectric.buildActivity(SplashActivityAds::class.java).setup().get()
        waitUntil { ads.isFinishing }
        assertEquals(View.VISIBLE, ads.findViewById<View>(R.id.img_rootBg).visibility)
    }
}
