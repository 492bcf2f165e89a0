/*
 * Runs MainActivity against a local StandInServer, serving a fresh copy of its data, for the
 * version check, APK download, payment check and H5 update. Each test starts its own server, and
 * stopServer shuts it down afterwards. Downloads go through FileDownloader, whose service the test
 * must start by hand with runDownloadService before any file arrives. Server answers come back on
 * other threads, so results are polled with waitUntil.
 */
package sc.com.househire

import android.widget.Button
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityServerTest {
    /**
     * Nullable so that stopServer still runs when a test fails before starting a server.
     */
    private var server: StandInServer? = null

    @After
    fun stopServer() {
        server?.stop()
    }

    @Test
    fun updateCheckSaysCurrentOrFails() {
        // The server reports version code 1, which the activity treats as not newer, so it shows
        // the up-to-date toast.
        server = standInServer(versionCode = 1)
        val (_, js) = startMain()
        js.getAppVersionInfo()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast())
        // Two requests reach the server: the check at start-up and the one from getAppVersionInfo,
        // both over https.
        assertEquals(listOf("https", "https"), server!!.schemes)
        // A failing server produces the network-error toast. The wait compares against the
        // previous toast because ShadowToast keeps the latest one.
        server!!.failing = true
        js.getAppVersionInfo()
        waitUntil { ShadowToast.getTextOfLatestToast() != "当前已是最新版本" }
        assertEquals("网络异常,稍后获取", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun newerVersionIsDownloadedAndOpened() {
        // Version code 2 is newer, so the start-up check alone opens the update dialog.
        server = standInServer(versionCode = 2)
        val (main, _) = startMain()
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<Button>(R.id.btn_update_sure) != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("修复已知问题", dialog.findViewById<android.widget.TextView>(R.id.tv_update_content).text.toString())
        dialog.findViewById<Button>(R.id.btn_update_sure).performClick()
        // The download runs only once this starts FileDownloader's service.
        runDownloadService()
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        val install = shadowOf(main).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        // The APK is saved as sctytycar.apk under the external "apks" directory and must match the
        // server's file byte for byte.
        val apk = File(main.getExternalFilesDir("apks"), "sctytycar.apk")
        assertTrue(apk.readBytes().contentEquals(File("stubs/standin/data/files/househire.apk").readBytes()))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun ccbPayChecksTheOrderOnResumeAndReloadsThePayPage() {
        server = standInServer()
        val (main, js) = startMain()
        // The outside activity's URI ends with the order parameters as its query.
        js.ccbPayByAppOrH5("MERCHANTID=105&ORDERID=A1001", "file:///pay/index.html", "A1001")
        assertTrue(shadowOf(main).nextStartedActivity.dataString!!.endsWith("?MERCHANTID=105&ORDERID=A1001"))
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        // Pausing and then resuming makes the activity check the order with the server and reload
        // the pay page passed to ccbPayByAppOrH5.
        instrumentation.callActivityOnPause(main)
        instrumentation.callActivityOnResume(main)
        waitUntil { answer(main) == "file:///pay/index.html" }
    }

    @Test
    fun h5UpdateUnpacksTheDownloadAndReloads() {
        server = standInServer()
        val (main, js) = startMain()
        // updateH5 is called off the main thread, as a bridge call is.
        Thread { js.updateH5("http://rental-app.example/files/tycar.zip") }.apply { start(); join() }
        runDownloadService()
        // After unpacking, the page is reloaded through a javascript: URL. The new h5 files are in
        // place and the zip is deleted.
        waitUntil { answer(main) == "javascript:window.location.reload()" }
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast())
        assertTrue(File(main.getExternalFilesDir("h5"), "h5/index.html").readText().contains("房屋租赁 3"))
        assertFalse(File(main.getExternalFilesDir("h5zip"), "tycar.zip").exists())
    }
}
