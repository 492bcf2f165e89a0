/*
 * Drives the app's cold start in one JUnit test: it starts the server from standInServer, launches
 * SplashActivity with a launcher intent, accepts the agreement dialog, then builds MainActivity
 * from the intent the splash recorded and waits for its WebView to load a URL. Each stage is saved
 * as a PNG under target/screens. The server stops in finally, so it goes down even when a wait
 * fails.
 */
package sc.com.househire

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import sc.com.househire.ui.activity.MainActivity
import sc.com.househire.ui.activity.SplashActivity
import java.io.File

/**
 * The app's start under Robolectric, its host here (README: the start command; not in the test run):
 * the stand-in server, SplashActivity from the launcher intent, the agreement, then MainActivity.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    private fun screenshot(view: View, name: String) {
        // coerceAtLeast(1) keeps createBitmap from getting a zero width or height, which it
        // rejects, when a view has not been laid out.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png")
        // mkdirs creates target/screens on the first save; the path is relative to the test
        // process's working directory.
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  screen saved: " + file.absolutePath)
    }

    @Test
    fun start() {
        val server = standInServer()
        try {
            grant(*STORAGE_AND_LOCATION)
            val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity::class.java)
            val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
            println("reached " + splash.javaClass.simpleName)
            screenshot(splash.window.decorView, "1-splash")
            // The main looper is run until a dialog exists, because reading getLatestDialog before
            // then could give null.
            waitUntil { ShadowDialog.getLatestDialog() != null }
            val agreement = ShadowDialog.getLatestDialog()
            println("  agreement: " + agreement.findViewById<TextView>(R.id.tvContent).text)
            screenshot(agreement.window!!.decorView, "2-agreement")
            agreement.findViewById<TextView>(R.id.tvAgree).performClick()
            println("  agreed")
            waitUntil { shadowOf(splash).peekNextStartedActivity() != null }

            // Robolectric does not start the next activity itself, so the intent SplashActivity
            // recorded is taken with nextStartedActivity, which also removes it, and built by
            // hand.
            val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
            println("reached " + main.javaClass.simpleName)
            waitUntil { systemWebView(main.findViewById(R.id.webView)).lastLoadedUrl != null }
            println("  WebView loaded: " + systemWebView(main.findViewById(R.id.webView)).lastLoadedUrl)
            screenshot(main.window.decorView, "3-main")
        } finally {
            server.stop()
        }
    }
}
