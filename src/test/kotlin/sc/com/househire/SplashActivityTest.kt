/*
 * Tests SplashActivity's start-up paths. On a first start, agreeing unpacks the bundled h5 into
 * external files and starts MainActivity, which loads that index.html through a file URL. The
 * agreement text opens PdfOnlineActivity, which downloads the PDF from the local server. Declining
 * finishes the app and stores nothing. When IS_AGREE is already set, the dialog is skipped and the
 * next activity starts directly.
 */
package sc.com.househire

import android.content.Intent
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import sc.com.househire.ui.activity.MainActivity
import sc.com.househire.ui.activity.SplashActivity
import sc.com.househire.util.ACache
import sc.com.zjglxt.ui.pdf.PdfOnlineActivity
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @Test
    fun launcherStartAgreesUnpacksAndOpensTheMainPage() {
        // A launcher intent, built the way Android starts the app.
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity::class.java)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        waitUntil { ShadowDialog.getLatestDialog() != null }
        // tvAgree accepts the agreement and lets the start continue.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvAgree).performClick()
        waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(File(app.getExternalFilesDir("h5"), "h5/index.html").exists())

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val webView = main.findViewById<com.tencent.smtt.sdk.WebView>(R.id.webView)
        waitUntil { systemWebView(webView).lastLoadedUrl != null }
        assertEquals("file://" + app.getExternalFilesDir("h5")!!.absolutePath + "/h5/index.html", systemWebView(webView).lastLoadedUrl)
    }

    @Test
    fun theTextOpensTheAgreementPdfAndNoClosesTheApp() {
        val server = standInServer()
        try {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            waitUntil { ShadowDialog.getLatestDialog() != null }
            // Tapping tvContent opens the PDF viewer with the agreement's title.
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvContent).performClick()
            val pdf = shadowOf(splash).nextStartedActivity
            assertEquals("用户协议", pdf.getStringExtra("title"))
            val viewer = Robolectric.buildActivity(PdfOnlineActivity::class.java, pdf).setup().get()
            // The wait ends when the viewer's downloaded file has the same length as the server's
            // PDF.
            waitUntil { viewer.pdfFile.exists() && viewer.pdfFile.length() == File("stubs/standin/data/files/user_agreement.pdf").length() }

            // tvNo declines, which finishes the splash.
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvNo).performClick()
            assertTrue(splash.isFinishing)
            // Declining stores nothing, and getAsString gives "" for a missing key.
            assertEquals("", ACache.get(app).getAsString("IS_AGREE"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun laterStartsSkipTheDialog() {
        ACache.get(app).put("IS_AGREE", "1")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertEquals(null, ShadowDialog.getLatestDialog())
        // A start with the agreement accepted also stores a push alias in the "jpush" preferences.
        assertEquals("10086", app.getSharedPreferences("jpush", 0).getString("alias", null))
    }
}
