package sc.com.househire

import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper (moving the clock by step) until the condition holds. */
fun waitUntil(timeoutMs: Long = 10000, step: Duration = Duration.ofMillis(100), condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        if (System.currentTimeMillis() > end) fail("timed out waiting")
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(step)
    }
}

/** The system WebView inside an X5 WebView, whose shadow knows the bridge and the last answer. */
fun systemWebView(webView: com.tencent.smtt.sdk.WebView) = shadowOf(webView.view as android.webkit.WebView)

fun systemView(activity: android.app.Activity) =
    activity.findViewById<com.tencent.smtt.sdk.WebView>(R.id.webView).view as android.webkit.WebView

val app: android.app.Application get() = org.robolectric.RuntimeEnvironment.getApplication()

fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

/** FileProvider keeps its roots in a static cache, which outlives the app of an earlier test here. */
fun clearFileProviderCache() {
    val cache = androidx.core.content.FileProvider::class.java.getDeclaredField("sCache")
    cache.isAccessible = true
    (cache.get(null) as MutableMap<*, *>).clear()
}

val STORAGE_AND_LOCATION = arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
    android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_FINE_LOCATION)

/** MainActivity as Android starts it, once its page has loaded, with the bridge the page calls. */
fun startMain(): Pair<sc.com.househire.ui.activity.MainActivity, sc.com.househire.ui.activity.MainActivity.AndroidtoJs> {
    grant(*STORAGE_AND_LOCATION)
    clearFileProviderCache()
    resetDownloader()
    val main = org.robolectric.Robolectric.buildActivity(sc.com.househire.ui.activity.MainActivity::class.java).setup().get()
    val web = systemWebView(main.findViewById(R.id.webView))
    waitUntil { web.lastLoadedUrl != null }
    return main to web.getJavascriptInterface("ctdcAppNative") as sc.com.househire.ui.activity.MainActivity.AndroidtoJs
}

/** The last javascript: answer the activity's page got, once posted answers have run. */
fun answer(activity: android.app.Activity): String? {
    shadowOf(Looper.getMainLooper()).idle()
    return systemWebView(activity.findViewById(R.id.webView)).lastLoadedUrl
}

/** The stand-in server on a copy of its data, with the version answer's code set. */
fun standInServer(versionCode: Int = 1): standin.StandInServer {
    val data = java.nio.file.Files.createTempDirectory("standin").toFile()
    java.io.File("stubs/standin/data").copyRecursively(data)
    val version = java.io.File(data, "version.json")
    version.writeText(version.readText().replace(Regex("\"versionCode\": *\\d+"), "\"versionCode\": $versionCode"))
    return standin.StandInServer(data).start()
}

/**
 * FileDownloader keeps its service connection and its database in static state: drop the ones an
 * earlier test here made (Robolectric gives each test a new app and new databases).
 */
fun resetDownloader() {
    com.liulishuo.filedownloader.FileDownloader.setup(app)
    val downloader = com.liulishuo.filedownloader.FileDownloader.getImpl()
    if (downloader.isServiceConnected) downloader.unBindService()
    val holder = com.liulishuo.filedownloader.download.CustomComponentHolder.getImpl()
    val database = holder.javaClass.getDeclaredField("database")
    database.isAccessible = true
    database.set(holder, null)
}

/** Does Android's part for FileDownloader's in-process service: runs the service it started. */
fun runDownloadService() {
    waitUntil { shadowOf(app).peekNextStartedService() != null }
    val intent = shadowOf(app).nextStartedService
    org.robolectric.Robolectric.buildService(
        com.liulishuo.filedownloader.services.FileDownloadService.SharedMainProcessService::class.java, intent)
        .create().startCommand(0, 1)
}
