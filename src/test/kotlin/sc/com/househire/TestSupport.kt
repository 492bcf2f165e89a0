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
