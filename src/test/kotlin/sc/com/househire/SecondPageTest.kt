/*
 * Tests MainActivity3X5WebView, which opens the URL from its "url" extra in an X5 WebView. open()
 * grants permissions, clears the FileProvider and FileDownloader static state, and builds a new
 * activity each time. The tests call the WebView's client and chrome client directly on the system
 * WebView inside X5. They read loaded URLs, headers and the bridge object taoyouAppNative from its
 * shadow. They cover links and SSL errors, answer escaping, the charge and payment return, back
 * buttons, the file chooser, and an H5 update that restarts through SplashActivity.
 */
package sc.com.househire

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.net.http.SslError
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.widget.RelativeLayout
import androidx.test.platform.app.InstrumentationRegistry
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import sc.com.househire.ui.activity.MainActivity3X5WebView
import sc.com.househire.ui.activity.SplashActivity
import sc.com.househire.util.ACache
import sc.com.househire.util.CommonUtils
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SecondPageTest {
    /**
     * This referer is percent-encoded into the wx_referer_auth query parameter and must come back
     * as the Referer header.
     */
    private val referer = "https://static.am.xiaojukeji.com/auth"

    /**
     * Each call clears static state left by an earlier activity before building a fresh one.
     */
    private fun open(url: String): MainActivity3X5WebView {
        grant(*STORAGE_AND_LOCATION)
        clearFileProviderCache()
        resetDownloader()
        val intent = Intent(app, MainActivity3X5WebView::class.java).putExtra("url", url)
        return Robolectric.buildActivity(MainActivity3X5WebView::class.java, intent).setup().get()
    }

    private fun web(page: MainActivity3X5WebView) = systemWebView(page.findViewById(R.id.webView))

    @Test
    fun loadsTheUrlFollowsLinksWithTheRefererAndCancelsSslErrors() {
        val url = "https://rental-app.example/h5/charge?id=3&wx_referer_auth=" + Uri.encode(referer)
        val page = open(url)
        assertEquals(url, web(page).lastLoadedUrl)
        assertNotNull(web(page).getJavascriptInterface("taoyouAppNative"))
        val client = web(page).webViewClient
        val webView = systemView(page)
        // Returning true means the client loads the link itself, adding the Referer header taken
        // from wx_referer_auth.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://rental-app.example/h5/list"))
        assertEquals("https://rental-app.example/h5/list", web(page).lastLoadedUrl)
        assertEquals(referer, web(page).lastAdditionalHttpHeaders["Referer"])
        // Pages loaded from file URLs may not read other files or other origins.
        assertFalse(webView.settings.allowFileAccessFromFileURLs || webView.settings.allowUniversalAccessFromFileURLs)
        // The shadow does not build history from loads, so visits are pushed by hand for the back
        // button to use.
        web(page).pushEntryToHistory("https://rental-app.example/h5/list")
        // On a page from another host the bridge is removed. Going back with the top-left button
        // restores it.
        client.shouldOverrideUrlLoading(webView, "https://other.example/offer")
        web(page).pushEntryToHistory("https://other.example/offer")
        assertEquals("https://other.example/offer", web(page).lastLoadedUrl)
        assertNull(web(page).getJavascriptInterface("taoyouAppNative"))
        page.findViewById<RelativeLayout>(R.id.rl_top_leftBack111).performClick()
        assertNotNull(web(page).getJavascriptInterface("taoyouAppNative"))
        // A link with a non-http scheme is handed to an outside activity as its data.
        client.shouldOverrideUrlLoading(webView, "androidamap://navi?lat=30.6&lon=104.0")
        assertEquals("androidamap://navi?lat=30.6&lon=104.0", shadowOf(page).nextStartedActivity.dataString)

        var cancelled = false
        // The handler records cancel(), and the client must cancel on an SSL error rather than
        // proceed.
        client.onReceivedSslError(webView, object : SslErrorHandler() {
            override fun cancel() {
                cancelled = true
            }
        }, SslError(SslError.SSL_UNTRUSTED, null as android.net.http.SslCertificate?, "https://bad.example"))
        assertTrue(cancelled)
        // Destroying the page must remove every location listener it registered.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(page)
        assertEquals(0, shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).locationUpdateListeners.size)
    }

    @Test
    fun answersKeepQuotesPercentAndLineBreaksAsTextAndStatusBarCallsWorkFromTheBridgeThread() {
        val page = open("https://rental-app.example/h5/home")
        val js = web(page).getJavascriptInterface("taoyouAppNative") as MainActivity3X5WebView.AndroidtoJs
        js.saveValueByTaoYouAndroidApp(JSONObject().put("key", "note").put("value", "50%27 'off'\n\"A\"").toString())
        js.getValueByTaoYouAndroidApp("note")
        // The stored JSON text is 50%27 'off'\n\"A\". In the answer, % becomes \x25, each '
        // becomes \', and each backslash is doubled. The single-quoted JS string therefore yields
        // the JSON text unchanged, and % is not read as a URL escape.
        assertEquals("javascript:appBackJsTogetValueByTaoYouAndroidApp('{\"key\":\"note\",\"value\":\"50\\x2527 \\'off\\'\\\\n\\\\\"A\\\\\"\"}')", answer(page))

        grant(Manifest.permission.CAMERA)
        // scanQrcode starts the scanner for a result, and the scanned text arrives in the
        // result_string extra.
        js.scanQrcode()
        shadowOf(page).receiveResult(shadowOf(page).nextStartedActivityForResult.intent, android.app.Activity.RESULT_OK,
            Intent().putExtra("result_string", "50%27 'off'\n"))
        // Here the raw newline becomes the two characters \n, next to the same % and quote
        // escapes.
        assertEquals("javascript:appBackJsQrcode('50\\x2527 \\'off\\'\\n')", answer(page))

        // The status bar change must work from a non-main thread, where bridge calls arrive.
        Thread { js.closeAndroidStatusBar() }.apply { start(); join() }
        assertEquals("javascript:appBackJsTocloseAndroidStatusBar(200)", answer(page))
        assertEquals(View.GONE, page.findViewById<View>(R.id.StatusView).visibility)
    }

    @Test
    fun chargeFlowLoadsTheChargePageWithTheCodeOnReturnFromPaying() {
        val page = open("https://rental-app.example/h5/charge?wx_referer_auth=" + Uri.encode(referer))
        val client = web(page).webViewClient
        val webView = systemView(page)
        // The login link carries the result page, with code C77, in its encoded redirect_url. The
        // page later uses that code.
        val result = "https://static.am.xiaojukeji.com/cf-terminal/epower/epower-thanos-app/pages/result/index.html?code=C77"
        client.shouldOverrideUrlLoading(webView, "https://static.am.xiaojukeji.com/epower-thanos-app/login?code=1&redirect_url=" + Uri.encode(result))
        // A weixin: payment link is opened by an outside activity.
        client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=wx42")
        assertEquals("weixin://wap/pay?prepayid=wx42", shadowOf(page).nextStartedActivity.dataString)
        // Resuming after payment loads xiaojvCharge with the code and the source and am_channel
        // parameters appended.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(page)
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(page)
        assertEquals(page.xiaojvCharge + "&code=C77&source=62&am_channel=62", web(page).lastLoadedUrl)
        // With checkActivities on, starting an intent that no activity handles fails. The next
        // payment link then shows the toast and leaves isToWxPay false.
        shadowOf(app).checkActivities(true)
        client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=wx43")
        assertEquals("未检测到微信客户端，请安装后重试。", ShadowToast.getTextOfLatestToast())
        assertFalse(page.isToWxPay)
    }

    @Test
    fun backButtonsGoBackOrClose() {
        val page = open("https://rental-app.example/h5/detail")
        // With no history behind the page, each of the two back buttons closes it.
        page.findViewById<RelativeLayout>(R.id.rl_top_leftBack111).performClick()
        assertTrue(page.isFinishing)
        val other = open("https://rental-app.example/h5/detail")
        other.findViewById<RelativeLayout>(R.id.rl_top_leftBack2).performClick()
        assertTrue(other.isFinishing)
    }

    @Test
    fun fileInputGetsThePickedImageOrNull() {
        val page = open("https://rental-app.example/h5/upload")
        grant(Manifest.permission.CAMERA)
        val picked = mutableListOf<Array<Uri>?>()
        // The callback records each value the page would receive, whether a list of URIs or null.
        val chooser = { web(page).webChromeClient.onShowFileChooser(systemView(page), ValueCallback { picked.add(it) }, null) }
        chooser()
        val request = shadowOf(page).nextStartedActivityForResult
        // The chooser opens ImagePicker's grid activity for a result.
        assertEquals("com.lzy.imagepicker.ui.ImageGridActivity", request.intent.component!!.className)
        val image = File(page.cacheDir, "picked.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The picked image comes back as a content: URI from FileProvider, which is why open
        // clears that provider's cache.
        shadowOf(page).receiveResult(request.intent, ImagePicker.RESULT_CODE_ITEMS,
            Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, arrayListOf(ImageItem(image.absolutePath))))
        assertEquals("content", picked.single()!![0].scheme)
        assertTrue(picked.single()!![0].toString().endsWith("picked.jpg"))

        chooser()
        // A cancelled pick delivers null to the callback rather than leaving it unanswered.
        shadowOf(page).receiveResult(shadowOf(page).nextStartedActivityForResult.intent, android.app.Activity.RESULT_CANCELED, null)
        assertEquals(null, picked[1])
    }

    @Test
    fun h5UpdateRenamesTheDownloadRestartsAndTheSplashUnpacksIt() {
        val server = standInServer()
        try {
            // These lines accept the agreement, record the current version name under
            // AppViersoinWhenJieYaSuccess and put an old index.html in place.
            ACache.get(app).put("IS_AGREE", "1")
            ACache.get(app).put("AppViersoinWhenJieYaSuccess", CommonUtils.getVerName(app))
            File(app.getExternalFilesDir("h5"), "h5/index.html").apply { parentFile!!.mkdirs(); writeText("old") }
            val page = open("https://rental-app.example/h5/home")
            val js = web(page).getJavascriptInterface("taoyouAppNative") as MainActivity3X5WebView.AndroidtoJs
            Thread { js.updateH5("http://rental-app.example/files/h5_v2.zip") }.apply { start(); join() }
            runDownloadService()
            waitUntil { shadowOf(page).peekNextStartedActivity() != null }
            // The download is kept as h5zip/h5.zip, and the page restarts SplashActivity.
            val restart = shadowOf(page).nextStartedActivity
            assertEquals(SplashActivity::class.java.name, restart.component!!.className)
            assertTrue(File(app.getExternalFilesDir("h5zip"), "h5.zip").exists())

            // Starting the splash from that intent unpacks h5.zip over the old page and deletes
            // the zip before moving on.
            val splash = Robolectric.buildActivity(SplashActivity::class.java, restart).setup().get()
            waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
            assertTrue(File(app.getExternalFilesDir("h5"), "h5/index.html").readText().contains("房屋租赁 2"))
            assertTrue(!File(app.getExternalFilesDir("h5zip"), "h5.zip").exists())
        } finally {
            server.stop()
        }
    }
}
